/*
 * Picks a reply by path for each request routed to it. Log hits are recorded. EPG and feed XML are
 * built from the fixed area table and the clock. Logos and banners are drawn as solid-colour
 * images. Playlists list the four latest two-second segment numbers. Any other URL that names a
 * station gets that station's playlist URL, and the rest fall to an area check on coordinates
 * found in the request headers. start must run before the app opens URLs, since it sets the proxy
 * properties that route traffic here.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the radio service's servers, which can't be had here: the area check, station logos,
 * the stream session, the playlists and AAC segments, the EPG API, the station feeds with their
 * banners, and the view/click logs. It listens on a free local port and is made the JVM's http
 * proxy, so every plain-http URL the app opens lands here whatever its host. Replies are worked out
 * from the small table below and the clock.
 */
public final class StandInServer implements HttpHandler {
	/** Host of the URLs that the stand-in hands out itself (logos, banners, playlists, segments). */
	public static final String BASE = "http://radio.example";
	/** Length of one audio segment: the committed tone, 48 kHz stereo AAC (ADTS). */
	public static final long SEGMENT_MS = 2000;
	private static final long SONG_MS = 4 * 60 * 1000;

	public static final class Station {
		public final String id;
		public final String name;
		final int colour;
		final String[][] songs;

		Station(String id, String name, int colour, String[][] songs) {
			this.id = id;
			this.name = name;
			this.colour = colour;
			this.songs = songs;
		}
	}

	public static final class Area {
		public final String id;
		public final String name;
		public final double latitude;
		public final double longitude;
		public final Station[] stations;

		Area(String id, String name, double latitude, double longitude, Station... stations) {
			this.id = id;
			this.name = name;
			this.latitude = latitude;
			this.longitude = longitude;
			this.stations = stations;
		}

		/** Each area is a box of 0.5 degrees either side of its centre. */
		boolean contains(double lat, double lon) {
			return Math.abs(lat - latitude) <= 0.5 && Math.abs(lon - longitude) <= 0.5;
		}
	}

	public static final Area[] AREAS = {
		new Area("JP13", "東京", 35.68, 139.76,
			new Station("MINATOFM", "みなとFM", 0x1565C0, new String[][] {
				{ "青い港", "潮見ケイ" }, { "夜明けの歌", "朝倉ユウ" }, { "風の街", "北原ミナ" } }),
			new Station("SAKURARADIO", "さくらラジオ", 0xC2185B, new String[][] {
				{ "春の坂道", "桜井トオル" }, { "花びら", "森ハルカ" } }),
			new Station("JAZZTOKYO", "ジャズ東京", 0x2E7D32, new String[][] {
				{ "Blue Night", "Trio K" }, { "Autumn Steps", "Quartet M" } })),
		new Area("JP27", "大阪", 34.69, 135.50,
			new Station("NANIWAFM", "なにわFM", 0xEF6C00, new String[][] {
				{ "川のほとり", "中之島リョウ" }, { "夕焼け通り", "天満アキ" } }),
			new Station("KAMOMERADIO", "かもめラジオ", 0x6A1B9A, new String[][] {
				{ "かもめの歌", "港ナツ" }, { "潮風", "浜田ソラ" } })),
	};

	/** The day's grid: each station airs these six four-hour programmes, from 00:00. */
	private static final String[] SLOTS = { "ミッドナイト", "アーリーモーニング", "モーニングワイド", "ランチタイム",
			"ドライブタイム", "ナイトミュージック" };

	/** The view and click log URLs the server has seen, in order. */
	public static final List<String> logHits = Collections.synchronizedList(new ArrayList<String>());

	private static HttpServer server;
	private final byte[] tone;

	private StandInServer(byte[] tone) {
		this.tone = tone;
	}

