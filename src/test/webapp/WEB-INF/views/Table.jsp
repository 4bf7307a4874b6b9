<%@ taglib uri="http://quavavo.com/backend" prefix="b" %>
<b:table id="plain" styleClass="grid" list="${Table.rows}"><b:header columnName="name" headerText="Name"/><b:customHeader columnName="label" headerText="Label">[${column.name}]</b:customHeader></b:table>
<b:table id="remote" list="${Table.rows}" ajax="true"><b:header columnName="id"/></b:table>
<b:resultTable list="${Table.rows}" headerRowClass="head"/>
<b:template page="/WEB-INF/base.jsp"><b:insert name="main">main part</b:insert></b:template>
