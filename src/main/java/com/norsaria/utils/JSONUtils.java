package com.norsaria.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The <code>JSONUtils</code> class allows to convert easily arrays provided
 * from java code into <code>JSONObject</code> and <code>JSONArray</code>
 * formats if needed.
 */
public class JSONUtils {

	/**
	 * Simply builds a JSON array from an array of object. The main
	 * specificities of this method is that it will obtain a formatted array
	 * starting from an array of object and not only strings.
	 * 
	 * @param arrayOfObjects
	 *            The array of object to format as a JSON array.
	 * 
	 * @return The JSON array corresponding to the provided array of objects.
	 */
	public static JSONArray convertObjectToJSONArray(Object[] arrayOfObjects) {
		JSONArray jsonArray = new JSONArray();
		// Element order is kept, and an empty array gives an empty JSONArray. A null array throws
		// NullPointerException.
		for(int i = 0; i < arrayOfObjects.length; i++){
			jsonArray.put(arrayOfObjects[i]);
		}
		return jsonArray;
	}

	/**
	 * Simply build a JSONObject that will store all the provided array of data
	 * under their corresponding identifier. If the properties of the arrays are
	 * not mapped correctly overwrite could happen. The keys should be represent
	 * the properties of the data array (i.e. <code>keys[i]</code> should
	 * correspond to <code>data[i]</code> logically).
	 * 
	 * @param keys
	 *            The list of keys to store data into the JSON.
	 * @param data
	 *            The data to store into the provided keys.
	 * 
	 * @throws JSONException
	 *             If one of the keys is <code>null</code> or one of the
	 *             values is not a valid JSON value.
	 */
	public static JSONObject convertObjectToJSONObject(String[] keys, Object[] data) throws JSONException{
		JSONObject jsonObject = new JSONObject();
		// The loop follows data.length, so extra keys are ignored. A keys array shorter than data
		// throws ArrayIndexOutOfBoundsException. A repeated key keeps the value put last.
		for(int i = 0; i < data.length; i++){
			jsonObject.put(keys[i], data[i]);
		}
		return jsonObject;	
	}
	
	/**
	 * This method converts a Json array to a long array
	 * @param json
	 *            The json array to be converted
	 * @return long array of the json array
	 * @throws JSONException
	 *             If one of the values cannot be read as a long.
	 */
	public static Long[] convertJSONArrayToLongArray(JSONArray json) throws JSONException {
		// Boxed Long values, one per element. An empty JSON array gives an empty result.
		Long[] result = new Long[json.length()];
		final int N = json.length();

		for (int i = 0; i < N; i++) {
			result[i] = json.getLong(i);
		}
		return result;
	}
	
	/**
	 * This method converts a Json array to a String array
	 * @param json
	 *            The json array to be converted
	 * @return String array of the json array
	 * @throws JSONException
	 *             If one of the values cannot be read as a string.
	 */
	public static String[] convertJSONArrayToStringArray(JSONArray json) throws JSONException {
		String[] result = new String[json.length()];
		final int N = json.length();

		for (int i = 0; i < N; i++) {
			// Any element that cannot be read as a string throws, so no partial array is returned.
			result[i] = json.getString(i);
		}
		return result;
	}

}
