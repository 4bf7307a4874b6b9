<% response.sendRedirect(request.getContextPath() + "/page/Welcome.jsp"); %>
