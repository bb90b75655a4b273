/*
 * Holds one alarm as five strings (random, flight, time, repeat and date), filled by the
 * constructor and read or replaced through plain getters and setters; no field is parsed or
 * checked, so any format rules rest with the callers.
 */
package com.brimeza.ivuelosp.object;

public class Alarm {
	private String random="";
	private String flight="";
	private String time="";
	private String repeat="";
	private String date="";
	
	public Alarm(String rnd,String fli,String tim,String rep,String date){
		this.random=rnd;
		this.flight=fli;
		this.time=tim;
		this.repeat=rep;
		this.date=date;
	}
	
	public void setRandom(String random){
		this.random=random;
	}
	public String getRandom(){
		return this.random;
	}
	public void setFlight(String flight){
		this.flight=flight;
	}
	public String getFlight(){
		return this.flight;
	}
	public void setTime(String time){
		this.time=time;
	}
	public String getTime(){
		return this.time;
	}
	public void setRepeat(String repeat){
		this.repeat=repeat;
	}
	public String getRepeat(){
		return this.repeat;
	}
	public void setDate(String date){
		this.date=date;
	}
	public String getDate(){
		return this.date;
	}
}
