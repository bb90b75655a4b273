/*
 * Gathers the details of one flight as strings, split into an origin group and a destination
 * group, and links a CityWeather for each end. The constructor creates both weather objects so
 * their getters start non-null, and clearData blanks the flight fields while keeping the flight
 * number and the weather objects. setOrigin and setDestination route the name through
 * clearNameAiport to cut off trailing parts, while origin2 and destination2 are stored unchanged.
 */
package com.brimeza.ivuelosp.object;

public class FlightData {
	
	
		/**
		 * clearData does not reset the flight number, so an object can be blanked and refilled for
		 * the same flight.
		 */
		private String numflight="";
		
		private String time="";
		private String status="";
		private String company="";
		private String expectedDuration="";
		private String plane="";
		private String origin="";
		private String origin2="";
		private String oridate="";
		private String oriTimeScheduled="";
		private String terminalDepar="";
		private String gateDepar="";
		private String oriTimeExpected="";
		private String oriTimeGate="";
		private String oriTimeRunWay="";
		
		private String destination="";
		private String destination2="";
		private String desdate="";
		private String desTimeScheduled="";
		private String terminalArrive="";
		private String room="";
		private String tape="";
		private String desTimeExpected="";
		private String desTimeGate="";
		private String desTimeRunWay="";
		
		/**
		 * The weather objects are held by reference; the setters below replace them with whatever
		 * object is passed in, and clearData leaves them as they are.
		 */
		private CityWeather cityweaOrg;
		private CityWeather cityweaDes;
		
		/**
		 * Creating both CityWeather objects here means getCityweaOrg and getCityweaDes return
		 * usable objects until a setter replaces them.
		 */
		public FlightData(){
			this.cityweaOrg=new CityWeather();
			this.cityweaDes=new CityWeather();
		}
		
		/**
		 * Resets every String field except numflight to the empty string; the two CityWeather
		 * objects keep their contents.
		 */
		public void clearData(){
			time="";
			status="";
			company="";
			expectedDuration="";
			plane="";
			origin="";
			origin2="";
			oridate="";
			oriTimeScheduled="";
			terminalDepar="";
			gateDepar="";
			oriTimeExpected="";
			oriTimeGate="";
			oriTimeRunWay="";
			
			destination="";
			destination2="";
			desdate="";
			desTimeScheduled="";
			terminalArrive="";
			room="";
			tape="";
			desTimeExpected="";
			desTimeGate="";
			desTimeRunWay="";	
		}
		
		public void setNumflight(String vuelo){
			numflight=vuelo;
		}
		public String getNumflight(){
			return numflight;
		}
		
		public void setTime(String vuelo){
			time=vuelo;
		}
		public String getTime(){
			return time;
		}
		
		public void setStatus(String vuelo){
			status=vuelo;
		}
		public String getStatus(){
			return status;
		}
		public void setCompany(String vuelo){
			company=vuelo;
		}
		public String getCompany(){
			return company;
		}
		public void setExpectedDuration(String vuelo){
			expectedDuration=vuelo;
		}
		public String getExpectedDuration(){
			return expectedDuration;
		}
		public void setPlane(String vuelo){
			plane=vuelo;
		}
		public String getPlane(){
			return plane;
		}
		public void setOrigin(String vuelo){
			// Origin is stored in cut form while origin2 keeps the text as given, so the two can
			// differ for the same airport.
			origin=clearNameAiport(vuelo);
		}
		public String getOrigin(){
			return origin;
		}
		public void setOriTimeScheduled(String vuelo){
			oriTimeScheduled=vuelo;
		}
		public String getOriTimeScheduled(){
			return oriTimeScheduled;
		}
		public void setTerminalDepar(String vuelo){
			terminalDepar=vuelo;
		}
		public String getTerminalDepar(){
			return terminalDepar;
		}
		public void setGateDepar(String vuelo){
			gateDepar=vuelo;
		}
		public String getGateDepar(){
			return gateDepar;
		}
		public void setOriTimeExpected(String vuelo){
			oriTimeExpected=vuelo;
		}
		public String getOriTimeExpected(){
			return oriTimeExpected;
		}
		public void setOriTimeGate(String vuelo){
			oriTimeGate=vuelo;
		}
		public String getOriTimeGate(){
			return oriTimeGate;
		}
		public void setOriTimeRunWay(String vuelo){
			oriTimeRunWay=vuelo;
		}
		public String getOriTimeRunWay(){
			return oriTimeRunWay;
		}
		public void setDestination(String vuelo){
			destination=clearNameAiport(vuelo);
		}
		public String getDestination(){
			return destination;
		}
		public void setDesTimeScheduled(String vuelo){
			desTimeScheduled=vuelo;
		}
		public String getDesTimeScheduled(){
			return desTimeScheduled;
		}
		public void setTerminalArrive(String vuelo){
			terminalArrive=vuelo;
		}
		public String getTerminalArrive(){
			return terminalArrive;
		}
		public void setRoom(String vuelo){
			room=vuelo;
		}
		public String getRoom(){
			return room;
		}
		public void setTape(String vuelo){
			tape=vuelo;
		}
		public String getTape(){
			return tape;
		}
		public void setDesTimeExpected(String vuelo){
			desTimeExpected=vuelo;
		}
		public String getDesTimeExpected(){
			return desTimeExpected;
		}
		public void setDesTimeGate(String vuelo){
			desTimeGate=vuelo;
		}
		public String getDesTimeGate(){
			return desTimeGate;
		}
		public void setDesTimeRunWay(String vuelo){
			desTimeRunWay=vuelo;
		}
		public String getDesTimeRunWay(){
			return desTimeRunWay;
		}
		public void setOridate(String data) {
			this.oridate = data;
		}
		public String getOridate() {
			return oridate;
		}
		public void setDesdate(String desdate) {
			this.desdate = desdate;
		}
		public String getDesdate() {
			return desdate;
		}
		public void setOrigin2(String origin2) {
			this.origin2 = origin2;
		}
		public String getOrigin2() {
			return origin2;
		}
		public void setDestination2(String destination2) {
			this.destination2 = destination2;
		}
		public String getDestination2() {
			return destination2;
		}
		/**
		 * Shortens an airport name in three passes, cutting at the first '-', then at the first
		 * '/' in what remains, then at the first '('; a mark at index 0 is not cut because the
		 * test is ind>0, and nothing is trimmed. For example "Madrid-Barajas (MAD)" is cut at
		 * index 6 to "Madrid", while "Paris (CDG)" is cut at index 6 to "Paris " with its trailing
		 * space. A null name throws NullPointerException at the first indexOf.
		 */
		public String clearNameAiport(String name){
	    	
	    	String clear=name;
	    	int ind=name.indexOf("-");
	    	if(ind>0){
	    		clear=name.substring(0, ind);
	    	}
	    	
	    	ind=clear.indexOf("/");
	    	if(ind>0){
	    		clear=clear.substring(0, ind);
	    	}
	    	
	    	ind=clear.indexOf("(");
	    	if(ind>0){
	    		clear=clear.substring(0, ind);
	    	}	    	
	    	return clear;
	    }
		public void setCityweaOrg(CityWeather cityweaOrg) {
			this.cityweaOrg = cityweaOrg;
		}
		public CityWeather getCityweaOrg() {
			return cityweaOrg;
		}
		public void setCityweaDes(CityWeather cityweaDes) {
			this.cityweaDes = cityweaDes;
		}
		public CityWeather getCityweaDes() {
			return cityweaDes;
		}
		
}
