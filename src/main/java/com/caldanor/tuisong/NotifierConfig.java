package com.caldanor.tuisong;

/**
 * Static settings of the push client.
 * 
 */
public class NotifierConfig  {

	/**
	 * Public mutable static fields; every reader sees whatever was last assigned.
	 */
	public static String iq;

	public static String notifyActivity;
	
	public static int intervalTime;

	public static String iqProvider;

	public static String packetListener;

}
