/*
 * Receives the decoded text of each SERVER_TO_DEVICE datagram from Network.
 */
package org.caldanor.android.notice;

public interface OnMessageReceiveListener {

	public void onMessageReceive(String msg);
}
