/*
 * Scrapes HTML pages from a flight-status website and writes the parsed fields into the shared
 * flight data held by Repo.infPrv, or appends Flight rows to a caller's list for airport boards. A
 * lookup by number first fetches the search page and decides whether it shows one flight or
 * several segments. It then parses each main page, followed by the departure and arrival detail
 * pages, which are addressed by the internal id, airline code and number taken from that main
 * page. Every request except the segment pages goes through newConnecting, which shares a
 * process-wide cookie manager and a cached token between calls. Progress and failure are reported
 * as integer messages to Repo.loadingHandler and through the inherited exception flag.
 */
package com.brimeza.ivuelosp.providers;

import android.content.Context;

import com.brimeza.ivuelosp.AirportFlightsActivity;
import com.brimeza.ivuelosp.R;
import com.brimeza.ivuelosp.iVuelosActivity;
import com.brimeza.ivuelosp.object.Flight;
import com.brimeza.ivuelosp.object.Repo;
import com.brimeza.ivuelosp.utils.CodeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Implements the three InfoProvider lookups: a flight by number, a flight by direct link, and an
 * airport board.
 */
public class InfoProviderRes extends InfoProvider{
  
  /**
   * Airline code, flight number and site-internal id parsed from the main flight page by
   * processMainDetails. The departure and arrival detail requests build their query strings from
   * these three, so they must be filled before those requests run.
   */
  String airline ="";
  String flightNumber="";
  String internalCode="";
  /**
   * Kept from the last public entry point so that analytics events sent on parse failures have a
   * context.
   */
  Context context = null;
  /**
   * Installed as the process default in the constructor; newConnecting reads its store to find the
   * token cookie.
   */
  private CookieManager cm;
  /**
   * Token value cached across calls. Once it is non-empty, newConnecting skips the warm-up request
   * and sends this value as a request header.
   */
  private String FS_tokenIQL = "";
	
  public InfoProviderRes(){
    // A null store makes CookieManager use its default in-memory store, and ACCEPT_ALL keeps
    // cookies from every host. Setting it as the default handler means every HttpURLConnection in
    // the process shares it, and a later instance replaces it.
    cm = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    CookieHandler.setDefault(cm);
  }
  /**
   * Entry point for a lookup by flight number; results are stored in Repo.infPrv rather than
   * returned.
   */
  @Override
public void getDataFromFlight(Context cont,int steps) {
	  context = cont;
		// Progress signal: 300 when no step count is given, otherwise steps times 100 (2 steps
		// sends 200). Message 1 follows before the network work starts.
		if (steps==0){
		      Repo.loadingHandler.sendEmptyMessage(300); 
		  }else{
		      Repo.loadingHandler.sendEmptyMessage(steps*100);
		      
		  }
	  Repo.loadingHandler.sendEmptyMessage(1);
	  // The flight number is read back from the shared Repo.infPrv, not passed in by the caller.
	  getDataFromFlightstats(Repo.infPrv.getNumflight());
  }
  
