/*
 * Tests GlobalSettings.imageManager and ImageUtilities: images from the assets, the local server
 * and the cache, rounded corners and reflections, nine-slice backgrounds cut by caps, and dropping
 * queued requests by position. Each request gets a fresh ImageView inside a RelativeLayout; shown
 * reads the bitmap the view ends up with, and spinning checks for the progress view the loader
 * puts in the layout. setUp clears the cache so no test sees another's images. The third argument
 * of getImage picks the background queue; false places the image before the call returns.
 */
package com.minevel.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Screens;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {

	Activity activity;

	@Before
	public void setUp() {
		ImageUtilities.clearCache();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * position is what Clean later drops requests by; the image view sits inside the background
	 * layout, where the spinner and the nine-slice table also go.
	 */
	ImageManager.ImageRequest request(String url, int position) {
		ImageManager.ImageRequest request = new ImageManager.ImageRequest();
		request.url = url;
		request.position = position;
		request.imageView = new ImageView(activity);
		request.backgroundLayout = new RelativeLayout(activity);
		request.backgroundLayout.addView(request.imageView);
		return request;
	}

	static Bitmap shown(ImageManager.ImageRequest request) {
		return request.imageView.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) request.imageView.getDrawable()).getBitmap() : null;
	}

	static boolean spinning(ImageManager.ImageRequest request) {
		return request.backgroundLayout.findViewById(android.R.id.progress) != null;
	}

	@Test
	public void bundledImageAtOnceAndThroughTheQueue() throws Exception {
		ImageManager.ImageRequest now = request("logo.png", 0);
		GlobalSettings.imageManager.getImage(activity, now, false);
		// logo.png in the assets is 64 pixels wide, and placing it needs no wait.
		assertEquals(64, shown(now).getWidth());

		ImageManager.ImageRequest queued = request("logo.png", 1);
		GlobalSettings.imageManager.getImage(activity, queued, true);
		Screens.waitFor(() -> shown(queued) != null);
		// The queued path also leaves no spinner once the image is shown.
		assertFalse(spinning(queued));
	}

	@Test
	public void remoteImageSpinsThenComesFromTheCacheUnlessNocache() throws Exception {
		StandInServer server = new StandInServer(0, new File("src/main/assets"));
		String url = "http://localhost:" + server.port() + "/logo.png";
		try {
			ImageManager.ImageRequest remote = request(url, 0);
			GlobalSettings.imageManager.getImage(activity, remote, true);
			// A remote image shows a spinner until its bytes arrive.
			assertTrue(spinning(remote));
			Screens.waitFor(() -> shown(remote) != null);
			assertFalse(spinning(remote));

			ImageManager.ImageRequest cached = request(url, 1);
			// The same URL is now cached, so it appears at once with no spinner.
			GlobalSettings.imageManager.getImage(activity, cached, false);
			assertFalse(spinning(cached));
			assertNotNull(shown(cached));

			// The NOCACHE: prefix skips the cache, so the image is fetched again with a spinner.
			ImageManager.ImageRequest again = request("NOCACHE:" + url, 2);
			GlobalSettings.imageManager.getImage(activity, again, true);
			assertTrue(spinning(again));
			Screens.waitFor(() -> shown(again) != null);
		} finally {
			server.stop();
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void roundedCornersAndReflection() {
		Bitmap square = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		square.eraseColor(Color.RED);
		ImageUtilities.insertImage("square", square);

		ImageManager.ImageRequest rounded = request("square", 0);
		rounded.radius = 8;
		GlobalSettings.imageManager.getImage(activity, rounded, false);
		// Radius 8 makes the corner pixel fully transparent and leaves the middle red.
		assertEquals(0, Color.alpha(shown(rounded).getPixel(0, 0)));
		assertEquals(Color.RED, shown(rounded).getPixel(10, 10));

		ImageManager.ImageRequest reflected = request("square", 1);
		reflected.reflection = true;
		GlobalSettings.imageManager.getImage(activity, reflected, false);
		// The reflection adds 6 rows under the 20 high image.
		assertEquals(26, shown(reflected).getHeight());

		ImageManager.ImageRequest missing = request("missing.png", 2);
		missing.radius = 8;
		// A missing image with a radius places nothing and throws nothing.
		GlobalSettings.imageManager.getImageAndPlace(activity, missing);
		assertNull(shown(missing));
	}

	/** Shows logo.png with caps 4 and 6 as the screen, once its nine-slice table is laid behind. */
	ImageManager.ImageRequest nineSlice(int position) throws Exception {
		// Caps of 4 across and 6 down on the 64 x 64 logo.
		ImageManager.ImageRequest request = request("logo.png", position);
		request.leftCap = 4;
		request.topCap = 6;
		// As the activity's content the layout gets a real size, which the retina test reads.
		activity.setContentView(request.backgroundLayout);
		GlobalSettings.imageManager.getImage(activity, request, true);
		// The table of slices goes in as the layout's first child, behind the image view.
		Screens.waitFor(() -> request.backgroundLayout.getChildAt(0) instanceof TableLayout);
		return request;
	}

	@Test
	public void capsCutNineSlicesAndLayTheTableBehind() throws Exception {
		nineSlice(0);
		// Slices are cached under the image name, _slice_ and a two-letter place; corners take the
		// cap sizes and the centre keeps the rest, 64 - 2*4 = 56 wide and 64 - 2*6 = 52 high.
		assertEquals(4, ImageUtilities.cache.get("logo.png_slice_tl").getWidth());
		assertEquals(6, ImageUtilities.cache.get("logo.png_slice_tl").getHeight());
		assertEquals(56, ImageUtilities.cache.get("logo.png_slice_cc").getWidth());
		assertEquals(52, ImageUtilities.cache.get("logo.png_slice_cc").getHeight());
		assertEquals(6, ImageUtilities.cache.get("logo.png_slice_br").getHeight());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void retinaCapsHoldOnEveryShow() throws Exception {
		for (int show = 0; show < 2; show++) {
			ImageManager.ImageRequest request = nineSlice(show);
			// At xhdpi the caps are doubled, 4 becoming 8, on the first show and on the second
			// alike.
			assertEquals(8, ImageUtilities.cache.get("logo.png_slice_tl").getWidth());
			// climg's height is the layout height less 24, the top cap of 6 doubled to 12 and
			// taken from both top and bottom.
			assertEquals(request.backgroundLayout.getHeight() - 24, request.backgroundLayout.findViewById(R.id.climg).getLayoutParams().height);
		}
	}

	@Test
	public void failedNineSlicesLeaveTheLoaderRunning() throws Exception {
		ImageManager.ImageRequest missing = request("missing.png", 0);
		missing.leftCap = 4;
		missing.topCap = 4;
		// A missing image with caps has nothing to slice.
		GlobalSettings.imageManager.getImage(activity, missing, true);
		// Caps past half the image, on a view whose context only wraps the activity.
		ImageManager.ImageRequest wide = request("logo.png", 1);
		wide.imageView = new ImageView(new ContextWrapper(activity));
		wide.leftCap = 40;
		wide.topCap = 40;
		GlobalSettings.imageManager.getImage(activity, wide, true);
		ImageManager.ImageRequest after = request("logo.png", 2);
		// Had either failure stopped the loader, this request would never show.
		GlobalSettings.imageManager.getImage(activity, after, true);
		Screens.waitFor(() -> shown(after) != null);
		// The bottom-left slice is 40 high, the cap's size, though the caps pass the middle of the
		// 64 pixel image.
		assertEquals(40, ImageUtilities.cache.get("logo.png_slice_bl").getHeight());
	}

	@Test
	public void cleanDropsJustTheRequestsInRange() throws Exception {
		// A server that never answers holds the loader on its first request while the rest queue.
		ServerSocket stall = new ServerSocket(0);
		// Holds the accepted socket, so the test knows the loader's request has connected before
		// it queues more.
		ArrayBlockingQueue<Socket> held = new ArrayBlockingQueue<Socket>(1);
		new Thread(() -> {
			try {
				held.add(stall.accept());
			} catch (Exception e) {
			}
		}).start();
		GlobalSettings.imageManager.getImage(activity, request("http://localhost:" + stall.getLocalPort() + "/slow.png", 0), true);
		// take blocks until the loader connects, so request 0 is in progress and the next five
		// queue behind it.
		Socket socket = held.take();

		ImageManager.ImageRequest[] queued = new ImageManager.ImageRequest[6];
		for (int position = 1; position <= 5; position++) {
			queued[position] = request("logo.png", position);
			GlobalSettings.imageManager.getImage(activity, queued[position], true);
		}
		// The checks below show that positions 1 and 5 survive Clean(1, 5) while 2 to 4 are
		// dropped.
		GlobalSettings.imageManager.photosQueue.Clean(1, 5);
		// Closing the socket ends the stalled download and frees the loader to run what is left.
		socket.close();
		stall.close();

		// Position 5 was queued last, so once it shows, position 1 has had its turn too.
		Screens.waitFor(() -> shown(queued[5]) != null);
		assertNotNull(shown(queued[1]));
		for (int position = 2; position <= 4; position++)
			assertNull(shown(queued[position]));
	}
}
