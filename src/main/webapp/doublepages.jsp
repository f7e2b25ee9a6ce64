<%@ page contentType="text/html; charset=UTF-8" import="dradanix.*,base.LanguageBundle" %><%
	// Doppelseiten-Ansicht: die Seiten aus Doublepagedata (vom Start-Servlet angelegt); das
	// Formular geht an DoublePagesServlet, das den Status (item0) beim Blaettern und bei "back" sendet
	Userdata ud = (Userdata) session.getAttribute("Userdata");
	Doublepagedata dpd = (Doublepagedata) session.getAttribute("Doublepagedata");
	if (ud == null || dpd == null) { response.sendRedirect("dradanix"); return; }
	String lang = ud.lang();
	String fromto, pages, names, color;
	synchronized (ud) {
		fromto = dpd.getHtml_fromto();
		pages = dpd.getHtml_doublepages();
		names = dpd.getHtml_pagenames();
		color = dpd.getHtml_statuscolor();
	}
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>dradanix</title>
<link rel="stylesheet" href="dradanix.css">
<%-- das Statusmenue ruft dradanix_xmlhttp; hier geht der Status mit dem Formular (item0) --%>
<script>var dradanix_xmlhttp = { selectOption: function () {}, selectOptionOnchange: function () {} };</script>
</head>
<body>
<form method="post" action="doublepages">
<div class="header">
<input type="submit" name="back" value="<%= LanguageBundle.getMsg(lang, "DoublePagesServlet", "back") %>">
<input type="submit" name="menu-selected-home" value="<%= LanguageBundle.getMsg(lang, "DoublePagesServlet", "reload") %>">
<input type="submit" name="langGerman" value="Deutsch"> <input type="submit" name="langEnglish" value="English">
<input type="submit" name="menu-selected-logout" value="<%= LanguageBundle.getMsg(lang, "DradanixServlet", "logout") %>">
</div>
<p class="doublepages-nav">
<input type="submit" name="scroll-start" value="|&lt;" title="<%= LanguageBundle.getMsg(lang, "DoublePagesServlet", "start") %>">
<input type="submit" name="scroll-backward" value="&lt;" title="<%= LanguageBundle.getMsg(lang, "DoublePagesServlet", "backward") %>">
<b id="fromto"><%= fromto %></b>
<input type="submit" name="scroll-forward" value="&gt;" title="<%= LanguageBundle.getMsg(lang, "DoublePagesServlet", "forward") %>">
<input type="submit" name="scroll-end" value="&gt;|" title="<%= LanguageBundle.getMsg(lang, "DoublePagesServlet", "end") %>">
</p>
<div class="doublepages" style="background-color: <%= color %>">
<p><%= names %></p>
<%= pages %>
</div>
</form>
</body>
</html>
