/*
 * Maps a lower-case file extension to a drawable id for list icons, and uses "other" for anything
 * it does not match.
 */
package com.telnevia.downloadmanagervainfotech;

public class IconFile {
	IconFile() { }
	
	public int getDrawableId(String extension) {
		// -1 marks "no match yet". The chain uses plain if rather than else-if, but each extension
		// appears in only one test, so at most one assignment runs. For example, "mp4" sets
		// videos, while "JPG" matches nothing because the comparisons are case-sensitive and so
		// falls back to other.
		int id = -1;	
		if(extension.equals("jpg") || extension.equals("gif") || extension.equals("png")) id = R.drawable.picture; 
		if(extension.equals("cryx")) id = R.drawable.other;	
		if(extension.equals("pdf")) id = R.drawable.pdf;
		if(extension.equals("zip") || extension.equals("rar")) id = R.drawable.zip;
		if(extension.equals("7z") || extension.equals("gz")) id = R.drawable.zip;		
		if(extension.equals("doc") || extension.equals("docx")) id = R.drawable.msfile;
		if(extension.equals("xls") || extension.equals("xlsx")) id = R.drawable.msfile;
		if(extension.equals("ppt") || extension.equals("pptx")) id = R.drawable.other;
		if(extension.equals("html") || extension.equals("shtml") || extension.equals("htm") || extension.equals("xhtml")) id = R.drawable.other;
		if(extension.equals("avi") || extension.equals("mpg") || extension.equals("mp4") || extension.equals("3gp") || extension.equals("wmv") || extension.equals("flv")) id = R.drawable.videos;
		if(extension.equals("mp3") || extension.equals("ogg") || extension.equals("flac") || extension.equals("wma")) id = R.drawable.mp3;
		if(extension.equals("apk")) id = R.drawable.other;
		if(extension.equals("exe")) id = R.drawable.other;	
		if(id == -1) id = R.drawable.other;	
		return id;
	}	
}
