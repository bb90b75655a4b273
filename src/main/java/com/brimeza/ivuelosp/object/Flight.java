/*
 * Holds one board row as six strings. Each one starts empty rather than null, so a field never set
 * reads as "". Setters store what they are given, null included.
 */
package com.brimeza.ivuelosp.object;

/** One row of an airport board. */
public class Flight {
	private String flycode="";
	private String company="";
	private String city="";
	private String time="";
	private String terminal="";
	private String link="";

	public void setFlycode(String flycode){
		this.flycode=flycode;
	}
	public String getFlycode(){
		return this.flycode;
	}
	public void setCompany(String company){
		this.company=company;
	}
	public String getCompany(){
		return this.company;
	}
	public void setCity(String city){
		this.city=city;
	}
	public String getCity(){
		return this.city;
	}
	public void setTime(String time){
		this.time=time;
	}
	public String getTime(){
		return this.time;
	}
	public void setTerminal(String terminal){
		this.terminal=terminal;
	}
	public String getTerminal(){
		return this.terminal;
	}
	public void setLink(String link){
		this.link=link;
	}
	public String getLink(){
		return this.link;
	}
}
