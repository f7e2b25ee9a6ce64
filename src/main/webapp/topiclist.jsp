<%@ page contentType="text/html; charset=UTF-8" import="dradanix.*" %><%
	// Topic-Listen (Auftraege, Workflows, Tree-Folder); das Start-Servlet legt sie als
	// Request-Attribute topiclist0..2 an
	Userdata ud = (Userdata) session.getAttribute("Userdata");
	if (ud == null || request.getAttribute("topiclist0") == null) { response.sendRedirect("dradanix"); return; }
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>dradanix</title>
<link rel="stylesheet" href="dradanix.css">
</head>
<body>
<%@ include file="WEB-INF/header.jspf" %>
<form method="post" action="dradanix">
<%= request.getAttribute("topiclist0") %>
<%= request.getAttribute("topiclist1") %>
<%= request.getAttribute("topiclist2") %>
</form>
<form class="password" method="post" action="dradanix">
<h3><%= DradanixServlet.getMsg(ud.lang(), "changePassword") %></h3>
<%= DradanixServlet.getMsg(ud.lang(), "oldPassword") %> <input type="password" name="oldpassword">
<%= DradanixServlet.getMsg(ud.lang(), "newPassword") %> <input type="password" name="newpassword">
<input type="submit" name="changepassword" value="<%= DradanixServlet.getMsg(ud.lang(), "changePassword") %>">
</form>
<p class="version"><%= VersionNum.get() %></p>
</body>
</html>
