/*
 * Carries the weather for one city as strings only: its name, coordinates, current temperature in
 * Celsius and Fahrenheit, humidity and icon, plus four forecast slots numbered 0 to 3, each with
 * low and high in both scales, an icon and a day. Every field has its own setter and getter, and
 * nothing converts between scales or parses numbers, so a caller that sets only the Celsius value
 * leaves the Fahrenheit one as it was.
 */
package com.brimeza.ivuelosp.object;

public class CityWeather {
	/**
	 * Each field starts as the empty string, so a getter returns "" rather than null until a
	 * setter stores something else.
	 */
	private String name="";
	/**
	 * Stored and returned as given; nothing in this class reads or splits it.
	 */
	private String city_data="";
	/**
	 * Coordinates are kept as text, so a caller needing numbers must parse them and handle the
	 * blank value of an object that was never filled.
	 */
	private String longitude="";
	private String latitude="";
	/**
	 * Both current temperatures are set independently; keeping them consistent is up to whoever
	 * fills the object.
	 */
	private String cur_temp_c="";
	private String cur_temp_f="";
	private String cur_humidity="";
	private String cur_icon="";
	/**
	 * Forecast slot 0 begins the pattern repeated for slots 1, 2 and 3: low and high in Celsius,
	 * low and high in Fahrenheit, an icon and a day label.
	 */
	private String for_0_low_c="";
	private String for_0_high_c="";
	private String for_0_low_f="";
	private String for_0_high_f="";
	/**
	 * The icon and day of a slot go through separate setters from its temperatures, so a partly
	 * refilled slot can mix new and earlier values.
	 */
	private String for_0_icon="";
	private String for_0_day="";
	private String for_1_low_c="";
	private String for_1_high_c="";
	private String for_1_low_f="";
	private String for_1_high_f="";
	private String for_1_icon="";
	private String for_1_day="";
	private String for_2_low_c="";
	private String for_2_high_c="";
	private String for_2_low_f="";
	private String for_2_high_f="";
	private String for_2_icon="";
	private String for_2_day="";
	private String for_3_low_c="";
	private String for_3_high_c="";
	private String for_3_low_f="";
	private String for_3_high_f="";
	private String for_3_icon="";
	private String for_3_day="";
	
	public void setName(String name){
		this.name=name;
	}
	public String getName(){
		return this.name;
	}
	/**
	 * The setters only assign; passing null makes the matching getter return null instead of the
	 * empty default.
	 */
	public void setCur_temp_c(String cur){
		this.cur_temp_c=cur;
	}
	public String getCur_temp_c(){
		return this.cur_temp_c;
	}
	public void setCur_humidity(String cur){
		this.cur_humidity=cur;
	}
	public String getCur_humidity(){
		return this.cur_humidity;
	}
	public void setCur_icon(String cur){
		this.cur_icon=cur;
	}
	public String getCur_icon(){
		return this.cur_icon;
	}
	public void setFor_1_icon(String cur){
		this.for_1_icon=cur;
	}
	public String getFor_1_icon(){
		return this.for_1_icon;
	}
	public void setFor_2_icon(String cur){
		this.for_2_icon=cur;
	}
	public String getFor_2_icon(){
		return this.for_2_icon;
	}
	public void setFor_3_icon(String cur){
		this.for_3_icon=cur;
	}
	public String getFor_3_icon(){
		return this.for_3_icon;
	}
	public void setFor_0_icon(String cur){
		this.for_0_icon=cur;
	}
	public String getFor_0_icon(){
		return this.for_0_icon;
	}
	public void setCur_temp_f(String cur){
		this.cur_temp_f=cur;
	}
	public String getCur_temp_f(){
		return this.cur_temp_f;
	} 
	public void setLongitude(String cur){
		this.longitude=cur;
	}
	public String getLongitude(){
		return this.longitude;
	}
	public void setLatitude(String cur){
		this.latitude=cur;
	}
	public String getLatitude(){
		return this.latitude;
	}
	public void setFor_0_day(String cur){
		this.for_0_day=cur;
	}
	public String getFor_0_day(){
		return this.for_0_day;
	} 
	public void setFor_1_day(String cur){
		this.for_1_day=cur;
	}
	public String getFor_1_day(){
		return this.for_1_day;
	} 
	public void setFor_2_day(String cur){
		this.for_2_day=cur;
	}
	public String getFor_2_day(){
		return this.for_2_day;
	} 
	public void setFor_3_day(String cur){
		this.for_3_day=cur;
	}
	public String getFor_3_day(){
		return this.for_3_day;
	} 
	public void setCity_data(String city_data) {
		this.city_data = city_data;
	}
	public String getCity_data() {
		return this.city_data;
	}
	public void setFor_0_low_c(String cur){
		this.for_0_low_c=cur;
	}
	public String getFor_0_low_c(){
		return this.for_0_low_c;
	}
	public void setFor_0_high_c(String cur){
		this.for_0_high_c=cur;
	}
	public String getFor_0_high_c(){
		return this.for_0_high_c;
	}
	public void setFor_0_low_f(String cur){
		this.for_0_low_f=cur;
	}
	public String getFor_0_low_f(){
		return this.for_0_low_f;
	}
	public void setFor_0_high_f(String cur){
		this.for_0_high_f=cur;
	}
	public String getFor_0_high_f(){
		return this.for_0_high_f;
	}
	public void setFor_1_low_c(String cur){
		this.for_1_low_c=cur;
	}
	public String getFor_1_low_c(){
		return this.for_1_low_c;
	}
	public void setFor_1_high_c(String cur){
		this.for_1_high_c=cur;
	}
	public String getFor_1_high_c(){
		return this.for_1_high_c;
	}
	public void setFor_1_low_f(String cur){
		this.for_1_low_f=cur;
	}
	public String getFor_1_low_f(){
		return this.for_1_low_f;
	}
	public void setFor_1_high_f(String cur){
		this.for_1_high_f=cur;
	}
	public String getFor_1_high_f(){
		return this.for_1_high_f;
	}
	public void setFor_2_low_c(String cur){
		this.for_2_low_c=cur;
	}
	public String getFor_2_low_c(){
		return this.for_2_low_c;
	}
	public void setFor_2_high_c(String cur){
		this.for_2_high_c=cur;
	}
	public String getFor_2_high_c(){
		return this.for_2_high_c;
	}
	public void setFor_2_low_f(String cur){
		this.for_2_low_f=cur;
	}
	public String getFor_2_low_f(){
		return this.for_2_low_f;
	}
	public void setFor_2_high_f(String cur){
		this.for_2_high_f=cur;
	}
	public String getFor_2_high_f(){
		return this.for_2_high_f;
	}
	public void setFor_3_low_c(String cur){
		this.for_3_low_c=cur;
	}
	public String getFor_3_low_c(){
		return this.for_3_low_c;
	}
	public void setFor_3_high_c(String cur){
		this.for_3_high_c=cur;
	}
	public String getFor_3_high_c(){
		return this.for_3_high_c;
	}
	public void setFor_3_low_f(String cur){
		this.for_3_low_f=cur;
	}
	public String getFor_3_low_f(){
		return this.for_3_low_f;
	}
	public void setFor_3_high_f(String cur){
		this.for_3_high_f=cur;
	}
	public String getFor_3_high_f(){
		return this.for_3_high_f;
	}
}
