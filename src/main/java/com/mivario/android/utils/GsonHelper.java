/*
 * JSON helpers built on Gson: a path accessor walks a JsonElement by dot-separated keys and
 * indexes, and typed wrappers return null or zero instead of failing. Further converters move data
 * between Gson trees, org.json objects, Java maps, arrays and argument lists. Objects that are not
 * JSON-like are serialized with the shared, lazily built Gson instance and then reparsed.
 */
package com.mivario.android.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GsonHelper {
	static Gson gson;
	static Gson cleanGson;
	
	/**
	 * Walks one path segment at a time: objects are looked up by key and arrays by an integer
	 * segment. A missing key, a non-integer segment on an array, an empty array or a primitive
	 * reached before the path ends gives null, and a null or empty path returns the element
	 * itself.
	 */
	public static JsonElement access(JsonElement e, String path) {
		String[] parts;
		if (e == null) {
			return null;
		}
		if (path == null || StringUtils.isEmpty(path)) {
			return e;
		}
		parts = path.split("\\.");
		for (String p : parts) {
			if (e == null) {
				break;
			} else if (e.isJsonObject()) {
				e = e.getAsJsonObject().get(p);
				continue;
			} else if (e.isJsonArray()) {
				if (!p.matches("^\\-?\\d+$")) {
					e = null;
					break;
				}
				JsonArray ja = e.getAsJsonArray();
				if (ja.size() == 0) {
					e = null;
					break;
				}
				int i = Integer.parseInt(p);
				// Wraps the index around the array size so negative indexes count from the end:
				// with size 3, -1 gives (-1 % 3 + 3) % 3 = 2 and 5 also gives 2.
				e = ja.get((i % ja.size() + ja.size()) % ja.size());
			} else {
				e = null;
				break;
			}
		}
		return e;
	}
	
	public static String accessString(JsonElement e, String path) {
		e = access(e, path);
		if (e == null || !e.isJsonPrimitive()) {
			return null;
		}
		return e.getAsString();
	}
	
	public static JsonObject accessObject(JsonElement e, String path) {
		e = access(e, path);
		if (e == null || !e.isJsonObject()) {
			return null;
		}
		return e.getAsJsonObject();
	}
	
	public static JsonArray accessArray(JsonElement e, String path) {
		e = access(e, path);
		if (e == null || !e.isJsonArray()) {
			return null;
		}
		return e.getAsJsonArray();
	}
	
	/**
	 * Missing or non-primitive values give 0, so a stored 0 cannot be told apart from an absent
	 * field; a string primitive that is not a number makes getAsInt throw.
	 */
	public static int accessInt(JsonElement e, String path) {
		e = access(e, path);
		if (e == null || !e.isJsonPrimitive()) {
			return 0;
		}
		return e.getAsInt();
	}
	
	public static long accessLong(JsonElement e, String path) {
		e = access(e, path);
		if (e == null || !e.isJsonPrimitive()) {
			return 0;
		}
		return e.getAsLong();
	}
	
	public static double accessDouble(JsonElement e, String path) {
		e = access(e, path);
		if (e == null || !e.isJsonPrimitive()) {
			return 0.0;
		}
		return e.getAsDouble();
	}
	
	public static <T> T access(JsonElement e, Class<T> clazz, String path) {
		JsonElement jo = access(e, path);
		if (jo == null) {
			return null;
		}
		return getGson().fromJson(jo, clazz);
	}
	
	public static JsonObject JSONObjectToJsonObject(JSONObject jo) {
		if (jo == null) {
			return null;
		}
		return new JsonParser().parse(jo.toString()).getAsJsonObject();
	}
	
	public static JsonArray JSONArrayToJsonArray(JSONArray jo) {
		if (jo == null) {
			return null;
		}
		return new JsonParser().parse(jo.toString()).getAsJsonArray();
	}
	
	public static JsonElement objectToJsonElement(Object v) {
		if (v == null) {
			return JsonNull.INSTANCE;
		}
		if (v instanceof String) {
			return new JsonPrimitive((String) v);
		}
		if (v instanceof Boolean) {
			return new JsonPrimitive((Boolean) v);
		}
		if (v instanceof Number) {
			return new JsonPrimitive((Number) v);
		}
		// Map keys become member names through toString, and values are converted recursively.
		if (v instanceof Map) {
			JsonObject object = new JsonObject();
			Set<Map.Entry> es = ((Map) v).entrySet();
			for (Map.Entry e : es) {
				object.add(e.getKey().toString(), objectToJsonElement(e.getValue()));
			}
			return object;
		}
		// Gson trees that are already built pass through unchanged; anything else falls through to
		// a Gson round trip.
		if (v instanceof JsonElement) {
			return (JsonElement) v;
		}
		return new JsonParser().parse(getGson().toJson(v));
	}
	
	/**
	 * Takes alternating key and value arguments, e.g. ("id", 3, "name", "a") gives
	 * {"id":3,"name":"a"}; an odd count or a non-String key throws Error.
	 */
	public static JsonObject argsToJsonObject(Object... params) {
		if (params.length % 2 != 0) {
			throw new Error("参数个数错误");
		}
		JsonObject jo = new JsonObject();
		for (int i = 0; i < params.length; i += 2) {
			if (!(params[i] instanceof String)) {
				throw new Error("第 " + i + " 个参数应该是 String");
			}
			String key = (String) params[i];
			Object v = params[i + 1];
			jo.add(key, objectToJsonElement(v));
		}
		return jo;
	}
	
	/**
	 * JSON null becomes Java null, objects become HashMaps, arrays become Object arrays, and
	 * numbers keep the Number type that Gson reports.
	 */
	public static Object jsonElementToObject(JsonElement jo) {
		if (jo == null || jo.isJsonNull()) {
			return null;
		}
		if (jo.isJsonPrimitive()) {
			JsonPrimitive jp = (JsonPrimitive) jo;
			if (jp.isBoolean()) {
				return jp.getAsBoolean();
			} else if (jp.isString()) {
				return jp.getAsString();
			} else if (jp.isNumber()) {
				return jp.getAsNumber();
			} else {
				throw new Error("unknown json primitive type: " + jp);
			}
		} else if (jo instanceof JsonObject) {
			HashMap<String,Object> result = new HashMap<String,Object>();
			for (Map.Entry<String,JsonElement> e : ((JsonObject) jo).entrySet()) {
				result.put(e.getKey(), jsonElementToObject(e.getValue()));
			}
			return result;
		} else if (jo instanceof JsonArray) {
			JsonArray ja = (JsonArray) jo;
			Object[] result = new Object[ja.size()];
			for (int i = result.length - 1; i >= 0; i--) {
				result[i] = jsonElementToObject(ja.get(i));
			}
			return result;
		} else {
			throw new Error("unknown json element type: " + jo);
		}
	}

	public static Gson getGson() {
		if (gson == null) {
			GsonBuilder builder = new GsonBuilder();
			builder.setExclusionStrategies(new SpecificClassExclusionStrategy());
			gson = builder.create();
		}
		return gson;
	}
	
	/**
	 * Built with the same exclusion strategy as getGson but cached in its own field.
	 */
	public static Gson getCleanGson() {
		if (cleanGson == null) {
			GsonBuilder builder = new GsonBuilder();
			builder.setExclusionStrategies(new SpecificClassExclusionStrategy());
			cleanGson = builder.create();
		}
		return cleanGson;
	}
	
	public static <T> T parseJsonChildKey(JsonObject json, String key, Class<T> classOfT) {
		T result = null;
		if (json != null && json.has(key)) {
			JsonElement dataElement = json.get(key);
			// Only an object child is deserialized; an array, primitive or JSON null under the key
			// gives null.
			if (dataElement.isJsonObject()) {
				result = getGson().fromJson(dataElement, classOfT);
			}
		}
		return result;
	}
	
	public static class SpecificClassExclusionStrategy implements ExclusionStrategy {
        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
        	// Recurses up the superclass chain until it reaches null, so the answer is false for
        	// every class.
        	return clazz == null ? false : shouldSkipClass(clazz.getSuperclass());
        }

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
               return false;
        }

    }
}
