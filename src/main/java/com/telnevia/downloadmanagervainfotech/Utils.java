/*
 * Static helpers for regex search, human-readable byte sizes and the app's download folder.
 */
package com.telnevia.downloadmanagervainfotech;

import android.os.Environment;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    public static boolean find(String text, String regex) {

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);

        // Succeeds if the pattern matches anywhere in text, not only the whole string; the regex
        // is compiled again on every call.
        return m.find();
    }

    /**
     * Divides by the largest unit the value reaches and rounds to two decimals: 1536 gives "1.5
     * KB", 1023 stays "1023 B", and 5368709120 gives "5.0 GB".
     */
    public static String convertBytes(long bytes) {
        double _bytes = bytes;
        double nextSize = 1024.0 * 1024.0 * 1024.0;

        if(_bytes >= nextSize) {
            _bytes = _bytes / nextSize;
            _bytes = Math.round(_bytes * 100) / 100.0;
            return _bytes + " GB";
        } else {
            nextSize = 1024.0 * 1024.0;
            if(_bytes >= nextSize) {
                _bytes = _bytes / nextSize;
                _bytes = Math.round(_bytes * 100) / 100.0;
                return _bytes + " MB";
            } else {
                nextSize = 1024.0;
                if(_bytes < nextSize) {
                    return bytes + " B";
                } else {
                    _bytes = _bytes / nextSize;

                    _bytes = Math.round(_bytes * 100) / 100.0;

                    return _bytes + " KB";
                }
            }
        }
    }

    public static File getFolderDownload() {
        // The folder sits under the external storage root and is created, with any missing
        // parents, on first use.
        File myDir = new File(Environment.getExternalStorageDirectory(), "AllDownloader");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        return myDir;
    }
}
