<%@ page contentType="text/html; charset=UTF-8" import="dradanix.*,objects.*,base.ANbase" %><%
	// PDF einer Doppelseite der Liste (pgcount: ihr count), in den Pool des Auftrags kopiert
	Userdata ud = (Userdata) session.getAttribute("Userdata");
	ANtopic topic = (ud == null) ? null : ud.getTopic();
	if (topic == null) { response.sendRedirect("dradanix"); return; }
	String pdf = null, error = "";
	synchronized (ud) {
		ANpagePool pool = topic.getDataPool();
		ANdoubleObject dbl = topic.findDoubleItem(Integer.parseInt(request.getParameter("pgcount")));
		if (dbl != null && topic.copyDoubleItem(dbl, pool.getFullname()))
			pdf = "pools/" + pool.getDirname() + "/" + ANbase.encodeSpecCharsForHTML(dbl.getPdfName());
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
