package com.caltetec.android.wifitalkie.core;

import java.io.Serializable;

// Audio from one unit, with the Wi-Fi address of the unit that sent it
public class TalkiePacket implements Serializable {

	private static final long serialVersionUID = 1L;

	private String source;

	private byte[] data;

	public TalkiePacket(String source, byte[] data) {
		this.source = source;
		this.data = data;
	}

	public String getSource() {
		return source;
	}

	public byte[] getData() {
		return data;
	}
}
