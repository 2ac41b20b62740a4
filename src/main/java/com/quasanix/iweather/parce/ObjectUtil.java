package com.quasanix.iweather.parce;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization of stored objects, such as WeatherData in the full_data column.
 */
public class ObjectUtil {

	/**
	 * Returns null when the object cannot be serialized.
	 */
	public static byte[] ObjectToByte(Object obj) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			// Closing flushes the stream's buffered bytes into bos; toByteArray before that can
			// return a cut-off record.
			oos.close();
			return bos.toByteArray();
		} catch (Exception e) {
			// Callers see only null on failure, with the cause printed.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns null for null or unreadable bytes.
	 */
	public static Object ByteToObject(byte[] bytes) {
		// A null column value comes back as null without an exception being printed.
		if (bytes == null) {
			return null;
		}
		try {
			// Bytes written by an incompatible version of the stored class throw here and come
			// back as null.
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
