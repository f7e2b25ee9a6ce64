<%@ page contentType="text/html; charset=UTF-8" import="dradanix.*" %><%
	// das offene Topic; dradanix.js ersetzt die Inhalte der Anker mit den Antworten des Start-Servlets
	Userdata ud = (Userdata) session.getAttribute("Userdata");
	ANtopic topic = (ud == null) ? null : ud.getTopic();
	if (topic == null) { response.sendRedirect("dradanix"); return; }
	String title, menuTop, list, menuBottom, info, tree, footer, booklets, history;
	synchronized (ud) {
		DradanixServlet.leaveDoublePages(session, ud);
		title = ud.getHtml_page_table_heading_JS();
		menuTop = topic.getItemMenu_AtTop();
		list = topic.getItemListHtml(true);	// alle Eintraege, wie die Antworten von ANtopic
		booklets = topic.hasBooklets() ? topic.getBookletHtml() : "";
		history = topic.getHistoryHtml();
		menuBottom = topic.getItemMenu_AtBottom();
		info = topic.getInfo_AtBottom();
		tree = ud.getHtml_treefolder_tree_JS();
		footer = ud.getHtml_treefolder_messageline_JS();
	}
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>dradanix</title>
<link rel="stylesheet" href="dradanix.css">
<script src="dradanix.js"></script>
</head>
<body>
<%@ include file="WEB-INF/header.jspf" %>
<h2 id="anchor-for-itemtitle"><%= title %></h2>
<div id="anchor-for-itemmenu-top"><%= menuTop %></div>
<% if (topic.isOrderMode()) { %><p class="viewer-links"><a href="dradanix?pageflip" target="_blank"><%= DradanixServlet.getMsg(ud.lang(), "pageFlip") %></a></p><% } %>
<table class="topic-layout"><tr>
<% if (tree != null) { %><td class="tree" id="anchor-for-tree" onclick="dradanix_xmlhttp.treeClick(event)"><%= tree %></td><% } %>
<td><form method="post" action="dradanix"><div id="anchor-for-itemlist"><%= list %></div></form></td>
</tr></table>
<div id="anchor-for-itemmenu-bottom"><%= menuBottom %></div>
<div id="anchor-for-bottom-info"><%= info %></div>
<div id="dialogFooter" class="message"><%= footer %></div>
<div id="anchor-for-booklets"><%= booklets %></div>
<form method="post" action="dradanix" onsubmit="return dradanix_xmlhttp.submit(event)">
<input type="submit" name="history" value="<%= base.LanguageBundle.getMsg(ud.lang(), "ANhistoryList", "history") %>">
<div id="anchor-for-history"><%= history %></div>
</form>
<script>setInterval(function() { dradanix_xmlhttp.sendAction("autorefresh"); }, 30000);</script>
</body>
</html>
