package dradanix;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Ordnet die Felder eines abgeschickten Formulars den registrierten Aktionen zu.
 * Ein Name "name" passt genau (Wert: der Feldwert), ein Name "name*" passt auf jedes Feld,
 * das mit "name" beginnt und laenger ist (Wert: der Rest des Feldnamens).
 */
public class ANformActions {

	/**
	 * Insertion order is kept, so for one field the first registered matching name wins.
	 */
	private Map<String,Integer> actions = new LinkedHashMap<String,Integer>();

	public void register(String name, int id) {
		actions.put(name, id);
	}

	/**
	 * imageButtons: die Knoepfe sind Bild-Knoepfe (input type="image"), die Browser als
	 * "name.x"/"name.y" senden; dann zaehlt nur "name.x" und zwar ohne das ".x".
	 * Liefert null, wenn kein Feld passt.
	 */
	public ANformAction getAction(HttpServletRequest request, boolean imageButtons) {
		Enumeration names = request.getParameterNames();
		// Fields are tried in request order; the first field that matches any name gives the
		// result.
		while (names.hasMoreElements()) {
			String field = (String) names.nextElement();
			if (imageButtons) {
				// Only "name.x" counts, so the ".y" twin of the same click is not matched a second
				// time.
				if (!field.endsWith(".x")) continue;
				field = field.substring(0, field.length()-2);
			}
			for (Map.Entry<String,Integer> e : actions.entrySet()) {
				String name = e.getKey();
				int id = e.getValue();
				if (name.endsWith("*")) {
					String prefix = name.substring(0, name.length()-1);
					// The field must be longer than the prefix: "lang_" alone does not match
					// "lang_*", while "lang_de" gives "de".
					if (field.length() > prefix.length() && field.startsWith(prefix)) {
						return new ANformAction(id, field.substring(prefix.length()));
					}
				} else if (field.equals(name)) {
					return new ANformAction(id, imageButtons ? "" : request.getParameter(field));
				}
			}
		}
		return null;
	} // getAction
}
