<%@ page contentType="text/html; charset=UTF-8" import="java.io.*,java.util.*,javax.xml.parsers.*,org.w3c.dom.*,org.xml.sax.InputSource" %><%--
  Page flip of an order. This page stands in for the Flash page flip (pageflip_loader.swf,
  pageflip_v35.swf: an outside program that does not run here). PageFlip copies it into the
  order's pool next to pagedata35.xml; it shows the pages listed there (PageOrder/PageData) in
  their order as plain images, two per row as spreads, the first page alone on the right.
--%><%
	File xml = new File(new File(application.getRealPath(request.getServletPath())).getParentFile(), "pagedata35.xml");
	List<String> pages = new ArrayList<String>();
	pages.add(null);	// leer links neben der ersten Seite
	if (xml.exists()) {
		Document doc;
		try (Reader r = new FileReader(xml)) {	// so wie PageFlip sie schreibt (FileWriter)
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(r));
		}
		NodeList list = doc.getElementsByTagName("PageData");
		for (int i = 0; i < list.getLength(); i++)
			pages.add(((Element) list.item(i)).getAttribute("PageFile"));
	}
	if (pages.size() % 2 == 1) pages.add(null);
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Page flip</title>
<style>
body { font-family: sans-serif; background: #ddd; }
table.pageflip { margin: auto; border-spacing: 0 16px; }
td { width: 300px; padding: 0; vertical-align: top; }
td.page { background: #fff; box-shadow: 0 1px 4px #888; }
img { width: 300px; display: block; }
</style>
</head>
<body>
<table class="pageflip">
<% for (int i = 0; i < pages.size(); i += 2) { %><tr>
<% for (int j = i; j < i + 2; j++) { %><td<%= pages.get(j) == null ? "" : " class=\"page\"" %>><% if (pages.get(j) != null) { %><img src="<%= pages.get(j) %>" alt="<%= pages.get(j) %>"><% } %></td>
<% } %></tr>
<% } %></table>
</body>
</html>
