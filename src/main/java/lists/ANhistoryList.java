package lists;

import base.LanguageBundle;

import dradanix.ANtopic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import objects.ANhistoryObject;

/**
 * The history of a topic (ANhistoryObject entries), shown in segments (pages) of
 * LINES_PER_SEGMENT lines; segment 1 holds the oldest entries.
 */
public class ANhistoryList extends ArrayList {

	private static final String sectionN = "ANhistoryList";

	public static final int LINES_PER_SEGMENT = 20;

	public ANhistoryList() {
	}

	/** chronologische Sortierung (aelteste zuerst) */
	public void sort() {
		Collections.sort(this, new Comparator() {
			public int compare(Object o1, Object o2) {
				// Entries are compared by their date's compareTo; a null date fails here.
				return ((ANhistoryObject) o1).getDate().compareTo(((ANhistoryObject) o2).getDate());
			}
		});
	}	// sort()

	public void deselectAll() {
		for (int i=0; i<size(); i++) ((ANhistoryObject) get(i)).setUnselected();
	}

	/** Anzahl der Segmente (mindestens 1) */
	public int maxSegments() {
		// Ceiling division: 41 entries give 3 segments, 40 give 2, and an empty list still gives
		// 1.
		return Math.max(1, (size() + LINES_PER_SEGMENT - 1) / LINES_PER_SEGMENT);
	}

	/**
	 * HTML of one segment (1..maxSegments()): heading, the buttons history-start,
	 * history-backward, history-forward, history-end and the table of the segment's entries.
	 */
	public String toHtml(ANtopic topic, int segment) {
		String lang = topic.ud().lang();
		// An out-of-range segment is clamped to 1..maxSegments(); with 41 entries, segment 3 gives
		// first = 40 and last = 41.
		int first = (Math.min(Math.max(segment, 1), maxSegments()) - 1) * LINES_PER_SEGMENT;
		int last = Math.min(first + LINES_PER_SEGMENT, size());
		StringBuffer buf = new StringBuffer();

		buf.append("<h1>" + LanguageBundle.getMsg(lang, sectionN, "history") + ": " + topic.getTopicName() + "</h1>\n");
		buf.append("<div class=\"pager-txt\">");
		buf.append("<input type=\"submit\" name=\"history-start\" value=\"|&lt;\"/>");
		buf.append("<input type=\"submit\" name=\"history-backward\" value=\"&lt;\"/>");
		// Shows the 1-based range, e.g. " 41 - 41 / 41 "; an empty list shows " 1 - 0 / 0 ".
		buf.append(" " + (first + 1) + " - " + last + " / " + size() + " ");
		buf.append("<input type=\"submit\" name=\"history-forward\" value=\"&gt;\"/>");
		buf.append("<input type=\"submit\" name=\"history-end\" value=\"&gt;|\"/>");
		buf.append("</div>\n");

		buf.append("<TABLE class=\"history-table\" border=\"1\">\n<TBODY>\n");
		buf.append("<TR><TH>" + LanguageBundle.getMsg(lang, sectionN, "time") + "</TH><TH>"
			+ LanguageBundle.getMsg(lang, sectionN, "item") + "</TH><TH>"
			+ LanguageBundle.getMsg(lang, sectionN, "message") + "</TH></TR>\n");
		// Only the entries from first up to, but not including, last; with 41 entries, segment 3
		// renders just the one entry at index 40.
		for (int i=first; i<last; i++) buf.append(((ANhistoryObject) get(i)).toHtml(lang));
		buf.append("</TBODY>\n</TABLE>\n");
		return buf.toString();
	}	// toHtml()

}	// ANhistoryList
