/*
 * Fills ImageViews with icons or thumbnails for rows of a shared list of file entries.
 * DisplayImage tags the view with the entry's path, then uses one of three sources: a bitmap
 * already stored in the entry, a folder or type icon, or, for "jpg" entries, a placeholder plus a
 * job on a five-thread pool. The job decodes a small preview and stores it under the entry's
 * "bitmap" key as a cache for later calls. It posts the preview to the UI thread only if the view
 * still carries the same path, because list rows recycle their views.
 */
package com.telnevia.downloadmanagervainfotech;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	final int stub_id = R.mipmap.ic_launcher_round;
	ExecutorService executorService; 
	LinkedList<HashMap<String, Object>> data;

	public ImageLoader(Context context, LinkedList<HashMap<String, Object>> data){
		executorService=Executors.newFixedThreadPool(5);
		this.data = data;
	}

	/**
	 * Weak keys let ImageViews that are no longer used be collected. The map is synchronized
	 * because worker threads read it.
	 */
	private Map<ImageView, String> imageViews=Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private class PhotoToLoad {
		public int position;
		public ImageView imageView;

		public PhotoToLoad(int i, ImageView iv){
			position=i; 
			imageView=iv;
		}
	}

	public void DisplayImage(int position, ImageView imageView) {
		imageViews.put(imageView, data.get(position).get("path").toString());		
		if(data.get(position).get("bitmap") != null) {
			imageView.setImageBitmap((Bitmap)data.get(position).get("bitmap"));
		}
		else {
			if(data.get(position).get("type").toString().equals("directory")) {
				imageView.setImageResource(R.drawable.playy); 	
			}
			else {
				String extension = data.get(position).get("extension").toString();
				if(extension.equals("jpg")){					
					queuePhoto(position, imageView);
					imageView.setImageResource(R.drawable.playy); 
				}
				else {
					IconFile icon = new IconFile(); 
					imageView.setImageResource(icon.getDrawableId(extension));
				}
			}
		}
	}

	private void queuePhoto(int position, ImageView imageView) {
		PhotoToLoad pToLoad = new PhotoToLoad(position, imageView);
		executorService.submit(new PhotosLoader(pToLoad));
	}

	private Bitmap getBitmap(String url) { 
		return decodeFile(new File(url));
	}

 	private Bitmap decodeFile(File f){
 		try {
 			BitmapFactory.Options o = new BitmapFactory.Options();
 			o.inJustDecodeBounds = true;
 			BitmapFactory.decodeStream(new FileInputStream(f), null, o);
 			final int REQUIRED_SIZE = 70;
 			int width_tmp = o.outWidth, height_tmp = o.outHeight;
 			int scale = 1;
 			// Halve the sample size until either side would drop below REQUIRED_SIZE
 			while(true){
 				// For example, a 1000x800 image halves to 500x400, then 250x200, then 125x100 with
 				// scale 8, and stops there because 62 is under 70.
 				if(width_tmp/2 < REQUIRED_SIZE || height_tmp/2 < REQUIRED_SIZE) break;
 				width_tmp/=2;
 				height_tmp/=2;
 				scale*=2;
 			}
 			BitmapFactory.Options o2 = new BitmapFactory.Options();
 			o2.inSampleSize = scale;
 			return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
 		} catch (FileNotFoundException e) {}
 		return null;
 	}

	boolean imageViewReused(PhotoToLoad photoToLoad){
		String tag=imageViews.get(photoToLoad.imageView);
		// A view rebound to another row now holds a different path, or none, so the stale result
		// must not be drawn into it.
		if(tag==null || !tag.equals(data.get(photoToLoad.position).get("path").toString()))
			return true;
		return false;
	}

	class PhotosLoader implements Runnable {
		PhotoToLoad photoToLoad;

		PhotosLoader(PhotoToLoad photoToLoad){
			this.photoToLoad=photoToLoad;
		}

		public void run() {			
			Bitmap bmp = getPreview(data.get(photoToLoad.position).get("path").toString(), 60);                
			if(data.get(photoToLoad.position).get("bitmap") == null)
        		data.get(photoToLoad.position).put("bitmap", bmp);
			// This is checked again on the UI thread in BitmapDisplayer, because the row can be
			// rebound between this check and the posted run.
			if(imageViewReused(photoToLoad)) return;
			BitmapDisplayer bd=new BitmapDisplayer(bmp, photoToLoad);
			// The view's context is cast to an Activity; runOnUiThread is needed because views may
			// only be touched on the main thread.
			Activity a=(Activity)photoToLoad.imageView.getContext();
			a.runOnUiThread(bd);
		}
	}

	public Bitmap getPreview(String imagePath, int width) {
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(imagePath, options);
	    // outWidth and outHeight stay -1 when the file cannot be decoded as an image, and in that
	    // case null is returned.
	    if (options.outWidth != -1 && options.outHeight != -1) {
	        final int originalSize = (options.outHeight > options.outWidth) ? options.outHeight : options.outWidth;
	        BitmapFactory.Options opts = new BitmapFactory.Options();
	        // The sample size is the longer side divided by width: 4000x3000 with width 60 gives
	        // 66, which the decoder rounds down to 64. Images smaller than width give 0, which is
	        // treated as 1.
	        opts.inSampleSize = originalSize / width;
	        return BitmapFactory.decodeFile(imagePath, opts);
       }
	    return null;
	}

	class BitmapDisplayer implements Runnable{
		Bitmap bitmap;
		PhotoToLoad photoToLoad;

		public BitmapDisplayer(Bitmap b, PhotoToLoad p){bitmap=b;photoToLoad=p;}

		public void run(){
			if(imageViewReused(photoToLoad)) return;
			if(bitmap!=null)
				photoToLoad.imageView.setImageBitmap(bitmap);
			else{
				photoToLoad.imageView.setImageResource(R.drawable.playy);
			}
		}
	}

	public void clearCache() {}

	public Bitmap getBitmapFromDrawableId(Context context, int id) {
		Bitmap icon = null;
		try {
			// If the drawable is not a BitmapDrawable, the cast throws, the exception is caught,
			// and null is returned.
			icon = ((BitmapDrawable)context.getResources().getDrawable(id)).getBitmap();
		} catch (Exception e) { e.printStackTrace(); }
		return icon;
	}	
}
