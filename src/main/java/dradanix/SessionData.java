package dradanix;

import login.UserDatabase;

/**
 * Daten einer Session: Benutzerdatenbank, Benutzerinfos vom ANserver und Serverkonfiguration.
 */
public class SessionData {

	/**
	 * Konfiguration des ANservers dieser Session.
	 */
	public static class ServerConf {

		/**
		 * Set only in the constructor; there are no setters, so a ServerConf stays unchanged for
		 * its whole lifetime.
		 */
		private String host;
		private int port;
		/** Topics ohne eigenen Darstellungsmodus im Soft-Proof-Viewer (Solbevio) zeigen? */
		private boolean solbevio;

		public ServerConf(String host, int port, boolean solbevio) {
			this.host = host;
			this.port = port;
			this.solbevio = solbevio;
		}

		public String getHost() { return host; }

		public int getPort() { return port; }

		public boolean isSolbevio() { return solbevio; }
	}

	/**
	 * Both are null until the matching setter runs, so callers must handle null until the session
	 * is logged in.
	 */
	private UserDatabase udb = null;
	private ANuserInfos userInfos = null;
	private ServerConf serverConf;

	public SessionData(ServerConf serverConf) {
		this.serverConf = serverConf;
	}

	public UserDatabase udb() { return udb; }

	public ANuserInfos userInfos() { return userInfos; }

	public ServerConf serverConf() { return serverConf; }

	public void setUserDatabase(UserDatabase udb) { this.udb = udb; }

	public void setUserInfos(ANuserInfos userInfos) { this.userInfos = userInfos; }
}
