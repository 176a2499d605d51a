/*
 * Holds an area's id and name together with its city and province names. Only the city and
 * province names have setters.
 */
package com.zenbemex.entity;

import java.io.Serializable;

/**
 * Area of a city; travels in intents, as the server sends it.
 */
public class Area implements Serializable {

	/**
	 * A fixed value keeps serialized copies readable as long as the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String areaid;
	private String areaname;
	private String cityname;
	private String provincename;

	public String getAreaid() {
		return areaid;
	}

	public String getAreaname() {
		return areaname;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getProvincename() {
		return provincename;
	}

	public void setProvincename(String provincename) {
		this.provincename = provincename;
	}
}
