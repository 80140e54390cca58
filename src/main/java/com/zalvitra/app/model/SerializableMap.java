/*
 * Wraps an Integer-keyed map so it can travel as one Serializable object; serialization succeeds
 * only if both the map and its values are serializable.
 */
package com.zalvitra.app.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 可序列化的map
 */
public class SerializableMap<T> implements Serializable {

	private Map<Integer, T> map;

	public Map<Integer, T> getMap() {
		return map;
	}

	public void setMap(Map<Integer, T> mSelect) {
		this.map = mSelect;
	}

}
