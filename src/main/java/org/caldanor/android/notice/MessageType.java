/*
 * Type codes carried in the first byte of a push datagram; Network sends
 * DEVICE_STATE_CHANGE_FOR_SERVER and accepts only SERVER_TO_DEVICE.
 */
package org.caldanor.android.notice;

public interface MessageType {

	public static final int APP_TO_SERVER = 0X01;
	public static final int SERVER_TO_DEVICE = 0X02;
	public static final int SERVER_REPLY_APP = 0X03;
	public static final int DEVICE_REPLY_SERVER = 0X04;
	public static final int DEVICE_STATE_CHANGE_FOR_SERVER = 0X05;
	public static final int DEVICE_STATE_CHANGE_FOR_APP = 0X06;
	
}
