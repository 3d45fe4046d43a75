package com.caltetec.android.wifitalkie.core;

/**
 * Callbacks that send and receive threads use to report levels and stops.
 */
public interface WiFiActionListener {
	
	public void onTransmit(int level);
	
	public void onTransmitStop();
	
	public void onReceive(int level);
	
	public void onReceiveStop();
}
