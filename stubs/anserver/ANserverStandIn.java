package anserver;

import client_server.SReqObj;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

/**
* Stands in for the ANserver, the job server the web application gets all its data from, which
* cannot be had here. It answers every request of client_server.ANprotocol (its class comment
* gives the layouts) over a socket, one thread per connection, from a data folder read at start;
* what the requests change (states, history, actions, uploads, passwords, annotations, a
* connection's display profile) lives in memory while it runs.<br>
* Start: java -cp target/classes anserver.ANserverStandIn [dataFolder [port [encoding]]]
* (defaults stubs/anserver-data, 5620, ISO8859_1); tests: new ANserverStandIn(dir, 0), start(),
* getPort(), stop().<br>
* The data folder (UTF-8, tab separated, lines starting with # are comments):
* <pre>
* users.tsv     name, password, rights (1 may set states), language, e-mail, company, usertype
*               (0 = customer: sees only the topics of its company and those without company)
* status.tsv    value (rows in value order from 0), red, green, blue, position in menu, states
*               allowed next (comma list), description en, de
* actions.tsv   id, kind (1 delete: removes the item, 2 print, 3 fetch, 4 custom), item state the
*               action needs (-1 any), description en, de
* NAME/         one folder per topic, NAME is the topic name:
*   topic.properties  type (0 order, 1 workflow, 2 tree folder), desc, number, company, property
*                     (1 upload allowed), displayMode (0 PDF viewer, 1 soft proof), cc, bcc, mail,
*                     colour (r,g,b)
*   items.tsv   id (a number), file, state, date (yyyy-MM-dd HH:mm)[, form, page, oneup]; item ID has ID.pdf,
*               its overview ID.png and, if there is one, the high resolution overview ID-hires.png
*   booklets.tsv  id, file (a PDF in the folder), form, pages (as ANnumList: 1-4,7), date
*   errors.tsv  item id, activity (1 fill cache, 2 preflight, ...), message en, de
*   SUB/...     in a tree folder every subfolder is a node topic "NAME/SUB/..." with its items.tsv
* </pre>
* Uploads (INFORM_FILESUPLOADED) name files by path, relative ones below the temp folder the
* connection sent with GET_USERINFOS.
*/
public class ANserverStandIn {

	private static final Map<String, Integer> VERSIONS = new HashMap<String, Integer>();
	static {
		for (String r : ("GET_SUPPORTEDVERSIONS SEND_CLIENTID SET_HOSTNAME CHECK_PASSWORD CHANGE_PASSWORD"
				+ " GET_USERINFOS GET_TOPICLIST GET_SUBTOPICLIST GET_TOPICITEMS GET_PAGEINFOS COPY_ITEM"
				+ " COPY_DOUBLEITEM COPY_BOOKLET COPY_TOPICOVWIMAGES COPY_TOPICHIRESOVWIMAGES SET_ITEMSTATUS"
				+ " DO_ITEMACTION GET_ITEMACTIONS GET_ITEMERROR GET_TOPICHISTORY GET_BOOKLETS"
				+ " INFORM_FILESUPLOADED GET_ITEMPIXELCOLOR SET_ITEMANNOTATIONS SET_DOUBLEITEMANNOTATIONS"
				+ " GET_DISPLAYIMAGE GET_DOUBLEDISPLAYIMAGE SET_ICCPROFILE").split(" "))
			VERSIONS.put(r, 1);
		VERSIONS.put("GET_STATUSDESCRIPTIONS", 2);
	}

	private static final String NO_TOPIC = " GET_SUPPORTEDVERSIONS SEND_CLIENTID SET_HOSTNAME CHECK_PASSWORD"
		+ " CHANGE_PASSWORD GET_USERINFOS GET_TOPICLIST GET_PAGEINFOS SET_ICCPROFILE ";

	/** history messages by kind 1..4 (state, action, upload, annotations), en and de */
	private static final String[][] HISTORY = {
		{"State changed from %1$s to %2$s by %3$s", "Status von %1$s auf %2$s ge\u00e4ndert durch %3$s"},
		{"Action %1$s done by %3$s", "Aktion %1$s ausgef\u00fchrt durch %3$s"},
		{"File %1$s uploaded by %3$s", "Datei %1$s hochgeladen durch %3$s"},
		{"Annotations saved by %3$s", "Annotationen gespeichert durch %3$s"}};

	private static final int DONE = 2, FAILED = 3, TODO = 1;	// action and activity states

	/** the channels of the display images (GET_DISPLAYIMAGE), the rendering intents of an ICC profile header */
	private static final String[] CHANNELS = {"Cyan", "Magenta", "Yellow", "Black"};
	private static final String[] INTENTS = {"perceptual", "relative colorimetric", "saturation", "absolute colorimetric"};

