package dradanix;

/**
 * Eine zugeordnete Formular-Aktion: die registrierte ID und der Wert
 * (Rest des Feldnamens bei "name*", sonst der Wert des Feldes).
 */
public class ANformAction {

	private int id;
	private String value;

	public ANformAction(int id, String value) {
		this.id = id;
		// For image buttons an exact match carries "" as value, because only the name counts.
		this.value = value;
	}

	public int id() { return id; }

	public String value() { return value; }
}
