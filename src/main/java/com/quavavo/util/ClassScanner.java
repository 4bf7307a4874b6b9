/*
 * Lists a package's top-level classes. It asks the context class loader for every resource at the
 * package path, then reads the jar entries directly under that path or the files of that folder.
 * Names go through one helper that skips duplicates. Classes are loaded only after all resources
 * are read, so a package spread over several folders or jars yields one array with each class
 * once.
 */
package com.quavavo.util;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds the top-level classes of a package that the thread's context class loader sees, in
 * class folders (WEB-INF/classes, target/classes) and in jar files (WEB-INF/lib).
 */
public final class ClassScanner {

    public static Class[] getClasses(String packageName) throws ClassNotFoundException, IOException {
        if (packageName == null) {
            throw new ClassNotFoundException("No package name given");
        }
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        String path = packageName.replace('.', '/');
        List<String> classNames = new ArrayList<String>();
        // There is one URL per class-path root that holds the package, so both target/classes and
        // a jar can appear here.
        Enumeration<URL> resources = classLoader.getResources(path);
        while (resources.hasMoreElements()) {
            URL resource = resources.nextElement();
            if ("jar".equals(resource.getProtocol())) {
                JarFile jar = ((JarURLConnection) resource.openConnection()).getJarFile();
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    // Keeps only entries directly in the package. For path example/controller,
                    // example/controller/Welcome.class passes, but example/controller/sub/X.class
                    // fails because another '/' follows the prefix.
                    if (name.startsWith(path + "/") && name.indexOf('/', path.length() + 1) < 0) {
                        addClassName(classNames, packageName, name.substring(path.length() + 1));
                    }
                }
            } else {
                // Folder URLs write characters such as spaces as %20, so the path is decoded
                // first. listFiles gives null when the path is not a readable folder, and the
                // check below skips that case. Subfolders are skipped too, because their names do
                // not end in .class.
                File[] files = new File(URLDecoder.decode(resource.getFile(), "UTF-8")).listFiles();
                if (files != null) {
                    for (File file : files) {
                        addClassName(classNames, packageName, file.getName());
                    }
                }
            }
        }
        Class[] classes = new Class[classNames.size()];
        for (int i = 0; i < classes.length; i++) {
            // Passing true runs each class's static initializers here, and an error thrown by one
            // propagates out of getClasses.
            classes[i] = Class.forName(classNames.get(i), true, classLoader);
        }
        return classes;
    }

    /**
     * Adds a top-level class file of the package once; nested classes hold a '$'.
     */
    private static void addClassName(List<String> classNames, String packageName, String fileName) {
        if (fileName.endsWith(".class") && fileName.indexOf('$') < 0) {
            String className = packageName + "." + fileName.substring(0, fileName.length() - ".class".length());
            if (!classNames.contains(className)) {
                classNames.add(className);
            }
        }
    }
}
