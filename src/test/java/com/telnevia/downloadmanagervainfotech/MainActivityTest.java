/*
 * Robolectric tests of the main screen's downloads, run against a local FileServer. Helpers store
 * settings and open the screen, add a URL through the Add dialog, and build rows held at 50% or
 * paused there, so the pause, resume, cancel, queue and failure paths can each be reached at a
 * known byte. Downloads report on the main looper, so checks wait through FileServer.waitFor,
 * which idles that looper between polls. Rows are read through their progress text, info text and
 * button image, and the row menu is driven by item numbers passed to onContextItemSelected.
 */
package com.telnevia.downloadmanagervainfotech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    FileServer server;
    /**
     * The controller is kept so tests can drive lifecycle steps such as pause and resume, and can
     * deliver new intents.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * This is the download list: each added URL appends one child row, and tests read rows by
     * index.
     */
    LinearLayout rows;

    @Before
    public void setUp() throws Exception {
        server = new FileServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Stores the settings given as key, value pairs, then opens the main screen. */
    void start(Object... settings) {
        // Values come in as alternating key and value. A Boolean value is stored as a boolean
        // setting and any other value is cast to String, so an odd count of arguments, or a value
        // that is neither Boolean nor String, throws. The settings are committed before the
        // activity is built, so its setup reads them.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (int i = 0; i < settings.length; i += 2) {
            if (settings[i + 1] instanceof Boolean) editor.putBoolean((String) settings[i], (Boolean) settings[i + 1]);
            else editor.putString((String) settings[i], (String) settings[i + 1]);
        }
        editor.commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        rows = activity.findViewById(R.id.linearDownload);
    }

    /** Taps Add, types the URL into the dialog and taps its button; returns the dialog's field. */
    EditText add(String url) {
        activity.findViewById(R.id.btnAdd).performClick();
        // This relies on the Add button opening a dialog that then becomes the latest dialog
        // shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.edt_tittle);
        field.setText(url);
        dialog.findViewById(R.id.btn_addt).performClick();
        // Returning the field lets callers read the error that the dialog set on it.
        return field;
    }

    /** Adds a download of 5000 bytes whose answer the server holds back halfway; returns its row at 50%. */
    View heldDownload(String path) throws Exception {
        server.files.put(path, FileServer.bytes(5000));
        // While the latch is set, the server sends the first half of every whole-file answer and
        // then waits. For 5000 bytes that is 2500, which the row shows as 50%.
        server.hold = new CountDownLatch(1);
        add(server.url(path));
        // The newest row is the last child of the list.
        View row = rows.getChildAt(rows.getChildCount() - 1);
        FileServer.waitFor(() -> progressText(row).equals("50%"));
        return row;
    }

    /** A held download paused from its row menu halfway, then let go. */
    View pausedDownload(String path) throws Exception {
        View row = heldDownload(path);
        // The hold is released only after the pause is chosen, so the download stops at 2500 bytes
        // instead of completing.
        menu(row, 1);
        server.hold.countDown();
        FileServer.waitFor(() -> progressText(row).equals("Paused"));
        return row;
    }

    /** Taps the row, which opens its context menu, and picks the item. */
    void menu(View row, int item) {
        row.performClick();
        // Only the item number is given. The tests use 1 for pause, 2 for cancel, 3 for delete, 4
        // for resume, 5 for open, 6 for clean and 7 for restart, as their assertions show.
        activity.onContextItemSelected(new RoboMenuItem(item));
    }

    static String progressText(View row) {
        // This reads the field directly rather than what was drawn, so a check sees the latest
        // setText even before a redraw.
        return ((ProgressBarText) row.findViewById(R.id.pbtDownload)).text;
    }

    static String info(View row) {
        return ((TextView) row.findViewById(R.id.txtInfo)).getText().toString();
    }

    static int buttonImage(View row) {
        // The drawable's source resource id is what tells the button's states apart in these
        // tests.
        return shadowOf(((ImageButton) row.findViewById(R.id.btnPause)).getDrawable()).getCreatedFromResId();
    }

    static File saved(String name) {
        return new File(Utils.getFolderDownload(), name);
    }

    void assertSaved(String path, String name) throws Exception {
        assertArrayEquals(server.files.get(path), Files.readAllBytes(saved(name).toPath()));
    }

    @Test
    public void withoutBannerAdsTheMainScreenWelcomes() {
        // bannerAds is static, so it is put back in finally for the tests that follow.
        MainActivity.bannerAds = false;
        try {
            start();
            assertEquals("Welcome", ShadowToast.getTextOfLatestToast());
        } finally {
            MainActivity.bannerAds = true;
        }
    }

    @Test
    public void addDownloadsTheServedFilesIntoAllDownloader() throws Exception {
        server.files.put("/music.mp3", FileServer.bytes(5000));
        server.files.put("/doc.pdf", FileServer.bytes(700));
        start();
        add(server.url("/music.mp3"));
        add(server.url("/doc.pdf"));

        View row = rows.getChildAt(0);
        assertEquals("music.mp3", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        assertEquals(R.drawable.mp3, shadowOf(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());
        FileServer.waitFor(() -> progressText(row).equals("Completed") && progressText(rows.getChildAt(1)).equals("Completed"));
        // 5000 bytes is 5000 / 1024 = 4.88 KB to two places, shown both as the downloaded amount
        // and as the total.
        assertEquals("4.88 KB \t100% [4.88 KB]", info(row));
        assertEquals(R.drawable.openn, buttonImage(row));
        assertEquals("Open", ((TextView) row.findViewById(R.id.txtPause)).getText().toString());
        assertSaved("/music.mp3", "music.mp3");
        assertSaved("/doc.pdf", "doc.pdf");
    }

    @Test
    public void addRejectsAnEmptyFieldAndUrlsThatFailTheCheck() {
        start();
        assertEquals("Empty", add("").getError().toString());
        // Each of these is expected to fail the URL check: one without a scheme, a local host, two
        // YouTube hosts and a google.com address.
        for (String url : new String[]{"no-scheme.example/a.zip", "http://localhost/file", "http://www.youtube.com/v.mp4", "https://youtu.be/x.mp4", "http://www.google.com/a.zip"}) {
            assertEquals(url, "The URL is incorrect", add(url).getError().toString());
        }
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void takenNamesAreNumberedAndUrlsWithoutANameSaveAsFile() throws Exception {
        server.files.put("/song.mp3", FileServer.bytes(100));
        // Serving "/" gives a URL whose path has no file name; it is expected to be saved as
        // "file".
        server.files.put("/", FileServer.bytes(200));
        start();
        // Creating song.mp3 first means the name is taken, so the download is expected to be saved
        // as song(1).mp3.
        saved("song.mp3").createNewFile();
        add(server.url("/song.mp3"));
        add(server.url("/"));
        FileServer.waitFor(() -> progressText(rows.getChildAt(0)).equals("Completed") && progressText(rows.getChildAt(1)).equals("Completed"));
        assertEquals("song(1).mp3", ((TextView) rows.getChildAt(0).findViewById(R.id.txtName)).getText().toString());
        assertSaved("/song.mp3", "song(1).mp3");
        assertSaved("/", "file");
    }

    @Test
    public void secondDownloadWaitsInQueueUntilTheFirstCompletes() throws Exception {
        server.files.put("/second.bin", FileServer.bytes(300));
        // The same scenario runs twice: once in queue mode, and once in simultaneous mode capped
        // at one download. In both, the second download must wait. start builds a fresh activity
        // on each pass, while the server and its files carry over.
        for (Object[] settings : new Object[][]{{"opt_downloadmode", "queue"}, {"opt_downloadmode", "simultaneous", "opt_maximumdownloads", "1"}}) {
            start(settings);
            View first = heldDownload("/first.bin");
            add(server.url("/second.bin"));
            View second = rows.getChildAt(1);
            assertEquals("Waiting in queue", info(second));
            // A counted-down latch no longer blocks, so the first answer finishes and the second
            // download's whole answer is sent straight through.
            server.hold.countDown();
            FileServer.waitFor(() -> progressText(second).equals("Completed"));
            assertEquals("Completed", progressText(first));
        }
    }

    @Test
    public void aSettingsChangeTakesEffectOnResume() throws Exception {
        server.files.put("/second.bin", FileServer.bytes(300));
        start("opt_maximumdownloads", "1");
        View first = heldDownload("/first.bin");
        add(server.url("/second.bin"));
        View second = rows.getChildAt(1);
        assertEquals("Waiting in queue", info(second));
        // The new limit is written while the screen is running; pausing and resuming is what makes
        // the activity read it again.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("opt_maximumdownloads", "2").commit();
        controller.pause().resume();
        // the server holds every whole answer halfway: the second runs beside the first
        FileServer.waitFor(() -> progressText(second).equals("50%"));
        assertEquals("50%", progressText(first));
    }

    @Test
    public void pauseThenResumeGoesOnFromTheByteReached() throws Exception {
        start();
        View row = pausedDownload("/a.bin");
        // The pause left exactly the first half on disk: 2500 of 5000 bytes.
        assertEquals(2500, saved("a.bin").length());
        menu(row, 4);
        FileServer.waitFor(() -> progressText(row).equals("Completed"));
        // The resume asks for the rest from byte 2500, and FileServer answers with 206 and bytes
        // 2500 to 4999.
        assertEquals("bytes=2500-", server.ranges.get(server.ranges.size() - 1));
        assertSaved("/a.bin", "a.bin");
    }

    @Test
    public void resumeWithoutLastModifiedAndWhenTheServerSendsTheWholeFileAgain() throws Exception {
        start();
        // No Last-Modified is sent, and Range is then ignored, so the resume gets a 200 with all
        // 5000 bytes. The saved file must still match exactly rather than hold the first half
        // twice.
        server.lastModified = null;
        View row = pausedDownload("/a.bin");
        server.ignoreRange = true;
        menu(row, 4);
        FileServer.waitFor(() -> progressText(row).equals("Completed"));
        assertSaved("/a.bin", "a.bin");
    }

    @Test
    public void aConnectionThatEndsEarlyCanNotDownloadAndTheQueueGoesOn() throws Exception {
        server.files.put("/second.bin", FileServer.bytes(300));
        start("opt_downloadmode", "queue");
        View first = heldDownload("/first.bin");
        add(server.url("/second.bin"));
        // This is set only for the first path, so its held answer ends with the connection closed
        // after the first half while the second download is served in full.
        server.cut = "/first.bin";
        server.hold.countDown();
        FileServer.waitFor(() -> info(first).equals("Can not download") && progressText(rows.getChildAt(1)).equals("Completed"));
    }

    @Test
    public void cancelRestartOpenAndCleanFromTheRowMenu() throws Exception {
        start();
        View row = heldDownload("/a.pdf");
        // Cancelling is expected to show Cancelled and the total size at once, before the server
        // lets go. The test then waits for the play image after releasing the hold.
        menu(row, 2);
        assertEquals("Cancelled", progressText(row));
        assertEquals("4.88 KB", info(row));
        server.hold.countDown();
        FileServer.waitFor(() -> buttonImage(row) == R.drawable.playy);

        // Restarting a cancelled row must fetch the whole file again.
        menu(row, 7);
        FileServer.waitFor(() -> progressText(row).equals("Completed"));
        assertSaved("/a.pdf", "a.pdf");

        menu(row, 5);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(saved("a.pdf")), view.getData());
        // The MIME type is expected to follow the .pdf extension.
        assertEquals("application/pdf", view.getType());

        menu(row, 6);
        // Clean leaves the row in the list but removes all of its children.
        assertEquals(0, ((LinearLayout) row).getChildCount());
    }

    @Test
    public void deleteRemovesTheFileAndEmptiesTheRow() throws Exception {
        start();
        View row = pausedDownload("/a.bin");
        assertTrue(saved("a.bin").exists());
        menu(row, 3);
        // Delete removes the half-written file from disk as well as the row's contents.
        assertFalse(saved("a.bin").exists());
        assertEquals(0, ((LinearLayout) row).getChildCount());
    }

    @Test
    public void rowButtonPausesResumesOpensAndRestartsByStatus() throws Exception {
        start();
        View row = heldDownload("/a.bin");
        View button = row.findViewById(R.id.btnPause);
        // The one button acts by status: it pauses while running, resumes when paused, opens when
        // completed and restarts after a failure.
        button.performClick();
        server.hold.countDown();
        FileServer.waitFor(() -> progressText(row).equals("Paused"));
        button.performClick();
        FileServer.waitFor(() -> progressText(row).equals("Completed"));
        assertSaved("/a.bin", "a.bin");
        button.performClick();
        assertEquals(Uri.fromFile(saved("a.bin")), shadowOf(activity).getNextStartedActivity().getData());

        // late.zip is not served yet, so the server answers 404. Putting the file in place
        // afterwards lets the retry succeed.
        add(server.url("/late.zip"));
        View failed = rows.getChildAt(1);
        FileServer.waitFor(() -> info(failed).equals("Can not download"));
        server.files.put("/late.zip", FileServer.bytes(400));
        failed.findViewById(R.id.btnPause).performClick();
        FileServer.waitFor(() -> progressText(failed).equals("Completed"));
        assertSaved("/late.zip", "late.zip");
    }

    @Test
    public void missingFileAndUnreachableHostCanNotDownload() throws Exception {
        // Binding port 0 gets a free port and closing the socket frees it again, so a connection
        // to that port is most likely refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        start();
        add(server.url("/missing.zip"));
        add("http://127.0.0.1:" + closedPort + "/a.zip");
        FileServer.waitFor(() -> info(rows.getChildAt(0)).equals("Can not download") && info(rows.getChildAt(1)).equals("Can not download"));
    }

    @Test
    public void cleanDialogEmptiesOnlyTheTickedKindsOfRow() throws Exception {
        start();
        View cancelled = heldDownload("/cancelled.bin");
        menu(cancelled, 2);
        server.hold.countDown();
        FileServer.waitFor(() -> buttonImage(cancelled) == R.drawable.playy);
        server.files.put("/done.bin", FileServer.bytes(300));
        add(server.url("/done.bin"));
        add(server.url("/missing.bin"));
        View done = rows.getChildAt(1);
        View failed = rows.getChildAt(2);
        FileServer.waitFor(() -> progressText(done).equals("Completed") && info(failed).equals("Can not download"));

        activity.findViewById(R.id.btnClean).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.ckbCompletedDownloads)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.ckbErroneousDownloas)).setChecked(true);
        // Only the completed and erroneous boxes are ticked, so the cancelled row must keep its
        // children.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This runs the posted main-thread work so the dialog's action has taken effect before the
        // rows are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((LinearLayout) done).getChildCount());
        assertEquals(0, ((LinearLayout) failed).getChildCount());
        assertTrue(((LinearLayout) cancelled).getChildCount() > 0);
    }

    @Test
    public void exitAsksFirstAndWarnsWhileDownloading() throws Exception {
        start();
        activity.findViewById(R.id.btnExit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to close the app?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        heldDownload("/a.bin");
        activity.findViewById(R.id.btnExit).performClick();
        // The exit message changes while a download is running, and the held download still is.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("All downloads will be cancelled. Are you sure you want to close the app?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backMovesTheAppToTheBackground() {
        start();
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void listRowsShowTheirOwnEntryWhenRecycledAndAFailedDownloadSaysSo() throws Exception {
        server.files.put("/a.bin", FileServer.bytes(5000));
        // Entries are built by hand in the shape the adapter reads: name, url and destination,
        // with the files placed under the cache directory.
        LinkedList<HashMap<String, Object>> data = new LinkedList<>();
        for (String path : new String[]{"/a.bin", "/missing.bin"}) {
            HashMap<String, Object> entry = new HashMap<>();
            entry.put("name", path);
            entry.put("url", server.url(path));
            entry.put("destination", new File(RuntimeEnvironment.getApplication().getCacheDir(), path).getPath());
            data.add(entry);
        }
        ListDownloadAdapter adapter = new ListDownloadAdapter(RuntimeEnvironment.getApplication(), data);
        View row = adapter.getView(0, null, null);
        adapter.getView(1, row, null); // scrolled: the row is recycled for the second entry
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                adapter.getView(1, row, null); // as the list does for the row it shows
            }
        });
        File first = new File((String) data.get(0).get("destination"));
        // The first entry keeps downloading and writing its file even though its row now shows the
        // second, failed entry.
        FileServer.waitFor(() -> first.length() == 5000 && info(row).equals("Can not download"));
        shadowOf(Looper.getMainLooper()).idle();
        // The recycled row must show only the second entry's state, not the first entry's
        // progress. Binding the row back to entry 0 then shows that entry's 100%.
        assertEquals("", progressText(row));
        adapter.getView(0, row, null);
        assertEquals("100%", progressText(row));
    }

    static String notificationText() {
        // The notification is looked up by the activity's id; null means none is posted.
        Notification notification = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(MainActivity.NOTIFICATION_ALERTA_ID);
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void notificationCountsRunningDownloadsUntilExit() throws Exception {
        server.files.put("/a.zip", FileServer.bytes(3000));
        // With exit confirmation off, tapping Exit closes the app at once, without a dialog.
        start("opt_confirmexit", false);
        add(server.url("/a.zip"));
        // The count is expected right after the add, before any looper idling, then 0 once the
        // download completes; the notification should be gone after exit.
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
        // With notifications turned off, nothing should be posted even for a completed download.
        start("opt_notifications", false);
        add(server.url("/a.zip"));
        FileServer.waitFor(() -> progressText(rows.getChildAt(0)).equals("Completed"));
        assertNull(notificationText());
    }
}