	private static class Item {
		String id, file, annotations;
		int status, form = -1, page = -1, oneup = -1, anno = 0;
		long date;
		File pdf, ovw, hires;
		int[] actions = new int[5];		// by action kind
		int[] activities = new int[6];	// by activity (1 fill cache, 2 preflight, ...)
	}

	private static class Topic {
		String name, desc;
		int type, lastId;
		Properties props;
		List<Item> items = new ArrayList<Item>();
		List<String[]> booklets, errors;
		Map<String, Long> downloads = new HashMap<String, Long>();
		List<String[]> history = new ArrayList<String[]>();	// kind, secs, item, user, arg1, arg2
	}

	/** what a connection told about itself */
	private static class Conn {
		String user = "?", tempDir = ".", clientID, hostName;
		String iccName = "", iccIntent = "";	// display profile (SET_ICCPROFILE)
	}

	private final int wantedPort;
	private final String encoding;
	private final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
	private final List<String[]> statuses, actions;
	private final Map<String, Topic> topics = new LinkedHashMap<String, Topic>();
	private final Set<Socket> sockets = Collections.synchronizedSet(new HashSet<Socket>());
	private final File spool;
	private ServerSocket server;

	public ANserverStandIn(File dataDir, int port) throws IOException {
		this(dataDir, port, "ISO8859_1");
	}

	public ANserverStandIn(File dataDir, int port, String encoding) throws IOException {
		this.wantedPort = port;
		this.encoding = encoding;
		for (String[] u : table(new File(dataDir, "users.tsv"))) users.put(u[0], u);
		statuses = table(new File(dataDir, "status.tsv"));
		actions = table(new File(dataDir, "actions.tsv"));
		File[] dirs = dataDir.listFiles();
		Arrays.sort(dirs);
		for (File d : dirs) {
			File pf = new File(d, "topic.properties");
			if (!pf.isFile()) continue;
			Properties p = new Properties();
			try (Reader r = Files.newBufferedReader(pf.toPath(), StandardCharsets.UTF_8)) {
				p.load(r);
			}
			int type = Integer.parseInt(p.getProperty("type", "0"));
			addTopic(d, d.getName(), p.getProperty("desc", d.getName()), type, p);
			if (type == 2) addNodes(d, d.getName(), "", p);
		}
		spool = Files.createTempDirectory("anserver").toFile();
	} // konstruktor

	private void addNodes(File dir, String path, String desc, Properties p) throws IOException {
		File[] subs = dir.listFiles();
		Arrays.sort(subs);
		for (File s : subs) {
			if (!s.isDirectory()) continue;
			String d = desc.equals("") ? s.getName() : desc + "/" + s.getName();
			addTopic(s, path + "/" + s.getName(), d, 2, p);
			addNodes(s, path + "/" + s.getName(), d, p);
		}
	} // addNodes

	private void addTopic(File dir, String name, String desc, int type, Properties p) throws IOException {
		Topic t = new Topic();
		t.name = name;
		t.desc = desc;
		t.type = type;
		t.props = p;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (String[] r : table(new File(dir, "items.tsv"))) {
			Item it = new Item();
			it.id = r[0];
			it.file = r[1];
			it.status = Integer.parseInt(r[2]);
			it.date = parse(df, r[3]);
			if (r.length > 6) {
				it.form = Integer.parseInt(r[4]);
				it.page = Integer.parseInt(r[5]);
				it.oneup = Integer.parseInt(r[6]);
			}
			it.pdf = new File(dir, it.id + ".pdf");
			it.ovw = existing(new File(dir, it.id + ".png"));
			it.hires = existing(new File(dir, it.id + "-hires.png"));
			it.activities[1] = (it.ovw != null) ? DONE : FAILED;
			it.activities[2] = DONE;
			t.items.add(it);
			t.lastId = Math.max(t.lastId, Integer.parseInt(it.id));
		}
		t.booklets = table(new File(dir, "booklets.tsv"));
		for (String[] b : t.booklets) {
			b[1] = new File(dir, b[1]).getPath();
			b[4] = String.valueOf(parse(df, b[4]) / 1000);
		}
		t.errors = table(new File(dir, "errors.tsv"));
		for (String[] e : t.errors) {
			Item it = find(t, e[0]);
			if (it != null) it.activities[Integer.parseInt(e[1])] = FAILED;
		}
		topics.put(name, t);
	} // addTopic

	private static List<String[]> table(File f) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		if (!f.isFile()) return rows;
		for (String l : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
			if (!l.startsWith("#") && !l.trim().equals("")) rows.add(l.split("\t"));
		return rows;
	} // table

	private static long parse(SimpleDateFormat df, String s) throws IOException {
		try {
			return df.parse(s).getTime();
		} catch (java.text.ParseException e) {
			throw new IOException("bad date " + s);
		}
	} // parse

	private static File existing(File f) {
		return f.isFile() ? f : null;
	} // existing

