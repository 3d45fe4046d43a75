/*
 * Wraps one DatagramSocket that carries DataObject messages over UDP. The port-and-timeout
 * constructor binds a known port for receiving, and the boolean constructor takes any free local
 * port for sending, with broadcast optionally enabled. send turns a DataObject into one datagram
 * with toBytes, and receive turns one datagram back into a DataObject with DataObject.parse.
 */
package com.caltetec.android.utils.network;

import com.caltetec.android.utils.log.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPHelper {

	private DatagramSocket socket = null;
	/**
	 * Shared receive buffer, reused by every receive call, so a datagram longer than 10240 bytes
	 * is cut to this size.
	 */
	private byte[] bytes = new byte[10240];

	public UDPHelper(int port, int timeout) throws Exception {
		socket = new DatagramSocket(port);
		socket.setSoTimeout(timeout);
	}

	public UDPHelper(boolean isBroadcast) throws Exception {
		socket = new DatagramSocket();
		if (isBroadcast)
			socket.setBroadcast(true);
		socket.setSendBufferSize(250 * 1000);
	}

	public int getPort() {
		return socket != null ? socket.getLocalPort() : -1;
	}

	public void send(DataObject data, InetAddress destination, int port)
			throws Exception {
		byte[] rawData = data.toBytes();
		DatagramPacket packet = new DatagramPacket(rawData, rawData.length,
				destination, port);
		socket.send(packet);
	}

	public void close() {
		socket.disconnect();
		socket.close();
		socket = null;
	}

	/**
	 * Blocks until one datagram arrives or the socket timeout runs out. Any failure, including a
	 * timeout or a parse error, is logged and returns null. Only the packet's length is copied
	 * out, so bytes left in the buffer by a longer earlier packet never reach parse.
	 */
	public DataObject receive() {
		DataObject obj = null;
		try {
			DatagramPacket packet = new DatagramPacket(bytes, bytes.length);
			socket.receive(packet);

			byte[] rawData = new byte[packet.getLength()];
			System.arraycopy(bytes, 0, rawData, 0, rawData.length);

			obj = DataObject.parse(rawData);
		} catch (Exception e) {
			Logger.log(this.getClass().getName(), "error in receive ()", e);
		}
		return obj;
	}

}