  /**
   * Runs a full lookup for one flight number. The exception flag is reset here and set again by
   * any later failure, so callers can check it after return.
   */
  public void getDataFromFlightstats(String numFlight){
	    // Clears the values from a previous lookup so that a failed parse cannot reuse old ids in
	    // the detail URLs.
	    airline ="";
	    flightNumber="";
	    internalCode="";
	    exception = false;
	    Calendar calen = Calendar.getInstance();
	    String date;
	    // An empty dateSearch means today. The built date has no zero padding, and the +1 turns
	    // Calendar's zero-based month into 1..12 (month index 2 gives 3).
	    if(iVuelosActivity.dateSearch.equals("")){
	      date = "" + calen.get(Calendar.YEAR) + "-" + (calen.get(Calendar.MONTH) + 1) + "-" + calen.get(Calendar.DAY_OF_MONTH); 
	    }else{
	      date = iVuelosActivity.dateSearch;
	    }
	    // Spaces are dropped, so an entry like "XY 123" is sent as "XY123".
	    numFlight = numFlight.replace(" ", "");
	    try {
		  HttpURLConnection connOrg = newConnecting("http://www.flightstats.com/go/FlightStatus/flightStatusByFlight.do?flightNumber=" +
			      numFlight + "&departureDate=" + date);
		  // Only a 200 body is parsed. For other codes getInputStream is still called, because
		  // HttpURLConnection throws it for error statuses of 400 and up, and the catch then marks
		  // the lookup as failed.
		  if (connOrg.getResponseCode() == 200) {
  	   	    InputStream is = connOrg.getInputStream();
  	   	    // The body is wrapped in GZIPInputStream only when the server labels it gzip.
  	   	    String contentEncoding = connOrg.getHeaderField("Content-Encoding");
  			if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
  			    is = new GZIPInputStream(is);
  			}
  			String dataOrg = CodeUtils.readInputStream(is);
  			checkMulti(dataOrg);
	    }else {
	    	connOrg.getInputStream();
	    }
      } catch (Exception e) {
		e.printStackTrace();
		exception = true;
      }
  
    }
  
  private void checkMulti(String data){
    // A page with "Flight Information" is treated as a single flight with scale off. A
    // multi-segment notice switches scale on and posts message 700. The test is > 0, so a match at
    // index 0 is not counted, and a page with neither text is left untouched without setting
    // exception.
    if (data.indexOf("Flight Information")>0){
      Repo.infPrv.setScale(false);
      getIdDetailsOne(data);
    }else if (data.indexOf("This flight has multiple segments")>0){
      Repo.loadingHandler.sendEmptyMessage(700);
      Repo.infPrv.setScale(true);
      processMultiFlight(data);
    }
  }
  
  private void processMultiFlight(String data){
    // The segment links are the first two anchors after the notice. 9 is the length of the prefix
    // <a href=", so the substring is the bare path, which is then joined to the site host.
    int from = data.indexOf("This flight has multiple segments.");
    from = data.indexOf("<a href=\"",from);
    int to = data.indexOf("\">",from);
    String data2 = data.substring(from+9, to);
    data2 = "http://www.flightstats.com" + data2;
    // Segment 1 is selected before getFliData is called, and the flight number is copied into that
    // data before parsing writes to it.
    Repo.infPrv.setNumVuelo(1);
    Repo.infPrv.getFliData().setNumflight(Repo.infPrv.getNumflight());

    HttpResponse response;
	// Segment pages go through the Apache client from Connection.getConn, with headers added by
	// CodeUtils.insertHeader, rather than through newConnecting and its token warm-up.
	HttpUriRequest request = CodeUtils.insertHeader(data2);
	try {
		response = Connection.getConn().execute(request);
		Repo.loadingHandler.sendEmptyMessage(1);
	    // A non-200 response only has its entity stream closed; the segment is left unparsed and
	    // exception is not set.
	    if (response.getStatusLine().getStatusCode()==200){
		    InputStream is = response.getEntity().getContent();
		    Header contentEncoding = response.getFirstHeader("Content-Encoding");
	        if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
			    is = new GZIPInputStream(is);
		    }
			getIdDetailsOne(CodeUtils.readInputStream(is));
	    }else{
		    InputStream is = response.getEntity().getContent();
		    is.close();
	   } 
	} catch (ClientProtocolException e) {
		exception = true;
	} catch (IOException e) {
		exception = true;
	}
    
    
    //second flight
    Repo.infPrv.setNumVuelo(2);
    // Segment 2 is selected just before this, and its link is cleared below. The second anchor is
    // searched from to, the end of the first link, so the two segments come from consecutive
    // anchors.
    Repo.infPrv.getFliData().setNumflight(Repo.infPrv.getNumflight());
    Repo.infPrv.setLink("");
    from = data.indexOf("<a href=\"",to);
    to = data.indexOf("\">",from);
    data2 = data.substring(from+9, to);
    data2 = "http://www.flightstats.com" + data2;
    request = CodeUtils.insertHeader(data2);
	try {
		response = Connection.getConn().execute(request);
		Repo.loadingHandler.sendEmptyMessage(1);
		if (response.getStatusLine().getStatusCode()==200){
			InputStream is = response.getEntity().getContent();
		    Header contentEncoding = response.getFirstHeader("Content-Encoding");
	        if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
			    is = new GZIPInputStream(is);
		    }
			getIdDetailsOne(CodeUtils.readInputStream(is));
		}else{
			InputStream is = response.getEntity().getContent();
			is.close();
	    } 
	} catch (ClientProtocolException e) {
		exception = true;
	} catch (IOException e) {
		exception = true;
	}
	// Segment 1 is selected again afterwards, so later readers of Repo.infPrv start from the first
	// segment.
	Repo.infPrv.setNumVuelo(1);
  }
  
  private void getIdDetailsOne(String data){
    // The fetch time from CodeUtils.getHour is stamped before parsing, so it is set even when
    // parsing fails.
    Repo.infPrv.getFliData().setTime(CodeUtils.getHour());
    // A main-page parse error, such as a substring error when a marker is missing, posts 0 and
    // sends an analytics event with the flight number. It then returns before any detail page is
    // requested.
    try{
      processMainDetails(data);
    }catch(Exception e){
      Repo.loadingHandler.sendEmptyMessage(0); 
      e.printStackTrace();
      CodeUtils.sendEventGoogleAnalysticsEx(context,"EXCEPTION","processMainDetails",Repo.infPrv.getNumflight());
      exception = true;
      return;
    }
    // Both detail helpers return true on failure. Arrival is fetched only after departure
    // succeeded, so a departure failure leaves the arrival fields unset.
    if (processDepartureDetails()){
      Repo.loadingHandler.sendEmptyMessage(0);
      CodeUtils.sendEventGoogleAnalysticsEx(context,"EXCEPTION","processDepartureDetails",Repo.infPrv.getNumflight());
      exception = true;
    }else{
      if (processArrivalDetails()){
        Repo.loadingHandler.sendEmptyMessage(0);
        CodeUtils.sendEventGoogleAnalysticsEx(context,"EXCEPTION","processArrivalDetails",Repo.infPrv.getNumflight());
        exception = true;
      }
    }
  }
  /**
   * A chain of indexOf calls, each starting at the previous end index, so the markers must appear
   * on the page in this order. The numeric offsets are marker lengths: 41 for the airline input
   * prefix, and 24 for the status div and the value cells.
   */
  private void processMainDetails(String data) {
	  //AIRLINE, AND INTERNAL CODES
	  int from = data.indexOf("<input type=\"text\" name=\"airline\" value=\"");
	  int to = data.indexOf("\" id=\"fsAirline\"", from);
	  String info = data.substring(from+41, to);
	  // Drops everything up to the first ")" plus one following character, keeping the text after
	  // the bracketed code.
	  info = info.substring(info.indexOf(")")+2, info.length());
	  Repo.infPrv.getFliData().setCompany(info);
	  // The internal id follows one of two link forms: ":8009?id=" (9 chars) or the
	  // flightStatusByFlight path ending in "?id=" (44 chars). Both forms end at "&airlineCode=".
	  from = data.indexOf(":8009?id=", to);
	  if (from == -1){
	    from = data.indexOf("/go/FlightStatus/flightStatusByFlight.do?id=", to);
	    to = data.indexOf("&airlineCode=", from);
	    internalCode = data.substring(from+44, to);
	  }else{
        to = data.indexOf("&airlineCode=", from);
        internalCode = data.substring(from+9, to);
	  }
      // The airline code sits between "&airlineCode=" (13 chars) and "&flightNumber=". The number
      // runs from after "&flightNumber=" (14 chars) up to the closing quote and bracket.
      from = data.indexOf("&flightNumber=", to);
      airline = data.substring(to+13, from);
      to = data.indexOf("\">", from);
      flightNumber = data.substring(from+14, to);
      //STATUS
	  from = data.indexOf("<div class=\"statusType\">", to);
	  to = data.indexOf("</div>", from);
	  info = data.substring(from+24, to);
	  // Reduces the raw status cell to one keyword. The checks run in order, so a later match
	  // wins: text holding both Landed and Canceled becomes Canceled. Text with none of the
	  // keywords keeps its raw value.
	  if (info.contains("Scheduled"))
		  info="Scheduled";
	  if (info.contains("Landed"))
		  info="Landed";
	  if (info.contains("En-Route"))
		  info="En route";
	  if (info.contains("Canceled"))
		  info="Canceled";
	  Repo.infPrv.getFliData().setStatus(parseStatus(info));
	  //SCHEDULED TIME
	  from = data.indexOf("<td class=\"statusValue\">", to);
	  to = data.indexOf("</td>", from);
	  info = data.substring(from+24, to).trim();
	  Repo.infPrv.getFliData().setOriTimeScheduled(getTime(info));
	  Repo.infPrv.getFliData().setOridate(getDate(info));
	  //ARRIVAL TIME
	  from = data.indexOf("<td class=\"statusValue\">", to);
	  to = data.indexOf("</td>", from);
	  info = data.substring(from+24, to).trim();
	  Repo.infPrv.getFliData().setDesTimeScheduled(getTime(info));
	  Repo.infPrv.getFliData().setDesdate(getDate(info));
	  //EXPECTED DURATION
	  from = data.indexOf("Duration:", to);
	  from = data.indexOf("<td>",data.indexOf("<td>&nbsp;</td>",from)+6);
	  to = data.indexOf("</td>", from);
	  info = data.substring(from+4, to);
	  Repo.infPrv.getFliData().setExpectedDuration(info.trim());
	  //PLANE INFO
	  from = data.indexOf("Equipment:", to);
	  // Equipment is optional; when its label is missing the plane stays unset. Otherwise 22
	  // characters are cut from the end when the text mentions Passenger, and 11 when it does not.
	  if (from > 0){
		  from = data.indexOf("<td>",data.indexOf("<td>&nbsp;</td>",from)+6);
		  to = data.indexOf("</td>", from);
		  info = data.substring(from+4, to).trim();
		  if(info.contains("Passenger")){
			  Repo.infPrv.getFliData().setPlane(info.substring(0,info.length()-22));
		  }else{
			  Repo.infPrv.getFliData().setPlane(info.substring(0,info.length()-11));
		  }	  
	  }
  }
  
  /**
   * Returns true on failure. The flag becomes false only after the request and parsing finish
   * without throwing, and errors are printed instead of thrown.
   */
  private boolean processDepartureDetails(){
	  boolean except = true;
	  try {
		  // Built from the three fields set by processMainDetails; if that parse did not fill them
		  // they are empty strings.
		  HttpURLConnection connOrg = newConnecting("http://www.flightstats.com/go/FlightStatus/departureDetails.do?id="+internalCode+"&airlineCode="+ airline+"&flightNumber="+flightNumber);
		  // Message 1 is posted once per detail request, after the connection is opened.
		  Repo.loadingHandler.sendEmptyMessage(1);
		  if (connOrg.getResponseCode() == 200) {
			  InputStream is = connOrg.getInputStream();
			  String contentEncoding = connOrg.getHeaderField("Content-Encoding");
			  if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
				  is = new GZIPInputStream(is);
			  }
			  String dataOrg = CodeUtils.readInputStream(is);
			  processDepartureDetails2(dataOrg);
		  }else{
			  connOrg.getInputStream();
		  }
		  except = false;
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
	  return except;
  }
  
  /**
   * Same contract as processDepartureDetails: true means the fetch or the parse threw.
   */
  private boolean processArrivalDetails(){
	  boolean except = true;
	  try {
		  HttpURLConnection connOrg = newConnecting("http://www.flightstats.com/go/FlightStatus/arrivalDetails.do?id="+internalCode+"&airlineCode="+ airline+"&flightNumber="+flightNumber);
		  Repo.loadingHandler.sendEmptyMessage(1);
		  if (connOrg.getResponseCode() == 200) {
			  InputStream is = connOrg.getInputStream();
			  String contentEncoding = connOrg.getHeaderField("Content-Encoding");
			  if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
				  is = new GZIPInputStream(is);
			  }
			  String dataOrg = CodeUtils.readInputStream(is);
			  processArrivalDetails2(dataOrg);
		  }else{
			  connOrg.getInputStream();
		  }
		  except = false;
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
	  return except;
  }

  /**
   * The airport cell is split by nextLine into the bracketed code, stored as origin2, and the
   * name. A trailing " Airport" (8 chars) is cut from names containing that word, so "(ABC) Sample
   * Airport" yields code "ABC" and origin "Sample".
   */
  private void processDepartureDetails2(String data) {
	  int from = data.indexOf("<div class=\"airportName\">");
	  int to = data.indexOf("</div>", from);
	  String info = data.substring(from+25, to);
	  info = nextLine(info.trim(),true).trim();
	  if (info.contains("Airport"))
		  Repo.infPrv.getFliData().setOrigin(info.substring(0, info.length()-8));
	  else
		  Repo.infPrv.getFliData().setOrigin(info);
	  //DEPARTURE MESSAGES
	  from = data.indexOf("<td class=\"statusValue\">",data.indexOf("<td class=\"statusValue\">", to)+1);
	  to = data.indexOf("</td>",from);
	  info = data.substring(from+24, to);
	  if (!info.contains(":")){
		  StringTokenizer tokens = new StringTokenizer(info, "\n");
		  // With a Terminal mention, the first line minus its first character is the gate, and the
		  // terminal is the text between "Terminal " (9 chars) and the next ")". A match at index
		  // 0 is ignored by from > 0. Without a mention, the first line is taken as the terminal.
		  if (info.contains("Terminal")){
			  Repo.infPrv.getFliData().setGateDepar(tokens.nextToken().substring(1).trim());
			  from = info.indexOf("Terminal ");
			  to = info.indexOf(")",from);
			  if (from > 0)	Repo.infPrv.getFliData().setTerminalDepar(info.substring(from + 9, to));
		  }else
			  Repo.infPrv.getFliData().setTerminalDepar(tokens.nextToken().trim());
	  }
	  //gate departure time
	  from = data.indexOf("<td class=\"statusValue\" style=\"padding-bottom: 30px;\">", to);
	  to = data.indexOf("</td>",from);
	  info = data.substring(from+54, to).trim();
	  Repo.infPrv.getFliData().setOriTimeGate(getTime(info));
	  //runway departure time
	  from = data.indexOf("<td class=\"statusValue\" style=\"padding-bottom: 30px;\">", to);
	  to = data.indexOf("</td>",from);
	  info = data.substring(from+54, to).trim();
	  Repo.infPrv.getFliData().setOriTimeRunWay(getTime(info));
  }

  /**
   * Mirrors processDepartureDetails2 for the destination, except that no gate is stored and the
   * baggage claim is read at the end.
   */
  private void processArrivalDetails2(String data) {
	  int from = data.indexOf("<div class=\"airportName\">");
	  int to = data.indexOf("</div>", from);
	  String info = data.substring(from+25, to);
	  info = nextLine(info.trim(),false).trim();
	  if (info.contains("Airport"))
		  Repo.infPrv.getFliData().setDestination(info.substring(0, info.length()-8));
	  else
		  Repo.infPrv.getFliData().setDestination(info);
	  //ARRIVAL MESSAGES
	  from = data.indexOf("<td class=\"statusValue\">",data.indexOf("<td class=\"statusValue\">", to)+1);
	  to = data.indexOf("</td>",from);
	  info = data.substring(from+24, to);
	  if (!info.contains(":")){
		  StringTokenizer tokens = new StringTokenizer(info, "\n");
		  // Only the terminal is stored for arrivals; the gate text in the first line is not used.
		  if (info.contains("Terminal")){
			  from = info.indexOf("Terminal ");
			  to = info.indexOf(")",from);
			  if (from > 0)	Repo.infPrv.getFliData().setTerminalArrive(info.substring(from + 9, to));
		  }else
			  Repo.infPrv.getFliData().setTerminalArrive(tokens.nextToken().trim());
	  }
	  //gate arrival time
	  from = data.indexOf("<td class=\"statusValue\" style=\"padding-bottom: 30px;\">", to);
	  to = data.indexOf("</td>",from);
	  info = data.substring(from+54, to).trim();
	  Repo.infPrv.getFliData().setDesTimeGate(getTime(info));
	  //runway arrival time
	  from = data.indexOf("<td class=\"statusValue\" style=\"padding-bottom: 30px;\">", to);
	  to = data.indexOf("</td>",from);
	  info = data.substring(from+54, to).trim();
	  Repo.infPrv.getFliData().setDesTimeRunWay(getTime(info));
	  //BAGGAGE CLAIM
	  from = data.indexOf("Baggage Claim:", to);
	  from = data.indexOf("<td class=\"statusValue\">", from);
	  to = data.indexOf("</td>",from);
	  info = data.substring(from+24, to).trim();
	  if(!info.contains("/"))Repo.infPrv.getFliData().setRoom(info);
  }
  
  /**
   * Strips newlines and tabs, splits at the first ")", stores the bracket-free prefix as origin2
   * or destination2 depending on the flag, and returns the trimmed rest. With no ")", ind is -1,
   * so the code becomes "" and the whole text is returned.
   */
  private String nextLine(String deno, boolean origin){
    String clean = remove2Char(deno, '\n', '\t');
    int ind = clean.indexOf(")");
    String org = clean.substring(0, ind+1).replace("(", "").replace(")", "");
    if (origin)
      Repo.infPrv.getFliData().setOrigin2(org);
    else
      Repo.infPrv.getFliData().setDestination2(org);
    return clean.substring(ind+1, clean.length()).trim();
  }
  
  /**
   * Copies the text into a worst-case-sized buffer, skipping both characters, then copies the x
   * kept characters into an exact array. For example, "a\tb\nc" with '\n' and '\t' gives "abc".
   */
  public String remove2Char( String text, char c1, char c2){
    char[] cArrr = new char[text.length()];
    int x = 0;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == c1)continue;
      else if (text.charAt(i) == c2)continue;
      else  {
        cArrr[x]=text.charAt(i);
        x++;
      }
    }
    char[] newcArr = new char[x];
    for (int i = 0; i < x; i++) {
      newcArr[i] = cArrr[i];
    }
    return new String(newcArr);
  }
  
  /**
   * Converts a 12-hour time to HH:MM, and text without a colon gives "-". "9:05 PM" is padded to
   * "09:05 PM", and hour 9 plus 12 gives "21:05". "12:30 AM" sets hour 0, giving "0:30", which is
   * then padded to "00:30".
   */
  private String getTime(String initTime){
    String time = "-";
    if (initTime.contains(":")){
	  if (initTime.indexOf(":")==1)initTime = "0"+initTime;
      int st = Integer.parseInt(initTime.substring(0, 2));
      if (initTime.contains("PM") && st<12) {st= st +12;}
      if (initTime.contains("AM") && st==12) {st= 0;}
      // Only characters 2 to 4 (":MM") are kept after the hour, so the AM/PM marker and anything
      // after it are dropped.
      time = st + initTime.substring(2, 5);
      if (time.length() == 4){time = "0" +time;}
    }
    return time;
  }
  /**
   * Builds a date from dash-separated text: the first token is skipped, the second names the
   * month, the third comes first, and the last two characters of the whole text come last.
   * "Sat-Mar-5-yy" gives "5/03/yy", padded to "05/03/yy" because it has 7 characters. Text without
   * "-" yields "".
   */
  private String getDate(String initTime){
    String time = "";
    String clean;
    if (initTime.contains("-")){
        clean = remove2Char(initTime.trim(), '\n', '\t');
        StringTokenizer tokens = new StringTokenizer(clean, "-");
        tokens.nextToken();
        String month = tokens.nextToken();
        String monthNumb = "";
        // Months are matched by short prefixes in this order, so "Mar" is tested before "May", and
        // "Jun" and "Jul" need three letters. An unmatched month leaves monthNumb empty.
        if (month.contains("Ja"))    	monthNumb = "/01";  
        else if (month.contains("Fe"))  monthNumb = "/02";
        else if (month.contains("Mar")) monthNumb = "/03";
        else if (month.contains("Ap"))  monthNumb = "/04";
        else if (month.contains("May")) monthNumb = "/05";
        else if (month.contains("Jun")) monthNumb = "/06";
        else if (month.contains("Jul")) monthNumb = "/07";
        else if (month.contains("Au"))  monthNumb = "/08";
        else if (month.contains("Se"))  monthNumb = "/09";
        else if (month.contains("Oc"))  monthNumb = "/10";
        else if (month.contains("No"))  monthNumb = "/11";
        else if (month.contains("De"))  monthNumb = "/12";
        time = tokens.nextToken() + monthNumb + "/" + clean.substring(clean.length()-2, clean.length());
        if (time.length() == 7){time = "0" +time;}
    }
    return time;
  }
  @Override
  public void getDataFromFlightDirect(String urlFlight, Context ctx){
    context = ctx;
	exception = false;
    Repo.loadingHandler.sendEmptyMessage(300); 
    Repo.loadingHandler.sendEmptyMessage(1);
	try {
		HttpURLConnection connOrg = newConnecting(urlFlight);
		if (connOrg.getResponseCode() == 200) {
	   	    InputStream is = connOrg.getInputStream();
	   	    String contentEncoding = connOrg.getHeaderField("Content-Encoding");
	   	    if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
	   	    	is = new GZIPInputStream(is);
	   	    }
	   	    String dataOrg = CodeUtils.readInputStream(is);
		  getIdDetailsOne(dataOrg);
		}else {
		    connOrg.getInputStream();
		}
      } catch (Exception e) {
		e.printStackTrace();
		exception = true;
    }
	  
 }
	  
  /**
   * Maps the normalised English status to the app language in Repo.lang, loading the locale first
   * when it is unset. Languages not listed keep the English text. Each test reads the current
   * value, so once a status is translated the later English tests no longer match.
   */
  private String parseStatus( String ini){
	  String status = ini;
      // Any status containing "En route" is cut to exactly that phrase before translation.
      if (status.contains("En route"))    status ="En route"; 
      if (Repo.lang == null) CodeUtils.setLocaleCountry();
          
      if (status.contains("Scheduled") && Repo.lang.equals("es")) status ="Programado";
      if (status.contains("En route") && Repo.lang.equals("es")) status ="En vuelo";
      if (status.contains("Landed") && Repo.lang.equals("es"))    status ="En Tierra";
      if (status.contains("Canceled") && Repo.lang.equals("es")) status ="Cancelado";
              
      if (status.contains("Scheduled") && Repo.lang.equals("de")) status ="Geplant";
      if (status.contains("En route") && Repo.lang.equals("de"))  status ="Unterwegs";
      if (status.contains("Landed") && Repo.lang.equals("de"))      status ="Gelandet";
      if (status.contains("Canceled") && Repo.lang.equals("de"))    status ="Canceld";
              
      if (status.contains("Scheduled") && Repo.lang.equals("it")) status ="In programma";
      if (status.contains("En route") && Repo.lang.equals("it"))  status ="In viaggio";
      if (status.contains("Landed") && Repo.lang.equals("it"))      status ="Atterrato";
      if (status.contains("Canceled") && Repo.lang.equals("it"))    status ="Annullato";
      
      if (status.contains("Scheduled") && Repo.lang.equals("fr")) status ="Prévu";
      if (status.contains("En route") && Repo.lang.equals("fr"))  status ="En ligne";
      if (status.contains("Landed") && Repo.lang.equals("fr"))      status ="Atterri";
      if (status.contains("Canceled") && Repo.lang.equals("fr"))    status ="Annulée";
      
      if (status.contains("Scheduled") && Repo.lang.equals("ja")) status ="予定";
      if (status.contains("En route") && Repo.lang.equals("ja"))  status ="のルート";
      if (status.contains("Landed") && Repo.lang.equals("ja"))      status ="着陸";
      if (status.contains("Canceled") && Repo.lang.equals("ja"))    status ="キャンセル";
      
      if (status.contains("Scheduled") && Repo.lang.equals("ko")) status ="예약";
      if (status.contains("En route") && Repo.lang.equals("ko"))  status ="도중에";
      if (status.contains("Landed") && Repo.lang.equals("ko"))      status ="착륙";
      if (status.contains("Canceled") && Repo.lang.equals("ko"))    status ="취소";
      
      if (status.contains("Scheduled") && Repo.lang.equals("ca")) status ="Programat";
      if (status.contains("En route") && Repo.lang.equals("ca"))  status ="En vol";
      if (status.contains("Landed") && Repo.lang.equals("ca"))      status ="Aterrat";
      if (status.contains("Canceled") && Repo.lang.equals("ca"))    status ="Cancelat";
      
      if (status.contains("Scheduled") && Repo.lang.equals("zh")) status ="預定";
      if (status.contains("En route") && Repo.lang.equals("zh"))    status ="途中";
      if (status.contains("Landed") && Repo.lang.equals("zh"))      status ="登陸";
      if (status.contains("Canceled") && Repo.lang.equals("zh"))    status ="取消";
      
      if (status.contains("Scheduled") && Repo.lang.equals("ru")) status ="плановый";
      if (status.contains("En route") && Repo.lang.equals("ru"))  status ="в пути";
      if (status.contains("Landed") && Repo.lang.equals("ru"))      status ="приземлился";
      if (status.contains("Canceled") && Repo.lang.equals("ru"))    status ="отменен";
      return status;
		  
  }

