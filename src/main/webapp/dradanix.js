/*
 * dradanix_xmlhttp: sends the actions of the generated HTML (menus, check boxes, status menus)
 * to the start servlet (POST dradanix, xmlhttp=<function>&value=<argument>) and applies its answer:
 * segments "###id:html" set the element's innerHTML, "###id?property:value" one of its style
 * properties; text before the first "###" is ignored.
 */
var dradanix_xmlhttp = {

	url: "dradanix",

	send: function(kind, value) {
		var req = new XMLHttpRequest();
		req.open("POST", dradanix_xmlhttp.url, true);
		req.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		req.onreadystatechange = function() {
			if (req.readyState != 4) return;
			if (req.status == 200) dradanix_xmlhttp.apply(req.responseText);
			else if (req.status == 403) window.location.href = "index.jsp";	// session lost
		};
		req.send("xmlhttp=" + encodeURIComponent(kind) + "&value=" + encodeURIComponent(value));
	},

	apply: function(answer) {
		var segments = answer.split("###");
		for (var i = 1; i < segments.length; i++) {
			var seg = segments[i];
			var colon = seg.indexOf(":");
			var quest = seg.indexOf("?");
			if (colon < 0) continue;
			if (quest >= 0 && quest < colon) {
				var el = document.getElementById(seg.substring(0, quest));
				if (el) el.style[seg.substring(quest + 1, colon)] = seg.substring(colon + 1);
			} else {
				var el = document.getElementById(seg.substring(0, colon));
				if (el) el.innerHTML = seg.substring(colon + 1);
			}
		}
	},

	/** menu entry or column head: the action id; "upload" opens the upload page */
	sendAction: function(id) {
		if (id == "upload") window.location.href = "upload.jsp";
		else dradanix_xmlhttp.send("action", id);
	},

	/** onsubmit of a form: its submit button's name as action id (without JavaScript the form is posted) */
	submit: function(ev) {
		if (!ev.submitter || !ev.submitter.name) return true;
		dradanix_xmlhttp.sendAction(ev.submitter.name);
		return false;
	},

	/** click into the folder tree: on a node's bullet (left of its name) expands or collapses it, else goes into it */
	treeClick: function(ev) {
		var li = ev.target.closest("li");
		if (!li) return;
		var bullet = ev.target == li && ev.offsetX < 16 && li.querySelector("ul");
		dradanix_xmlhttp.sendAction((!bullet ? "select" : li.className == "liOpen" ? "collapse" : "expand") + "treenode:" + li.id);
	},

	/** check box of an item: its count */
	selectItem: function(count) { dradanix_xmlhttp.send("selectitem", count); },

	/** check box of a double page: its count */
	selectDouble: function(count) { dradanix_xmlhttp.send("selectdouble", count); },

	/** status option clicked: "item<count>=<status>" */
	selectOption: function(itemAndState) { dradanix_xmlhttp.send("selectoption", itemAndState); },

	/** status menu changed: "item<count>=<status>" */
	selectOptionOnchange: function(itemAndState) { dradanix_xmlhttp.send("selectoptiononchange", itemAndState); }
};
