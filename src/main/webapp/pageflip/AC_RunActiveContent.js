// Embeds a Flash movie: AC_FL_RunContent("src", "movie.swf", "width", "100%", ...) writes an
// <embed> tag with these name/value pairs as its attributes.
function AC_FL_RunContent() {
	var tag = "<embed type=\"application/x-shockwave-flash\"";
	for (var i = 0; i + 1 < arguments.length; i += 2)
		tag += " " + arguments[i] + "=\"" + arguments[i+1] + "\"";
	document.write(tag + ">");
}
