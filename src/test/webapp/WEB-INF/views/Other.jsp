other view of ${currentController}
