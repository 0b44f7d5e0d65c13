package com.ib.system.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java сериализация на обекти в масив от байтове и обратно.
 */
public final class Serializator {

	private Serializator() {
	}

	/** @return сериализираният обект */
	public static byte[] serialize2BArray(Object o) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
			oos.writeObject(o);
		}
		return bos.toByteArray();
	}

	/** @return обектът, възстановен от байтовете */
	public static Object deSerializeFromBArray(byte[] data) throws IOException, ClassNotFoundException {
		try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data))) {
			return ois.readObject();
		}
	}
}
