/*
 * Reads one folder into a list of entry maps with the keys path, bitmap, name, type, size,
 * extension and modified, which the list screens and ImageLoader read. Directories get a trailing
 * "/" on their name, type "directory" and an empty extension. Files are kept only when showFile is
 * true.
 */
package com.telnevia.downloadmanagervainfotech;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

public class ListFile {
	private String path;
	private int total;
	private String root = "/";

	ListFile() { }

	ListFile(String path) { this.path = path;  }
	
	public LinkedList<HashMap<String, Object>> getFiles(boolean showFile, boolean showHidden) {
		LinkedList<HashMap<String, Object>> files = new LinkedList<HashMap<String, Object>>();
		File folder = new File(path);
		// An unreadable folder yields an empty list rather than an error.
		if(!folder.canRead()) return files;
		
		for(File file : folder.listFiles()) {
			// Dot-files are skipped unless hidden entries are requested
			if(!(file.getName().substring(0, 1).equals(".") && !showHidden)) {
				if(file.isDirectory()) {
					HashMap<String, Object> entry = new HashMap<String, Object>();
					entry.put("path", file.getPath());	
					entry.put("bitmap", null);					
					entry.put("name", file.getName() + "/");
					entry.put("type", "directory");
					entry.put("size", file.length());
					entry.put("extension", "");
					entry.put("modified", file.lastModified());
					files.add(entry);
				}
				else {
					if (showFile) {
						HashMap<String, Object> entry = new HashMap<String, Object>();
						entry.put("path", file.getPath());
						entry.put("bitmap", null);
						entry.put("name", file.getName());
						entry.put("type", "file");
						entry.put("size", file.length());
						entry.put("extension", getExtension(file.getName()));
						entry.put("modified", file.lastModified());
						files.add(entry);
					}
				}
			}				
		}
		return files;
	}

	public String getExtension(String name) {
		String extension = "";
		int pos = name.lastIndexOf(".");
		// For example, "photo.JPG" gives "jpg" and "name." gives "".
		if (pos >= 0  && pos + 1 < name.length()) extension = name.substring(pos + 1); 
		return extension.toLowerCase();
	}
	
	public static String convertBytes(long k) {
		double bytes = k;
		// 1073741824 is 1024^3 and 1048576 is 1024^2. Values are rounded to two decimals, so 1536
		// gives "1.5 KB" and 500 gives "500 B".
		if(bytes >= 1073741824)
			return Math.round(bytes/1073741824 * 100)/100.0 + " GB"; 
		else 
			if(bytes >= 1048576) 
				return Math.round(bytes/1048576 * 100)/100.0 + " MB"; 
			else 
				if (bytes<1024)
					return k + " B"; 
				else 
					return Math.round(bytes/1024 * 100)/100.0 + " KB";
	}
}
