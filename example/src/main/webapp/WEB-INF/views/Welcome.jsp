<%@ taglib uri="http://quavavo.com/backend" prefix="b" %>
<b:view>
<b:head><title>Back end example</title></b:head>
<b:body>
<h1>Hello, ${Welcome.name}!</h1>
<p>${Welcome.greeting}</p>
<p>This session started at ${sessionScope.Visit.started}.</p>
<form action="${baseURL}/Welcome.jsp" method="post"><input name="name"> <button>Send</button></form>
<b:table id="links" list="${Welcome.links}"><b:header columnName="path" headerText="Try"/><b:header columnName="shows" headerText="It shows"/></b:table>
</b:body>
</b:view>
