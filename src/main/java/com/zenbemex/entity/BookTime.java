/*
 * Holds three parallel groups of time strings: an unprefixed group, one with the vc prefix and one
 * with the bath prefix. Each group has a free time, a busy time and seven numbered busy times.
 * Every field is a String set and read through its own getter and setter, with no parsing or
 * checks, so values keep whatever format the producer used. The class is Serializable and adds
 * toString, which prints all 27 fields.
 */
package com.zenbemex.entity;

import java.io.Serializable;

public class BookTime implements Serializable {

	/**
	 * Fixed at 1 so that serialized instances stay readable after class changes that keep the
	 * fields compatible; without it, Java derives the id from the class's shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Fields never set stay null, and toString prints them as "null".
	 */
	private String busytime;
	
	private String freetime;
	
	private String vcfreetime;
	
	private String bathfreetime;

	/**
	 * The unprefixed group's unnumbered busytime is followed by busy times 1 to 7; the vc and bath
	 * groups below repeat this shape.
	 */
	private String busytime1;
	private String busytime2;
	private String busytime3;
	private String busytime4;
	private String busytime5;
	private String busytime6;
	private String busytime7;

	/**
	 * The vc group has the same layout as the unprefixed group: vcfreetime above, then an
	 * unnumbered busy time and seven numbered ones.
	 */
	private String  vcbusytime;
	private String  vcbusytime1;
	private String  vcbusytime2;
	private String  vcbusytime3;
	private String  vcbusytime4;
	private String  vcbusytime5;
	private String  vcbusytime6;
	private String  vcbusytime7;


	/**
	 * The bath group follows the same pattern as the other two, with bathfreetime declared near
	 * the top.
	 */
	private String  bathbusytime;
	private String  bathbusytime1;
	private String  bathbusytime2;
	private String  bathbusytime3;
	private String  bathbusytime4;
	private String  bathbusytime5;
	private String  bathbusytime6;
	private String  bathbusytime7;



	/**
	 * Accessors only move the reference in or out. Nothing is trimmed, parsed or validated, so
	 * null and empty strings pass through unchanged.
	 */
	public String getFreetime() {
		return freetime;
	}

	public void setFreetime(String freetime) {
		this.freetime = freetime;
	}

	public String getBusytime() {
		return busytime;
	}

	public void setBusytime(String busytime) {
		this.busytime = busytime;
	}

	public String getVcfreetime() {
		return vcfreetime;
	}

	public void setVcfreetime(String vcfreetime) {
		this.vcfreetime = vcfreetime;
	}

	public String getVcbusytime() {
		return vcbusytime;
	}

	public void setVcbusytime(String vcbusytime) {
		this.vcbusytime = vcbusytime;
	}

	public String getBathfreetime() {
		return bathfreetime;
	}

	public void setBathfreetime(String bathfreetime) {
		this.bathfreetime = bathfreetime;
	}

	public String getBathbusytime() {
		return bathbusytime;
	}

	public void setBathbusytime(String bathbusytime) {
		this.bathbusytime = bathbusytime;
	}

	/**
	 * Each numbered accessor maps one-to-one onto its field; for example, getBusytime3 reads
	 * busytime3 and nothing else.
	 */
	public String getBusytime1() {
		return busytime1;
	}

	public void setBusytime1(String busytime1) {
		this.busytime1 = busytime1;
	}

	public String getBusytime2() {
		return busytime2;
	}

	public void setBusytime2(String busytime2) {
		this.busytime2 = busytime2;
	}

	public String getBusytime3() {
		return busytime3;
	}

	public void setBusytime3(String busytime3) {
		this.busytime3 = busytime3;
	}

	public String getBusytime4() {
		return busytime4;
	}

	public void setBusytime4(String busytime4) {
		this.busytime4 = busytime4;
	}

	public String getBusytime5() {
		return busytime5;
	}

	public void setBusytime5(String busytime5) {
		this.busytime5 = busytime5;
	}

	public String getBusytime6() {
		return busytime6;
	}

	public void setBusytime6(String busytime6) {
		this.busytime6 = busytime6;
	}

	public String getBusytime7() {
		return busytime7;
	}

	public void setBusytime7(String busytime7) {
		this.busytime7 = busytime7;
	}


	/**
	 * The vc numbered accessors mirror the unprefixed ones field for field.
	 */
	public String getVcbusytime1() {
		return vcbusytime1;
	}

