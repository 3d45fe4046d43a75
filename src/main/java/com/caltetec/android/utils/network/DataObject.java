/*
 * Wraps any object so it can travel as bytes: toBytes writes the whole wrapper with Java
 * serialization, and parse reads one back and casts it, so both ends need this class with the same
 * serialVersionUID.
 */
package com.caltetec.android.utils.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

// A serializable object as sent in one UDP packet
public class DataObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object data;

	public DataObject(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// Throws NotSerializableException when the wrapped data, or anything it refers to, is not
		// Serializable.
		out.writeObject(this);
		out.close();
		return bytes.toByteArray();
	}

	public static DataObject parse(byte[] bytes) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			// Bytes holding another serialized type give a ClassCastException; the finally closes
			// the stream either way.
			return (DataObject) in.readObject();
		} finally {
			in.close();
		}
	}
}
