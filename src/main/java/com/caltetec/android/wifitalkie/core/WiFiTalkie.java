/*
 * Coordinates one SendThread and one ReceiveThread that share a port. start begins receiving.
 * startTransmitting launches a sender and, in half-duplex mode, stops the receiver.
 * stopTransmitting ends the sender and restarts receiving. Stopping only signals a thread and
 * drops the reference, so an old thread may still finish its pass while its replacement starts.
 */
package com.caltetec.android.wifitalkie.core;

import java.net.InetAddress;

public class WiFiTalkie {

	private InetAddress broadcastAddress;
	
	private int port;
	
	private SendThread sendThread;
	
	private ReceiveThread receiveThread;
	
	private boolean fullDuplex;
	
	private WiFiActionListener listener;
	
	/**
	 * Only affects the next startTransmitting, not a transmission already running.
	 */
	public void setFullDuplex(boolean fullDuplex) {
		this.fullDuplex = fullDuplex;
	}
	
	/**
	 * Running threads switch port in place; threads created later use the stored value.
	 */
	public void setPort(int port){
		this.port = port;
		if(receiveThread!=null)
			receiveThread.setPort(port);
		if(sendThread!=null)
			sendThread.setPort(port);
	}
	
	public WiFiTalkie(WiFiActionListener listener, InetAddress broadcastAddress, int port, boolean fullDuplex){
		this.broadcastAddress = broadcastAddress;
		this.port = port;
		this.fullDuplex = fullDuplex;
		this.listener = listener;
	}
	
	public void startTransmitting(){
		// A null broadcast address means transmitting never starts.
		if(sendThread==null && broadcastAddress!=null){
			sendThread = new SendThread(listener, broadcastAddress, port);
			sendThread.start();
			if(!fullDuplex)
				stopReceiving();
		}
	}
	
	public void stopTransmitting(){
		if(sendThread!=null){
			sendThread.stopSending();
			sendThread = null;
		}
		startReceiving();
	}
	
	private void startReceiving(){
		if(receiveThread==null){
			receiveThread = new ReceiveThread(listener, port);
			receiveThread.start();
		}
	}
	
	public void stopReceiving(){
		if(receiveThread!=null){
			receiveThread.stopReceiving();
			receiveThread = null;
		}
	}
	
	public void start(){
		startReceiving();
	}
	
	/**
	 * stopTransmitting restarts receiving, so stopReceiving must follow to leave both threads
	 * stopped.
	 */
	public void quit(){
		stopTransmitting();
		stopReceiving();
	}
}