@Override
public void getDataFromAirport(String airport, String sort, String country, String filter, String typeFilter, ArrayList<Flight> m_flights, Context ctx) {
	  // Same date rule as the flight lookup, but read from AirportFlightsActivity.dateSearch.
	  Calendar calen = Calendar.getInstance();
	  String date;
	  if(AirportFlightsActivity.dateSearch.equals("")){
	    date = "" + calen.get(Calendar.YEAR) + "-" + (calen.get(Calendar.MONTH) + 1) + "-" + calen.get(Calendar.DAY_OF_MONTH); 
	  }else{
	    date = AirportFlightsActivity.dateSearch;
	  }
	  //map the selected sort option to the site's sortField value
	  if(sort.equals("0")){
	    // Options 0 to 3 become 5, 8, 2 and 14; any other value is passed through unchanged.
	    sort = "5";
	  }else if(sort.equals("1")){
	    sort = "8";
	  }else if(sort.equals("2")){
	    sort = "2";
	  }else if(sort.equals("3")){
	    sort = "14";
	  }
	  String url;
      try{
    	  // Repo.departure picks the board type, 0 when true and 1 otherwise, and Repo.page is
    	  // sent as the query time.
    	  if (Repo.departure)
    		  url = 	"http://www.flightstats.com/go/FlightStatus/flightStatusByAirport.do?airport=" + airport + 
    				"&airportQueryDate=" + date  + 
    				"&airportQueryTime=" + Repo.page + 
    				"&sortField=" + sort +
    				"&airportQueryType=0";
    	  else
       		  url = 	"http://www.flightstats.com/go/FlightStatus/flightStatusByAirport.do?airport=" + airport + 
    				"&airportQueryDate=" + date  + 
    				"&airportQueryTime=" + Repo.page + 
    				"&sortField=" + sort +
    				"&airportQueryType=1";
    	  HttpURLConnection connOrg = newConnecting(url);
		  // Failures are only printed on this path and exception is not set, so a failed board
		  // leaves m_flights unchanged.
		  if (connOrg.getResponseCode() == 200) {
	   	    InputStream is = connOrg.getInputStream();
	   	    String contentEncoding = connOrg.getHeaderField("Content-Encoding");
		    if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
			    is = new GZIPInputStream(is);
		    }
	   	    String dataOrg = CodeUtils.readInputStream(is);
		    procesFlightstats(dataOrg,sort, filter,typeFilter,m_flights,ctx);
		  }else {
			    connOrg.getInputStream();
		  }
      } catch (Exception e) {
		e.printStackTrace();
      }
}
	
