/*
 * Read-only hospital record, except mainpic, which is the only field with a setter. It carries id,
 * name, address, phone, time and descriptive text as strings, plus a float score and an int
 * distance. It also holds double coordinates and float register and oldregister. The int values
 * treat, vaccine and bath each pair with a *_con string, bath and vaccine also have *_doc strings,
 * and deworm_doc stands alone.
 */
package com.zenbemex.entity;

/**
 * Hospital, as the server sends it.
 */
public class Hospital {

	private String hpid;
	private String hpname;
	private String mainpic;
	private String discount;
	private String treat_con;
	private String vaccine_con;
	private String bath_con;
	private float score;
	private String address;
	private int distance;
	private int treat;
	private int vaccine;
	private int bath;
	private String time;
	private String benefit_con;
	private String about;
	private String phone;
	/**
	 * The coordinates are the only doubles; every other number here is a float or an int.
	 */
	private double latitude;
	private double longitude;
	private float register;
	private float oldregister;
	private String bath_doc;
	private String vaccine_doc;
	private String deworm_doc;

	public String getHpid() {
		return hpid;
	}

	public String getHpname() {
		return hpname;
	}

	public String getMainpic() {
		return mainpic;
	}

	public void setMainpic(String mainpic) {
		this.mainpic = mainpic;
	}

	public String getDiscount() {
		return discount;
	}

	public String getTreat_con() {
		return treat_con;
	}

	public String getVaccine_con() {
		return vaccine_con;
	}

	public String getBath_con() {
		return bath_con;
	}

	public float getScore() {
		return score;
	}

	public String getAddress() {
		return address;
	}

	public int getDistance() {
		return distance;
	}

	public int getTreat() {
		return treat;
	}

	public int getVaccine() {
		return vaccine;
	}

	public int getBath() {
		return bath;
	}

	public String getTime() {
		return time;
	}

	public String getBenefit_con() {
		return benefit_con;
	}

	public String getAbout() {
		return about;
	}

	public String getPhone() {
		return phone;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRegister() {
		return register;
	}

	public float getOldregister() {
		return oldregister;
	}

	public String getBath_doc() {
		return bath_doc;
	}

	public String getVaccine_doc() {
		return vaccine_doc;
	}

	public String getDeworm_doc() {
		return deworm_doc;
	}
}
