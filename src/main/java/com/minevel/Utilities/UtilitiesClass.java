package com.minevel.Utilities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Static helpers shared by the screens: controllers by type, form data, colours and view
 * definitions read from JSON.
 */
public class UtilitiesClass {

	public static void DebugLog(String message) {
		if (GlobalSettings.DEBUG)
			Log.d("Dolphin", message);
	}

	/**
	 * Creates the controller com.minevel.GenericViews.[type]ViewController for the intent.
	 */
	public static GenericViewController getViewControllerOfType(String type, Intent intent) {
		try {
			// The type must match a class name: "Web" gives WebViewController. The class needs a
			// public constructor taking an Intent.
			return (GenericViewController) Class.forName("com.minevel.GenericViews." + type + "ViewController")
					.getConstructor(Intent.class).newInstance(intent);
		} catch (Exception e) {
			// Any reflective failure, including an exception from the constructor itself, surfaces
			// as IllegalArgumentException.
			throw new IllegalArgumentException("No view controller of type " + type, e);
		}
	}

	/**
	 * The intent that opens a view definition in MainActivity.
	 */
	public static Intent getIntentForView(Context context, HashMap<String, Object> view) {
		Intent intent = new Intent(context, MainActivity.class);
		// configs and elements go in as the serializable HashMap and ArrayList that readJSON
		// builds. The controller reads them back with getSerializableExtra.
		intent.putExtra("viewType", (String) view.get("viewType"));
		intent.putExtra("configs", (HashMap<?, ?>) view.get("configs"));
		intent.putExtra("elements", (ArrayList<?>) view.get("elements"));
		return intent;
	}

	/**
	 * A local view is the asset [id].json, a remote one comes from the dispatch url. Returns null
	 * when the view can't be read.
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> loadView(Context context, String id, boolean local) {
		try {
			InputStream in = local ? context.getAssets().open(id + ".json")
					: new URL(GlobalSettings.dispatchUrl + id + GlobalSettings.urlSuffix).openStream();
			return (HashMap<String, Object>) readJSON(in);
		} catch (Exception e) {
			DebugLog("View " + id + " not loaded: " + e);
			return null;
		}
	}

	/**
	 * Reads a JSON document as HashMaps and ArrayLists, and closes the stream.
	 */
	public static Object readJSON(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
		} finally {
			in.close();
		}
		// The whole body is buffered and decoded as UTF-8 before parsing.
		return fromJSON(new JSONTokener(out.toString("UTF-8")).nextValue());
	}

	private static Object fromJSON(Object json) throws Exception {
		if (json instanceof JSONObject) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			JSONObject object = (JSONObject) json;
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, fromJSON(object.get(key)));
			}
			return map;
		}
		if (json instanceof JSONArray) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < ((JSONArray) json).length(); i++)
				list.add(fromJSON(((JSONArray) json).get(i)));
			return list;
		}
		// JSONObject.NULL becomes Java null. Strings, numbers and booleans pass through unchanged.
		return json == JSONObject.NULL ? null : json;
	}

	/**
	 * The value stored under key in the form group gid, or the default.
	 */
	public static String getDataFromGID(String gid, String key, String defaultValue) {
		// Keys are gid + "." + key, so gid "login" and key "name" give "login.name".
		return GlobalSettings.sharedPreferences.getString(gid + "." + key, defaultValue);
	}

	public static void setDataForGID(String gid, String key, String value) {
		// commit writes synchronously on the calling thread.
		GlobalSettings.sharedPreferences.edit().putString(gid + "." + key, value).commit();
	}

	/**
	 * "RRGGBBAA", or "RRGGBB" for an opaque colour.
	 */
	public static int getColorFromString(String color) {
		// Six hex digits are required; a leading '#' or a shorter string throws. "336699" gives
		// 0xff336699, and "33669980" gives 0x80336699.
		int rgb = Integer.parseInt(color.substring(0, 6), 16);
		int alpha = color.length() >= 8 ? Integer.parseInt(color.substring(6, 8), 16) : 0xff;
		return (alpha << 24) | rgb;
	}

	/**
	 * Black on light colours, white on dark ones.
	 */
	public static int ContrastColor(int color) {
		// Weighted luminance from 0 to 1. Pure red gives 0.299 and gets white; yellow gives 0.886
		// and gets black.
		double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
		return luminance > 0.5 ? Color.BLACK : Color.WHITE;
	}
}