/**
 * Walks the board HTML row by row, each row starting at a nowrap cell, appending one Flight per
 * row until no further row or link is found. Each row gives the city, the detail link, the time
 * from the third table-cell after the link, and the airline code and flight number from the link's
 * query string.
 */
private void procesFlightstats(String data, String sort, String filter, String typeFilter, 
		                         ArrayList<Flight> m_flights, Context ctx ){
  String sCityValue = "";
  String sCitylink = "";
  String sTime = "";
  String sCompany = "";
  String sFlightCode = "";
  String sCompanyCode;
  int begin2;
  int end2;
  int begin = 0;
  int end = 0;
  Flight fl;
  // An airlines entry matches when it starts with "(CODE)", and the text after that prefix becomes
  // the company name.
  String airlines[] = ctx.getResources().getStringArray(R.array.airlines);
  do{
	    fl = new Flight();
	    
        begin = data.indexOf("<td nowrap=\"nowrap\"", begin);
	    if (begin < 0) break;
	    begin = data.indexOf("table-cell;'>", begin);
	    end = data.indexOf("</div>", begin);
	    // 13 is the length of "table-cell;'>", and the 6 below skips "href=" plus its opening
	    // quote.
	    sCityValue = data.substring(begin+13, end);
	    fl.setCity(sCityValue);
	    begin = data.indexOf("href=", end);
	    end = data.indexOf("'>", begin);
		if (begin < 0) break;
	    sCitylink = data.substring(begin+6, end);
	    fl.setLink("http://www.flightstats.com"+sCitylink);
		begin = data.indexOf("table-cell;'>", end);
		// Two more hops past the cell after the link land on the third cell, which holds the time.
		begin = data.indexOf("table-cell;'>", begin + 1);
		begin = data.indexOf("table-cell;'>", begin + 1);
		end = data.indexOf("</div>", begin);
		if (begin < 0) break;
		sTime = data.substring(begin + 13, end).replaceAll("\n", "");
		sTime = parseTime(sTime);
		fl.setTime(sTime);
		// The company code is the link's airline parameter, between "airline=" (8 chars) and the
		// next "&".
		begin2 = fl.getLink().indexOf("airline=");
		end2 = fl.getLink().indexOf("&",begin2);
		sCompany = fl.getLink().substring(begin2+8,end2);

		sCompanyCode="("+ sCompany +")";
		// Every entry is checked, so if several start with the same code the last one wins; when
		// none matches, the bare code is used as the company.
		for (String item: airlines){
			begin2 = item.indexOf(sCompanyCode);
			if(begin2 == 0)
				fl.setCompany(item.substring(begin2 + sCompanyCode.length(),item.length()));
		}
		if ("".equals(fl.getCompany())) fl.setCompany(sCompany);
			
		begin2 = fl.getLink().indexOf("flightNumber=",end2);
		end2 = fl.getLink().indexOf("&",begin2);
		// Joins the company code with the flightNumber parameter (13 chars for "flightNumber="),
		// so code "XY" and number "123" give "XY123".
		sFlightCode = sCompany + fl.getLink().substring(begin2+13,end2);
	    fl.setFlycode(sFlightCode);
	    m_flights.add(fl);
    } while (true);
  } 
	  
  /**
   * Converts list times to 24-hour text, and empty input is returned unchanged. "9:05 AM" gives
   * "09:05", "12:10 AM" gives "00:10", "3:45 PM" gives "15:45", and "12:20 PM" stays "12:20". Text
   * without "AM" goes through the PM branch.
   */
  private String parseTime(String time){
	if (!time.equals("")){
		if (time.contains("AM")){
		  time = time.replace(" AM", "");
		  if (time.length()==4){ time = "0" + time;}
		  if (time.substring(0,2).equals("12")){
		    time = "00" + time.substring(2,5);}
		}else{
		  time = time.replace(" PM", "");
		  if (time.length()==4){ time = "0" + time;}
		  if (!time.substring(0,2).equals("12")){
		    int hora = Integer.parseInt(time.substring(0,2));
		    hora = hora + 12;  
		    time = hora + time.substring(2,5);}
		  }
		}
	return time;
  }
  
  /**
   * Looks for a live FS_tokenIQL cookie in the shared store. If none is cached, it first requests
   * the sitemap page so the server can set one, then opens the target URL with the token as a
   * request header. The token field keeps its value across calls, so the warm-up runs only while
   * it is empty.
   */
  private HttpURLConnection newConnecting(String url){
	  HttpURLConnection connOrg = null;
	  String HOST = "www.flightstats.com";
	  String PROTOCOL = "http";
	  List<HttpCookie> cookies = cm.getCookieStore().getCookies();
	  Iterator<HttpCookie> it = cookies.iterator();
	  HttpCookie cookie;
	  
	  while(it.hasNext()) {
		  cookie = it.next();
		  // Expired cookies are skipped, and the first live match wins.
		  if (cookie.getName().equals("FS_tokenIQL") && !cookie.hasExpired()){
			  FS_tokenIQL = cookie.getValue();
			  break;
		  }
	  }
	  try {
		  try {
			  //START WARM-UP PHASE, JUST TO CHECK/FIND TOKEN COOKIE
			  if ("".equals(FS_tokenIQL)){
				  URL tmpURL = new URL(PROTOCOL + "://" + HOST + "/go/About/sitemap.do");
				  connOrg = (HttpURLConnection) tmpURL.openConnection();
				  connOrg.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; rv:35.0) Gecko/20100101 Firefox/35.0");
				  connOrg.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
				  connOrg.connect();
				  // read the response to make sure the server set the cookie
				  connOrg.getResponseCode();
				  //FILL THE FS_tokenIQL WITH THE COOKIE
				  it = cm.getCookieStore().getCookies().iterator();
				  while(it.hasNext()) {
					  cookie = it.next();
					  if (cookie.getName().equals("FS_tokenIQL") && !cookie.hasExpired()){
						  FS_tokenIQL = cookie.getValue();
						  break;
					  }
				  }
			  }
			  //RUNNING PHASE
			  URL tmpURL = new URL(url);
			  connOrg = (HttpURLConnection) tmpURL.openConnection();
			  // Only this running request carries the token header. connect() is called here, but
			  // the response is read by the caller's getResponseCode.
			  connOrg.setRequestMethod("GET");
			  connOrg.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; rv:35.0) Gecko/20100101 Firefox/35.0");
			  connOrg.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			  connOrg.setRequestProperty("FS_tokenIQL", FS_tokenIQL);
			  connOrg.connect();
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
	  } catch (Throwable e) {
	  }
	  return connOrg;
  }
}
