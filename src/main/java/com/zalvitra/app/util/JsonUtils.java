/*
 * Wraps one shared Gson instance that leaves out fields of Drawable type when converting models to
 * and from JSON.
 */
package com.zalvitra.app.util;

import android.graphics.drawable.Drawable;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonUtils {
	// Models keep loaded pictures in Drawable fields; they are never part of the JSON.
	private static Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
		public boolean shouldSkipField(FieldAttributes f) {
			return false;
		}

		public boolean shouldSkipClass(Class<?> c) {
			// Checked against the field's declared class, so a subclass such as BitmapDrawable is
			// skipped too.
			return Drawable.class.isAssignableFrom(c);
		}
	}).create();

	public static <T> List<T> readJson2List(String json, Class<T> clazz) {
		// Builds the runtime type List<clazz> so the elements come back as clazz objects rather
		// than generic maps.
		return gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
	}

	public static <T> T readJson2Object(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	public static String readList2Json(List<?> list) {
		return gson.toJson(list);
	}
}
