<%@ taglib uri="http://quavavo.com/backend" prefix="b" %>
<main><b:define name="main"/></main>
