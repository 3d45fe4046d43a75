/*
 * Finds the first IPv4 address of the wlan0 interface and derives from it the device's own address
 * and its subnet broadcast address. Both getters return null when the interface is missing, down
 * or has no IPv4 address, or when the lookup throws.
 */
package com.caltetec.android.utils.network;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;

public class NetUtils {

	// The IPv4 address of the Wi-Fi interface (wlan0 in station and hotspot mode alike), null without Wi-Fi
	private static InterfaceAddress getWifiInterfaceAddress() {
		try {
			NetworkInterface wifi = NetworkInterface.getByName("wlan0");
			if (wifi != null && wifi.isUp())
				for (InterfaceAddress address : wifi.getInterfaceAddresses())
					if (address.getAddress() instanceof Inet4Address)
						return address;
		} catch (Exception e) {
		}
		// Errors are swallowed, so callers only ever see null.
		return null;
	}

	public static InetAddress getWifiApIpAddress() {
		InterfaceAddress address = getWifiInterfaceAddress();
		return address != null ? address.getAddress() : null;
	}

	public static InetAddress getWifiApBroadcastIpAddress() {
		InterfaceAddress address = getWifiInterfaceAddress();
		return address != null ? address.getBroadcast() : null;
	}
}
