<%@ page contentType="text/html; charset=UTF-8" import="dradanix.*,objects.*,base.ANbase" %><%
	// PDF eines Booklets des Auftrags (formcount: sein count), vom Server in den Ordner
	// <Pool>/<Auftrag> kopiert
	Userdata ud = (Userdata) session.getAttribute("Userdata");
	ANtopic topic = (ud == null) ? null : ud.getTopic();
	if (topic == null || !topic.hasBooklets()) { response.sendRedirect("dradanix"); return; }
	String pdf = null, error = "";
	synchronized (ud) {
		ANpagePool pool = topic.getDataPool();
		ANitemObject obj = topic.getTopicBooklets().findItem(Integer.parseInt(request.getParameter("formcount")));
		if (obj != null && topic.copyBooklet(obj, pool.getFullname()))
			pdf = "pools/" + pool.getDirname() + "/" + ANbase.encodeSpecCharsForHTML(obj.getTopicname())
			      + "/" + ANbase.encodeSpecCharsForHTML(obj.getPdfName());
		else error = topic.getLastError();
	}
	if (pdf != null) { response.sendRedirect(pdf); return; }
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>dradanix</title>
<link rel="stylesheet" href="dradanix.css">
</head>
<body>
<p class="message"><%= DradanixServlet.getMsg(ud.lang(), "pdfNotCopied") %> <%= error %></p>
</body>
</html>
