/*
 * Bundles a city, a city name, a distance and an airport code, all set once by the constructor and
 * exposed only through getters.
 */
package com.brimeza.ivuelosp.object;

public class Pair {

	private String city;
	private String cityname;
	private long distance;
	private String airportcode;
	
	public Pair(String city,String cityname,long distance,String airportcode){
		this.city=city;
		this.cityname=cityname;
		this.distance=distance;
		this.airportcode=airportcode;
	}
	public long getDistance() {
		return distance;
	}
	public String getCity() {
		return city;
	}
	public String getCityname() {
		return cityname;
	}
	public String getAirportcode() {
		return airportcode;
	}
}
