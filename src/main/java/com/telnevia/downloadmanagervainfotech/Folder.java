/*
 * Lists the download folder's entries in a ListView below a banner ad and opens a tapped file in
 * whatever app handles its MIME type. onCreate builds the two comparators and wires the click
 * handler, and only then calls showListFiles. showListFiles reads the folder through ListFile,
 * sorts the entries and binds them to a ListFileAdapter. The data field holds the sorted list, so
 * a click position indexes the same order the adapter shows.
 */
package com.telnevia.downloadmanagervainfotech;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;

public class Folder extends Activity {
	private LinkedList<HashMap<String,Object>> data;
	private ListFileAdapter listFileAdapter;
	private ListFile listFile;
	private int index = 0;
	private int order = 1;
	private ListView lstFolder;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.folder);

		AdView adView = this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		comparatorName = new Comparator<HashMap<String, Object>>() {
		    public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
	            String x1 = ((String) o1.get("name")).toLowerCase();
	            String x2 = ((String) o2.get("name")).toLowerCase();
	            // order is 1 here, which gives ascending names; -1 would reverse them.
	            return x1.compareTo(x2) * order;
		    }
		}; 

		comparatorType = new Comparator<HashMap<String, Object>>() {
		    public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
	            String x1 = o1.get("type").toString();
	            String x2 = o2.get("type").toString();	                
	            return x1.compareTo(x2);
		    }
		};

		lstFolder = this.findViewById(R.id.lstFolder);
		lstFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> item = data.get(position);
				// Files are opened in an external viewer; directories are ignored
				if(!item.get("type").equals("directory")) {				
					// Failures, such as no app handling the type, are swallowed, so the tap simply
					// does nothing.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);					
						File file = new File(item.get("path").toString());
						intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
						startActivity(intent);
					}
					catch(Exception ex){}
				}
			}			
		});

		registerForContextMenu(lstFolder);		
		showListFiles(Utils.getFolderDownload().getPath());
	}

	Comparator<HashMap<String, Object>> comparatorName; 
	Comparator<HashMap<String, Object>> comparatorType;

	public void showListFiles(String path) {
		listFile = new ListFile(path); 		
		data = listFile.getFiles(true, true);
		// Collections.sort is stable, so sorting by name and then by type keeps names in order
		// within each type. Because "directory" sorts before "file", folders come first: b/,
		// a.txt, A/ becomes A/, b/, a.txt.
		Collections.sort(data, comparatorName);
		Collections.sort(data, comparatorType);
		listFileAdapter = new ListFileAdapter(this, data);
		lstFolder.setAdapter(listFileAdapter);	
		lstFolder.setSelectionFromTop(index, 0);
	}

    public String getMimeType(File file) {
        String type = null;
        String url = Uri.fromFile(file).toString();
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        return (type == null) ? "*/*" : type;
    }
}