	/** Starts the stand-in once and makes it the JVM's http proxy. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", new StandInServer(Files.readAllBytes(Paths.get("stubs", "tone.aac"))));
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			// The stand-in holds no certificates: https URLs go to it as plain http, through the proxy.
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) throws IOException {
					return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
				}
			});
		} catch (Error alreadySet) {
			// Set by an earlier start in this JVM.
		}
	}

	public static Station station(String id) {
		for (Area a : AREAS) {
			for (Station s : a.stations) {
				if (s.id.equals(id)) {
					return s;
				}
			}
		}
		return null;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String url = ex.getRequestURI().toString();
			String path = ex.getRequestURI().getPath();
			Matcher m;
			Station st;
			if (path.endsWith("/view/view.gif") || path.endsWith("/click/click.gif")) {
				logHits.add(url);
				System.out.println("stand-in: log " + url);
				reply(ex, 200, "image/gif", image(1, 1, 0xFFFFFF, "gif"));
			} else if (path.endsWith("/epg/newepg/epgapi.php")) {
				reply(ex, 200, "text/xml", epg(query(url, "area_id"), query(url, "mode")).getBytes(StandardCharsets.UTF_8));
			} else if ((m = Pattern.compile("/station/feed/([^/]+)/feed.xml").matcher(path)).find()) {
				st = station(m.group(1));
				reply(ex, st == null ? 404 : 200, "text/xml", st == null ? new byte[0] : feed(st).getBytes(StandardCharsets.UTF_8));
			} else if ((m = Pattern.compile("^/logo/(\\w+)\\.png$").matcher(path)).find() && (st = station(m.group(1))) != null) {
				System.out.println(String.format("stand-in: logo of %s %s #%06X", st.id, st.name, st.colour));
				reply(ex, 200, "image/png", image(160, 48, st.colour, "png"));
			} else if ((m = Pattern.compile("^/banner/(\\w+)-(\\d)\\.png$").matcher(path)).find() && (st = station(m.group(1))) != null) {
				reply(ex, 200, "image/png", image(320, 50, m.group(2).equals("0") ? st.colour : st.colour ^ 0xFFFFFF, "png"));
			} else if ((m = Pattern.compile("^/live/(\\w+)/playlist\\.m3u8$").matcher(path)).find() && station(m.group(1)) != null) {
				long n = System.currentTimeMillis() / SEGMENT_MS;
				StringBuilder b = new StringBuilder();
				for (long i = n - 3; i <= n; i++) {
					b.append(BASE).append("/live/").append(m.group(1)).append('/').append(i).append(".aac\n");
				}
				reply(ex, 200, "text/plain", b.toString().getBytes(StandardCharsets.UTF_8));
			} else if (Pattern.compile("^/live/(\\w+)/\\d+\\.aac$").matcher(path).find()) {
				reply(ex, 200, "audio/aac", tone);
			} else if ((st = sessionStation(url)) != null) {
				reply(ex, 200, "text/plain", (BASE + "/live/" + st.id + "/playlist.m3u8").getBytes(StandardCharsets.UTF_8));
			} else {
				reply(ex, 200, "text/xml", areaCheck(ex).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Throwable t) {
			t.printStackTrace();
			reply(ex, 500, "text/plain", new byte[0]);
		}
	}

	/** A URL that names one of the stations (as a whole word) asks for that station's stream. */
	private static Station sessionStation(String url) {
		for (Area a : AREAS) {
			for (Station s : a.stations) {
				if (Pattern.compile("(^|\\W)" + s.id + "(\\W|$)").matcher(url).find()) {
					return s;
				}
			}
		}
		return null;
	}

	/** Finds the area whose box holds the latitude and longitude that a request header carries. */
	private static String areaCheck(HttpExchange ex) {
		Pattern coords = Pattern.compile("(?<![\\w.])(-?\\d{1,3}\\.\\d+)(?![\\w.])[^\\d]+?(?<![\\w.])(-?\\d{1,3}\\.\\d+)(?![\\w.])");
		Area found = null;
		String where = "no coordinates";
		for (List<String> values : ex.getRequestHeaders().values()) {
			for (String v : values) {
				Matcher m = coords.matcher(v);
				if (found == null && m.find()) {
					double lat = Double.parseDouble(m.group(1));
					double lon = Double.parseDouble(m.group(2));
					where = lat + "," + lon;
					for (Area a : AREAS) {
						if (a.contains(lat, lon)) {
							found = a;
						}
					}
				}
			}
		}
		System.out.println("stand-in: area check at " + where + ": " + (found == null ? "OUT" : found.id));
		if (found == null) {
			return "<stations area_id=\"OUT\" area_name=\"\"></stations>";
		}
		StringBuilder b = new StringBuilder();
		b.append("<stations area_id=\"").append(found.id).append("\" area_name=\"").append(found.name).append("\">");
		for (Station s : found.stations) {
			b.append("<station><id>").append(s.id).append("</id><name>").append(s.name).append("</name><logo_medium>")
					.append(BASE).append("/logo/").append(s.id).append(".png</logo_medium></station>");
		}
		return b.append("</stations>").toString();
	}

