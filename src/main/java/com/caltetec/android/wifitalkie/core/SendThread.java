/*
 * Records from BTMicrophone until stopSending is called. Each buffer read is wrapped with this
 * device's address in a TalkiePacket and sent over UDP to the given address and current port. The
 * level of each buffer is reported to the listener. An exception ends the loop, after which the
 * mic is stopped, the socket is closed and onTransmitStop is sent.
 */
package com.caltetec.android.wifitalkie.core;

import com.caltetec.android.utils.network.DataObject;
import com.caltetec.android.utils.network.NetUtils;
import com.caltetec.android.utils.network.UDPHelper;
import com.caltetec.android.utils.sound.BTMicrophone;
import com.caltetec.android.utils.sound.SoundUtils;

import java.net.InetAddress;

public class SendThread extends Thread {
	
	private InetAddress addr;
	
	private volatile int port;
		
	private String myAddress;
	
	private WiFiActionListener listener;
	
	private volatile boolean sending;
	
	public SendThread(WiFiActionListener listener, InetAddress addr, int port){
		this.addr = addr;
		this.port = port;		
		// Captured once here; receivers compare it to their own address to skip their own packets.
		this.myAddress = NetUtils.getWifiApIpAddress().getHostAddress();
		this.listener = listener;
		sending = true;
	}
	
	@Override
	public void run() {
		BTMicrophone mic = new BTMicrophone();
		UDPHelper udp = null;
		try{			
			mic.record();			
			udp = new UDPHelper(true);
			TalkiePacket tp;
			DataObject dataObject;
			while(sending){
				tp = new TalkiePacket(myAddress, mic.read());
				dataObject = new DataObject(tp);
				// port is read on every pass, so setPort takes effect from the next packet.
				udp.send(dataObject, addr, port);
				if(listener!=null)
					listener.onTransmit(SoundUtils.getDb(tp.getData()));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		mic.stop();
		if(udp!=null)
			udp.close();
		if(listener!=null)
			listener.onTransmitStop();
	}
	
	public synchronized void stopSending(){
		sending = false;
	}
	
	public synchronized void setPort(int port){
		this.port = port;
	}
}
