package com.minevel.Utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds images in the bundled assets, the in-memory cache or on the network, and sizes image views.
 */
public class ImageUtilities {

	/**
	 * Synchronized because downloads may insert from background tasks. Only clearCache removes
	 * entries.
	 */
	static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	public static boolean checkIfImageAssets(Context context, String url) {
		try {
			// Opening is the test for whether an asset exists; the stream is closed at once.
			context.getAssets().open(url).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean checkIfImageLocal(String url) {
		return cache.containsKey(url);
	}

	/**
	 * True when no network is needed.
	 */
	public static boolean imageNamedCheckIfLocal(Context context, String url) {
		return checkIfImageAssets(context, url) || checkIfImageLocal(url);
	}

	/**
	 * where: 0 the bundled assets, 1 the cache, 2 a download, which also goes into the cache. The
	 * reference is empty when the image can't be had.
	 */
	public static SoftReference<Bitmap> imageNamedWithCheck(Context context, String url, int where) {
		Bitmap bitmap = null;
		try {
			if (where == 0) {
				InputStream in = context.getAssets().open(url);
				// decodeStream gives null for data it cannot decode.
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} else if (where == 1) {
				bitmap = cache.get(url);
			} else {
				// Blocking network read, to be run off the main thread, for example through the
				// imageNamed task.
				InputStream in = new URL(url).openStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				// Failed decodes are not cached, so a later call tries again.
				if (bitmap != null)
					insertImage(url, bitmap);
			}
		} catch (IOException e) {
			UtilitiesClass.DebugLog("Image " + url + " not loaded: " + e);
		}
		// The reference itself is never null; get() returns null on any failure.
		return new SoftReference<Bitmap>(bitmap);
	}

	/**
	 * From the cache, else the assets, else the network.
	 */
	public static SoftReference<Bitmap> imageNamed(Context context, String name) {
		// The cache is checked first, so a downloaded image is fetched only once.
		if (checkIfImageLocal(name))
			return imageNamedWithCheck(context, name, 1);
		if (checkIfImageAssets(context, name))
			return imageNamedWithCheck(context, name, 0);
		return imageNamedWithCheck(context, name, 2);
	}

	/**
	 * imageNamed off the main thread; params: the context and the url.
	 */
	public class imageNamed extends AsyncTask<Object, Void, SoftReference<Bitmap>> {
		@Override
		protected SoftReference<Bitmap> doInBackground(Object... params) {
			return ImageUtilities.imageNamed((Context) params[0], (String) params[1]);
		}
	}

	public static void insertImage(String url, Bitmap image) {
		cache.put(url, image);
	}

	static void clearCache() {
		cache.clear();
	}

	/**
	 * "aft" aspect fit, "afl" aspect fill, "stf" scale to fill, anything else centred, in a view of
	 * the request's container size.
	 */
	public static void setContentMode(ImageManager.ImageRequest request) {
		ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;
		if ("aft".equals(request.contentMode))
			scaleType = ImageView.ScaleType.FIT_CENTER;
		else if ("afl".equals(request.contentMode))
			scaleType = ImageView.ScaleType.CENTER_CROP;
		else if ("stf".equals(request.contentMode))
			scaleType = ImageView.ScaleType.FIT_XY;
		request.imageView.setScaleType(scaleType);

		// Existing params are changed in place and laid out again; a view without params gets new
		// ones.
		ViewGroup.LayoutParams params = request.imageView.getLayoutParams();
		if (params == null) {
			request.imageView.setLayoutParams(new ViewGroup.LayoutParams(request.containerWidth, request.containerHeight));
		} else {
			params.width = request.containerWidth;
			params.height = request.containerHeight;
			request.imageView.requestLayout();
		}
	}

	public static boolean hasRetina() {
		// Density 2 means at least 320 dpi.
		return Resources.getSystem().getDisplayMetrics().density >= 2;
	}
}
