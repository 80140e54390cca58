package com.zalvitra.app.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonUtils {
	private static Gson gson = new Gson();

	public static <T> List<T> readJson2List(String json, Class<T> clazz) {
		return gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
	}

	public static <T> T readJson2Object(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	public static String readList2Json(List<?> list) {
		return gson.toJson(list);
	}
}
