package base;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ANnetBase {

	/**
	 * IP-Adresse eines Rechnernamens als Text, fuer Fehlermeldungen; ist der Name
	 * unbekannt, steht dort "unknown".
	 */
	public static String getIP(String host) {
		try {
			// Resolves the name, which may need a DNS lookup and can block.
			return InetAddress.getByName(host).getHostAddress();
		} catch (UnknownHostException e) {
			// Only used in error messages, so a failed lookup gives text rather than an exception.
			return "unknown";
		}
	} // getIP
}
