<%@ page contentType="text/html; charset=UTF-8" import="dradanix.*,solbevio.Solbevio" %><%
	// Soft-Proof-Viewer fuer das Item item=<count> des offenen Topics; das Skript holt Bild, Farben,
	// Status, Annotationen und Profil von den Servlets unter solbevio/, die Texte von
	// GetAppletMessagesServlet (Abschnitt SolbevioApplet)
	Userdata ud = (Userdata) session.getAttribute("Userdata");
	ANtopic topic = (ud == null) ? null : ud.getTopic();
	if (topic == null) { response.sendRedirect("dradanix"); return; }
	Solbevio solbevio = ud.getSolbevio();
	int item = 0;
	try { item = Integer.parseInt(request.getParameter("item")); } catch (NumberFormatException e) {}
	String pool = "pools/" + topic.getDataPool().getDirname() + "/";
%><%!
	private static String attr(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>dradanix</title>
<link rel="stylesheet" href="dradanix.css">
<style>
#view { position: relative; display: inline-block; vertical-align: top; border: 1px solid #888; }
#view img { display: block; height: 600px; }
#view canvas { position: absolute; left: 0; top: 0; cursor: crosshair; }
#panel { display: inline-block; vertical-align: top; margin-left: 12px; width: 380px; }
#panel fieldset { margin-bottom: 8px; }
#panel td { padding: 1px 4px; }
.swatch { display: inline-block; width: 14px; height: 14px; border: 1px solid #888; vertical-align: middle; }
</style>
</head>
<body data-topic="<%= attr(topic.getTopicname()) %>" data-item="<%= item %>" data-pool="<%= pool %>"
      data-icctimestamp="<%= solbevio.getIccTimestamp() %>" data-lasticc="<%= attr(ud.sd().udb().getUser().getLastICCProfile()) %>">
<%@ include file="WEB-INF/header.jspf" %>
<p>
<a href="topic.jsp" data-msg="back"></a>
<button id="prev" data-msg="previousImage"></button> <button id="next" data-msg="nextImage"></button>
<b id="imgDesc"></b>
<span data-msg="status"></span>: <select id="state"></select>
</p>
<p id="message" class="message"></p>
<div id="view"><img id="image" alt=""><canvas id="marks"></canvas></div>
<div id="panel">
<fieldset><legend data-msg="channels"></legend>
<span id="channels"></span><br>
<button id="allOn" data-msg="allChannels"></button> <button id="allOff" data-msg="noChannels"></button>
</fieldset>
<fieldset><legend data-msg="pixelColor"></legend>
<label><input type="radio" name="click" value="measure" checked> <span data-msg="measureHint"></span></label><br>
<span data-msg="measureRadius"></span>: <input id="radius" type="number" min="0" max="20" value="2" size="3">
<span data-msg="pixels"></span><br>
<span class="swatch" id="swatch"></span> <span id="color"></span>
</fieldset>
<fieldset><legend data-msg="annotations"></legend>
<label><input type="radio" name="click" value="annotate"> <span data-msg="clickAnnotates"></span></label><br>
<span data-msg="annotationText"></span>: <input id="annoText" size="30">
<ol id="annoList"></ol>
<button id="saveAnno" data-msg="saveAnnotations"></button> <span id="annoMsg"></span>
</fieldset>
<fieldset><legend data-msg="uploadIccProfile"></legend>
<form id="iccForm"><input type="file" name="profile" accept=".icc,.icm"> <input type="submit" data-msg="uploadIccProfile"></form>
<span id="iccMsg"></span><br>
<span data-msg="lastIccProfile"></span>: <span id="lastIcc"></span>
</fieldset>
<fieldset><legend data-msg="imageSize"></legend><table>
<tr><td data-msg="imageSize"></td><td id="size"></td></tr>
<tr><td data-msg="resolution"></td><td id="resolution"></td></tr>
<tr><td data-msg="trimBox"></td><td id="trimBox"></td></tr>
<tr><td data-msg="printProfile"></td><td id="printProfile"></td></tr>
<tr><td data-msg="displayProfile"></td><td id="displayProfile"></td></tr>
<tr><td data-msg="renderingIntent"></td><td id="renderingIntent"></td></tr>
<tr><td data-msg="timestamp"></td><td id="timestamp"></td></tr>
</table></fieldset>
</div>
<script>
var conf = document.body.dataset, M = {}, img = null, annotations = [];
var image = document.getElementById("image"), canvas = document.getElementById("marks");
function $(id) { return document.getElementById(id); }
function msg(key) { return M[key] || key; }
/* the servlets answer JavaScript literals, or a plain error text */
function parse(text) { try { return new Function("return " + text)(); } catch (e) { return null; } }
function get(servlet, params, then) {
	params.topic = conf.topic;
	fetch("solbevio/" + servlet + "?" + new URLSearchParams(params)).then(function (r) { return r.text(); }).then(function (t) {
		var a = parse(t);
		if (a == null && t != "") $("message").textContent = (t == "topic outdated") ? msg("topicOutdated") : t;
		else then(a);
	});
}

function show(a) {
	img = a;
	$("message").textContent = "";
	$("imgDesc").textContent = a.imgDesc;
	$("prev").disabled = a.prevItemId < 0;
	$("next").disabled = a.nextItemId < 0;
	$("size").textContent = a.imgOrigSize.w + " x " + a.imgOrigSize.h + " " + msg("pixels") + ", "
		+ a.imgOrigSizeMM.w + " x " + a.imgOrigSizeMM.h + " " + msg("millimetres");
	$("resolution").textContent = a.imgResolution.w + " x " + a.imgResolution.h + " " + msg("linesPerCm");
	$("trimBox").textContent = a.relBoxes.join(" / ");
	var ch = "";
	for (var i = 0; i < a.imageChannels; i++)
		ch += '<label><input type="checkbox" checked value="' + i + '"> <span class="swatch" style="background: rgb('
			+ a.imageColors[i].rgb + ')"></span> ' + a.imageColors[i].name + ' (' + a.imageCMYKApprox[i] + ')</label><br>';
	$("channels").innerHTML = ch;
	states(a.imageStatus, a.allowedStates);
	annotations = a.annotations;
	profiles([a.imagePrintProfileName, a.imageDisplayProfileName, a.imageRenderingIntent, a.imageTimestamp]);
}
function load(expected, dir) {
	$("message").textContent = msg("loading");
	get("GetAnotherImageServlet", { item: img ? img.itemId : conf.item, expected: expected, image: dir }, show);
}
function profiles(p) {
	$("printProfile").textContent = p[0];
	$("displayProfile").textContent = p[1];
	$("renderingIntent").textContent = p[2];
	$("timestamp").textContent = new Date(+p[3]).toLocaleString();
	image.src = conf.pool + img.imgSrcName + "?t=" + p[3];
}
function colours() {
	var mask = 0, boxes = $("channels").querySelectorAll("input");
	for (var i = 0; i < boxes.length; i++) if (boxes[i].checked) mask |= 1 << i;
	get("RequestColorsServlet", { item: img.itemId, mask: mask }, profiles);
}
function states(value, allowed) {
	var s = "", found = false;
	for (var i = 0; i < allowed.length; i++) {
		found = found || allowed[i].value == value;
		s += '<option value="' + allowed[i].value + '" style="background: ' + allowed[i].color + '"'
			+ (allowed[i].value == value ? " selected" : "") + '>' + allowed[i].name + '</option>';
	}
	$("state").innerHTML = (found ? "" : '<option selected disabled>' + value + '</option>') + s;
}
/* annotation marks and trim boxes over the image, in image pixels */
function draw() {
	var f = image.width / img.imgOrigSize.w, g = canvas.getContext("2d"), list = "";
	canvas.width = image.width;
	canvas.height = image.height;
	g.strokeStyle = "#00f";
	g.setLineDash([4, 4]);
	img.relBoxes.forEach(function (b) { g.strokeRect(b[0] * canvas.width, b[1] * canvas.height, (b[2] - b[0]) * canvas.width, (b[3] - b[1]) * canvas.height); });
	g.setLineDash([]);
	g.font = "bold 14px sans-serif";
	annotations.forEach(function (a, i) {
		g.fillStyle = "#e00";
		g.beginPath(); g.arc(a.x * f, a.y * f, 9, 0, 2 * Math.PI); g.fill();
		g.fillStyle = "#fff";
		g.fillText(i + 1, a.x * f - 4, a.y * f + 5);
		list += "<li>" + a.text.replace(/&/g, "&amp;").replace(/</g, "&lt;") + ' <button data-i="' + i + '">x</button></li>';
	});
	$("annoList").innerHTML = list;
}

image.onload = draw;
$("prev").onclick = function () { load(img.prevItemId, "previous"); };
$("next").onclick = function () { load(img.nextItemId, "next"); };
$("channels").onchange = colours;
$("allOn").onclick = function () { $("channels").querySelectorAll("input").forEach(function (c) { c.checked = true; }); colours(); };
$("allOff").onclick = function () { $("channels").querySelectorAll("input").forEach(function (c) { c.checked = false; }); colours(); };
canvas.onclick = function (ev) {
	var f = img.imgOrigSize.w / image.width, x = Math.round(ev.offsetX * f), y = Math.round(ev.offsetY * f);
	if (document.querySelector("input[name=click]:checked").value == "annotate") {
		annotations.push({ x: x, y: y, text: $("annoText").value });
		$("annoText").value = "";
		return draw();
	}
	get("GetPixelColorServlet", { item: img.itemId, posx: x, posy: y, radius: $("radius").value, width: img.imgOrigSize.w, chans: img.imageChannels }, function (c) {
		var values = c.color || c, s = msg("position") + " " + x + ", " + y + ": ";
		for (var i = 0; i < values.length; i++) s += (i ? ", " : "") + (img.imageColors[i] ? img.imageColors[i].name : i) + " " + values[i] + "%";
		$("color").textContent = s + (c.color ? " (RGB " + c.R + ", " + c.G + ", " + c.B + ")" : "");
		$("swatch").style.background = c.color ? "rgb(" + c.R + "," + c.G + "," + c.B + ")" : "";
	});
};
$("annoList").onclick = function (ev) {
	if (ev.target.dataset.i) { annotations.splice(+ev.target.dataset.i, 1); draw(); }
};
$("saveAnno").onclick = function () {
	fetch("solbevio/UploadAnServlet?" + new URLSearchParams({ topic: conf.topic, item: img.itemId }),
	      { method: "POST", body: annotations.length ? JSON.stringify(annotations) : "" }).then(function (r) { return r.text(); }).then(function (t) {
		$("annoMsg").textContent = (t == "") ? msg("annotationsSaved") : msg("annotationsNotSaved") + " " + t;
	});
};
$("state").onchange = function () {
	var wanted = this.value;
	get("ChangeStateServlet", { item: img.itemId, newState: wanted }, function (a) {
		states(a.imageState, a.allowedStates);
		$("message").textContent = (a.imageState == wanted) ? "" : msg("statusNotChanged");
	});
};
/* the profile goes to UploadICCServlet, which answers "" or the upload's error; PollServlet answers once it is distributed (each poll waits up to 4 s) */
$("iccForm").onsubmit = function (ev) {
	ev.preventDefault();
	var data = new FormData(this), tries = 0;
	if (!data.get("profile").name) return;
	data.append("lastProfile", data.get("profile").name);
	$("iccMsg").textContent = msg("waitingForProfile");
	function poll() {
		get("PollServlet", { icctimestamp: conf.icctimestamp }, function (p) {
			if (p == null) return (++tries < 8) ? poll() : ($("iccMsg").textContent = msg("iccProfileError"));
			conf.icctimestamp = p[0];
			$("iccMsg").textContent = (p[2] == "") ? msg("iccProfileApplied") + " " + p[1] : msg("iccProfileError") + " " + p[2];
			$("lastIcc").textContent = p[3];
			colours();
		});
	}
	fetch("solbevio/UploadICCServlet", { method: "POST", body: data }).then(function (r) { return r.text(); }).then(function (t) {
		if (t == "") poll(); else $("iccMsg").textContent = msg("iccProfileError") + " " + t;
	});
};
fetch("solbevio/GetAppletMessagesServlet").then(function (r) { return r.text(); }).then(function (t) {
	t.split("\n").forEach(function (l) {
		var i = l.indexOf(" = ");
		if (i > 0) M[l.substring(0, i).replace("SolbevioApplet.", "")] = l.substring(i + 3);
	});
	document.querySelectorAll("[data-msg]").forEach(function (e) {
		if (e.tagName == "INPUT") e.value = msg(e.dataset.msg); else e.textContent = msg(e.dataset.msg);
	});
	$("lastIcc").textContent = conf.lasticc;
	load(conf.item, "next");
});
</script>
</body>
</html>
