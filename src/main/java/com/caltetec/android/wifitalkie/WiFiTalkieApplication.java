/*
 * Keeps the talkie settings in PreferencesUtil under the keys CHANNEL, PTT, FULL_DUPLEX and BG,
 * with no cached copy, so each getter reads storage again. The defaults are channel 1000,
 * push-to-talk on, half duplex and background 0. The activity reads and writes these through
 * getApp().
 */
package com.caltetec.android.wifitalkie;

import android.app.Application;

import com.caltetec.android.utils.storage.PreferencesUtil;

public class WiFiTalkieApplication extends Application {

	public int getChannel() {
		return PreferencesUtil.getInt(this, "CHANNEL", 1000);
	}

	public void setChannel(int channel) {
		PreferencesUtil.putInt(this, "CHANNEL", channel);
	}

	public boolean isPtt() {
		return PreferencesUtil.getBoolean(this, "PTT", true);
	}

	public void setPtt(boolean ptt) {
		PreferencesUtil.putBoolean(this, "PTT", ptt);
	}

	public boolean isFullDuplex() {
		return PreferencesUtil.getBoolean(this, "FULL_DUPLEX", false);
	}

	public void setFullDuplex(boolean fullduplex) {
		PreferencesUtil.putBoolean(this, "FULL_DUPLEX", fullduplex);
	}

	public int getBg() {
		return PreferencesUtil.getInt(this, "BG", 0);
	}

	public void setBg(int bg) {
		PreferencesUtil.putInt(this, "BG", bg);
	}
}
