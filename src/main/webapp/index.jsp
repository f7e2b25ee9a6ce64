<%@ page contentType="text/html; charset=UTF-8" import="dradanix.*" %><%
	// Anmeldeseite: Benutzer, Passwort, Sprache; Meldungen des Start-Servlets
	Userdata ud = (Userdata) session.getAttribute("Userdata");
	if (ud != null && ud.isLoggedIn()) { response.sendRedirect("dradanix"); return; }
	String lang = DradanixServlet.lang(request);
	String msg = (String) session.getAttribute(DradanixServlet.MESSAGE);
	session.removeAttribute(DradanixServlet.MESSAGE);
	boolean german = base.LanguageBundle.getLangAsShort(lang).equals("de");
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>dradanix</title>
<link rel="stylesheet" href="dradanix.css">
</head>
<body>
<form class="header" method="post" action="dradanix">
<input type="submit" name="lang_German" value="Deutsch"> <input type="submit" name="lang_English" value="English">
</form>
<h1>dradanix</h1>
<% if (msg != null) { %><p class="message"><%= msg %></p><% } %>
<form method="post" action="dradanix">
<table>
<tr><td><%= DradanixServlet.getMsg(lang, "user") %></td><td><input name="user" autofocus></td></tr>
<tr><td><%= DradanixServlet.getMsg(lang, "password") %></td><td><input type="password" name="password"></td></tr>
<tr><td><%= DradanixServlet.getMsg(lang, "language") %></td>
<td><select name="lang"><option value="German"<%= german ? " selected" : "" %>>Deutsch</option><option value="English"<%= german ? "" : " selected" %>>English</option></select></td></tr>
</table>
<input type="submit" name="login" value="<%= DradanixServlet.getMsg(lang, "login") %>">
</form>
<p class="version"><%= VersionNum.get() %></p>
</body>
</html>