	//------------------------------------------------------------ server
	public void start() throws IOException {
		server = new ServerSocket(wantedPort);
		new Thread("ANserverStandIn:" + getPort()) {
			public void run() {
				try {
					while (true) {
						final Socket s = server.accept();
						sockets.add(s);
						Thread t = new Thread() {
							public void run() {
								serve(s);
							}
						};
						t.setDaemon(true);
						t.start();
					}
				} catch (IOException e) {
					// server socket closed by stop()
				}
			}
		}.start();
	} // start

	public int getPort() {
		return server.getLocalPort();
	} // getPort

	public void stop() throws IOException {
		server.close();
		synchronized (sockets) {
			for (Socket s : sockets) s.close();
		}
		for (File f : spool.listFiles()) f.delete();
		spool.delete();
	} // stop

	private void serve(Socket s) {
		Conn c = new Conn();
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			SReqObj req = new SReqObj(encoding);
			while (req.receive(in)) {
				SReqObj reply = new SReqObj(encoding);
				synchronized (this) {
					try {
						handle(c, req, reply);
					} catch (IllegalArgumentException e) {
						reply.setArray(0);
						reply.setExitCode(1, e.getMessage());
					} catch (Exception e) {
						reply.setArray(0);
						reply.setExitCode(2, req.getStringElement(0) + ": " + e);
					}
				}
				if (req.getBoolElement(2) && !reply.send(out)) break;
				req = new SReqObj(encoding);
			}
			s.close();
		} catch (IOException e) {
			// connection lost
		}
		sockets.remove(s);
	} // serve

	//------------------------------------------------------------ requests
	/** fills reply for the request q = {name, version, hasResult, parameters...} */
	private void handle(Conn c, SReqObj q, SReqObj r) throws IOException {
		String name = q.getStringElement(0);
		Topic t = null;		// the topic of the requests with {topicname S, topictype I, ...}
		if (VERSIONS.containsKey(name) && !NO_TOPIC.contains(" " + name + " "))
			t = topic(q.getStringElement(3), q.getIntElement(4));
		boolean de = false;
		switch (name) {
		case "GET_SUPPORTEDVERSIONS":
			Integer v = VERSIONS.get(q.getStringElement(3));
			r.setIntElement(v == null ? 0 : v);
			break;
		case "SEND_CLIENTID":
			c.clientID = q.getStringElement(3);
			break;
		case "SET_HOSTNAME":
			c.hostName = q.getStringElement(3);
			break;
		case "CHECK_PASSWORD":
			r.setIntElement(Integer.parseInt(login(q.getStringElement(3), q.getStringElement(4))[2]));
			c.user = q.getStringElement(3);
			break;
		case "CHANGE_PASSWORD":
			login(q.getStringElement(3), q.getStringElement(4))[1] = q.getStringElement(5);
			break;
		case "GET_USERINFOS":
			String[] u = user(q.getStringElement(3));
			c.tempDir = q.getStringElement(4);
			int allowedTopics = 0;
			for (Topic vt : topics.values()) if (visible(u, vt)) allowedTopics |= 1 << vt.type;
			boolean mayChange = u[2].equals("1");
			r.setIntElement(Integer.parseInt(u[2]));
			r.setStringElement(u[4]);
			r.setStringElement(u[5]);
			r.setStringElement("");		// no logo
			r.setIntElement(allowedTopics);
			r.setBoolElement(true);
			r.setBoolElement(mayChange);
			r.setStringElement(mayChange ? "rwd" : "r");
			r.setIntElement(Integer.parseInt(u[6]));
			r.setIntElement(mayChange ? 1 : 0);
			break;
		case "GET_TOPICLIST":
			u = user(q.getStringElement(3));
			for (Topic lt : topics.values())
				if (lt.type == q.getIntElement(4) && !lt.name.contains("/") && visible(u, lt)) topicRow(r.addArray(), lt);
			break;
		case "GET_SUBTOPICLIST":
			if (visible(user(q.getStringElement(5)), t))
				for (Topic lt : topics.values()) if (lt.name.startsWith(t.name + "/")) topicRow(r.addArray(), lt);
			break;
		case "GET_TOPICITEMS":
			SReqObj rows = r.addArray();
			for (Item it : t.items) itemRow(rows.addArray(), it);
			break;
		case "GET_PAGEINFOS":
			Topic order = topic(q.getStringElement(3), 0);
			for (Item it : items(order, q.getElement(4))) {
				SReqObj a = r.addArray();
				a.setIntElement(it == null ? -1 : it.form);
				a.setIntElement(it == null ? -1 : it.page);
				a.setIntElement(it == null ? -1 : it.oneup);
			}
			break;
		case "COPY_ITEM":
			Item it = find(t, q.getElement(5));
			if (it == null || !it.pdf.isFile()) throw new IllegalArgumentException("no PDF for this item of " + t.name);
			String fn = base(t) + "_" + it.id + it.pdf.getName().substring(it.pdf.getName().lastIndexOf('.'));
			copy(it.pdf, folder(q.getStringElement(6)), fn);
			r.setStringElement(fn);
			break;
		case "COPY_DOUBLEITEM":
			Item left = find(t, q.getElement(5)), right = find(t, q.getElement(6));
			if (left == null && right == null) throw new IllegalArgumentException("no pages given");
			fn = base(t) + "_" + (left == null ? "0" : left.id) + "-" + (right == null ? "0" : right.id) + ".pdf";
			writeSpread(new File(folder(q.getStringElement(7)), fn), image(left), image(right));
			r.setStringElement(fn);
			break;
		case "COPY_BOOKLET":
			String[] b = booklet(t, q.getElement(5).getStringElement(0));
			copy(new File(b[1]), folder(new File(q.getStringElement(6), t.name).getPath()), new File(b[1]).getName());
			t.downloads.put(b[0], System.currentTimeMillis() / 1000);
			r.setStringElement(new File(b[1]).getName());
			break;
		case "COPY_TOPICOVWIMAGES":
		case "COPY_TOPICHIRESOVWIMAGES":
			boolean hi = name.contains("HIRES");
			File dest = folder(q.getStringElement(6));
			for (Item oi : items(t, q.getElement(5))) {
				File img = (oi == null) ? null : hi ? oi.hires : oi.ovw;
				fn = (img == null) ? "" : base(t) + "_" + oi.id + (hi ? "-hires.png" : ".png");
				if (img != null) copy(img, dest, fn);
				r.setStringElement(fn);
			}
			break;
		case "SET_ITEMSTATUS":
			SReqObj list = q.getElement(5);
			for (int i = 0; i < list.getArrayLen(); i++) {
				it = find(t, list.getElement(i));
				int s = list.getElement(i).getIntElement(2);
				if (it == null || s == it.status || s < 0 || s >= statuses.size()) continue;
				history(t, 1, it.file, c, String.valueOf(it.status), String.valueOf(s));
				it.status = s;
			}
			break;
		case "DO_ITEMACTION":
			String[] act = action(q.getStringElement(5));
			int kind = Integer.parseInt(act[1]);
			for (Item ai : items(t, q.getElement(6))) {
				if (ai == null) continue;
				if (kind == 1) t.items.remove(ai);
				else ai.actions[kind] = DONE;
				history(t, 2, ai.file, c, act[0], "");
			}
			break;
		case "GET_STATUSDESCRIPTIONS":
			boolean v2 = q.getIntElement(1) >= 2;
			de = !v2 || "de".equals(q.getStringElement(5));	// version 1: the default language
			rows = r.addArray();
			for (String[] st : statuses) {
				if (!v2) {
					rows.setStringElement(st[de ? 7 : 6]);
					continue;
				}
				SReqObj a = rows.addArray();
				a.setStringElement(st[de ? 7 : 6]);
				SReqObj col = a.addArray();
				for (int i = 1; i <= 3; i++) col.setIntElement(Integer.parseInt(st[i]));
				a.setIntElement(Integer.parseInt(st[4]));
			}
			break;
		case "GET_ITEMACTIONS":
			de = "de".equals(q.getStringElement(5));
			rows = r.addArray();
			for (String[] a : actions) {
				SReqObj row = rows.addArray();
				row.setStringElement(a[0]);
				row.setStringElement(a[de ? 4 : 3]);
				row.setIntElement(Integer.parseInt(a[1]));
			}
			break;
		case "GET_ITEMERROR":	// mainerror: the activity whose errors are asked for, 0 = all
			de = "de".equals(q.getStringElement(5));
			it = find(t, q.getElement(6));
			rows = r.addArray();
			for (String[] e : t.errors) {
				if (it == null || !e[0].equals(it.id) || (q.getIntElement(7) > 0 && q.getIntElement(7) != Integer.parseInt(e[1])))
					continue;
				String log = base(t) + "_" + it.id + "_" + e[1] + ".log";
				String text = new java.util.Date() + " " + t.name + " " + it.file + ": " + e[de ? 3 : 2] + "\n";
				Files.write(new File(folder(q.getStringElement(9)), log).toPath(), text.getBytes(StandardCharsets.UTF_8));
				SReqObj row = rows.addArray();
				row.setStringElement(it.file);
				row.setStringElement(e[de ? 3 : 2]);
				row.setStringElement(log);
			}
			break;
		case "GET_TOPICHISTORY":
			de = "de".equals(q.getStringElement(5));
			rows = r.addArray();
			for (String[] h : t.history) {
				String a1 = h[4], a2 = h[5];
				if (h[0].equals("1")) {
					a1 = status(Integer.parseInt(a1))[de ? 7 : 6];
					a2 = status(Integer.parseInt(a2))[de ? 7 : 6];
				} else if (h[0].equals("2")) {
					a1 = action(a1)[de ? 4 : 3];
				}
				SReqObj row = rows.addArray();
				row.setIntElement(Integer.parseInt(h[0]));
				row.setIntElement(Integer.parseInt(h[1]));
				row.setStringElement(h[2]);
				row.setStringElement(String.format(HISTORY[Integer.parseInt(h[0]) - 1][de ? 1 : 0], a1, a2, h[3]));
			}
			break;
		case "GET_BOOKLETS":
			rows = r.addArray();
			for (String[] bk : t.booklets) {
				SReqObj row = rows.addArray();
				row.setStringElement(bk[0]);
				row.setStringElement(new File(bk[1]).getName());
				row.setIntElement(Integer.parseInt(bk[2]));
				row.setStringElement(bk[3]);
				row.setIntElement(Integer.parseInt(bk[4]));
				Long down = t.downloads.get(bk[0]);
				row.setIntElement(down == null ? 0 : down.intValue());
			}
			break;
		case "INFORM_FILESUPLOADED":	// the selected files, all if none is selected
			if (!t.props.getProperty("property", "0").equals("1")) throw new IllegalArgumentException(t.name + " allows no upload");
			list = q.getElement(5);
			boolean anySelected = false;
			for (int i = 0; i < list.getArrayLen(); i++) anySelected |= list.getElement(i).getBoolElement(1);
			for (int i = 0; i < list.getArrayLen(); i++) {
				if (anySelected && !list.getElement(i).getBoolElement(1)) continue;
				File src = new File(list.getElement(i).getStringElement(0));
				if (!src.isAbsolute()) src = new File(c.tempDir, src.getPath());
				if (!src.isFile()) throw new IllegalArgumentException("uploaded file not found: " + src);
				it = new Item();
				it.id = String.valueOf(++t.lastId);
				it.file = src.getName();
				it.date = System.currentTimeMillis();
				it.activities[1] = TODO;
				it.pdf = new File(spool, base(t) + "_" + it.id + "_" + src.getName());
				Files.copy(src.toPath(), it.pdf.toPath());
				t.items.add(it);
				history(t, 3, it.file, c, it.file, "");
			}
			break;
		case "GET_ITEMPIXELCOLOR":
			File img = image(find(t, q.getElement(5)));
			if (img == null) throw new IllegalArgumentException("no image for this item of " + t.name);
			int[] rgb = pixelColor(ImageIO.read(img), q.getIntElement(6), q.getIntElement(7), q.getIntElement(8));
			int k = 255 - Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
			SReqObj cmyk = r.addArray();
			for (int i = 0; i < 3; i++) cmyk.setIntElement(k == 255 ? 0 : (255 - rgb[i] - k) * 100 / (255 - k));
			cmyk.setIntElement(k * 100 / 255);
			SReqObj col = r.addArray();
			for (int i = 0; i < 3; i++) col.setIntElement(rgb[i]);
			break;
		case "SET_ITEMANNOTATIONS":
		case "SET_DOUBLEITEMANNOTATIONS":
			boolean dbl = name.startsWith("SET_DOUBLE");
			String anno = q.getStringElement(dbl ? 7 : 6);
			for (Item ni : new Item[] {find(t, q.getElement(5)), dbl ? find(t, q.getElement(6)) : null}) {
				if (ni == null) continue;
				ni.annotations = anno;
				ni.anno = anno.equals("") ? 0 : 2;	// ANannoStatus NONE, OPEN
				history(t, 4, ni.file, c, "", "");
			}
			break;
		case "GET_DISPLAYIMAGE":
		case "GET_DOUBLEDISPLAYIMAGE":
			dbl = name.startsWith("GET_DOUBLE");
			Item[] pages = dbl ? new Item[] {find(t, q.getElement(5)), find(t, q.getElement(6))} : new Item[] {find(t, q.getElement(5))};
			displayImage(r, t, c, pages, q.getIntElement(dbl ? 7 : 6), folder(q.getStringElement(dbl ? 8 : 7)));
			break;
		case "SET_ICCPROFILE":	// an ICC profile has the signature "acsp" at byte 36 of its header
			byte[] icc = Files.readAllBytes(new File(q.getStringElement(4)).toPath());
			if (icc.length < 128 || !new String(icc, 36, 4, StandardCharsets.ISO_8859_1).equals("acsp"))
				throw new IllegalArgumentException(q.getStringElement(3) + " is not an ICC profile");
			c.iccName = q.getStringElement(3);
			c.iccIntent = INTENTS[icc[67] & 3];
			break;
		default:
			throw new IllegalArgumentException("unknown request " + name);
		}
	} // handle

	private String[] user(String name) {
		String[] u = users.get(name);
		if (u == null) throw new IllegalArgumentException("unknown user " + name);
		return u;
	} // user

	private String[] login(String name, String password) {
		String[] u = user(name);
		if (!u[1].equals(password)) throw new IllegalArgumentException("wrong password for user " + name);
		return u;
	} // login

	private static boolean visible(String[] user, Topic t) {
		String company = t.props.getProperty("company", "");
		return !user[6].equals("0") || company.equals("") || company.equals(user[5]);
	} // visible

	private Topic topic(String name, int type) {
		Topic t = topics.get(name);
		if (t == null || t.type != type) throw new IllegalArgumentException("unknown topic " + name + " of type " + type);
		return t;
	} // topic

	private String[] status(int value) {
		for (String[] s : statuses) if (Integer.parseInt(s[0]) == value) return s;
		return new String[] {"", "", "", "", "", "", "?", "?"};
	} // status

	private String[] action(String id) {
		for (String[] a : actions) if (a[0].equals(id)) return a;
		throw new IllegalArgumentException("unknown action " + id);
	} // action

	private static String[] booklet(Topic t, String id) {
		for (String[] b : t.booklets) if (b[0].equals(id)) return b;
		throw new IllegalArgumentException("unknown booklet " + id + " of " + t.name);
	} // booklet

	private static Item find(Topic t, String id) {
		for (Item it : t.items) if (it.id.equals(id)) return it;
		return null;
	} // find

	/** the item of an ITEM array {id, filename, status}, null for {} or an unknown id */
	private static Item find(Topic t, SReqObj item) {
		return (item == null) ? null : find(t, item.getStringElement(0));
	} // find

	private static List<Item> items(Topic t, SReqObj list) {
		List<Item> l = new ArrayList<Item>();
		for (int i = 0; list != null && i < list.getArrayLen(); i++) l.add(find(t, list.getElement(i)));
		return l;
	} // items

	private static void history(Topic t, int kind, String item, Conn c, String a1, String a2) {
		t.history.add(new String[] {String.valueOf(kind), String.valueOf(System.currentTimeMillis() / 1000), item, c.user, a1, a2});
	} // history

	private void topicRow(SReqObj a, Topic t) {
		Properties p = t.props;
		int mode = Integer.parseInt(p.getProperty("displayMode", "0"));
		a.setStringElement(t.name);
		a.setStringElement(t.desc);
		a.setIntElement(Integer.parseInt(p.getProperty("property", "0")));
		a.setStringElement(p.getProperty("cc", ""));
		a.setStringElement(p.getProperty("bcc", ""));
		a.setBoolElement(!t.booklets.isEmpty());
		a.setIntElement(0);				// variantType: no variants
		a.setStringElement("");			// masterName
		a.setBoolElement(mode == 1);	// solbevio
		a.setStringElement(p.getProperty("company", ""));
		a.setIntElement(mode);
		a.setStringElement(p.getProperty("number", ""));
		a.setStringElement(p.getProperty("mail", ""));
		a.setIntElement(1);				// standard edition
		SReqObj col = a.addArray();
		for (String v : p.getProperty("colour", "-1,-1,-1").split(",")) col.setIntElement(Integer.parseInt(v.trim()));
	} // topicRow

	private void itemRow(SReqObj a, Item it) {
		int allowed = 0;
		for (String s : status(it.status)[5].split(",")) if (!s.equals("")) allowed |= 1 << Integer.parseInt(s);
		a.setStringElement(it.id);
		a.setStringElement(it.file);
		a.setIntElement(it.status);
		a.setIntElement(it.ovw != null ? 1 : 0);
		a.setBoolElement(allowed != 0);
		a.setIntElement(it.anno);
		a.setIntElement((int) (it.date / 1000));
		a.setIntElement(allowed);
		SReqObj l = a.addArray();
		for (String[] ac : actions) if (ac[2].equals("-1") || Integer.parseInt(ac[2]) == it.status) l.setStringElement(ac[0]);
		l = a.addArray();
		for (int v : it.actions) l.setIntElement(v);
		l = a.addArray();
		for (int v : it.activities) l.setIntElement(v);
		a.setIntElement(it.page);
		a.setIntElement(1);		// version
		a.setIntElement(-1);	// no variant merge status
		a.setIntElement(1);		// standard edition
	} // itemRow

	//------------------------------------------------------------ files
	private static String base(Topic t) {
		return t.name.replace('/', '_');
	} // base

	private static File folder(String path) {
		File d = new File(path);
		d.mkdirs();
		return d;
	} // folder

	private static void copy(File src, File destDir, String name) throws IOException {
		Files.copy(src.toPath(), new File(destDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
	} // copy

	/** the image the viewers show of an item: the high resolution overview if there is one */
	private static File image(Item it) {
		return (it == null) ? null : (it.hires != null) ? it.hires : it.ovw;
	} // image

	/** mean {r, g, b} of the pixels within radius of (x, y) */
	private static int[] pixelColor(BufferedImage img, int x, int y, int radius) {
		long[] sum = new long[3];
		int n = 0;
		for (int py = y - radius; py <= y + radius; py++)
			for (int px = x - radius; px <= x + radius; px++) {
				if (px < 0 || py < 0 || px >= img.getWidth() || py >= img.getHeight()) continue;
				int rgb = img.getRGB(px, py);
				for (int i = 0; i < 3; i++) sum[i] += (rgb >> (16 - 8 * i)) & 0xff;
				n++;
			}
		if (n == 0) throw new IllegalArgumentException("position " + x + "," + y + " is outside the image");
		return new int[] {(int) (sum[0] / n), (int) (sum[1] / n), (int) (sum[2] / n)};
	} // pixelColor

	/**
	 * GET_(DOUBLE)DISPLAYIMAGE: the images of the pages side by side (a missing one blank), each pixel
	 * separated into CMYK (without a profile) and put together again from the channels in mask only
	 */
	private static void displayImage(SReqObj r, Topic t, Conn c, Item[] pages, int mask, File dest) throws IOException {
		BufferedImage[] imgs = new BufferedImage[pages.length];
		int ref = -1;	// a page with an image: its size is every page's size
		for (int i = 0; i < pages.length; i++)
			if (image(pages[i]) != null) imgs[ref = i] = ImageIO.read(image(pages[i]));
		if (ref < 0) throw new IllegalArgumentException("no image for these items of " + t.name);
		int pw = imgs[ref].getWidth(), ph = imgs[ref].getHeight();
		BufferedImage out = new BufferedImage(pw * pages.length, ph, BufferedImage.TYPE_INT_RGB);
		String fn = base(t);
		for (int i = 0; i < pages.length; i++) {
			fn += "_" + (pages[i] == null ? "0" : pages[i].id);
			for (int y = 0; y < ph; y++)
				for (int x = 0; x < pw; x++) {
					double[] v = cmyk(imgs[i] == null ? 0xffffff : imgs[i].getRGB(x, y));
					for (int ch = 0; ch < 4; ch++) if ((mask & 1 << ch) == 0) v[ch] = 0;
					out.setRGB(i * pw + x, y, rgb(v));
				}
		}
		fn += "_display.png";
		ImageIO.write(out, "png", new File(dest, fn));
		double[] m = boxes(pages[ref])[0];
		double wmm = (m[2] - m[0]) * pages.length * 25.4 / 72, hmm = (m[3] - m[1]) * 25.4 / 72;
		r.setStringElement(fn);
		SReqObj e = r.addArray();
		e.setIntElement(out.getWidth());
		e.setIntElement(ph);
		e = r.addArray();
		e.setStringElement(dec(wmm));
		e.setStringElement(dec(hmm));
		e = r.addArray();
		e.setStringElement(dec(out.getWidth() / wmm * 10));
		e.setStringElement(dec(ph / hmm * 10));
		e = r.addArray();
		for (int ch = 0; ch < 4; ch++) {
			double[] v = new double[4];
			v[ch] = 1;
			SReqObj chan = e.addArray();
			chan.setStringElement(CHANNELS[ch]);
			SReqObj col = chan.addArray();
			for (int s = 16; s >= 0; s -= 8) col.setIntElement(rgb(v) >> s & 255);
			col = chan.addArray();
			for (double d : v) col.setIntElement((int) (d * 100));
		}
		e = r.addArray();
		for (int i = 0; i < pages.length; i++) {
			double[][] b = boxes(pages[i] == null ? pages[ref] : pages[i]);
			double w = b[0][2] - b[0][0], h = b[0][3] - b[0][1];
			SReqObj box = e.addArray();
			box.setStringElement(dec((i + (b[1][0] - b[0][0]) / w) / pages.length));
			box.setStringElement(dec((b[0][3] - b[1][3]) / h));
			box.setStringElement(dec((i + (b[1][2] - b[0][0]) / w) / pages.length));
			box.setStringElement(dec((b[0][3] - b[1][1]) / h));
		}
		r.setStringElement("");		// print profile: separated without one
		r.setStringElement(c.iccName);
		r.setStringElement(c.iccIntent);
		r.setStringElement(String.valueOf(System.currentTimeMillis()));
		r.setStringElement(pages[ref].annotations == null ? "" : pages[ref].annotations);
	} // displayImage

	/** {c, m, y, k} (0..1) of an RGB colour */
	private static double[] cmyk(int rgb) {
		double[] v = new double[4];
		v[3] = 1 - Math.max(rgb >> 16 & 255, Math.max(rgb >> 8 & 255, rgb & 255)) / 255.0;
		for (int i = 0; v[3] < 1 && i < 3; i++) v[i] = (1 - (rgb >> (16 - 8 * i) & 255) / 255.0 - v[3]) / (1 - v[3]);
		return v;
	} // cmyk

	private static int rgb(double[] cmyk) {
		int rgb = 0;
		for (int i = 0; i < 3; i++) rgb = rgb << 8 | (int) Math.round(255 * (1 - cmyk[i]) * (1 - cmyk[3]));
		return rgb;
	} // rgb

	/** {MediaBox, TrimBox} {x0, y0, x1, y1} in pt of the item's PDF (no TrimBox: the MediaBox, no PDF: A4) */
	private static double[][] boxes(Item it) throws IOException {
		String pdf = it.pdf.isFile() ? new String(Files.readAllBytes(it.pdf.toPath()), StandardCharsets.ISO_8859_1) : "";
		double[][] b = {{0, 0, 595, 842}, null};
		for (int i = 0; i < 2; i++) {
			Matcher mb = Pattern.compile("/" + (i == 0 ? "MediaBox" : "TrimBox") + "\\s*\\[([-\\d.\\s]+)\\]").matcher(pdf);
			if (!mb.find()) continue;
			String[] v = mb.group(1).trim().split("\\s+");
			b[i] = new double[4];
			for (int k = 0; k < 4; k++) b[i][k] = Double.parseDouble(v[k]);
		}
		if (b[1] == null) b[1] = b[0];
		return b;
	} // boxes

	private static String dec(double v) {
		return String.format(Locale.ROOT, "%.3f", v);
	} // dec

	/** writes a one-page PDF of a spread: the left and right page images side by side (A4 each), a missing one blank */
	private static void writeSpread(File out, File left, File right) throws IOException {
		List<byte[]> objs = new ArrayList<byte[]>();
		String xobjects = "", content = "";
		File[] imgs = {left, right};
		for (int i = 0; i < 2; i++) {
			if (imgs[i] == null) continue;
			BufferedImage img = ImageIO.read(imgs[i]);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(data)) {
				for (int y = 0; y < img.getHeight(); y++)
					for (int x = 0; x < img.getWidth(); x++) {
						int rgb = img.getRGB(x, y);
						z.write(rgb >> 16);
						z.write(rgb >> 8);
						z.write(rgb);
					}
			}
			objs.add(stream("/Type /XObject /Subtype /Image /Width " + img.getWidth() + " /Height " + img.getHeight()
				+ " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode", data.toByteArray()));
			xobjects += "/Im" + i + " " + objs.size() + " 0 R ";
			content += "q 595 0 0 842 " + (595 * i) + " 0 cm /Im" + i + " Do Q\n";
		}
		objs.add(stream("", content.getBytes(StandardCharsets.ISO_8859_1)));
		int c = objs.size();
		objs.add(("<< /Type /Page /Parent " + (c + 2) + " 0 R /MediaBox [0 0 1190 842] /Resources << /XObject << "
			+ xobjects + ">> >> /Contents " + c + " 0 R >>").getBytes(StandardCharsets.ISO_8859_1));
		objs.add(("<< /Type /Pages /Kids [" + (c + 1) + " 0 R] /Count 1 >>").getBytes(StandardCharsets.ISO_8859_1));
		objs.add(("<< /Type /Catalog /Pages " + (c + 2) + " 0 R >>").getBytes(StandardCharsets.ISO_8859_1));
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		pdf.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
		StringBuilder xref = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objs.size(); i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.size()));
			pdf.write(((i + 1) + " 0 obj\n").getBytes(StandardCharsets.ISO_8859_1));
			pdf.write(objs.get(i));
			pdf.write("\nendobj\n".getBytes(StandardCharsets.ISO_8859_1));
		}
		int start = pdf.size();
		xref.append("trailer\n<< /Size " + (objs.size() + 1) + " /Root " + objs.size() + " 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
		pdf.write(xref.toString().getBytes(StandardCharsets.ISO_8859_1));
		try (OutputStream o = new FileOutputStream(out)) {
			pdf.writeTo(o);
		}
	} // writeSpread

	private static byte[] stream(String dict, byte[] data) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(("<< " + dict + " /Length " + data.length + " >>\nstream\n").getBytes(StandardCharsets.ISO_8859_1));
		b.write(data);
		b.write("\nendstream".getBytes(StandardCharsets.ISO_8859_1));
		return b.toByteArray();
	} // stream

	//------------------------------------------------------------ main
	public static void main(String[] args) throws IOException {
		File data = new File(args.length > 0 ? args[0] : "stubs/anserver-data");
		ANserverStandIn s = new ANserverStandIn(data, args.length > 1 ? Integer.parseInt(args[1]) : 5620,
			args.length > 2 ? args[2] : "ISO8859_1");
		s.start();
		System.out.println("ANserver stand-in: data " + data + ", port " + s.getPort() + ", " + s.topics.size() + " topics");
	} // main

} // ANserverStandIn
