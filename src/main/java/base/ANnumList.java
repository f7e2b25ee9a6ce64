/*
 * Parses a comma-separated page list with ranges into a sorted integer set; toString merges
 * consecutive numbers back into ranges, so "3,1-2,5" prints as "1-3,5".
 */
package base;

import java.util.TreeSet;

/**
 * Seitennummern, als Text z.B. "1-4,7,9-10"; toString() gibt sie in dieser Form
 * (aufsteigend, Folgen zusammengefasst) wieder aus.
 */
public class ANnumList extends TreeSet<Integer> {

	public ANnumList() {
	}

	public ANnumList(String nums) {
		if (nums == null) return;
		for (String part : nums.split(",")) {
			part = part.trim();
			if (part.equals("")) continue;
			// The search starts at index 1 so a leading minus sign is not taken as the range dash:
			// "-3" adds the single number -3.
			int dash = part.indexOf('-', 1);
			if (dash < 0) {
				add(Integer.valueOf(part));
			} else {
				int to = Integer.parseInt(part.substring(dash + 1).trim());
				// A reversed range such as "5-3" adds nothing.
				for (int i = Integer.parseInt(part.substring(0, dash).trim()); i <= to; i++)
					add(i);
			}
		}
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		Integer from = null, last = null;
		for (Integer n : this) {
			if (last != null && n == last + 1) {
				last = n;
				continue;
			}
			// On the first number, from is still null, so append writes nothing.
			append(sb, from, last);
			from = last = n;
		}
		append(sb, from, last);
		return sb.toString();
	}

	private static void append(StringBuilder sb, Integer from, Integer to) {
		if (from == null) return;
		if (sb.length() > 0) sb.append(",");
		sb.append(from);
		if (to > from) sb.append("-").append(to);
	}
}
