<%@ taglib uri="http://quavavo.com/backend" prefix="b" %><!DOCTYPE html>
<html>
<head>
<b:define name="head"/>
</head>
<body>
<b:define name="body"/>
</body>
</html>
