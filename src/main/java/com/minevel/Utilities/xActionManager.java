package com.minevel.Utilities;

import android.app.Activity;

import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts xActions to the app's server and runs the actions that it answers.
 */
public class xActionManager {

	/**
	 * Posts data as multipart/form-data to GlobalSettings.xUrl off the main thread; the actions of
	 * the answer (a JSON array) run on view when it is a view controller.
	 */
	public void postXActionWithData(final HashMap<String, Object> data, final Object view, final boolean showHud) {
		// Only a GenericViewController has an activity. For any other view there is no HUD, and
		// the answer is never run because nothing reaches the UI thread.
		final Activity activity = view instanceof GenericViewController ? ((GenericViewController) view).parentActivity : null;
		if (showHud && activity != null)
			HudManager.showHud(activity);
		new Thread() {
			@Override
			public void run() {
				ArrayList<?> actions = null;
				try {
					actions = (ArrayList<?>) post(data);
				} catch (Exception e) {
					UtilitiesClass.DebugLog("xAction failed: " + e);
				}
				// Final copy of the result so the Runnable can capture it, since actions is
				// assigned inside the try.
				final ArrayList<?> answer = actions;
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@SuppressWarnings("unchecked")
						public void run() {
							// Runs even when the post failed and answer is null, so a shown HUD is
							// always hidden.
							if (showHud)
								HudManager.hideHud();
							if (answer != null) {
								for (Object action : answer)
									new ActionManager().performAction(new ActionManager.Action((HashMap<String, Object>) action), (GenericViewController) view);
							}
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Builds the whole body in memory and returns the parsed JSON of the reply. A reply that is
	 * not an array fails the cast at the call and is logged like any other error.
	 */
	private Object post(HashMap<String, Object> data) throws Exception {
		// The boundary must not stand inside a part; it is lengthened until it does not.
		String boundary = GlobalSettings.boundary;
		for (Object value : data.values()) {
			// With boundary "ab", a value holding "ab" makes it "abx", and a value also holding
			// "abx" makes it "abxx".
			while (String.valueOf(value).contains(boundary))
				boundary += "x";
		}
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, Object> part : data.entrySet()) {
			body.append("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(part.getKey()).append("\"\r\n\r\n")
					.append(part.getValue()).append("\r\n");
		}
		body.append("--").append(boundary).append("--\r\n");

		HttpURLConnection connection = (HttpURLConnection) new URL(GlobalSettings.xUrl).openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = connection.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		return UtilitiesClass.readJSON(connection.getInputStream());
	}
}
