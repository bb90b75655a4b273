/*
 * Fetches flight status for one flight, and departure or arrival boards for one airport, from a
 * Spanish airport-information site, building on the superclass provider. For a single flight, the
 * superclass fetch runs first. When the search date is today, a form POST follows: a page listing
 * several matches is followed to its first link through getDataFromFlightDirect, and a
 * single-match page is scraped by continueOneFlight into the shared Repo.infPrv flight data. Board
 * requests for the home country on today's date go to a remote-call endpoint whose text reply
 * procesFlightsAena turns into Flight rows. Every other case is handed to the superclass.
 */
package com.brimeza.ivuelosp.providers;

import android.content.Context;

import com.brimeza.ivuelosp.AirportFlightsActivity;
import com.brimeza.ivuelosp.iVuelosActivity;
import com.brimeza.ivuelosp.object.Flight;
import com.brimeza.ivuelosp.object.Repo;
import com.brimeza.ivuelosp.object.ResultData;
import com.brimeza.ivuelosp.utils.CodeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class InfoProviderEs extends InfoProviderRes {

	/**
	 * Set by getDataFromFlight and getDataFromFlightDirect before any request, so the analytics
	 * events sent from the catch blocks have a context to use.
	 */
	Context context = null;
	/**
	 * True only while continueMultiFlights runs. getDataFromFlightDirect reads it to skip its own
	 * superclass fetch and send loading messages instead, because that fetch already ran in
	 * getDataFromFlight.
	 */
	boolean multiflight = false;

	// Constants
	private final String HOME = "http://www.aena.es";

	// Constructors
	public InfoProviderEs() {

	}

	@Override
	public void getDataFromFlight(Context ctx, int steps) {
		// Must be stored before the POST below, since its error paths report through this field.
		context = ctx;
		//Make what get by default
		getDataFromFlightstats(3);

		 // If select date is today make links to info providers
	    Calendar calendar = Calendar.getInstance();
	    String date = CodeUtils.buildStringDate(calendar);
		// An empty dateSearch counts as today. For any other date only the superclass result is
		// kept, and the site is not queried.
		if (iVuelosActivity.dateSearch.equals("") || iVuelosActivity.dateSearch.equals(date)) {
			Repo.loadingHandler.sendEmptyMessage(400);
			getDataFromAenaPost();
		}
	}

	private void getDataFromFlightstats(int steps) {
		super.getDataFromFlight(context, steps);
	}

	// Private method to get flight data from aena
	private void getDataFromAenaPost() {

		// Building post parameters
		// key and value pair
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		// The site form takes the flight number as entered; a match on several flights produces
		// the multi-result page handled below.
		nameValuePair.add(new BasicNameValuePair("nvuelo", Repo.infPrv.getNumflight()));
		nameValuePair.add(new BasicNameValuePair("pagename", "infovuelos"));

		HttpPost httppost = getHttppost("http://www.aena.es/csee/Satellite/infovuelos/es/", nameValuePair);

		// Reset per request so callers see only this attempt's failure.
		exception = false;
		// Making HTTP Request
		try {
			Repo.loadingHandler.sendEmptyMessage(1);

			HttpResponse response = Connection.getConn().execute(httppost);

			// Only a 200 reply is parsed; any other status just closes the body stream.
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream is = response.getEntity().getContent();
				Header contentEncoding = response.getFirstHeader("Content-Encoding");
				// The body is unwrapped only when the server declares gzip; otherwise it is read
				// as plain text.
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					is = new GZIPInputStream(is);
				}
				String data = CodeUtils.readInputStream(is);
				// The presence of this word marks the several-matches page. The flag is raised
				// only around the follow-up call so getDataFromFlightDirect can tell it was
				// reached from here.
				if (data.contains("coincidente")) {
					multiflight = true;
					continueMultiFlights(data);
					multiflight = false;

				} else {
					multiflight = false;
					//Mark to scale destination
					Repo.infPrv.setScale(false);

					//continueOneFlight
					try {
						// Parsing runs in its own try so a malformed page is reported under its
						// own analytics label. The outer catches then cover only transport and
						// stream failures.
						continueOneFlight(data);
					}
					catch (Exception e) {
						Repo.loadingHandler.sendEmptyMessage(0);
						e.printStackTrace();
						CodeUtils.sendEventGoogleAnalysticsEx(context, "EXCEPTION",
								"continueOneFlight/getDataFromAenaPost", Repo.infPrv.getNumflight());
						exception = true;
					}
				}
			} else {
				InputStream is = response.getEntity().getContent();
				is.close();
			}
		} catch (ClientProtocolException e) {

			e.printStackTrace();
			CodeUtils.sendEventGoogleAnalysticsEx(context, "EXCEPTION",
					"ClientProtocolException/getDataFromAenaPost", Repo.infPrv.getNumflight());
			exception = true;
		} catch (IOException e) {

			e.printStackTrace();
			CodeUtils.sendEventGoogleAnalysticsEx(context, "EXCEPTION",
					"IOException/getDataFromAenaPost", Repo.infPrv.getNumflight());
			exception = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			CodeUtils.sendEventGoogleAnalysticsEx(context, "EXCEPTION",
					"IllegalStateException/getDataFromAenaPost", Repo.infPrv.getNumflight());
			exception = true;
		}
	}

	private void continueMultiFlights(String data) {
		// Only the first match link is used. begin must be above zero, so a link at the very start
		// of the text, or none at all, stops here.
		int begin = data.indexOf("<a rel=\"nofollow\" href=\"");
		if (begin > 0) {
			int end = data.indexOf( "\">", begin);
			// 24 is the length of the searched prefix, so the substring starts right at the URL
			// and ends at the closing quote-bracket. The relative path is made absolute with HOME.
			String url = HOME + data.substring(begin + 24, end);
			// HTML-escaped ampersands in the query string arrive as "&amp;"; removing "amp;" turns
			// them back into "&".
			url = url.replaceAll("amp;", "");
			getDataFromFlightDirect(url, context);
		}
	}

	/**
	 * Each lookup starts at the end offset of the previous one, so fields are read in page order,
	 * and a missing field (null result) ends parsing of that section. Values already set from the
	 * superclass fetch are kept where the code checks for an empty string first.
	 */
	private void continueOneFlight(String data) {
		// get Origin date
		ResultData result = getParseContent(data, "\"fecha1 origen\">","</td>", 0);
		// This first lookup only tests whether an origin section exists. If it doesn't, parsing
		// falls through to the arrival part.
		if (result.getResult() != null) {
			// Empty gate times are given a " - " placeholder so the display shows a dash rather
			// than nothing.
			if (Repo.infPrv.getFliData().getOriTimeGate().equals("")) {
				Repo.infPrv.getFliData().setOriTimeGate(" - ");
			}
			if (Repo.infPrv.getFliData().getDesTimeGate().equals("")) {
				Repo.infPrv.getFliData().setDesTimeGate(" - ");
			}

			// get Origin
			result = getParseContent(data, "class=\"aeropVuelo\">", "</a>", 0);
			if (result.getResult() == null) {
				return;
			}
			Repo.infPrv.getFliData().setOrigin(result.getResult());

			if (Repo.infPrv.getFliData().getOrigin2().equals("")) {
				// The airport code is the text inside the first parentheses of the airport name;
				// an existing code is not replaced.
				Repo.infPrv.getFliData().setOrigin2(parseCodeAir(result.getResult()));
			}

			// get Origin date
			result = getParseContent(data, "\"fecha1 origen\">", "</td>", result.getEnd());
			if (result.getResult() == null) {
				return;
			}
			String oriDate = result.getResult();

			// get Origin scheduled time
			result = getParseContent(data, "\"salida1 origen\">", "</td>", result.getEnd());
			if (result.getResult() == null) {
				return;
			}
			if (Repo.infPrv.getFliData().getOriTimeExpected().equals("")) {
				if (result.getResult().length() == 4) {
					// Times such as "9:45" are padded to "09:45" so every time has the
					// five-character hh:mm form.
					result.setResult("0" + result.getResult());
				}
				Repo.infPrv.getFliData().setOriTimeScheduled(result.getResult());	
			}

			// get Terminal Departure
			result = getParseContent(data, "\"terminal1 origen\">", "</td>", result.getEnd());
			if (result.getResult() == null) {
				return;
			}
			else {
				Repo.infPrv.getFliData().setTerminalDepar(clearTerminal(result.getResult()));
			}

			// get Gate Departure
			result = getParseContent(data, "\"mostrador1 origen\">", "</td>", result.getEnd());
			if (result.getResult() == null) {
				return;
			}
			if (!result.getResult().equals("")) {
				// A non-empty counter value is stored as " # value" so the belt value found
				// further on can be put in front of it.
				Repo.infPrv.getFliData().setGateDepar(" # " + result.getResult());
			}

			// If the page shows a different origin date from one already known, parsing stops, so
			// another day's flight does not overwrite the data. An empty stored date is simply
			// filled.
			if (!oriDate.equals(Repo.infPrv.getFliData().getOridate())) {
				if (!Repo.infPrv.getFliData().getOridate().equals("")) {
					// Don't continue if the origin date differs
					return;	
				}
				Repo.infPrv.getFliData().setOridate(oriDate);
			}

			// get Departure BA
			result = getParseContent(data, "\"cinta1 origen\">", "</td>", result.getEnd());
			if (result.getResult() == null) {
				return;
			}
			// Combines belt and counter. For example, counter "12" and belt "B" give "B # 12".
			// Without a "#" the belt value replaces the field.
			if (!Repo.infPrv.getFliData().getGateDepar().contains("#")) {
				Repo.infPrv.getFliData().setGateDepar(result.getResult());
			}
			else {
				Repo.infPrv.getFliData().setGateDepar(result.getResult() + Repo.infPrv.getFliData().getGateDepar());
			}

			// get Origin expected
			result = getParseContent(data, "\"estado1 origen\">", "</td>", result.getEnd());
			if (result.getResult() == null) {
				return;
			}
			// The status cell is free text. An expected-departure sentence yields the expected
			// time and a dash for runway time; a took-off sentence yields the runway time;
			// anything else only fills empty fields with dashes and records a cancellation.
			if (result.getResult().indexOf("Salida prevista a las ") == 0) {
				String hexpected = result.getResult().replace("Salida prevista a las ", "");	
				if (hexpected.length()==4) {
					hexpected = "0" + hexpected;
				}
				Repo.infPrv.getFliData().setOriTimeExpected(hexpected);
				Repo.infPrv.getFliData().setOriTimeRunWay(" - ");
			}
			// get Origin runway
			else if (result.getResult().indexOf("El vuelo ha despegado a las ") == 0) {
				String hrunway = result.getResult().replace("El vuelo ha despegado a las ", "");
				if (hrunway.length()==4) {
					hrunway = "0" + hrunway;
				}
				Repo.infPrv.getFliData().setOriTimeRunWay(hrunway);
			}
			else {
				if(result.getResult().indexOf("Cancelado") > -1) {
					Repo.infPrv.getFliData().setStatus("Cancelado");
				}
				if (Repo.infPrv.getFliData().getOriTimeExpected().equals("")) {
					Repo.infPrv.getFliData().setOriTimeExpected(" - ");
				}
				if (Repo.infPrv.getFliData().getOriTimeRunWay().equals("")) {
					Repo.infPrv.getFliData().setOriTimeRunWay(" - ");
				}
			}
		}

		//get arrive
		result = getParseContent(data, "class=\"aeropVuelo\">", "</a>",
			result.getEnd() == 0 ? data.indexOf("llegaVuelo"):result.getEnd());
		if (result.getResult() != null) {

			//get destination
			Repo.infPrv.getFliData().setDestination(result.getResult());
			if (Repo.infPrv.getFliData().getDestination2().equals("")) {
				Repo.infPrv.getFliData().setDestination2(parseCodeAir(result.getResult()));
			}

			//get destination date
			result = getParseContent(data, "\"fecha2 destino\">", "</td>", result.getEnd());
			if (result.getResult() != null) {
				Repo.infPrv.getFliData().setDesdate(result.getResult());
				// Without an origin section, the destination date also serves as the origin date.
				if (Repo.infPrv.getFliData().getOridate().equals("")) {
					Repo.infPrv.getFliData().setOridate(result.getResult());	
				}
			}
			else {
				return;
			}

			//get destination scheduled time
			result = getParseContent(data, "\"salida2 destino\">", "</td>", result.getEnd());
			if (result.getResult() != null) {
				if (result.getResult().length()==4) {
					result.setResult("0" + result.getResult());
				}
				Repo.infPrv.getFliData().setDesTimeScheduled(result.getResult());
			}
			else {
				return;
			}

			//get Terminal Arrive
			result = getParseContent(data, "\"terminal2 destino\">", "</td>", result.getEnd());
			if (result.getResult() != null) {
				Repo.infPrv.getFliData().setTerminalArrive(clearTerminal(result.getResult()));
			}
			else {
				return;
			}

			// get Room
			result = getParseContent(data, "\"sala2 destino\">", "</td>", result.getEnd());
			if (result.getResult() != null) {
				Repo.infPrv.getFliData().setRoom(result.getResult());
			}
			else {
				return;
			}

			//get Arr BA
			result = getParseContent(data, "\"cinta2 destino\">", "</td>", result.getEnd());
			if (result.getResult() != null) {
				Repo.infPrv.getFliData().setTape(result.getResult());
			}
			else {
				return;
			}

			// get destination expected
			result = getParseContent(data, "\"estado2 destino\">", "</td>", result.getEnd());
			if (result.getResult() != null) {
				// The same status-sentence handling as for departure. Here a landed sentence also
				// resets the expected arrival time to a dash.
				if (result.getResult().indexOf("Llegada prevista a las ") == 0) {
					String hexpected = result.getResult().replace("Llegada prevista a las ", "");
					if (hexpected.length()==4) {
						hexpected = "0" + hexpected;
					}
					Repo.infPrv.getFliData().setDesTimeExpected(hexpected);
					Repo.infPrv.getFliData().setDesTimeRunWay(" - ");
				}
				//get destination runway
				else if(result.getResult().indexOf("El vuelo ha aterrizado a las ") == 0) {
					String hrunway = result.getResult().replace("El vuelo ha aterrizado a las ", "");
					if (hrunway.length()==4) {
						hrunway = "0" + hrunway;
					}
					Repo.infPrv.getFliData().setDesTimeExpected(" - ");
					Repo.infPrv.getFliData().setDesTimeRunWay(hrunway);
				}
				else {
					if (Repo.infPrv.getFliData().getDesTimeExpected().equals("")) {
						Repo.infPrv.getFliData().setDesTimeExpected(" - ");	
					}
					if (Repo.infPrv.getFliData().getDesTimeRunWay().equals("")) {
						Repo.infPrv.getFliData().setDesTimeRunWay(" - ");	
					}
				}

				// get company
				if (Repo.infPrv.getFliData().getCompany().equals("")) {
					// The company is read from the next <dd> after the status cell, but only if
					// none is known. The commented-out anchor tags around the name are removed.
					result = getParseContent(data, "<dd>", "</dd>", result.getEnd());
					if (result.getResult() != null) {
						String company = result.getResult().replace("<!--a class=\"tituloLista\" href=\"#\"-->", "");
						company = company.replace("<!--/a-->", "");
						Repo.infPrv.getFliData().setCompany(company);
					}
				}
			}
		}
	}

	@Override
	public void getDataFromFlightDirect(String link, Context ctx) {
		//Check is today
		if (CodeUtils.isToday() && !link.contains("www.flightstats.com")) {
			context = ctx;

			// Force to get departure/arrive
			if (!multiflight) {
				// The superclass fetch reads iVuelosActivity.dateSearch. It is swapped to the
				// airport screen's date for this call and restored afterwards, so the
				// single-flight search date is left as it was.
				String originDate = iVuelosActivity.dateSearch;
				iVuelosActivity.dateSearch = AirportFlightsActivity.dateSearch;
				getDataFromFlightstats(4);
				iVuelosActivity.dateSearch = originDate;
			}
			else {
				Repo.loadingHandler.sendEmptyMessage(1);
				Repo.loadingHandler.sendEmptyMessage(900);
			}

			exception = false;
			// A GET built with the request headers from CodeUtils, unlike the POST used for a
			// flight-number search.
			HttpUriRequest request = CodeUtils.insertHeader(link);

			// Making HTTP Request
			try {
				HttpResponse response = Connection.getConn().execute(request);
				// When reached from the multi-result page, the loading message is sent again once
				// the reply has arrived.
				if (multiflight) {
					Repo.loadingHandler.sendEmptyMessage(1);
				}

				if (response.getStatusLine().getStatusCode() == 200) {
					InputStream is = response.getEntity().getContent();
					Header contentEncoding = response.getFirstHeader("Content-Encoding");
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
						is = new GZIPInputStream(is);
					}
					String data = CodeUtils.readInputStream(is);
					try {
						continueOneFlight(data);
					}
					catch (Exception e) {
						Repo.loadingHandler.sendEmptyMessage(0);
						e.printStackTrace();
						CodeUtils.sendEventGoogleAnalysticsEx(context, "EXCEPTION",
								"continueOneFlight/getDataFromFlightDirect", Repo.infPrv.getNumflight());
						exception = true;
					}
				} else {
					InputStream is = response.getEntity().getContent();
					is.close();
				}
			} catch (ClientProtocolException e) {
				exception = true;
			} catch (IOException e) {
				exception = true;
			}
		}
		else {
			super.getDataFromFlightDirect(link, ctx);
		}
	}

	/**
	 * Strips carriage returns, line feeds and tabs left by the page layout and trims spaces,
	 * leaving only the terminal text.
	 */
	private String clearTerminal(String data) {
		return data.replaceAll("\r", "").replaceAll("\r", "").replaceAll("\n", "").replaceAll("\t", "").trim();
	}

	@Override
	public void getDataFromAirport(String aptcode, String sort, String pais, String filter, String typefilter, ArrayList<Flight> m_flights, Context ctx) {
		// Only home-country airports on today's date use the site board; all others go to the
		// superclass.
		if (pais.equals(Repo.countryCode) && CodeUtils.isToday()) {
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("callCount", "1"));
			nameValuePair.add(new BasicNameValuePair("page", "/csee/Satellite/infovuelos/es/"));
			nameValuePair.add(new BasicNameValuePair("httpSessionId", ""));
			nameValuePair.add(new BasicNameValuePair("scriptSessionId", "EC245DA8061C0E4DA76ED8649657971D310"));
			nameValuePair.add(new BasicNameValuePair("c0-scriptName", "VTR2FiltroService"));
			nameValuePair.add(new BasicNameValuePair("c0-methodName", "getResultadoFiltro"));
			nameValuePair.add(new BasicNameValuePair("c0-id", "0"));
			// The movement value is "S" for departures and "L" for arrivals, picked from
			// Repo.departure.
			nameValuePair.add(new BasicNameValuePair("c0-e1", Repo.departure ? "S" : "L"));  // departure
			nameValuePair.add(new BasicNameValuePair("c0-e2", "string:" + aptcode)); // aptcode
			nameValuePair.add(new BasicNameValuePair("c0-e3", "string:"));
			nameValuePair.add(new BasicNameValuePair("c0-e4", "string:0"));
			nameValuePair.add(new BasicNameValuePair("c0-e5", "string:1440"));
			// typefilter chooses which one slot receives filter: "2" company, "3" terminal, "1"
			// airports. For example, typefilter "3" puts filter into c0-e7, while c0-e6 and c0-e8
			// get "null:null".
			nameValuePair.add(new BasicNameValuePair("c0-e6",
					typefilter.equals("2") ? filter : "null:null")); // code company
			nameValuePair.add(new BasicNameValuePair("c0-e7",
					typefilter.equals("3") ? filter : "null:null")); //terminal
			nameValuePair.add(new BasicNameValuePair("c0-e8",
					typefilter.equals("1") ? filter : "null:null")); // code airports
			nameValuePair.add(new BasicNameValuePair("c0-e9", "string:" + Repo.page));
			// This object references each c0-e value by name, so the c0-e entries above and this
			// map must keep the same names.
			nameValuePair
					.add(new BasicNameValuePair(
							"c0-param0",
							"Object_Object:{movimiento:reference:c0-e1, origen:reference:c0-e2, destino:reference:c0-e3, franjaIni:reference:c0-e4, franjaFin:reference:c0-e5, cias:reference:c0-e6, terminales:reference:c0-e7, destinos:reference:c0-e8, pagina:reference:c0-e9}"));
			// For page 0 this yields "1", and for page 2 it yields "3", so batchId is always page
			// + 1.
			nameValuePair.add(new BasicNameValuePair("batchId", Repo.page == 0 ? "1" : "" + (Repo.page + 1)));

			try {
				HttpPost httppost = getHttppost("http://www.aena.es/csee/dwr/call/plaincall/VTR2FiltroService.getResultadoFiltro.dwr", nameValuePair);
				HttpResponse response = Connection.getConn().execute(httppost);
				if (response.getStatusLine().getStatusCode() == 200) {
					InputStream is = response.getEntity().getContent();
					Header contentEncoding = response.getFirstHeader("Content-Encoding");
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
						is = new GZIPInputStream(is);
					}
					String data = CodeUtils.readInputStream(is);
					// Any exception raised while parsing, such as a bad page number or a line with
					// too few fields, is caught below, and rows already added to m_flights stay.
					procesFlightsAena(data, filter, m_flights);
				} else {
					InputStream is = response.getEntity().getContent();
					is.close();
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			catch (Exception e) {
			}
		}
		else {
			super.getDataFromAirport(aptcode, sort, pais, filter, typefilter, m_flights, ctx);
		}
	}

	private void procesFlightsAena(String data, String filter, ArrayList<Flight> m_flights) {
		// The last page number is stored in Repo.maxpages for paging; without this marker no rows
		// are read at all.
		ResultData result = getParseContent(data, "s0.ultimaPagina=", ";", 0);
		if (result.getResult() != null) {
			Repo.maxpages = Integer.parseInt(result.getResult());
			// The reply is split into lines and the first nine are skipped. Only the remaining
			// lines can carry flights.
			StringTokenizer vuelos = new StringTokenizer(data, "\n");
			vuelos.nextToken();
			vuelos.nextToken();
			vuelos.nextToken();
			vuelos.nextToken();
			vuelos.nextToken();
			vuelos.nextToken();
			vuelos.nextToken();
			vuelos.nextToken();
			vuelos.nextToken();
			String terminal = "";
			String destino = "";
			String date = "";
			String time = "";

			boolean fechaCorrecta = false;
			String hoy = CodeUtils.buildStringDate(Calendar.getInstance());
			while (vuelos.hasMoreTokens()) {
				String vueloObj = vuelos.nextToken();
				Flight fl = new Flight();
				// A line with "cod_cia" is a main flight. Its ";"-separated fields are read in
				// fixed order: code, company, city, date, time, number, two ignored fields,
				// terminal. The kept fields carry over to shared-flight lines.
				if (vueloObj.contains("cod_cia")) {
					StringTokenizer vueloParams = new StringTokenizer(vueloObj, ";");
					String code = getValue(vueloParams.nextToken());
					fl.setFlycode(code);
					String company = CodeUtils.myLowString(getValue(vueloParams.nextToken()));
					// A company given as "null" falls back to the filter value used in the
					// request.
					if ("null".equals(company))
						company = filter;
					fl.setCompany(company);

					destino = CodeUtils.myLowString(converUnicode(getValue(vueloParams.nextToken())));
					fl.setCity(destino);
					date = getValue(vueloParams.nextToken());
					// Only flights dated today are added, compared as text with the date built
					// from the current calendar.
					fechaCorrecta = date.equals(hoy);
					time = getValue(vueloParams.nextToken());
					fl.setTime(time);
					String vuelo = getValue(vueloParams.nextToken());
					// The displayed flight code joins the company code and the number, for example
					// "AB" and "123" give "AB123".
					fl.setFlycode(fl.getFlycode() + vuelo);
					vueloParams.nextToken();
					vueloParams.nextToken();
					terminal = getValue(vueloParams.nextToken());
					fl.setTerminal(terminal);
					// The detail link carries number, company, the code in parentheses from the
					// city, and date+time. getDataFromFlightDirect later fetches it.
					fl.setLink("http://www.aena.es/csee/Satellite/infovuelos/es/?mov=S&nvuelo=" + vuelo + 
							"&company=" + code + "&origin_ac=" + getOrigin(destino) + "&destiny=&hprevista=" + date + "+" + time);
				} else if (vueloObj.contains(".cia=\"")) {
					// Shared flight: reuses city, date, time and terminal of the previous line
					StringTokenizer vueloParams = new StringTokenizer(vueloObj, ";");
					// A shared-flight line brings only code, company and number. Its date check
					// reuses the date of the last main-flight line.
					String code = getValue(vueloParams.nextToken());
					fl.setFlycode(code);
					String company = CodeUtils.myLowString(getValue(vueloParams.nextToken()));
					if ("null".equals(company))
						company = filter;
					fl.setCompany(company);

					fl.setCity(destino);
					fl.setTime(time);
					fechaCorrecta = date.equals(hoy);
					String vuelo = getValue(vueloParams.nextToken());
					fl.setFlycode(fl.getFlycode() + vuelo);
					fl.setTerminal(terminal);
					fl.setLink("http://www.aena.es/csee/Satellite/infovuelos/es/?mov=S&nvuelo=" + vuelo + 
							"&company=" + code + "&origin_ac=" + getOrigin(destino) + "&destiny=&hprevista=" + date + "+" + time);
				} else {
					// Lines matching neither pattern are dropped.
					fechaCorrecta = false;
				}
				if (fechaCorrecta) {
					m_flights.add(fl);
				}
			}
		}
	}

	/**
	 * Returns the text between the first and second "=", with quotes removed. For example,
	 * x.a="AB" gives AB. A value with no "=" throws NoSuchElementException.
	 */
	private String getValue(String data) {
		StringTokenizer token = new StringTokenizer(data, "=");
		token.nextToken();
		return token.nextToken().replace("\"", "");
	}

	/**
	 * Takes the text inside the first parentheses: "x (ABC)" gives "ABC". A missing ")" makes
	 * substring throw.
	 */
	private String getOrigin(String scity) {
		int ini = scity.indexOf("(");
		int end = scity.indexOf(")");
		return scity.substring(ini + 1, end);
	}

	/**
	 * The reply holds accented letters as literal backslash-u escape text. Only the listed Spanish
	 * capitals and small letters are turned into real characters; other escapes stay as they are.
	 */
	private String converUnicode(String scity) {
		scity = scity.replace("\\u00C1", "Á");
		scity = scity.replace("\\u00E1", "á");
		scity = scity.replace("\\u00C9", "É");
		scity = scity.replace("\\u00E9", "é");
		scity = scity.replace("\\u00CD", "Í");
		scity = scity.replace("\\u00ED", "í");
		scity = scity.replace("\\u00D3", "Ó");
		scity = scity.replace("\\u00F3", "ó");
		scity = scity.replace("\\u00DA", "Ú");
		scity = scity.replace("\\u00FA", "ú");
		scity = scity.replace("\\u00DC", "Ü");
		scity = scity.replace("\\u00FC", "ü");
		scity = scity.replace("\\u00D1", "Ñ");
		scity = scity.replace("\\u00F1", "ñ");
		return scity;
	}

	/**
	 * Same extraction as getOrigin: "x (ABC)" gives "ABC", and a missing ")" makes substring
	 * throw.
	 */
	private String parseCodeAir(String origin) {
		int open = origin.indexOf("(");
		int close = origin.indexOf(")");
		return origin.substring(open + 1, close);
	}
}
