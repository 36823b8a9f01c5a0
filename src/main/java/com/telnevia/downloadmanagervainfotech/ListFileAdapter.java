/*
 * Backs a list view of files and folders, where each row is a HashMap read by key: "name", "type",
 * "size", "modified", "extension", "path" and an optional "bitmap". getView reuses or inflates the
 * row layout. When a row has a stored bitmap, getView shows it; otherwise it hands the row's
 * position to ImageLoader, which is built over the same list. The LoadThumbnails task walks that
 * list in the background and stores a small preview from getPreview under "bitmap" for each "jpg"
 * file, so rows drawn after it has run take the first branch.
 */
package com.telnevia.downloadmanagervainfotech;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

class ListFileAdapter extends BaseAdapter {

	private DateFormat dateFormat;
	private LayoutInflater mInflater;
	LinkedList<HashMap<String, Object>> data;
	private Context context;
	private ImageLoader imageLoader;
	private HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private Map<String, ImageView> imageViews = Collections.synchronizedMap(new WeakHashMap<String, ImageView>());

	public ListFileAdapter(Context c, LinkedList<HashMap<String, Object>> data) {
		this.context = c;
		// Follows the device's locale and date settings; getView applies it to each file's
		// "modified" value.
		this.dateFormat = android.text.format.DateFormat.getDateFormat(c);
		this.mInflater = LayoutInflater.from(c);
		this.data = data;
		imageLoader = new ImageLoader(c, data);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listfile, null);
		}

		TextView txtName = convertView.findViewById(R.id.txtName);
		TextView txtSize = convertView.findViewById(R.id.txtSize);
		ImageView imgThumb = convertView.findViewById(R.id.imgThumb);

		if (data.get(position).get("bitmap") != null) {
			imgThumb.setImageBitmap((Bitmap) data.get(position).get("bitmap"));
		} else {
			imageLoader.DisplayImage(position, imgThumb);
		}

		txtName.setText((String) data.get(position).get("name"));

		// Every row must carry a "type", or this throws NullPointerException. Non-file rows clear
		// the size text so a recycled row does not keep the previous file's size and date.
		if (data.get(position).get("type").equals("file")) {
			txtSize.setText(ListFile.convertBytes(((Long) data.get(position).get("size"))) + " , "
					+ dateFormat.format(data.get(position).get("modified")));
		} else {
			txtSize.setText("");
		}

		return convertView;
	}

	public void setData(LinkedList<HashMap<String, Object>> data) {

	}

	public class LoadThumbnails extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {


		}

		@Override
		protected Void doInBackground(Void... params) {

			for (int i = 0; i < data.size(); i++) {

				// Only rows of type "file" whose "extension" is exactly "jpg" get a preview; the
				// comparison is case-sensitive, so "JPG" is skipped.
				if (data.get(i).get("type").equals("file")) {
					if(data.get(i).get("extension").equals("jpg")) {
						data.get(i).put("bitmap", getPreview(data.get(i).get("path").toString(), 60));
						onProgressUpdate(i);
					}
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position boxed as an Integer, not the row map, so code that needs the row
		// must index data itself.
		return position;
	}

	public Bitmap getPreview(String path, int newSize) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels; a failed decode leaves
		// them at -1, and the method then returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		if ((options.outWidth == -1) || (options.outHeight == -1))
			return null;

		int originalSize = (options.outHeight > options.outWidth) ? options.outHeight : options.outWidth;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The sample size is the longer side divided by the target. A 4000×3000 JPEG with newSize
		// 60 gives 66, which the decoder rounds down to 64, yielding about 62×46 pixels. An image
		// no larger than newSize gives 0 or 1 and is decoded at full size.
		opts.inSampleSize = originalSize / newSize;
		return BitmapFactory.decodeFile(path, opts);
	}

	public Bitmap getBitmapFromDrawableId(Context context, int id) {

		Bitmap result = null;

		try {
			// A drawable that is not a BitmapDrawable throws ClassCastException, which is caught
			// below, so the method returns null.
			BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(id);
			result = bd.getBitmap();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

}
