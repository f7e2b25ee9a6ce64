<%@ page contentType="text/html; charset=UTF-8" import="dradanix.*,help.*,java.util.ArrayList" %><%
	// Handbuecher in der Sprache des Benutzers (das ANmanual des Start-Servlets); jedes verweist
	// auf seine Kopie in customer-manuals/
	Userdata ud = (Userdata) session.getAttribute("Userdata");
	if (ud == null || !ud.isLoggedIn()) { response.sendRedirect("dradanix"); return; }
	ANmanual manuals = (ANmanual) application.getAttribute(DradanixServlet.MANUALS);
	ArrayList list = manuals.getManuals(ANmanual.MODE_ALL, ud.lang());
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>dradanix</title>
<link rel="stylesheet" href="dradanix.css">
</head>
<body>
<%@ include file="WEB-INF/header.jspf" %>
<h2><%= DradanixServlet.getMsg(ud.lang(), "manuals") %></h2>
<% if (list == null) { %><p><%= DradanixServlet.getMsg(ud.lang(), "noManuals") %></p><% } else { %><ul class="manuals">
<% for (Object o : list) { ANmanualObject m = (ANmanualObject) o; %><li><a href="customer-manuals/<%= m.getId() %>" target="_blank"><%= m.getDisplayName() %></a></li>
<% } %></ul><% } %>
</body>
</html>
