/*
 * Puts bitmaps into ImageViews, either at once on the calling thread or through a queue drained by
 * one lower-priority background thread. getImage picks a source with two checks and records it as
 * checkLocation 0, 1 or 2. For queued work it also records in imageViews the url each view
 * currently wants. The loader thread takes requests in arrival order, loads the bitmap, cuts nine
 * named slices when leftCap is set, and hands the result to BitmapDisplayer on the UI thread.
 * processImageRequest then builds the sliced background, or applies rounding, reflection, sizing
 * and animation. A loaded result is shown only if its view still maps to the same url, so a view
 * reused for another url drops stale results.
 */
package com.minevel.Utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.minevel.Dolphin.R;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;

public class ImageManager {

	/**
	 * Maps each view to the url it last asked for through the queue; weak keys let views be
	 * collected, and the loader compares against this entry before showing anything. An entry is
	 * removed only once a non-null image has been placed.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	public PhotosQueue photosQueue = new PhotosQueue();
	/**
	 * Single worker shared by all requests of this manager; the first queuePhoto starts it, not
	 * the constructor.
	 */
	PhotosLoader photoLoaderThread = new PhotosLoader();
	
	/**
	 * Holds the bitmap from the most recent synchronous load in getImage; it is shared across
	 * calls, not kept per request.
	 */
	SoftReference <Bitmap> img;
	
