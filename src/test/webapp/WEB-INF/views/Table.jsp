<%@ taglib uri="http://quavavo.com/backend" prefix="b" %>
<%@ taglib uri="/WEB-INF/old.tld" prefix="old" %>
<b:table id="plain" styleClass="grid" list="${Table.rows}"><b:header columnName="name" headerText="Name"/><b:customHeader columnName="label" headerText="Label">[${column.name}]</b:customHeader></b:table>
<b:table id="remote" list="${Table.rows}" ajax="true"><b:header columnName="id"/></b:table>
<b:table id="whole" list="${Table.rows}" ajax="true" pagination="false"><b:header columnName="id"/></b:table>
<b:table id="none" list="${Table.rows.subList(0, 0)}">${''}</b:table>
<b:table id="stored" list="${Table.stored}"><b:header columnName="name"/><old:customHeader columnName="label">(${column.name})</old:customHeader></b:table>
<b:resultTable list="${Table.rows}" headerRowClass="head"/>
<b:template page="/WEB-INF/base.jsp"><b:insert name="main">main part</b:insert></b:template>