	/** mode=now gives the programme on air now, today and tomorrow that day's grid. */
	private static String epg(String areaId, String mode) {
		Calendar day = Calendar.getInstance();
		long now = day.getTimeInMillis();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		if ("tomorrow".equals(mode)) {
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		SimpleDateFormat full = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat local = new SimpleDateFormat("HHmm");
		StringBuilder b = new StringBuilder("<radio><ttl>60</ttl><srvtime>").append(now / 1000).append("</srvtime><stations>");
		for (Area a : AREAS) {
			for (Station s : a.id.equals(areaId) ? a.stations : new Station[0]) {
				b.append("<station id=\"").append(s.id).append("\"><name>").append(s.name).append("</name><scd><progs>");
				for (int i = 0; i < SLOTS.length; i++) {
					Calendar from = (Calendar) day.clone();
					from.add(Calendar.HOUR_OF_DAY, 4 * i);
					Calendar to = (Calendar) from.clone();
					to.add(Calendar.HOUR_OF_DAY, 4);
					if ("now".equals(mode) && (now < from.getTimeInMillis() || now >= to.getTimeInMillis())) {
						continue;
					}
					b.append("<prog ft=\"").append(full.format(from.getTime())).append("\" to=\"").append(full.format(to.getTime()))
							.append("\" ftl=\"").append(local.format(from.getTime())).append("\" tol=\"")
							.append(local.format(to.getTime())).append("\"><title>").append(s.name).append(' ').append(SLOTS[i])
							.append("</title><pfm>").append(s.songs[0][1]).append("</pfm><desc>").append(SLOTS[i])
							.append("をお届けします。</desc><info>").append(s.name).append("の番組です。</info></prog>");
				}
				b.append("</progs></scd></station>");
			}
		}
		return b.append("</stations></radio>").toString();
	}

	/** The station's last three plays (one every four minutes), a news item and two banners. */
	private static String feed(Station s) {
		long slot = System.currentTimeMillis() / SONG_MS;
		SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder b = new StringBuilder("<feed><station code=\"").append(s.id).append("\"/><items>");
		for (long i = slot; i > slot - 3; i--) {
			String[] song = s.songs[(int) (i % s.songs.length)];
			b.append("<item stamp=\"").append(stamp.format(i * SONG_MS)).append("\" itemid=\"").append(s.id).append("-m").append(i)
					.append("\" type=\"music\" artist=\"").append(song[1]).append("\" title=\"").append(song[0]).append("\"/>");
		}
		long day = slot * SONG_MS / 86400000L;
		b.append("<item stamp=\"").append(stamp.format(slot * SONG_MS)).append("\" itemid=\"").append(s.id).append("-n").append(day)
				.append("\" type=\"event\" title=\"").append(s.name).append("のイベント情報\" desc=\"週末に公開放送を行います。\" href=\"")
				.append(BASE).append('/').append(s.id).append("/event/").append(day).append("\"/></items><banner>");
		for (int k = 0; k < 2; k++) {
			b.append("<item itemid=\"").append(s.id).append("-b").append(k).append("\" type=\"banner\" img=\"").append(BASE)
					.append("/banner/").append(s.id).append('-').append(k).append(".png\" href=\"").append(BASE).append('/')
					.append(s.id).append("/campaign/").append(k).append("\"/>");
		}
		return b.append("</banner></feed>").toString();
	}

	private static String query(String url, String name) {
		Matcher m = Pattern.compile("[?&]" + name + "=([^&]*)").matcher(url);
		return m.find() ? m.group(1) : null;
	}

	private static byte[] image(int w, int h, int rgb, String format) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
