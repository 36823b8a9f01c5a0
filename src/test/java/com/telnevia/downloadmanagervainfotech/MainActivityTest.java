package com.telnevia.downloadmanagervainfotech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    FileServer server;
    MainActivity activity;
    LinearLayout rows;

    @Before
    public void setUp() throws Exception {
        server = new FileServer();
    }

    /** Stores the settings given as key, value pairs, then opens the main screen. */
    void start(Object... settings) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (int i = 0; i < settings.length; i += 2) {
            if (settings[i + 1] instanceof Boolean) editor.putBoolean((String) settings[i], (Boolean) settings[i + 1]);
            else editor.putString((String) settings[i], (String) settings[i + 1]);
        }
        editor.commit();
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
        start();
        add(server.url("/music.mp3"));

        View row = rows.getChildAt(0);
        assertEquals("music.mp3", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        FileServer.waitFor(() -> progressText(row).equals("Completed"));
        assertEquals("4.88 KB \t100% [4.88 KB]", info(row));
        assertArrayEquals(body, Files.readAllBytes(new File(Utils.getFolderDownload(), "music.mp3").toPath()));
    }

    static String notificationText() {
        Notification notification = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(MainActivity.NOTIFICATION_ALERTA_ID);
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void notificationCountsRunningDownloadsUntilExit() throws Exception {
        server.files.put("/a.zip", FileServer.bytes(3000));
        start("opt_confirmexit", false);
        add(server.url("/a.zip"));
        assertEquals("1 running", notificationText());
        FileServer.waitFor(() -> progressText(rows.getChildAt(0)).equals("Completed"));
        assertEquals("0 running", notificationText());
        activity.findViewById(R.id.btnExit).performClick();
        assertNull(notificationText());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationsOffPostNothing() throws Exception {
        server.files.put("/a.zip", FileServer.bytes(3000));
        start("opt_notifications", false);
        add(server.url("/a.zip"));
        FileServer.waitFor(() -> progressText(rows.getChildAt(0)).equals("Completed"));
        assertNull(notificationText());
    }
}
