/*
 * Keeps the in-memory list of download entries, one HashMap per URL holding its status, name,
 * destination and row view. addDownload fills in the entry, labels the given row, appends the
 * entry and returns its index. getFilename picks a name that does not yet exist in the download
 * folder.
 */
package com.telnevia.downloadmanagervainfotech;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

public class ListDownload {
	IconFile icon = new IconFile();
	private LinkedList<HashMap<String, Object>> listDownload = new LinkedList<HashMap<String, Object>>();
	
	ListDownload() { }
	
	public int addDownload(String url, View view) {
		HashMap<String, Object> download = new HashMap<String, Object>();
		String name = getFilename(url);
		download.put("url", url);
		download.put("status", MainActivity.PREPARING);
		download.put("downloaded", 0);
		download.put("extension", getExtension(name));
		download.put("view", view);				
		download.put("modified", "");
		download.put("length", 0);
		
		download.put("name", name);								
		File file = new File(Utils.getFolderDownload(), getFilename(url)); 
		download.put("destination", file.getPath());
		
		ImageView imgIcon = view.findViewById(R.id.imgIcon);
		int id = icon.getDrawableId(download.get("extension").toString());		
		imgIcon.setImageResource(id);

		TextView txtName = view.findViewById(R.id.txtName);
		txtName.setText(download.get("name").toString());
		
		TextView txtInfo = view.findViewById(R.id.txtInfo);
		txtInfo.setText(Words.get("preparing") + "...");
		
		listDownload.add(download);
		// This is the index of the entry just appended, for example 0 for the first download.
		return listDownload.size() - 1;				
	}

	public int size() {		
		return listDownload.size();
	}

	public LinkedList<HashMap<String, Object>> getDownloads() {
		return listDownload;
	}

	public HashMap<String, Object> get(int i) {
		return listDownload.get(i);
	}

	public HashMap<String, Object> get(String url) {
		for (int i = 0; i < listDownload.size(); i++)
			if(listDownload.get(i).get("url").equals(url)) return listDownload.get(i);
		return null;
	}

	public String getExtension(String name) {
		String ext = "";
		int pos = name.lastIndexOf(".");
	    // This needs a dot that is not the last character, so "a.tar.gz" gives "gz", while "name."
	    // and "README" give "".
	    if (pos >= 0  && pos + 1 < name.length()) ext = name.substring(pos + 1);		
	    return ext.toLowerCase();
	}

	public String getFilename(String url) {
		// Takes the text after the last slash, so ".../report.pdf" gives "report.pdf" and a URL
		// ending in "/" gives "".
		String name = url.substring(url.lastIndexOf("/") + 1);
		// Existing files get a numbered suffix: name(1).ext, name(2).ext, ...
		if(Utils.find(name, "\\.") && !Utils.find(name, "\\?") && name.length() >= 3) {
			File file = new File(Utils.getFolderDownload(), name);
			if(file.exists()) {
				String extension = getExtension(name);	
				String filename = name.substring(0, name.lastIndexOf(".")); 	
				// If report.pdf exists, report(1).pdf is tried next, then report(2).pdf, and so on
				// until a free name is found.
				name = filename + "(1)." + extension;
				file = new File(Utils.getFolderDownload(), name);
				int i = 1;
				while(file.exists()) {
					name = filename + "(" + (++i) + ")." + extension;
					file = new File(Utils.getFolderDownload(), name);
				}				
			}
			return name;
		}		
		// Names that fail the check above become "file", or "file1", "file2" and so on if that is
		// taken.
		name = "file";
		File file = new File(Utils.getFolderDownload(), name);
		if(file.exists()) {			
			name = "file1";
			file = new File(Utils.getFolderDownload(), name);
			int i = 1;
			while(file.exists()) {
				name = "file" + (++i);
				file = new File(Utils.getFolderDownload(), name);
			}
		}
		return name;		
	}	
}
