/*
 * Lets an Android SparseArray go through Java serialization by writing its entries as an array of
 * two-element [key, value] arrays and appending them back on read. SparseArray itself is not
 * Serializable, so on deserialization its no-arg constructor runs and readObject fills a fresh
 * empty array. Each stored value must be serializable itself.
 */
package com.raldavik.sjlh.app.main.util;

import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 这里扩展一个类支持序列化 sparseArray
 *
 * @param <E>
 */
public class SerializableSparseArray<E> extends SparseArray<E> implements
		Serializable {

	private static final long serialVersionUID = 824056059663678000L;

	/**
	 * Serialize
	 * 
	 * @param out
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		Object[] list = new Object[this.size()];
		for (int i = list.length - 1; i >= 0; i--) {
			// Each pair holds the boxed Integer key, which readObject casts back before append.
			list[i] = new Object[] { keyAt(i), valueAt(i) };
		}
		out.writeObject(list);
	}

	/**
	 * Deserialize
	 * 
	 * @param in
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		Object[] list = (Object[]) in.readObject();

		Object[] item;
		for (int i = list.length - 1; i >= 0; i--) {
			item = (Object[]) list[i];
			this.append((Integer) item[0], (E) item[1]);
		}
	}
}
