// Stands in for the Baidu location SDK's fix (not served): the place the stand-in device reports.
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String city;

	BDLocation(double latitude, double longitude, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	// The device gives no street address or city code.
	public String getAddrStr() {
		return null;
	}

	public String getCityCode() {
		return null;
	}

	@Override
	public String toString() {
		return latitude + "," + longitude + " " + city;
	}
}
