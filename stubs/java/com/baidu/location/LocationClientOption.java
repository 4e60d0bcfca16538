// Stands in for the Baidu location SDK's request options (not served): the stand-in device has one
// fix, from one source, in one coordinate type, so the options change nothing.
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}
}