	public void setVcbusytime1(String vcbusytime1) {
		this.vcbusytime1 = vcbusytime1;
	}

	public String getVcbusytime2() {
		return vcbusytime2;
	}

	public void setVcbusytime2(String vcbusytime2) {
		this.vcbusytime2 = vcbusytime2;
	}

	public String getVcbusytime3() {
		return vcbusytime3;
	}

	public void setVcbusytime3(String vcbusytime3) {
		this.vcbusytime3 = vcbusytime3;
	}

	public String getVcbusytime4() {
		return vcbusytime4;
	}

	public void setVcbusytime4(String vcbusytime4) {
		this.vcbusytime4 = vcbusytime4;
	}

	public String getVcbusytime5() {
		return vcbusytime5;
	}

	public void setVcbusytime5(String vcbusytime5) {
		this.vcbusytime5 = vcbusytime5;
	}

	public String getVcbusytime6() {
		return vcbusytime6;
	}

	public void setVcbusytime6(String vcbusytime6) {
		this.vcbusytime6 = vcbusytime6;
	}

	public String getVcbusytime7() {
		return vcbusytime7;
	}

	public void setVcbusytime7(String vcbusytime7) {
		this.vcbusytime7 = vcbusytime7;
	}

	/**
	 * The bath numbered accessors mirror the other two groups in the same way.
	 */
	public String getBathbusytime1() {
		return bathbusytime1;
	}

	public void setBathbusytime1(String bathbusytime1) {
		this.bathbusytime1 = bathbusytime1;
	}

	public String getBathbusytime2() {
		return bathbusytime2;
	}

	public void setBathbusytime2(String bathbusytime2) {
		this.bathbusytime2 = bathbusytime2;
	}

	public String getBathbusytime3() {
		return bathbusytime3;
	}

	public void setBathbusytime3(String bathbusytime3) {
		this.bathbusytime3 = bathbusytime3;
	}

	public String getBathbusytime4() {
		return bathbusytime4;
	}

	public void setBathbusytime4(String bathbusytime4) {
		this.bathbusytime4 = bathbusytime4;
	}

	public String getBathbusytime5() {
		return bathbusytime5;
	}

	public void setBathbusytime5(String bathbusytime5) {
		this.bathbusytime5 = bathbusytime5;
	}

	public String getBathbusytime6() {
		return bathbusytime6;
	}

	public void setBathbusytime6(String bathbusytime6) {
		this.bathbusytime6 = bathbusytime6;
	}

	public String getBathbusytime7() {
		return bathbusytime7;
	}

	public void setBathbusytime7(String bathbusytime7) {
		this.bathbusytime7 = bathbusytime7;
	}

	/**
	 * Prints freetime before busytime, then the numbered busy times, and repeats that order for
	 * the vc and bath groups, covering all 27 fields. For example, with only freetime set to
	 * "9-12", the output starts "BookTime [freetime=9-12, busytime=null, busytime1=null".
	 */
	@Override
	public String toString() {
		return "BookTime [freetime=" + freetime + ", busytime=" + busytime
				+ ", busytime1=" + busytime1 + ", busytime2=" + busytime2
				+ ", busytime3=" + busytime3 + ", busytime4=" + busytime4
				+ ", busytime5=" + busytime5 + ", busytime6=" + busytime6
				+ ", busytime7=" + busytime7 + ", vcfreetime=" + vcfreetime
				+ ", vcbusytime=" + vcbusytime + ", vcbusytime1=" + vcbusytime1
				+ ", vcbusytime2=" + vcbusytime2 + ", vcbusytime3="
				+ vcbusytime3 + ", vcbusytime4=" + vcbusytime4
				+ ", vcbusytime5=" + vcbusytime5 + ", vcbusytime6="
				+ vcbusytime6 + ", vcbusytime7=" + vcbusytime7
				+ ", bathfreetime=" + bathfreetime + ", bathbusytime="
				+ bathbusytime + ", bathbusytime1=" + bathbusytime1
				+ ", bathbusytime2=" + bathbusytime2 + ", bathbusytime3="
				+ bathbusytime3 + ", bathbusytime4=" + bathbusytime4
				+ ", bathbusytime5=" + bathbusytime5 + ", bathbusytime6="
				+ bathbusytime6 + ", bathbusytime7=" + bathbusytime7 + "]";
	}
}
