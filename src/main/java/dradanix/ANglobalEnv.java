package dradanix;

/**
 * Einstellungen der ganzen Anwendung; das Start-Servlet setzt Host und Port des ANservers aus
 * der web.xml.
 */
public class ANglobalEnv {

	/** Servername in den Topic-Listen immer anzeigen? */
	private static boolean displayServername = false;

	/**
	 * Defaults used when web.xml sets no ANserverHost or ANserverPort; they are static and so
	 * shared by all sessions.
	 */
	private static String serverHost = "localhost";
	private static int serverPort = 5620;

	public static boolean getDisplayServername() { return displayServername; }

	public static String getServerHost() { return serverHost; }

	public static void setServerHost(String host) { serverHost = host; }

	public static int getServerPort() { return serverPort; }

	public static void setServerPort(int port) { serverPort = port; }
}
