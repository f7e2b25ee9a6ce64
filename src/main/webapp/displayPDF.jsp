<%@ page contentType="text/html; charset=UTF-8" import="dradanix.*,objects.*,base.ANbase,java.util.Vector" %><%
	// PDF einer Seite oder Datei der Liste (pgcount: ihr count), in den Pool des Topics kopiert; in
	// den Anzeigemodi 1 und 2 zeigt solbevio.jsp die Seite. Ein Eintrag mit Fehler zeigt seine
	// Fehler (ANtopic.getItemError) mit ihren Protokollen, die der Server in den Pool legt.
	Userdata ud = (Userdata) session.getAttribute("Userdata");
	ANtopic topic = (ud == null) ? null : ud.getTopic();
	if (topic == null) { response.sendRedirect("dradanix"); return; }
	int count = Integer.parseInt(request.getParameter("pgcount"));
	if (topic.isSpecDispMode()) { response.sendRedirect("solbevio.jsp?item=" + count); return; }
	String dir, pdf = null, error = "";
	Vector errors = null;
	synchronized (ud) {
		ANpagePool pool = topic.getDataPool();
		dir = "pools/" + pool.getDirname() + "/";
		ANitemObject obj = topic.findItem(count);
		if (obj != null && obj.badStatus()) errors = topic.getItemError(obj, 0, 0, pool.getFullname());
		if (obj != null && topic.copyItem(obj, pool.getFullname())) pdf = dir + ANbase.encodeSpecCharsForHTML(obj.getPdfName());
		else error = topic.getLastError();
	}
	if (pdf != null && errors == null) { response.sendRedirect(pdf); return; }
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>dradanix</title>
<link rel="stylesheet" href="dradanix.css">
</head>
<body>
<% if (errors != null) for (Object o : errors) { ANerrorObject e = (ANerrorObject) o; %>
<p class="message"><%= e.getItemname() %>: <%= e.getErrmsg() %>
<a href="<%= dir + ANbase.encodeSpecCharsForHTML(e.getLogfilename()) %>"><%= e.getLogfilename() %></a></p>
<% } %>
<% if (pdf != null) { %><p><a href="<%= pdf %>">PDF</a></p>
<% } else { %><p class="message"><%= DradanixServlet.getMsg(ud.lang(), "pdfNotCopied") %> <%= error %></p><% } %>
</body>
</html>
