/*
 * Loops until receiving is cleared, lazily creating a BTPlayer and a UDPHelper bound to the
 * current port. Each packet whose source differs from this device's Wi-Fi address is played, and
 * its level is reported. A port change is picked up on the next pass by closing and reopening the
 * socket. On any exception, the player and socket are dropped and rebuilt on the next pass, so the
 * loop keeps running.
 */
package com.caltetec.android.wifitalkie.core;

import android.util.Log;

import com.caltetec.android.utils.log.Logger;
import com.caltetec.android.utils.network.DataObject;
import com.caltetec.android.utils.network.NetUtils;
import com.caltetec.android.utils.network.UDPHelper;
import com.caltetec.android.utils.sound.BTPlayer;
import com.caltetec.android.utils.sound.SoundUtils;

public class ReceiveThread extends Thread {

	private WiFiActionListener listener;	
	
	private BTPlayer player;
	
	private UDPHelper udp;
	
	public volatile boolean receiving = true;
	
	private volatile int port;
	
	public ReceiveThread(WiFiActionListener listener, int port){
		this.port = port;
		this.listener = listener;
	}
	
	@Override
	public void run() {
		Log.d("wifitalkie", "receive thread started");
		while(receiving){
			try {
				if(player==null){
					player = new BTPlayer();
					player.start();
				}
				// port is volatile, so a setPort from another thread is seen here, and the socket
				// is reopened before the next receive.
				if(udp==null || udp.getPort()!=port){
					if(udp!=null){
						udp.close();
						udp = null;
					}
					udp = new UDPHelper(port, 2000);
				}
				// A null result is treated like silence and reported as a receive stop.
				DataObject dataObj = udp.receive();
				if(dataObj!=null){
					TalkiePacket tp = (TalkiePacket) dataObj.getData();
					// Packets carrying this device's own address are not played, so the speaker
					// does not echo its own voice.
					if(!tp.getSource().equals(NetUtils.getWifiApIpAddress().getHostAddress())){
						player.play(tp.getData());
						if(listener!=null)
							listener.onReceive(SoundUtils.getDb(tp.getData()));
					}else{
						if(listener!=null)
							listener.onReceiveStop();
					}
				}else{
					if(listener!=null)
						listener.onReceiveStop();
				}
			} catch (Exception e) {
				// Resetting both resources lets the next iteration start from scratch instead of
				// reusing a broken player or socket.
				Logger.log(getClass().getName(), e);
				if(listener!=null)
					listener.onReceiveStop();
				if(player!=null){
					player.stop();
					player = null;
				}
				if(udp!=null){
					udp.close();
					udp = null;
				}
			}
		}
		if(player!=null)
			player.stop();
		if(udp!=null)
			udp.close();
		if(listener!=null)
			listener.onReceiveStop();
		Log.d("wifitalkie", "receive thread finished");
	}
	
	/**
	 * Only clears the flag; the thread exits after its current receive call returns.
	 */
	public synchronized void stopReceiving(){
		receiving = false;
	}
	
	public synchronized void setPort(int port){
		this.port = port;
	}
}
