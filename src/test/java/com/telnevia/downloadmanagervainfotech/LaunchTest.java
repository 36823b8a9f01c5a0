/*
 * Robolectric tests of the launch path: the permission screen, the terms screen, and the main
 * screen taking a link from a VIEW intent. Each test gets its own local FileServer, started before
 * it and stopped after it, so downloads go to 127.0.0.1. The download tests hand a URL in, then
 * poll while running the main looper until the saved file reaches the body's length, and only then
 * compare the bytes.
 */
package com.telnevia.downloadmanagervainfotech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    FileServer server;

    @Before
    public void setUp() throws Exception {
        server = new FileServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void grantedPermissionGoesOnToTheTermsScreen() {
        // With both storage permissions granted, the test expects the launcher to start the terms
        // screen at once and finish itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MarshPermisiions activity = Robolectric.buildActivity(MarshPermisiions.class).setup().get();
        assertEquals(EULA.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionToastsAndCloses() {
        MarshPermisiions activity = Robolectric.buildActivity(MarshPermisiions.class).setup().get();
        // No permissions are granted here, so the launcher is expected to have requested them
        // under its own request code. The test then answers with a denial for both.
        assertEquals(MarshPermisiions.MULTIPLE_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(MarshPermisiions.MULTIPLE_PERMISSIONS, activity.permissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Please allow permission to access antivirus app's all features.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRunOfTheTermsStoresTheAcceptanceOnStart() {
        EULA activity = Robolectric.buildActivity(EULA.class).setup().get();
        // Without the stored "first" flag, the terms screen stays open, shows a toast and starts
        // nothing until Start is tapped; tapping it stores the flag and opens the main screen.
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.start).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("first", false));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterRunOfTheTermsGoesStraightToTheMainScreen() {
        // commit() writes synchronously, so the flag is in place before the terms screen reads it
        // during setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("first", true).commit();
        EULA activity = Robolectric.buildActivity(EULA.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    static void assertDownloaded(byte[] body, String name) throws Exception {
        // The check polls because the download runs off the main thread. A matching length alone
        // could pass with a different body, so the bytes are compared afterwards.
        FileServer.waitFor(() -> new File(Utils.getFolderDownload(), name).length() == body.length);
        assertArrayEquals(body, Files.readAllBytes(new File(Utils.getFolderDownload(), name).toPath()));
    }

    @Test
    public void linkHandedInAtStartIsDownloaded() throws Exception {
        server.files.put("/a.pdf", FileServer.bytes(3000));
        // The link arrives in the intent that the activity is created with.
        Robolectric.buildActivity(MainActivity.class, view(server.url("/a.pdf"))).setup();
        assertDownloaded(server.files.get("/a.pdf"), "a.pdf");
    }

    @Test
    public void linkHandedInWhileRunningIsDownloaded() throws Exception {
        server.files.put("/b.zip", FileServer.bytes(3000));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // newIntent delivers the link to the activity that is already running, which is the path a
        // second VIEW intent takes.
        controller.newIntent(view(server.url("/b.zip")));
        assertDownloaded(server.files.get("/b.zip"), "b.zip");
    }

    @Test
    public void linkThatFailsTheCheckIsIgnored() {
        // This URL is expected to fail the main screen's check, so no row should be added to the
        // download list.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, view("https://www.youtube.com/watch.html")).setup().get();
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.linearDownload)).getChildCount());
    }
}
