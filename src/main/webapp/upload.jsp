<%@ page contentType="text/html; charset=UTF-8" import="dradanix.*,lists.ANuploadedFileList,objects.ANtopicObject,base.LanguageBundle" %><%
	// Dateien in das offene Topic hochladen, wenn es das erlaubt (UPLOADABLE): das Formular
	// schickt eine Datei an filesupload (ANtopic.emitJumploaderCode); die hochgeladenen Dateien
	// (ANuploadedFileList der Session) werden gewaehlt und dem Server gemeldet
	Userdata ud = (Userdata) session.getAttribute("Userdata");
	ANtopic topic = (ud == null) ? null : ud.getTopic();
	if (topic == null) { response.sendRedirect("dradanix"); return; }
	ANuploadedFileList files = (ANuploadedFileList) session.getAttribute(DradanixServlet.UPLOADED);
	String upload = LanguageBundle.getMsg(ud.lang(), "ANtopic", "upload");
	boolean allowed;
	synchronized (ud) { allowed = topic.hasProperty(ANtopicObject.UPLOADABLE, ud.getSelectedTopic()); }
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>dradanix</title>
<link rel="stylesheet" href="dradanix.css">
</head>
<body>
<%@ include file="WEB-INF/header.jspf" %>
<h2><%= ud.getHtml_page_table_heading_JS() %>: <%= upload %></h2>
<% if (!allowed) { %><p class="message"><%= DradanixServlet.getMsg(ud.lang(), "uploadNotAllowed") %></p><% } else { %>
<form method="post" action="filesupload" enctype="multipart/form-data">
<input type="file" name="file"> <input type="submit" value="<%= upload %>">
</form>
<% if (files != null && !files.isEmpty()) { %>
<form method="post" action="filesupload">
<%= files.toHtml(ud.lang()) %>
<input type="submit" name="informfiles" value="<%= DradanixServlet.getMsg(ud.lang(), "informUploaded") %>">
</form>
<% } } %>
<p><a href="dradanix"><%= LanguageBundle.getMsg(ud.lang(), "HtmlStrMsg", "back") %></a></p>
</body>
</html>
