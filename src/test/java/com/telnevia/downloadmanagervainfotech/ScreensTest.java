/*
 * Robolectric tests of the folder browser, the settings screen and the translated words. The
 * folder test lays out one subfolder and two files in the download folder, then reads the list
 * through its adapter. The settings test reads titles and summaries and picks a mode through the
 * list dialog. The words test switches the default locale and restores it in finally.
 */
package com.telnevia.downloadmanagervainfotech;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void folderListsFoldersFirstThenFilesByNameAndOpensAFile() throws Exception {
        File folder = Utils.getFolderDownload();
        new File(folder, "zeta").mkdir();
        File pdf = new File(folder, "b.pdf");
        Files.write(pdf.toPath(), new byte[]{1, 2, 3});
        // A fixed timestamp lets the expected date string be built from the same value, using the
        // device's date format.
        pdf.setLastModified(1589716800000L);
        new File(folder, "A.txt").createNewFile();

        Folder activity = Robolectric.buildActivity(Folder.class).setup().get();
        ListView list = activity.findViewById(R.id.lstFolder);
        // The expected order puts the folder, marked with a trailing slash, ahead of the files,
        // and then the files by name.
        String[] names = {"zeta/", "A.txt", "b.pdf"};
        for (int i = 0; i < names.length; i++) {
            View item = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) item.findViewById(R.id.txtName)).getText().toString());
        }
        View item = list.getAdapter().getView(2, null, list);
        // A size of 3 bytes shows as "3 B", followed by the formatted date.
        assertEquals("3 B , " + android.text.format.DateFormat.getDateFormat(activity).format(new Date(1589716800000L)),
                ((TextView) item.findViewById(R.id.txtSize)).getText().toString());

        // Position 2 is the pdf, which is expected to open through a VIEW intent typed
        // application/pdf.
        list.performItemClick(item, 2, 2);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(pdf), view.getData());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void settingsShowTheirWordsAndSummariesFollowAChange() {
        Options activity = Robolectric.buildActivity(Options.class).setup().get();
        ListPreference maximum = (ListPreference) activity.findPreference("opt_maximumdownloads");
        assertEquals("Maximum downloads", maximum.getTitle());
        // The summaries are expected to show the defaults: 10 parallel downloads, a 1024-byte
        // buffer, simultaneous mode, and notifications on.
        assertEquals("Maximum parallel downloads: 10", maximum.getSummary());
        assertEquals("Buffer Size", activity.findPreference("opt_buffersize").getTitle());
        assertEquals("1024 bytes", activity.findPreference("opt_buffersize").getSummary());
        ListPreference mode = (ListPreference) activity.findPreference("opt_downloadmode");
        assertEquals("Download Mode", mode.getTitle());
        assertEquals("Simultaneous Downloads", mode.getSummary());
        CheckBoxPreference notifications = (CheckBoxPreference) activity.findPreference("opt_notifications");
        assertEquals("Notifications in the status bar", notifications.getSummary());
        assertEquals(true, notifications.isChecked());
        assertEquals("Ask before closing the app", activity.findPreference("opt_confirmexit").getSummary());

        // Pick "Download in queue" in the mode's dialog; the dismissal that the dialog posts is done at once
        activity.getPreferenceScreen().onItemClick(activity.getListView(), null, 2, 2);
        ((AlertDialog) mode.getDialog()).getListView().performItemClick(null, 1, 1);
        // The dialog is dismissed directly and the looper is then idled, so the summary has been
        // updated before it is read.
        mode.getDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The summary follows the chosen entry's label, while the stored value is the entry value
        // "queue".
        assertEquals("Download in queue", mode.getSummary());
        assertEquals("queue", PreferenceManager.getDefaultSharedPreferences(activity).getString("opt_downloadmode", null));
    }

    @Test
    public void wordsFollowTheDeviceLanguageWithEnglishForOthers() {
        Locale device = Locale.getDefault();
        try {
            // German is expected to fall back to English, as English itself does.
            String[][] cases = {{"fr", "Terminé"}, {"es", "Completo"}, {"de", "Completed"}, {"en", "Completed"}};
            for (String[] language : cases) {
                Locale.setDefault(new Locale(language[0]));
                assertEquals(language[0], language[1], Words.get("completed"));
            }
        } finally {
            // Restoring the default locale keeps the switched language out of later tests.
            Locale.setDefault(device);
        }
    }
}
