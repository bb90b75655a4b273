/*
 * STAND-IN for the web sites that iVuelos reads and that can't be reached here:
 * www.flightstats.com (flight status, airport boards), www.aena.es (Spanish flights and boards),
 * api.worldweatheronline.com (weather), maps.googleapis.com (reverse geocoding) and the maker's
 * www.flightapp.example (the lowest version still served).
 * One small HTTP server on the loopback address that the app reaches as its HTTP proxy
 * (http.proxyHost, http.proxyPort). Every answer is computed from flights.txt beside this file
 * and from the request; the state of a flight follows the clock.
 * Run alone: java -cp target/test-classes standin.WebStandIn [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class WebStandIn implements HttpHandler {

	/** Setting: the lowest versionCode still served (-Dstandin.minVersion, by default 1). */
	public static int minVersion = Integer.getInteger("standin.minVersion", 1);

	private static WebStandIn running = null;

	private static final DateTimeFormatter FS_TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH);
	private static final DateTimeFormatter FS_DATE = DateTimeFormatter.ofPattern("EEE-MMM-d-yyyy", Locale.ENGLISH);
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yy");
	private static final DateTimeFormatter ES_TIME = DateTimeFormatter.ofPattern("H:mm");
	private static final String FS_FLIGHT = "/go/FlightStatus/flightStatusByFlight.do";
	private static final String AENA_FLIGHT = "/csee/Satellite/infovuelos/es/";
	private static final int AENA_PAGE = 5;

	private final Map<String, String[]> airports = new HashMap<>();
	private final Map<String, String[]> airlines = new HashMap<>();
	private final List<Leg> legs = new ArrayList<>();
	private final List<String[]> places = new ArrayList<>();
	private final List<String[]> weather = new ArrayList<>();
	private final String token = UUID.randomUUID().toString().replace("-", "");
	private final HttpServer server;

	/** One leg of a flight, and its times on a day. */
	private class Leg {
		final String[] f;
		final int index;
		int segment = 0;

		Leg(String[] f, int index) {
			this.f = f;
			this.index = index;
		}
		String code() { return f[1] + f[2]; }
		String from() { return f[3]; }
		String to() { return f[4]; }
		boolean spanish() { return "ES".equals(airports.get(from())[4]) || "ES".equals(airports.get(to())[4]); }
		LocalDateTime schedDep(LocalDate d) { return d.atTime(LocalTime.parse(f[5])); }
		LocalDateTime schedArr(LocalDate d) {
			LocalDateTime arr = d.atTime(LocalTime.parse(f[6]));
			return arr.isBefore(schedDep(d)) ? arr.plusDays(1) : arr;
		}
		int delay() { return Integer.parseInt(f[11]); }
		LocalDateTime gateDep(LocalDate d) { return schedDep(d).plusMinutes(delay()); }
		LocalDateTime runwayDep(LocalDate d) { return gateDep(d).plusMinutes(12); }
		LocalDateTime gateArr(LocalDate d) { return schedArr(d).plusMinutes(delay()); }
		LocalDateTime runwayArr(LocalDate d) { return gateArr(d).minusMinutes(8); }
		String id(LocalDate d) { return d.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%03d", index); }
	}

	private WebStandIn(int port) throws IOException {
		load();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "web-stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	/** Starts the stand-in once, on a free port, and points the JVM's HTTP proxy at it. */
	public static synchronized int start() throws IOException {
		if (running == null)
			running = new WebStandIn(0);
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", "" + running.server.getAddress().getPort());
		return running.server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		WebStandIn standIn = new WebStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Web stand-in: proxy " + standIn.server.getAddress());
	}

	private void load() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				WebStandIn.class.getResourceAsStream("flights.txt"), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("A"))
				airports.put(f[1], f);
			else if (f[0].equals("L"))
				airlines.put(f[1], f);
			else if (f[0].equals("P"))
				places.add(f);
			else if (f[0].equals("W"))
				weather.add(f);
			else if (f[0].equals("F"))
				legs.add(new Leg(f, legs.size()));
		}
		in.close();
		// The legs of a flight with a stop are its segments 1, 2...
		for (Leg leg : legs) {
			List<Leg> same = legsOf(leg.code());
			leg.segment = same.size() > 1 ? same.indexOf(leg) + 1 : 0;
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
		String path = uri.getPath();
		Map<String, String> q = params(uri.getRawQuery());
		if ("POST".equals(ex.getRequestMethod()))
			q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String type = "text/html; charset=UTF-8";
		String body = null;
		if (host.equals("www.flightstats.com")) {
			if (path.equals("/go/About/sitemap.do")) {
				ex.getResponseHeaders().add("Set-Cookie", "FS_tokenIQL=" + token + "; Path=/");
				body = "<html><body><h1>Site map</h1></body></html>";
			} else if (path.equals(FS_FLIGHT))
				body = flightStatus(q);
			else if (path.equals("/go/FlightStatus/departureDetails.do"))
				body = details(q, true);
			else if (path.equals("/go/FlightStatus/arrivalDetails.do"))
				body = details(q, false);
			else if (path.equals("/go/FlightStatus/flightStatusByAirport.do"))
				body = board(q);
		} else if (host.equals("www.aena.es")) {
			if (path.equals(AENA_FLIGHT))
				body = aenaFlight(q);
			else if (path.equals("/csee/dwr/call/plaincall/VTR2FiltroService.getResultadoFiltro.dwr")) {
				type = "text/javascript; charset=UTF-8";
				body = aenaBoard(q);
			}
		} else if (host.equals("api.worldweatheronline.com") && path.equals("/free/v1/weather.ashx")) {
			type = "application/json";
			body = weather(q.get("q"));
		} else if (host.equals("maps.googleapis.com") && path.equals("/maps/api/geocode/json")) {
			type = "application/json";
			body = geocode(q.get("latlng"));
		} else if (host.equals("www.flightapp.example") && path.equals("/ivuelos/version.txt")) {
			type = "text/plain";
			body = "" + minVersion;
		}
		// A host or path not matched above gets a 404 "Not found" from this server itself. Nothing
		// is forwarded, unlike a real HTTP proxy, which relays the request to the named host.
		byte[] out = (body != null ? body : "Not found").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(body != null ? 200 : 404, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static Map<String, String> params(String query) {
		Map<String, String> q = new HashMap<>();
		if (query != null)
			for (String p : query.split("&")) {
				int eq = p.indexOf('=');
				if (eq > 0)
					q.put(URLDecoder.decode(p.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	// "2026-12-10" or "2026-12-9"; today when missing
	private static LocalDate date(String s) {
		if (s == null)
			return LocalDate.now();
		String[] d = s.trim().split("-");
		return LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
	}

	// The legs of a flight, by its own code or its shared code
	private List<Leg> legsOf(String code) {
		List<Leg> found = new ArrayList<>();
		for (Leg leg : legs)
			if (leg.code().equalsIgnoreCase(code) || leg.f[14].equalsIgnoreCase(code))
				found.add(leg);
		return found;
	}

	private String airline(Leg leg) {
		return airlines.get(leg.f[1])[3];
	}

	private String city(String code) {
		return airports.get(code)[3] + " (" + code + ")";
	}

	// ------------------------------------------------------------------ www.flightstats.com

	// By flightNumber=IB3166, or airline=IB&flightNumber=3166 (a board's link), and departureDate
	private String flightStatus(Map<String, String> q) {
		String code = (q.containsKey("airline") ? q.get("airline") : "") + q.getOrDefault("flightNumber", "");
		LocalDate d = date(q.get("departureDate"));
		List<Leg> found = legsOf(code);
		if (q.containsKey("segment"))
			found.removeIf(leg -> leg.segment != Integer.parseInt(q.get("segment")));
		if (found.isEmpty())
			return "<html><body><h1>Flight Status</h1><p>No flight found for " + code + " departing on " + d + ".</p></body></html>";
		if (found.size() > 1) {
			StringBuilder s = new StringBuilder("<html><body><h1>Flight Status</h1><p>This flight has multiple segments.</p><ul>");
			for (Leg leg : found)
				s.append("<li><a href=\"" + FS_FLIGHT + "?airline=" + leg.f[1] + "&flightNumber=" + leg.f[2] + "&departureDate=" + d
						+ "&segment=" + leg.segment + "\">" + city(leg.from()) + " to " + city(leg.to()) + "</a></li>");
			return s.append("</ul></body></html>").toString();
		}
		Leg leg = found.get(0);
		LocalDateTime now = LocalDateTime.now();
		String status = now.isBefore(leg.gateDep(d)) ? "Scheduled" : now.isBefore(leg.runwayArr(d)) ? "En-Route" : "Landed";
		Duration length = Duration.between(leg.schedDep(d), leg.schedArr(d));
		return "<html><body><h1>Flight Information</h1>\n"
				+ "<form><input type=\"text\" name=\"airline\" value=\"(" + leg.f[1] + ") " + airline(leg) + "\" id=\"fsAirline\"/></form>\n"
				+ "<a href=\"" + FS_FLIGHT + "?id=" + leg.id(d) + "&airlineCode=" + leg.f[1] + "&flightNumber=" + leg.f[2] + "\">"
				+ leg.f[1] + " " + leg.f[2] + "</a>\n"
				+ "<div class=\"statusType\">" + status + "</div>\n<table>\n"
				+ "<tr><td>Scheduled Departure:</td><td class=\"statusValue\">" + fsDateTime(leg.schedDep(d)) + "</td></tr>\n"
				+ "<tr><td>Scheduled Arrival:</td><td class=\"statusValue\">" + fsDateTime(leg.schedArr(d)) + "</td></tr>\n"
				+ "<tr><td>Scheduled Flight Duration:</td><td>&nbsp;</td><td>" + length.toHours() + "h " + length.toMinutesPart() + "m</td></tr>\n"
				+ "<tr><td>Equipment:</td><td>&nbsp;</td><td>" + leg.f[13] + " - Jet Passenger (" + leg.f[12] + ")</td></tr>\n"
				+ "</table></body></html>";
	}

	private static String fsDateTime(LocalDateTime t) {
		return t.format(FS_TIME) + " " + t.format(FS_DATE);
	}

	// An actual or estimated time, or "-" while it is still to come
	private static String fsTime(LocalDateTime t, boolean known) {
		return known ? t.format(FS_TIME) : "-";
	}

	private String details(Map<String, String> q, boolean departure) {
		String id = q.getOrDefault("id", "");
		if (id.length() < 9)
			return null;
		LocalDate d = LocalDate.parse(id.substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE);
		Leg leg = legs.get(Integer.parseInt(id.substring(8)));
		LocalDateTime now = LocalDateTime.now();
		String[] airport = airports.get(departure ? leg.from() : leg.to());
		String padded = "<td class=\"statusValue\" style=\"padding-bottom: 30px;\">";
		StringBuilder s = new StringBuilder("<html><body><div class=\"airportName\">\n\t(" + airport[1] + ")\n\t" + airport[2] + " Airport\n</div>\n<table>\n");
		if (departure) {
			s.append("<tr><td>Scheduled:</td><td class=\"statusValue\">" + fsDateTime(leg.schedDep(d)) + "</td></tr>\n");
			s.append("<tr><td>Gate:</td><td class=\"statusValue\">\t " + leg.f[8] + "\n\t(Terminal " + leg.f[7] + ")</td></tr>\n");
			s.append("<tr><td>Gate Departure:</td>" + padded + fsTime(leg.gateDep(d), true) + "</td></tr>\n");
			s.append("<tr><td>Runway Departure:</td>" + padded + fsTime(leg.runwayDep(d), !now.isBefore(leg.runwayDep(d))) + "</td></tr>\n");
		} else {
			s.append("<tr><td>Scheduled:</td><td class=\"statusValue\">" + fsDateTime(leg.schedArr(d)) + "</td></tr>\n");
			s.append("<tr><td>Terminal:</td><td class=\"statusValue\">\t -\n\t(Terminal " + leg.f[9] + ")</td></tr>\n");
			s.append("<tr><td>Gate Arrival:</td>" + padded + fsTime(leg.gateArr(d), true) + "</td></tr>\n");
			s.append("<tr><td>Runway Arrival:</td>" + padded + fsTime(leg.runwayArr(d), !now.isBefore(leg.runwayArr(d))) + "</td></tr>\n");
			s.append("<tr><td>Baggage Claim:</td><td class=\"statusValue\">" + leg.f[10] + "</td></tr>\n");
		}
		return s.append("</table></body></html>").toString();
	}

	// The departures (airportQueryType 0) or arrivals of an airport in one hour of a day
	private String board(Map<String, String> q) {
		String airport = q.getOrDefault("airport", "");
		LocalDate d = date(q.get("airportQueryDate"));
		int hour = Integer.parseInt(q.getOrDefault("airportQueryTime", "0"));
		boolean departures = "0".equals(q.get("airportQueryType"));
		List<Object[]> rows = new ArrayList<>();
		for (Leg leg : legs)
			for (LocalDate day : new LocalDate[] { d.minusDays(1), d }) {
				LocalDateTime t = departures ? leg.schedDep(day) : leg.schedArr(day);
				if ((departures ? leg.from() : leg.to()).equals(airport) && t.toLocalDate().equals(d) && t.getHour() == hour)
					rows.add(new Object[] { leg, day, t });
			}
		// sortField: 8 the other city, 2 the airline, 14 the terminal, else the time
		String sort = q.getOrDefault("sortField", "5");
		rows.sort(Comparator.comparing((Object[] r) -> {
			Leg leg = (Leg) r[0];
			return sort.equals("8") ? city(departures ? leg.to() : leg.from()) : sort.equals("2") ? airline(leg)
					: sort.equals("14") ? leg.f[departures ? 7 : 9] : r[2].toString();
		}));
		StringBuilder s = new StringBuilder("<html><body><h1>" + (departures ? "Departures from " : "Arrivals to ") + city(airport) + "</h1><table>\n");
		for (Object[] r : rows) {
			Leg leg = (Leg) r[0];
			String cell = "<td><div style='display: table-cell;'>";
			s.append("<tr><td nowrap=\"nowrap\"><div style='display: table-cell;'>" + city(departures ? leg.to() : leg.from()) + "</div></td>"
					+ "<td><a href='" + FS_FLIGHT + "?airline=" + leg.f[1] + "&flightNumber=" + leg.f[2] + "&departureDate=" + r[1]
					+ (leg.segment > 0 ? "&segment=" + leg.segment : "") + "'>" + leg.f[1] + " " + leg.f[2] + "</a></td>"
					+ cell + airline(leg) + "</div></td>" + cell + "T" + leg.f[departures ? 7 : 9] + "</div></td>"
					+ cell + ((LocalDateTime) r[2]).format(FS_TIME) + "</div></td></tr>\n");
		}
		return s.append("</table></body></html>").toString();
	}

	// ------------------------------------------------------------------ www.aena.es

	private static String upper(String s) {
		return s.toUpperCase(Locale.ROOT);
	}

	// POST nvuelo=IB3166 (today), or a link: ?nvuelo=3166&company=IB&origin_ac=...&hprevista=2026-12-10+07:15
	private String aenaFlight(Map<String, String> q) {
		String code = q.getOrDefault("company", "") + q.getOrDefault("nvuelo", "");
		LocalDate d = q.containsKey("hprevista") ? date(q.get("hprevista").substring(0, 10)) : LocalDate.now();
		List<Leg> found = legsOf(code);
		found.removeIf(leg -> !leg.spanish());
		String near = q.getOrDefault("origin_ac", "");
		if (found.size() > 1 && !near.isEmpty())
			found.removeIf(leg -> !leg.from().equalsIgnoreCase(near) && !leg.to().equalsIgnoreCase(near));
		StringBuilder s = new StringBuilder("<html><body><div class=\"infoVuelo\">\n");
		if (found.isEmpty())
			s.append("<p>No se han encontrado vuelos para " + code + ".</p>\n");
		else if (found.size() > 1) {
			s.append("<p>" + found.size() + " vuelos coincidentes con " + code + "</p><ul>\n");
			for (Leg leg : found)
				s.append("<li><a rel=\"nofollow\" href=\"" + AENA_FLIGHT + "?mov=S&amp;nvuelo=" + leg.f[2] + "&amp;company=" + leg.f[1]
						+ "&amp;origin_ac=" + leg.from() + "&amp;destiny=" + leg.to() + "&amp;hprevista=" + d + "+" + leg.f[5] + "\">"
						+ code + " " + upper(airports.get(leg.from())[3]) + " - " + upper(airports.get(leg.to())[3]) + "</a></li>\n");
			s.append("</ul>\n");
		} else {
			Leg leg = found.get(0);
			LocalDateTime now = LocalDateTime.now();
			String from = leg.from(), to = leg.to();
			int belt = Integer.parseInt(leg.f[10]);
			int counter = 100 + Integer.parseInt(leg.f[2]) % 80 * 10;
			s.append("<div class=\"salidaVuelo\"><a href=\"#\" class=\"aeropVuelo\">" + upper(airports.get(from)[2]) + " (" + from + ")</a>\n<table><tr>"
					+ "<td class=\"fecha1 origen\">" + leg.schedDep(d).format(DAY) + "</td>"
					+ "<td class=\"salida1 origen\">" + leg.schedDep(d).format(ES_TIME) + "</td>"
					+ "<td class=\"terminal1 origen\">\n\t\tT" + leg.f[7] + "\n\t</td>"
					+ "<td class=\"mostrador1 origen\">" + counter + "-" + (counter + 9) + "</td>"
					+ "<td class=\"cinta1 origen\">" + leg.f[8] + "</td>"
					+ "<td class=\"estado1 origen\">" + (now.isBefore(leg.runwayDep(d))
							? "Salida prevista a las " + leg.gateDep(d).format(ES_TIME)
							: "El vuelo ha despegado a las " + leg.runwayDep(d).format(ES_TIME)) + "</td></tr></table></div>\n");
			s.append("<div class=\"llegaVuelo\"><a href=\"#\" class=\"aeropVuelo\">" + upper(airports.get(to)[2]) + " (" + to + ")</a>\n<table><tr>"
					+ "<td class=\"fecha2 destino\">" + leg.schedArr(d).format(DAY) + "</td>"
					+ "<td class=\"salida2 destino\">" + leg.schedArr(d).format(ES_TIME) + "</td>"
					+ "<td class=\"terminal2 destino\">T" + leg.f[9] + "</td>"
					+ "<td class=\"sala2 destino\">" + (belt <= 8 ? "A" : "B") + "</td>"
					+ "<td class=\"cinta2 destino\">" + belt + "</td>"
					+ "<td class=\"estado2 destino\">" + (now.isBefore(leg.runwayArr(d))
							? "Llegada prevista a las " + leg.gateArr(d).format(ES_TIME)
							: "El vuelo ha aterrizado a las " + leg.runwayArr(d).format(ES_TIME)) + "</td></tr></table></div>\n");
			s.append("<dl><dt>Compa&ntilde;&iacute;a</dt><dd><!--a class=\"tituloLista\" href=\"#\"-->" + upper(airline(leg)) + "<!--/a--></dd></dl>\n");
		}
		return s.append("</div></body></html>").toString();
	}

	// A DWR parameter: "string:MAD" is MAD, "null:null" is none
	private static String dwr(String value) {
		return value == null || value.equals("null:null") ? "" : value.replaceFirst("^string:", "");
	}

	// Escapes as DWR does: non-ASCII letters as \\u00XX
	private static String js(String s) {
		StringBuilder out = new StringBuilder();
		for (char c : s.toCharArray())
			out.append(c < 128 ? "" + c : String.format("\\u%04X", (int) c));
		return out.toString();
	}

	// Today's departures (c0-e1 S) or arrivals (L) of a Spanish airport (c0-e2), filtered by airline (c0-e6, ICAO),
	// terminal (c0-e7) and the other airport (c0-e8), in pages (c0-e9, from 0) of AENA_PAGE flights
	private String aenaBoard(Map<String, String> q) {
		boolean departures = "S".equals(q.get("c0-e1"));
		String airport = dwr(q.get("c0-e2"));
		String cia = dwr(q.get("c0-e6")), terminal = dwr(q.get("c0-e7")), other = dwr(q.get("c0-e8"));
		int from = Integer.parseInt("0" + dwr(q.get("c0-e4"))), until = Integer.parseInt("0" + dwr(q.get("c0-e5")));
		int page = Integer.parseInt("0" + dwr(q.get("c0-e9")));
		LocalDate today = LocalDate.now();
		List<Object[]> rows = new ArrayList<>();
		for (Leg leg : legs)
			for (LocalDate day : new LocalDate[] { today.minusDays(1), today }) {
				LocalDateTime t = departures ? leg.schedDep(day) : leg.schedArr(day);
				int minute = t.getHour() * 60 + t.getMinute();
				if ((departures ? leg.from() : leg.to()).equals(airport) && t.toLocalDate().equals(today)
						&& minute >= from && minute <= until
						&& (cia.isEmpty() || airlines.get(leg.f[1])[2].equals(cia))
						&& (terminal.isEmpty() || ("T" + leg.f[departures ? 7 : 9]).equals(terminal))
						&& (other.isEmpty() || (departures ? leg.to() : leg.from()).equals(other)))
					rows.add(new Object[] { leg, t });
			}
		rows.sort(Comparator.comparing((Object[] r) -> (LocalDateTime) r[1]));
		int last = Math.max(0, (rows.size() - 1) / AENA_PAGE);
		StringBuilder s = new StringBuilder("throw 'allowScriptTagRemoting is false.';\n//#DWR-INSERT\n//#DWR-REPLY\nvar s0={};\n"
				+ "s0.ultimaPagina=" + last + ";\ns0.paginaActual=" + page + ";\ns0.numVuelos=" + rows.size() + ";\n"
				+ "s0.movimiento=\"" + (departures ? "S" : "L") + "\";\ns0.aeropuerto=\"" + airport + "\";\n");
		int n = 1;
		for (Object[] r : rows.subList(Math.min(rows.size(), page * AENA_PAGE), Math.min(rows.size(), (page + 1) * AENA_PAGE))) {
			Leg leg = (Leg) r[0];
			LocalDateTime t = (LocalDateTime) r[1];
			String s1 = "s" + n++;
			s.append(s1 + ".cod_cia=\"" + leg.f[1] + "\";" + s1 + ".cia=\"" + upper(airline(leg)) + "\";"
					+ s1 + ".destino=\"" + js(upper(city(departures ? leg.to() : leg.from()))) + "\";"
					+ s1 + ".fecha=\"" + t.toLocalDate() + "\";" + s1 + ".hora=\"" + t.toLocalTime() + "\";"
					+ s1 + ".vuelo=\"" + leg.f[2] + "\";" + s1 + ".puerta=\"" + leg.f[8] + "\";" + s1 + ".cinta=\"" + leg.f[10] + "\";"
					+ s1 + ".terminal=\"T" + leg.f[departures ? 7 : 9] + "\";\n");
			if (!leg.f[14].equals("-")) {
				String s2 = "s" + n++;
				String partner = leg.f[14].substring(0, 2);
				s.append(s2 + ".cod=\"" + partner + "\";" + s2 + ".cia=\"" + upper(airlines.get(partner)[3]) + "\";"
						+ s2 + ".vuelo=\"" + leg.f[14].substring(2) + "\";\n");
			}
		}
		return s.append("dwr.engine._remoteHandleCallback('1','0',s0);\n").toString();
	}

	// ------------------------------------------------------------------ weather and places

	// q=City,CC: the weather now and for 4 days from today
	private String weather(String query) {
		int comma = query == null ? -1 : query.lastIndexOf(',');
		String city = comma < 0 ? String.valueOf(query) : query.substring(0, comma).trim();
		String country = comma < 0 ? "" : query.substring(comma + 1).trim();
		for (String[] w : weather) {
			if (!w[1].equalsIgnoreCase(city) || !(country.isEmpty() || w[2].equalsIgnoreCase(country)))
				continue;
			int temp = Integer.parseInt(w[4]);
			StringBuilder days = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				// The forecast comes from one stored temperature by a fixed rule, not from a
				// forecast. With 20 °C stored, days 0 to 3 give max/min 23/15, 24/16, 23/17 and
				// 24/18, while the real weather service returns forecast values.
				int max = temp + 3 + i % 2, min = temp - 5 + i;
				days.append((i > 0 ? "," : "") + "{\"date\":\"" + LocalDate.now().plusDays(i) + "\",\"tempMaxC\":\"" + max
						+ "\",\"tempMaxF\":\"" + fahrenheit(max) + "\",\"tempMinC\":\"" + min + "\",\"tempMinF\":\"" + fahrenheit(min)
						+ "\",\"weatherCode\":\"" + w[6] + "\"}");
			}
			return "{\"data\":{\"current_condition\":[{\"humidity\":\"" + w[5] + "\",\"temp_C\":\"" + temp + "\",\"temp_F\":\""
					+ fahrenheit(temp) + "\",\"weatherCode\":\"" + w[6] + "\"}],\"request\":[{\"query\":\"" + w[1] + ", " + w[3]
					+ "\",\"type\":\"City\"}],\"weather\":[" + days + "]}}";
		}
		return "{\"data\":{\"error\":[{\"msg\":\"Unable to find any matching weather location to the query submitted!\"}]}}";
	}

	private static int fahrenheit(int celsius) {
		return Math.round(celsius * 9 / 5f + 32);
	}

	// latlng=LAT,LON: the address of the nearest place, none farther than 300 km
	private String geocode(String latlng) {
		String[] ll = latlng == null ? new String[0] : latlng.split(",");
		String[] best = null;
		// Only points within 300 km of a listed place get an address. Google's service is not
		// bound to such a list.
		double bestKm = 300;
		if (ll.length == 2)
			for (String[] p : places) {
				double lat = Math.toRadians(Double.parseDouble(p[1])), lat0 = Math.toRadians(Double.parseDouble(ll[0]));
				double dLon = Math.toRadians(Double.parseDouble(p[2]) - Double.parseDouble(ll[1]));
				double km = 6371 * Math.hypot(lat - lat0, dLon * Math.cos((lat + lat0) / 2));
				if (km < bestKm) {
					bestKm = km;
					best = p;
				}
			}
		if (best == null)
			return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
		// The answer is always one result with exactly six components, where Google's reverse
		// geocoding usually lists several results, from the street address up to the country.
		return "{\"results\":[{\"address_components\":["
				+ component(best[7], best[7], "\"route\"") + ","
				+ component(best[3], best[3], "\"locality\",\"political\"") + ","
				+ component(best[5], best[5], "\"administrative_area_level_2\",\"political\"") + ","
				+ component(best[4], best[4], "\"administrative_area_level_1\",\"political\"") + ","
				+ component(best[9], best[8], "\"country\",\"political\"") + ","
				+ component(best[6], best[6], "\"postal_code\"") + "],"
				+ "\"formatted_address\":\"" + best[7] + ", " + best[6] + " " + best[3] + ", " + best[9] + "\"}],\"status\":\"OK\"}";
	}

	private static String component(String longName, String shortName, String types) {
		return "{\"long_name\":\"" + longName + "\",\"short_name\":\"" + shortName + "\",\"types\":[" + types + "]}";
	}
}
