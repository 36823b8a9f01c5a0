/*
 * Binds each download entry to a row showing its name, status and percentage, and starts that
 * entry's transfer the first time its row is built. Each transfer is an AsyncTask on its own new
 * thread that streams the URL to the entry's destination. The task writes the percentage into the
 * entry's "progress" key and calls notifyDataSetChanged, so getView redraws from the entry rather
 * than from the task. A failure sets the entry's "error" key, which getView turns into the
 * cannot-download text.
 */
package com.telnevia.downloadmanagervainfotech;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

class ListDownloadAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    LinkedList<HashMap<String, Object>> data; 
	private HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private Context context;
	private DateFormat dateFormat;
	private Map<String, ImageView> imageViews = Collections.synchronizedMap(new WeakHashMap<String, ImageView>());

    public ListDownloadAdapter(Context context, LinkedList<HashMap<String, Object>> data) { 
        this.context = context;
		mInflater = LayoutInflater.from(context);
        this.data = data;
    }

	public void setData(LinkedList<HashMap<String, Object>> data) {
	}  
	
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) convertView = mInflater.inflate(R.layout.download, null);
		
		final TextView txtName = convertView.findViewById(R.id.txtName);
		txtName.setText((String)data.get(position).get("name"));
		
		final TextView txtInfo = convertView.findViewById(R.id.txtInfo);
		txtInfo.setText(data.get(position).get("error") == null ? "Preparing.." : Words.get("cannotdownload"));
		
		// A recycled row shows this entry's own progress
		final ProgressBarText pbtDownload = convertView.findViewById(R.id.pbtDownload);
		final Integer progress = (Integer) data.get(position).get("progress");
		pbtDownload.setProgress(progress == null ? 0 : progress);
		pbtDownload.setText(progress == null ? "" : progress + "%");

		// Each entry starts its download once, the first time its row is shown
		if(data.get(position).get("progressbartext") == null) {
			// The stored bar doubles as the "already started" flag, so rebinding the row never
			// starts a second transfer.
			data.get(position).put("progressbartext", pbtDownload);
			new DownloadFile().executeOnExecutor(new ThreadPerTaskExecutor(), position);
		}	
		return (convertView);
				
	}	
			
	/**
	 * Gives each task its own thread, so downloads run in parallel instead of queuing behind each
	 * other on AsyncTask's default serial executor.
	 */
	class ThreadPerTaskExecutor implements Executor {
		public void execute( Runnable r ) {
			new Thread( r ).start();
		}
	}

	private class DownloadFile extends AsyncTask<Integer, Integer, Void> {
		String url;
		int index;
		ProgressBarText prtDownload;
		int length;
		long downloaded;
		boolean error;

		protected Void doInBackground(Integer... params) {
			try {			
				// Later progress and error updates address the entry by this captured index.
				index = params[0];
				prtDownload = (ProgressBarText) data.get(index).get("progressbartext");
				url = (String)data.get(index).get("url");
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.connect();
				length = connection.getContentLength();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream((String)data.get(index).get("destination"));
				byte[] buffer = new byte[1024];				
				downloaded = 0;
				while(true) {
					int k = in.read(buffer);
					if(k == -1) break;  
					downloaded += k;
					// downloaded is a long, so downloaded*100 cannot overflow for large files; for
					// example, 51200 of 204800 bytes gives 25.
					publishProgress((int)(downloaded * 100 / length));						
					out.write(buffer, 0, k);
				}				
				out.flush();
				out.close();				
				in.close();
			} catch (Exception e) { error = true; }
			return null;
		}
			
		protected void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread, where changing the list and notifying the adapter is allowed.
			data.get(index).put("progress", progress[0]);
			notifyDataSetChanged(); // The list shows it in the row where the entry is now
		}
						
		protected void onPreExecute() {} 
		
		protected void onPostExecute(Void result) {
			if (error) {
				data.get(index).put("error", true);
				notifyDataSetChanged();
			}
		}
	}

	public int getCount() { return data.size(); }

	/**
	 * Returns the position itself rather than the entry map.
	 */
	public Object getItem(int position) { return position; }

	public long getItemId(int position) { return position; }

	public boolean isEnabled(int position) { return true;  }
}
