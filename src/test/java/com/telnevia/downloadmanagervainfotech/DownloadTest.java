package com.telnevia.downloadmanagervainfotech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    FileServer server;
    MainActivity activity;
    LinearLayout rows;

    @Before
    public void setUp() throws Exception {
        server = new FileServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        rows = activity.findViewById(R.id.linearDownload);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps Add, types the URL into the dialog and taps its button; returns the dialog's field. */
    EditText add(String url) {
        activity.findViewById(R.id.btnAdd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.edt_tittle);
        field.setText(url);
        dialog.findViewById(R.id.btn_addt).performClick();
        return field;
    }

    static String progressText(View row) {
        return ((ProgressBarText) row.findViewById(R.id.pbtDownload)).text;
    }

    static String info(View row) {
        return ((TextView) row.findViewById(R.id.txtInfo)).getText().toString();
    }

    @Test
    public void addDownloadsTheServedFileIntoAllDownloader() throws Exception {
        byte[] body = FileServer.bytes(5000);
        server.files.put("/music.mp3", body);
        add(server.url("/music.mp3"));

        View row = rows.getChildAt(0);
        assertEquals("music.mp3", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        FileServer.waitFor(() -> progressText(row).equals("Completed"));
        assertEquals("4.88 KB \t100% [4.88 KB]", info(row));
        assertArrayEquals(body, Files.readAllBytes(new File(Utils.getFolderDownload(), "music.mp3").toPath()));
    }
}
