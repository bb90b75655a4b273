/*
 * Holds the settings and current flight snapshot for one widget: integer options such as alpha,
 * id, update period and warning values, two flags, a millisecond count and an owned FlightData.
 * The flight code lives in that FlightData's flight number rather than in a field of its own, and
 * setFliData refreshes the owned object from another one instead of swapping the reference.
 */
package com.brimeza.ivuelosp.object;

public class MyDataWidget {
	/**
	 * Alpha starts at 255 and firtsData at true; the other numbers start at 0 and raise at false.
	 */
	private int alpha=255;
	private int id=0;
	private int updatePeriod=0;
	private int warnType=0;
	private int warnTime=0;
	private int indFrame=0;
	private FlightData fliData=new FlightData();
	private boolean firtsData=true;
	private boolean raise=false;
	private int miliseconds=0;
	
	/**
	 * Writes the code into the owned FlightData, so a later setFliData call overwrites it with the
	 * source's flight number.
	 */
	public void setFlycodeWidget(final String ID){
		fliData.setNumflight(ID);
	}
	public String getFlycodeWidget(){
		return fliData.getNumflight();
	}
	
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}
	public int getAlpha() {
		return alpha;
	}

	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}

	public void setUpdatePeriod(int updatePeriod) {
		this.updatePeriod = updatePeriod;
	}
	public int getUpdatePeriod() {
		return updatePeriod;
	}

	public void setWarnType(int warnType) {
		this.warnType = warnType;
	}
	public int getWarnType() {
		return warnType;
	} 

	public void setWarnTime(int warnTime) {
		this.warnTime = warnTime;
	}
	public int getWarnTime() {
		return warnTime;
	}

	public void setIndFrame(int indFrame) {
		this.indFrame = indFrame;
	}
	public int getIndFrame() {
		return indFrame;
	}
	/**
	 * Copies field by field into the widget's own FlightData, so a reference obtained from
	 * getFliData sees the new values. Origin and destination pass through the name cut again, and
	 * the two CityWeather objects are shared with the source rather than copied. The source must
	 * not be null.
	 */
	public void setFliData(FlightData fliData) {
		this.fliData.setNumflight(fliData.getNumflight());
		this.fliData.setStatus(fliData.getStatus());
		this.fliData.setTerminalDepar(fliData.getTerminalDepar());
		this.fliData.setGateDepar(fliData.getGateDepar());
		this.fliData.setOriTimeExpected(fliData.getOriTimeExpected());
		this.fliData.setOriTimeGate(fliData.getOriTimeGate());
		this.fliData.setOriTimeRunWay(fliData.getOriTimeRunWay());
		this.fliData.setTerminalArrive(fliData.getTerminalArrive());
		this.fliData.setRoom(fliData.getRoom());
		this.fliData.setTape(fliData.getTape());
		this.fliData.setDesTimeExpected(fliData.getDesTimeExpected());
		this.fliData.setDesTimeGate(fliData.getDesTimeGate());
		this.fliData.setDesTimeRunWay(fliData.getDesTimeRunWay());
		this.fliData.setTime(fliData.getTime());
		this.fliData.setCompany(fliData.getCompany());
		this.fliData.setExpectedDuration(fliData.getExpectedDuration());
		this.fliData.setPlane(fliData.getPlane());
		this.fliData.setOrigin(fliData.getOrigin());
		this.fliData.setOrigin2(fliData.getOrigin2());
		this.fliData.setOridate(fliData.getOridate());
		this.fliData.setOriTimeScheduled(fliData.getOriTimeScheduled());
		this.fliData.setDestination(fliData.getDestination());
		this.fliData.setDestination2(fliData.getDestination2());
		this.fliData.setDesdate(fliData.getDesdate());
		this.fliData.setDesTimeScheduled(fliData.getDesTimeScheduled());
		this.fliData.setCityweaOrg(fliData.getCityweaOrg());
		this.fliData.setCityweaDes(fliData.getCityweaDes());
	}
	public FlightData getFliData() {
		return fliData;
	}
	public void setFirtsData(boolean firtsData) {
		this.firtsData = firtsData;
	}
	public boolean getFirtsData() {
		return firtsData;
	}
	public void setRaise(boolean raise) {
		this.raise = raise;
	}
	public boolean getRaise() {
		return raise;
	}
	public void setMiliseconds(int miliseconds) {
		this.miliseconds = miliseconds;
	}
	public int getMiliseconds() {
		return miliseconds;
	}
}
