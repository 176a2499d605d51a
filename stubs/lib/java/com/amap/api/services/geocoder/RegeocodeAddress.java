// Stand-in for AMap's search SDK (RegeocodeAddress), which no registry serves.
package com.amap.api.services.geocoder;

/**
 * Unlike AMap's class, it holds no district, township, roads or POIs.
 */
public class RegeocodeAddress {
	private final String formatAddress;
	private final String city;
	private final String province;

	RegeocodeAddress(String formatAddress, String city, String province) {
		this.formatAddress = formatAddress;
		this.city = city;
		this.province = province;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}
}
