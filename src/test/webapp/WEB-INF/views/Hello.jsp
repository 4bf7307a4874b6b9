<%@ taglib uri="http://quavavo.com/backend" prefix="b" %>
<b:view><b:head><title>Hello</title></b:head><b:body>name=${Hello.name};count=${Hello.count};said=${Hello.said};inits=${Hello.inits};upload=${Hello.upload.name};cart=${sessionScope.Cart.number},${sessionScope.Cart.inits},${sessionScope.Cart.label};temp=${empty sessionScope.Temp}</b:body></b:view>