	public ImageManager()
	{
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY-1);
	}
	
	public boolean checkIfImageLocal(Context activity,String url)
	{
		return ImageUtilities.imageNamedCheckIfLocal(activity, url);
	}
	
	/**
	 * Options for one load. containerWidth and containerHeight of -1 mean take the size from the
	 * loaded bitmap. getImage overwrites checkLocation, and only PhotosQueue.Clean(int,int) reads
	 * position. A non-zero leftCap switches display to the nine-slice background on
	 * backgroundLayout.
	 */
	public static class ImageRequest
	{
		public String url;
		public ImageView imageView;
		public String contentMode ="aft";
		public boolean activityIndicator = true;
		public boolean fadein = true;
		public boolean reflection = false;
		public boolean panzoom = false;
		public boolean loadOnlyLocal = false;
		public boolean loadOnlyRemote = false;
		public int containerWidth = -1;
		public int containerHeight = -1;
		public RelativeLayout backgroundLayout;
		public int backgroundColor;
		public int radius = 0;
		public int leftCap  = 0;
		public int topCap  = 0;
		public int position;
		public int checkLocation = 0;
	}
		
	
	/**
	 * With async false, the first two sources are read on the calling thread and placed at once,
	 * and nothing is placed if the result is null; the remote branch always queues, whatever async
	 * is. With loadOnlyLocal set and neither check passing, the view is just left transparent.
	 */
	public void getImage(Activity activity, ImageRequest currentRequest,boolean async)
	{
		
		if (currentRequest.imageView != null)
		{
			// Cleared first so a reused view does not show its previous image while the new one
			// loads.
			currentRequest.imageView.setImageResource(android.R.color.transparent);
		}
		
		boolean skipcache = false;
		// The NOCACHE: marker is stripped from the url wherever it occurs and makes the request
		// skip the second check; the first check still runs. For example NOCACHE:a.png is looked
		// up as a.png.
		if (currentRequest.url.contains("NOCACHE:"))
		{
			skipcache = true;
			currentRequest.url = currentRequest.url.replace("NOCACHE:", "");
		}
		
		// Identify if Image is bundled with app or in the Cache
		if (ImageUtilities.checkIfImageAssets(activity, currentRequest.url) && !currentRequest.loadOnlyRemote) 
		{
			// Requests found by either of the first two checks get no spinner and no fade-in.
			currentRequest.activityIndicator = false;currentRequest.fadein = false;
			
			if (async)
			 {
			  // checkLocation tells imageNamedWithCheck in the loader which source to read: 0 for
			  // the first check, 1 for the second, 2 for the remote branch.
			  currentRequest.checkLocation = 0;
			  imageViews.put(currentRequest.imageView, currentRequest.url);
			  queuePhoto(activity, currentRequest);
			 }
			 else
			 {
				 img = ImageUtilities.imageNamedWithCheck(activity, currentRequest.url,0);
				 
				 if (img.get() != null)
				  {
					processImageRequest(currentRequest,img,activity);
				  }
			 }	
		}	
		else if (skipcache == false && ImageUtilities.checkIfImageLocal(currentRequest.url) && !currentRequest.loadOnlyRemote)
		{
			currentRequest.activityIndicator = false;currentRequest.fadein = false;
			
			if (async)
			 {
			  currentRequest.checkLocation = 1;
			  imageViews.put(currentRequest.imageView, currentRequest.url);
			  queuePhoto(activity, currentRequest);}
			 else
			  {
			   img = ImageUtilities.imageNamedWithCheck(activity, currentRequest.url,1);
			   if (img.get() != null)
			    {
				 processImageRequest(currentRequest,img,activity);
			    }
			  }
		}
		        
		else if (!currentRequest.loadOnlyLocal)
		{
			{
				// A spinner is added only on this path and processImageRequest removes it when the
				// result arrives; backgroundLayout must be set if activityIndicator is still true.
				addProgressBar(currentRequest,activity);
				currentRequest.checkLocation = 2;
				imageViews.put(currentRequest.imageView, currentRequest.url);
			    queuePhoto(activity,currentRequest);
			}
		}
	}
	
	/**
	 * Blocks the calling thread until the imageNamed task finishes. On interruption or task
	 * failure bmp stays an empty reference, so the view's bitmap is set to null; rounding runs
	 * only on a real bitmap.
	 */
	public void getImageAndPlace(Activity activity, ImageRequest currentRequest)
	{
		SoftReference <Bitmap> bmp =  new SoftReference<Bitmap>(null);
	
		try {
			bmp = new ImageUtilities().new imageNamed().execute(activity,currentRequest.url).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		
		if (currentRequest.radius != 0 && bmp.get() != null)
		{
			bmp = new SoftReference<Bitmap>(getRoundedCornerBitmap(bmp.get(),currentRequest.radius ));
		}
		
		
			currentRequest.imageView.setImageBitmap(bmp.get());
		
		
		ImageUtilities.setContentMode(currentRequest);
  	
	}
	
	/**
	 * Only the newest request per view stays pending: earlier ones for the same view are removed
	 * under the queue lock before this one is appended at the end, and notifyAll wakes the loader
	 * if it is waiting.
	 */
	private void queuePhoto(Activity activity, ImageRequest currentRequest)
	{
	  PhotoToLoad p = new PhotoToLoad(activity, currentRequest);
	  synchronized (photosQueue.photosToLoad) 
	  {
	   photosQueue.Clean(currentRequest.imageView);
	   photosQueue.photosToLoad.add(photosQueue.photosToLoad.size(),p);
	   photosQueue.photosToLoad.notifyAll();
	  }
	  // getState is NEW only before the first start, so the worker is started on first use and not
	  // again here.
	  if(photoLoaderThread.getState() == Thread.State.NEW)
                photoLoaderThread.start();
	}

	/**
	 * Runs on the UI thread when called from BitmapDisplayer. In the nine-slice branch
	 * originalImage is not read; the slices are fetched by name from the suffixed keys the loader
	 * stored.
	 */
	public void processImageRequest(final ImageRequest request,final SoftReference<Bitmap> originalImage,Activity activity)
	{	
		if (request.leftCap != 0)
		{
			LayoutInflater inflater = (LayoutInflater)  activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View convertView = inflater.inflate(R.layout.tablelayout, null);
			{
				((ImageView)convertView.findViewById(R.id.tlimg)).setImageBitmap(ImageUtilities.imageNamed(activity, request.url +"_slice_tl").get());
				((ImageView)convertView.findViewById(R.id.tcimg)).setImageBitmap(ImageUtilities.imageNamed(activity, request.url +"_slice_tc").get());
				((ImageView)convertView.findViewById(R.id.trimg)).setImageBitmap(ImageUtilities.imageNamed(activity, request.url +"_slice_tr").get());
				((ImageView)convertView.findViewById(R.id.climg)).setImageBitmap(ImageUtilities.imageNamed(activity, request.url +"_slice_cl").get());
				((ImageView)convertView.findViewById(R.id.ccimg)).setImageBitmap(ImageUtilities.imageNamed(activity, request.url +"_slice_cc").get());
				((ImageView)convertView.findViewById(R.id.crimg)).setImageBitmap(ImageUtilities.imageNamed(activity, request.url +"_slice_cr").get());
				((ImageView)convertView.findViewById(R.id.blimg)).setImageBitmap(ImageUtilities.imageNamed(activity, request.url +"_slice_bl").get());
				((ImageView)convertView.findViewById(R.id.bcimg)).setImageBitmap(ImageUtilities.imageNamed(activity, request.url +"_slice_bc").get());
				((ImageView)convertView.findViewById(R.id.brimg)).setImageBitmap(ImageUtilities.imageNamed(activity, request.url +"_slice_br").get());
			
			}
			
			// Posted to the layout's queue so it runs after the current UI work, when
			// backgroundLayout has a height to size the middle row from. Example: layout height
			// 200 and topCap 20 give middle cells 160 high.
			request.backgroundLayout.postDelayed(new Runnable() {
				public void run() 
				{
					// A sliced table left at index 0 by an earlier call is removed, so repeated
					// calls replace the background rather than stack it.
					if (request.backgroundLayout.getChildAt(0) instanceof TableLayout)
					{
						request.backgroundLayout.removeViewAt(0);
					}
				  
					
					((ImageView)convertView.findViewById(R.id.climg)).getLayoutParams().height = request.backgroundLayout.getHeight() - (request.topCap*2);
					((ImageView)convertView.findViewById(R.id.ccimg)).getLayoutParams().height = request.backgroundLayout.getHeight() - (request.topCap*2);
					((ImageView)convertView.findViewById(R.id.crimg)).getLayoutParams().height = request.backgroundLayout.getHeight() - (request.topCap*2);
					
					request.backgroundLayout.addView(convertView, 0);
					
				}
			}, 0);
			
			// The layout is marked processed at once, before the posted runnable has run.
			request.backgroundLayout.setTag(R.id.imageProcessed,"1");
			
		}
		else
		{
			SoftReference <Bitmap> img;
			// Rounding makes a new bitmap; a null image is passed through unchanged.
			if (request.radius != 0)
			{
				if (originalImage.get() != null)
					img = new SoftReference<Bitmap>(getRoundedCornerBitmap(originalImage.get(),request.radius));
				else
					img = originalImage;
			}
			else
			img = originalImage;
			
			if (request.backgroundLayout != null)
			{
				// Only the first ProgressBar found is removed, the one addProgressBar added.
				for (int i=0;i<request.backgroundLayout.getChildCount();i++)
				{
					if (request.backgroundLayout.getChildAt(i) instanceof ProgressBar)
					{
						request.backgroundLayout.removeViewAt(i);
						break;
					}
				}
			}
			
			 // With no bitmap the view is cleared but keeps its imageViews entry and gets no
			 // processed tag; the animations below still run.
			 if (img.get() == null)
			 {
				request.imageView.setImageResource(android.R.color.transparent);
			 }
		
			 else
			 {
					if (request.reflection)
					request.imageView.setImageBitmap(getReflection(img.get()));
				else
					{
					request.imageView.setImageBitmap(img.get());
					}
			
					// Sizes come from the unreflected bitmap: a 300x200 image fills unset fields
					// with width 300 and height 200, even when the reflection makes the shown
					// bitmap taller.
					if (request.containerHeight == -1 )
						request.containerHeight = img.get().getHeight();
				
					if (request.containerWidth == -1 )
						request.containerWidth = img.get().getWidth();
				
					ImageUtilities.setContentMode(request);
		    
					// Once the entry is gone, any other pending load for this view fails the
					// loader's url check and is not shown until the view is queued again.
					imageViews.remove(request.imageView);
					request.imageView.setTag(R.id.imageProcessed,"1");
				
			 }
			
			 // fadein and panzoom together use the combined animation, either alone uses its own,
			 // and neither starts none.
			 if (request.fadein && request.panzoom)
			 {
					
				Animation imageViewAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadeinpanzoom);
				request.imageView.startAnimation(imageViewAnimation);
			 }
			 else if (request.fadein)
			  {
		        Animation imageViewAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadeinanimation);
			    request.imageView.startAnimation(imageViewAnimation);
			  }
			 else if (request.panzoom)
			  {
		        Animation imageViewAnimation = AnimationUtils.loadAnimation(activity, R.anim.panzoom);
			    request.imageView.startAnimation(imageViewAnimation);
			  }
		}  
		    
	     
	  }
	
	/**
	 * Draws an opaque rounded rectangle on a cleared ARGB_8888 canvas, then draws the bitmap with
	 * SRC_IN so its pixels survive only inside that shape; corners outside the radius stay
	 * transparent. The rectangle's colour matters only for its full alpha, and pixels is the
	 * radius on both axes.
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) 
	{
		   Bitmap temp = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		   Canvas canvas = new Canvas(temp);
		 
		   Paint paint = new Paint();
		   Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		   RectF rectF = new RectF(rect);
		   float roundPx = pixels;

		   paint.setAntiAlias(true);
		   canvas.drawARGB(0, 0, 0, 0);
		   paint.setColor(0xff424242);
		   canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		   paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		   canvas.drawBitmap(bitmap, rect, rect, paint);

		  return temp;
	} 
	
	/**
	 * Returns a bitmap 1.3 times as tall: the original on top and, below it, the lower half
	 * flipped vertically, of which only the first 0.3*height rows fit. Example: 100x200 gives a
	 * 100x100 flipped piece and a 100x260 result, so rows 200 to 259 show original rows 199 down
	 * to 140.
	 */
	public static Bitmap getReflection(Bitmap originalImage)
	{
		final int reflectionGap = 0;
	   
	    int width = originalImage.getWidth();
	    int height = originalImage.getHeight();

	    Matrix matrix = new Matrix();
	    matrix.preScale(1, -1);
	 
	    Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, 
	                                         (int) (0.5*height), width, 
	                                     	(int) (0.5*height), matrix, false);
	 
	    Bitmap bitmapWithReflection = Bitmap.createBitmap(width , (int) (height +(0.3*height) ),
	    													Bitmap.Config.ARGB_8888);

	    Canvas canvas = new Canvas(bitmapWithReflection);
	    
	    canvas.drawBitmap(originalImage, 0, 0, null);
	    Paint defaultPaint = new Paint();
	    canvas.drawRect(0, height, width, height + reflectionGap, defaultPaint);
	 
	    canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);
	 
	    Paint paint = new Paint(); 
	    // The gradient runs from alpha 0x70 at the original's bottom edge to 0 at the result's
	    // bottom; with DST_IN the reflection keeps only that alpha, so it fades out downward.
	    LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0, 
	        bitmapWithReflection.getHeight() + reflectionGap, 0x70ffffff, 0x00ffffff, 
	        Shader.TileMode.CLAMP); 
	    paint.setShader(shader); 
	 
	 
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN)); 
	 
	    canvas.drawRect(0, height, width, 
	        bitmapWithReflection.getHeight() + reflectionGap, paint); 
	 
	    return bitmapWithReflection;
	}
	
	public void addProgressBar(ImageRequest currentRequest,Activity activity)
	{
	   // The spinner is added only once per layout, found by the android.R.id.progress id it is
	   // given below; backgroundLayout must be non-null when activityIndicator is true.
	   if ((currentRequest.activityIndicator && currentRequest.backgroundLayout.findViewById(android.R.id.progress) == null))
	   {
	     ProgressBar progressBar = new ProgressBar(activity);
	     
	     // Tints the spinner: its colours are multiplied by a contrast colour for backgroundColor
	     // and 0xCCCCCCCC is added.
	     LightingColorFilter lcf = new LightingColorFilter(UtilitiesClass.ContrastColor(currentRequest.backgroundColor), 0xCCCCCCCC);
	     Drawable d = activity.getResources().getDrawable(R.drawable.my_progress_indeterminate);
	     d.setColorFilter(lcf);
	     
	     progressBar.setIndeterminateDrawable(d);
	     
	     RelativeLayout.LayoutParams lp;
	     
	     // The spinner is 32 by 32 pixels when hasRetina reports true, otherwise 20 by 20, centred
	     // in backgroundLayout.
	     if (ImageUtilities.hasRetina())
	        lp = new RelativeLayout.LayoutParams(32, 32);
	     else
	    	lp = new RelativeLayout.LayoutParams(20, 20);
	     
		 lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		 progressBar.setId(android.R.id.progress);
		 progressBar.setLayoutParams(lp);
		  
		 currentRequest.backgroundLayout.addView(progressBar);
	   }
	}
	
	//Task for the queue
	private class PhotoToLoad
	{
		public ImageRequest currentRequest;
		/**
		 * The activity is kept so the loader can read the image with it and post the display step
		 * through it.
		 */
		public Activity activity;
		public PhotoToLoad(Activity activity, ImageRequest currentRequest){
			this.activity=activity;
			this.currentRequest = currentRequest;
		}
	}
	
	/**
	 * Although a Stack, it is used first in, first out: queuePhoto appends at the end and the
	 * loader removes index 0. The stack object itself is the lock every user synchronizes on.
	 */
	public class PhotosQueue
	{
		private Stack<PhotoToLoad> photosToLoad=new Stack<PhotoToLoad>();
		
		/**
		 * Callers must hold the photosToLoad lock, as queuePhoto does. The index
		 * advances only when nothing is removed, so adjacent matches are not skipped.
		 */
		public void Clean(ImageView image)
		{
			if (photosToLoad.size() > 0)
			{
			 for(int j=0 ;j < photosToLoad.size();)
			  {
				// Matches by reference to the same ImageView, whatever url the request holds.
				if(photosToLoad.size() >= 1 && photosToLoad.get(j).currentRequest.imageView == image)
				{
					photosToLoad.remove(j);
				}
				else
					j++;
				
				if (j >= photosToLoad.size())
					break;
			  }
			}
		}
		
		/**
		 * Drops pending requests whose position lies strictly between first and last: Clean(3, 7)
		 * removes positions 4, 5 and 6 and keeps 3 and 7. It takes the queue lock itself, so it
		 * may be called from any thread.
		 */
		public void Clean(int first , int last)
		{
			synchronized (photosToLoad) 
			{
			 // Every request is examined; the index advances only when nothing is removed.
			 for(int i=0;i < photosToLoad.size();)
			 {
				if(photosToLoad.get(i).currentRequest.position > first && photosToLoad.get(i).currentRequest.position < last)
					photosToLoad.remove(i);
				else
					i++;
			 }
			}
		}
	}
	
	//thread for processing Image Request
	class PhotosLoader extends Thread
	{
		/**
		 * Waits on the queue while it is empty, then takes one request at a time, loads it off the
		 * UI thread and posts the display step. An interrupt during wait ends the loop through the
		 * catch; otherwise the interrupt flag is checked at the end of each pass.
		 */
		public void run() 
		{	
			try 
			{
				while(true)
				{
					synchronized(photosQueue.photosToLoad)
					{
					 if(photosQueue.photosToLoad.size()==0)
					  photosQueue.photosToLoad.wait();
					}
	     			 // This size read is unlocked and only a hint; the locked check below decides.
	     			 if (photosQueue.photosToLoad.size() >= 1)
	     			 {
	     				PhotoToLoad photoToLoad;
	     				synchronized(photosQueue.photosToLoad)
	     				{
	     				 // Clean may have emptied the queue since the check above.
	     				 if (photosQueue.photosToLoad.isEmpty())
	     					continue;
	     				 photoToLoad=photosQueue.photosToLoad.remove(0);
	     				}
	     				
	     				if (photoToLoad.currentRequest.leftCap != 0)
	     				{

	     					// On retina the caps are doubled in place on the shared request, so
	     					// they match the higher-density source; the doubled topCap is also
	     					// what the display step subtracts from the layout height, whether
	     					// the slices are cut now or were cut before.
	     					if (ImageUtilities.hasRetina())
	     					{
	     						photoToLoad.currentRequest.leftCap = 2 * photoToLoad.currentRequest.leftCap;
	     						photoToLoad.currentRequest.topCap = 2 * photoToLoad.currentRequest.topCap;
	     					}

	     					// The slices are cut and stored once per url: if the top-left slice is
	     					// already stored, the cut is skipped and the display step runs with no
	     					// bitmap, reading the stored slices by name.
	     					if (!ImageUtilities.checkIfImageLocal(photoToLoad.currentRequest.url + "_slice_tl"))
	     					{
	     					 Bitmap temp = ImageUtilities.imageNamedWithCheck(photoToLoad.activity, photoToLoad.currentRequest.url,photoToLoad.currentRequest.checkLocation).get();
	     					 // An image that can't be had is dropped, as the synchronous path does.
	     					 if (temp == null)
	     						continue;
	     					 
	     						// Example: a 100x60 image with leftCap 10 and topCap 8 gives
	     						// tc_width 80 and cl_height 44, so the top row is cut at x 0, 10
	     						// and 90, the middle row from y 8 with height 44, and the bottom
	     						// row from y 52.
	     						int tc_width = temp.getWidth() - (photoToLoad.currentRequest.leftCap * 2);
	     						int cl_height = temp.getHeight() - (photoToLoad.currentRequest.topCap * 2);
	     						
	     						// If the caps reach half the image the two-cap result is not
	     						// positive, so only one cap is subtracted; the bottom row and right
	     						// column are cut from the far edges, so every region stays inside
	     						// an image at least as large as the caps.
	     						if (tc_width <= 0)
	     							tc_width = temp.getWidth() - (photoToLoad.currentRequest.leftCap);
	     						
	     						if (cl_height <= 0)
	     							cl_height = temp.getHeight() - (photoToLoad.currentRequest.topCap);
	     						
	     						// With topCap 0 the top and bottom rows would have no height, so
	     						// only the middle row is cut, and cl_height then spans the full
	     						// height.
	     						if (photoToLoad.currentRequest.topCap > 0)
	     						  ImageUtilities.insertImage(photoToLoad.currentRequest.url + "_slice_tl",Bitmap.createBitmap(temp, 0, 0, photoToLoad.currentRequest.leftCap, photoToLoad.currentRequest.topCap));
	     						
	     						if (photoToLoad.currentRequest.topCap > 0)
	     						  ImageUtilities.insertImage(photoToLoad.currentRequest.url + "_slice_tc",Bitmap.createBitmap(temp, photoToLoad.currentRequest.leftCap, 0, tc_width, photoToLoad.currentRequest.topCap));
	     						
	     						if (photoToLoad.currentRequest.topCap > 0)
	     						  ImageUtilities.insertImage(photoToLoad.currentRequest.url + "_slice_tr",Bitmap.createBitmap(temp, temp.getWidth() - photoToLoad.currentRequest.leftCap, 0, photoToLoad.currentRequest.leftCap, photoToLoad.currentRequest.topCap));
	     						
	     						ImageUtilities.insertImage(photoToLoad.currentRequest.url + "_slice_cl",Bitmap.createBitmap(temp, 0, photoToLoad.currentRequest.topCap, photoToLoad.currentRequest.leftCap, cl_height));
	     						ImageUtilities.insertImage(photoToLoad.currentRequest.url + "_slice_cc",Bitmap.createBitmap(temp, photoToLoad.currentRequest.leftCap, photoToLoad.currentRequest.topCap, tc_width, cl_height));
	     						ImageUtilities.insertImage(photoToLoad.currentRequest.url + "_slice_cr",Bitmap.createBitmap(temp, temp.getWidth()-photoToLoad.currentRequest.leftCap, photoToLoad.currentRequest.topCap, photoToLoad.currentRequest.leftCap, cl_height));
	     						
	     						if (photoToLoad.currentRequest.topCap > 0)
	     						  ImageUtilities.insertImage(photoToLoad.currentRequest.url + "_slice_bl",Bitmap.createBitmap(temp, 0, temp.getHeight() - photoToLoad.currentRequest.topCap, photoToLoad.currentRequest.leftCap, photoToLoad.currentRequest.topCap));
	     						
	     						if (photoToLoad.currentRequest.topCap > 0)
	     						  ImageUtilities.insertImage(photoToLoad.currentRequest.url + "_slice_bc",Bitmap.createBitmap(temp, photoToLoad.currentRequest.leftCap, temp.getHeight() - photoToLoad.currentRequest.topCap, tc_width, photoToLoad.currentRequest.topCap));
	     						
	     						if (photoToLoad.currentRequest.topCap > 0)
	     						  ImageUtilities.insertImage(photoToLoad.currentRequest.url + "_slice_br",Bitmap.createBitmap(temp, temp.getWidth()-photoToLoad.currentRequest.leftCap, temp.getHeight() - photoToLoad.currentRequest.topCap, photoToLoad.currentRequest.leftCap, photoToLoad.currentRequest.topCap));
	     						
	     						// Only display if the view still wants this url
	     						String tag=imageViews.get(photoToLoad.currentRequest.imageView);
	     						if(tag!=null && tag.equals(photoToLoad.currentRequest.url))
	     						  {
	     							BitmapDisplayer bd = new BitmapDisplayer(photoToLoad.currentRequest,new SoftReference<Bitmap>(temp),photoToLoad.activity);
	     							// Posted through the request's activity, since the view's
	     							// context may only wrap it.
	     							photoToLoad.activity.runOnUiThread(bd);
	     				          }
	     					}
	     					else
	     					{
	     						String tag=imageViews.get(photoToLoad.currentRequest.imageView);
	     						if(tag!=null && tag.equals(photoToLoad.currentRequest.url))
	     						  {
	     							BitmapDisplayer bd = new BitmapDisplayer(photoToLoad.currentRequest,null,photoToLoad.activity);
	     							photoToLoad.activity.runOnUiThread(bd);
	     						 }
	     					}
	     				}
	     				else
	     				{
	     				 // bmp may hold null; processImageRequest then clears the view.
	     				 SoftReference <Bitmap> bmp = ImageUtilities.imageNamedWithCheck(photoToLoad.activity,photoToLoad.currentRequest.url,photoToLoad.currentRequest.checkLocation);
						 String tag=imageViews.get(photoToLoad.currentRequest.imageView);
						 
						 if(tag!=null && tag.equals(photoToLoad.currentRequest.url))
						  {
							BitmapDisplayer bd = new BitmapDisplayer(photoToLoad.currentRequest,bmp,photoToLoad.activity);
							// The UI thread is reached through the view's context when it is an
							// Activity, otherwise through the parentActivity of
							// GlobalSettings.currentView, which must then be a
							// GenericViewController.
							if (photoToLoad.currentRequest.imageView.getContext() instanceof Activity)
							{
							 ((Activity)photoToLoad.currentRequest.imageView.getContext()).runOnUiThread(bd);
							}
							else
							{
							 ((GenericViewController)GlobalSettings.currentView).parentActivity.runOnUiThread(bd);
							}
	     				  }
	     				}
	     		 }
					
					if(Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {}
		}
	}
	
	//Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable
    {
    	ImageRequest currentRequest;
        /**
         * null when the slices were already stored; the nine-slice display does not read it.
         */
        SoftReference <Bitmap> image;
        Activity activity;
        
        public BitmapDisplayer(ImageRequest currentRequest, SoftReference <Bitmap> image,Activity activity)
        {
        	this.currentRequest = currentRequest;
        	this.image=image;
        	this.activity=activity;
        }
        
        /**
         * Runs on the UI thread, so every view and layout change in processImageRequest happens
         * there.
         */
        public void run()
        {
      	  // Called when image loading is completed.
        	processImageRequest(currentRequest,image,activity);
    	}
    }
}
