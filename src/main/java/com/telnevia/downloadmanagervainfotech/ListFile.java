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
		if(!folder.canRead()) return files;
		
		for(File file : folder.listFiles()) {
			// Dot-files are skipped unless hidden entries are requested
			if(!(file.getName().substring(0, 1).equals(".") && !showHidden)) {
				if(file.isDirectory()) {
					HashMap<String, Object> folder2 = new HashMap<String, Object>();
					folder2.put("path", file.getPath());	
					folder2.put("bitmap", null);					
					folder2.put("name", file.getName() + "/");
					folder2.put("type", "directory");
					folder2.put("size", file.length());
					folder2.put("extension", "");
					folder2.put("modified", file.lastModified());
					files.add(folder2);
				}
				else {
					if (showFile) {
						HashMap<String, Object> file2 = new HashMap<String, Object>();
						file2.put("path", file.getPath());
						file2.put("bitmap", null);
						file2.put("name", file.getName());
						file2.put("type", "file");
						file2.put("size", file.length());
						file2.put("extension", getExtension(file.getName()));
						file2.put("modified", file.lastModified());
						files.add(file2);
					}
				}
			}				
		}
		return files;
	}

	public String getExtension(String name) {
		String extension = "";
		int pos = name.lastIndexOf(".");
		if (pos >= 0  && pos + 1 < name.length()) extension = name.substring(pos + 1); 
		return extension.toLowerCase();
	}
	
	public static String convertBytes(long k) {
		double bytes = Double.parseDouble("" + k);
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
