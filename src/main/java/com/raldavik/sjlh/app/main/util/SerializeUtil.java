/*
 * Turns a serializable object into a URL-encoded string and back. serialize writes Java
 * serialization bytes and maps them to chars with ISO-8859-1, which gives one char per byte, then
 * URL-encodes the result. deSerialize runs the same steps in reverse, so a string only round-trips
 * through this pair of methods.
 */
package com.raldavik.sjlh.app.main.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class SerializeUtil {
	public static <T> String serialize(T t) throws IOException {
		ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream objectOutput = new ObjectOutputStream(
				arrayOutputStream);
		objectOutput.writeObject(t);
		String resultString = arrayOutputStream.toString("ISO-8859-1");
		resultString = URLEncoder.encode(resultString, "UTF-8");
		objectOutput.close();
		arrayOutputStream.close();
		return resultString;
	}

	
	public static <T> T deSerialize(String objectString) throws IOException,ClassNotFoundException {
		objectString = URLDecoder.decode(objectString, "UTF-8");
		ByteArrayInputStream arrayInputStream;
		arrayInputStream = new ByteArrayInputStream(objectString.getBytes("ISO-8859-1"));
		ObjectInputStream objectIn = new ObjectInputStream(arrayInputStream);
		// Unchecked cast: a wrong T is not caught here but surfaces as a ClassCastException where
		// the caller uses the result.
		T object = (T)objectIn.readObject();
		objectIn.close();
		arrayInputStream.close();
		return object;
	}
}
