/*
 * Walks the app's chain of screens by building each started activity with the intent that started
 * it, until a screen starts none. The last screen's controller is kept and receives the URL. The
 * main looper is then idled until the row's progress or info text shows a final state taken from
 * Words.
 */
package com.telnevia.downloadmanagervainfotech;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * Starts the app in Robolectric as a device would: mvn -q test -Dtest=Start -Durl=http://127.0.0.1:8000/some.file
 * The launcher with the storage permission granted, each screen it starts, Start tapped on the terms screen,
 * then the URL handed to the main screen as a VIEW intent and the main looper run until its row ends.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(application, MarshPermisiions.class);
        // The controller is kept after the loop so the URL goes to whichever screen was built
        // last.
        ActivityController<? extends Activity> controller = null;
        while (next != null) {
            controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            Activity screen = controller.get();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            // Only a terms screen that is still open needs Start tapped; one that has finished
            // itself has already started the next screen.
            if (screen instanceof EULA && !screen.isFinishing()) screen.findViewById(R.id.start).performClick();
            next = shadowOf(screen).getNextStartedActivity();
        }
        String url = System.getProperty("url");
        // Without -Durl, the run ends after the screens.
        if (url == null || url.isEmpty()) return;
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        LinearLayout rows = controller.get().findViewById(R.id.linearDownload);
        if (rows.getChildCount() == 0) {
            System.out.println("No download: the app refused the URL " + url);
            return;
        }
        View row = rows.getChildAt(0);
        ProgressBarText progress = row.findViewById(R.id.pbtDownload);
        TextView info = row.findViewById(R.id.txtInfo);
        // There is no time limit: the loop ends only when the row shows completed or
        // cannot-download. Both are compared through Words, so the device language does not
        // matter.
        while (!progress.text.equals(Words.get("completed")) && !info.getText().toString().equals(Words.get("cannotdownload"))) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("Row: " + ((TextView) row.findViewById(R.id.txtName)).getText() + " | " + info.getText() + " | " + progress.text);
        // The saved file is found by the row's shown name, which can differ from the URL's file
        // name when that name was already taken.
        File saved = new File(Utils.getFolderDownload(), ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        System.out.println("Saved: " + saved + ", " + saved.length() + " bytes");
    }
}
