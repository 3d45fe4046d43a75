/*
 * Runs the walkie-talkie engine as a sticky foreground service. onCreate takes Wi-Fi, multicast
 * and wake locks, then builds a WiFiTalkie aimed at the Wi-Fi broadcast address on port channel
 * plus 30000, starts it, and registers a receiver for the activity's control broadcasts. The
 * receiver turns those broadcasts into engine calls. The engine's listener callbacks come back
 * here and are re-broadcast as ACTION_TALKIE_STATUS intents carrying a level and a transmitting or
 * receiving flag. onDestroy releases whichever locks are still held and unregisters the receiver.
 */
package com.caltetec.android.wifitalkie;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.caltetec.android.utils.log.Logger;
import com.caltetec.android.utils.network.NetUtils;
import com.caltetec.android.utils.storage.PreferencesUtil;
import com.caltetec.android.wifitalkie.core.WiFiActionListener;
import com.caltetec.android.wifitalkie.core.WiFiTalkie;

public class WiFiTalkieService extends Service implements WiFiActionListener{

	/**
	 * Set only if the WiFiTalkie constructor succeeded, so every receiver branch checks it for
	 * null.
	 */
	private WiFiTalkie wiFiTalkie;
	
	private WifiManager.WifiLock wl;
	
	private WifiManager.MulticastLock ml;
	
	private PowerManager.WakeLock wakeLock;
	
	private Notification note;

	private WiFiTalkieApplication getApp() { return (WiFiTalkieApplication) getApplication();	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("wifitalkie", "creating service");
		// A full Wi-Fi lock keeps the radio active while the device would otherwise let it sleep.
		wl = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "wifi_lock");
		wl.acquire();
		
		// Without a multicast lock the Wi-Fi stack may filter out the broadcast packets the
		// receive thread listens for.
		ml = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createMulticastLock("multicast_lock");
		ml.acquire();
		
		// A screen-dim wake lock keeps the CPU running for as long as the service lives, not just
		// while sending.
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, 
				"My wakelook");
		wakeLock.acquire();
		
		try{
			// The port is derived the same way on a channel change, so channel 5 maps to port
			// 30005 both here and in the receiver.
			wiFiTalkie = new WiFiTalkie(this, NetUtils.getWifiApBroadcastIpAddress(), 
					getApp().getChannel()+30000, PreferencesUtil.getBoolean(this, "FULL_DUPLEX", false));
			wiFiTalkie.start();
			
			IntentFilter filter = new IntentFilter(WiFiTalkieActivity.ACTION_TURN_OFF);
			filter.addAction(WiFiTalkieActivity.ACTION_CHANNEL_CHANGED);
			filter.addAction(WiFiTalkieActivity.ACTION_MIC_OFF);
			filter.addAction(WiFiTalkieActivity.ACTION_MIC_ON);
			filter.addAction(WiFiTalkieActivity.ACTION_DUPLEX_CHANGED);
			// Registered only after the engine has started, so a failure above leaves it
			// unregistered, which onDestroy tolerates.
			registerReceiver(receiver, filter);
			
			Intent i = new Intent(this, WiFiTalkieActivity.class);
			// These flags bring an existing activity instance to the front instead of stacking a
			// new one.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			PendingIntent pi = PendingIntent.getActivity(this, 0, i , 0);
			
			note = new Notification.Builder(this).setSmallIcon(R.drawable.icon).setTicker("WiFi Talkie")
					.setWhen(System.currentTimeMillis()).setContentTitle("WiFi Talkie")
					.setContentText("WifiTalkie is on").setContentIntent(pi).build();
			
			// NO_CLEAR stops the user from dismissing the notification while the service runs.
			note.flags |= Notification.FLAG_NO_CLEAR;
			startForeground(1337, note);
			
			Log.d("wifitalkie", "service created");
		}catch(Exception e){
			Logger.log(getClass().getName(), e);
			// Stops any threads that start() launched, then stopSelf leads to onDestroy, which
			// releases the locks acquired above.
			if(wiFiTalkie!=null)
				wiFiTalkie.quit();
			stopSelf();
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// STICKY asks the system to recreate the service after killing it, which runs onCreate
		// again and retakes the locks.
		return Service.START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("wifitalkie", "destroying service");
		if(wl!=null && wl.isHeld())
			wl.release();
		if(ml!=null && ml.isHeld())
			ml.release();
		if(wakeLock!=null && wakeLock.isHeld())
			wakeLock.release();
		try{
			unregisterReceiver(receiver);
		}catch(IllegalArgumentException e){
			// onCreate failed before registering it
		}
		stopForeground(true);
		Log.d("wifitalkie", "service destroyed");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Runs on the main thread and maps each activity action onto one engine call; TURN_OFF also
	 * stops the service.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {			

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("wifitalkie", "service received " + intent.getAction());
			if(WiFiTalkieActivity.ACTION_MIC_OFF.equals(intent.getAction())){
				if(wiFiTalkie!=null)
					wiFiTalkie.stopTransmitting();
			}else if(WiFiTalkieActivity.ACTION_MIC_ON.equals(intent.getAction())){
				if(wiFiTalkie!=null)
					wiFiTalkie.startTransmitting();
			}else if(WiFiTalkieActivity.ACTION_TURN_OFF.equals(intent.getAction())){
				if(wiFiTalkie!=null){
					wiFiTalkie.quit();
					stopSelf();
				}
			}else if(WiFiTalkieActivity.ACTION_CHANNEL_CHANGED.equals(intent.getAction())){
				if(wiFiTalkie!=null)
					wiFiTalkie.setPort(getApp().getChannel()+30000);
			}else if(WiFiTalkieActivity.ACTION_DUPLEX_CHANGED.equals(intent.getAction())){
				if(wiFiTalkie!=null)
					wiFiTalkie.setFullDuplex(getApp().isFullDuplex());
			}
		}
	};

	/**
	 * Called from the send thread for every buffer sent, so status broadcasts arrive at the audio
	 * frame rate.
	 */
	@Override
	public void onTransmit(int level) {
		Log.d("wifitalkie", "on transmit " + level);
		Intent intent = new Intent(WiFiTalkieActivity.ACTION_TALKIE_STATUS);
		intent.putExtra(WiFiTalkieActivity.EXTRA_LEVEL, level);
		intent.putExtra(WiFiTalkieActivity.EXTRA_STATE_TRANSMITTING, true);
		sendBroadcast(intent);
	}

	@Override
	public void onTransmitStop() {
		Log.d("wifitalkie", "on transmit stop");
		Intent intent = new Intent(WiFiTalkieActivity.ACTION_TALKIE_STATUS);
		intent.putExtra(WiFiTalkieActivity.EXTRA_STATE_TRANSMITTING, false);
		sendBroadcast(intent);
	}

	/**
	 * Called from the receive thread for each packet played from another device.
	 */
	@Override
	public void onReceive(int level) {
		Log.d("wifitalkie", "on receive " + level);
		Intent intent = new Intent(WiFiTalkieActivity.ACTION_TALKIE_STATUS);
		intent.putExtra(WiFiTalkieActivity.EXTRA_LEVEL, level);
		intent.putExtra(WiFiTalkieActivity.EXTRA_STATE_RECEIVING, true);
		sendBroadcast(intent);
	}

	@Override
	public void onReceiveStop() {
		Intent intent = new Intent(WiFiTalkieActivity.ACTION_TALKIE_STATUS);
		intent.putExtra(WiFiTalkieActivity.EXTRA_STATE_RECEIVING, false);
		sendBroadcast(intent);
	}
}
