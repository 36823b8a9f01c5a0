/*
 * Runs a download manager screen. Each URL, whether typed into a dialog or delivered as the data
 * of an incoming intent, gets a row view inflated into a vertical layout and an entry in
 * ListDownload, and the entry's index doubles as the row's view id. DownloadOnPool uses the saved
 * preferences to decide whether the entry starts now or waits with QUEUE status. A started entry
 * runs in a DownloadFile AsyncTask that streams the HTTP body into the destination file, resuming
 * with a Range request when bytes are already stored. Pause, cancel and delete only change the
 * shared status value; the task checks it after every buffer and stops, and its onPostExecute
 * updates the row and calls addDownloadsfromQueue to fill the freed slot.
 */
package com.telnevia.downloadmanagervainfotech;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

/**
 * Keeps all download state in listDownload, whose entries are keyed maps read from the UI thread
 * and from background task threads alike. The status stored in each entry drives the context menu,
 * the row's pause button, the queue and the notification text.
 */
public class MainActivity extends Activity {
    /**
     * Read in onCreate: when true a banner ad request is loaded, otherwise a welcome toast is
     * shown instead.
     */
    public static boolean bannerAds = true;

    private SharedPreferences preference;

    NotificationManager notificationManager;
    /**
     * The same id is passed to every notify call, so each new notification replaces the previous
     * one instead of adding another.
     */
    public static final int NOTIFICATION_ALERTA_ID = 283;

    private LayoutInflater mInflater;
    private Button btnFolder;
    private Button btnClean;
    private Button btnExit;
    private Button btnConfig;
    private Button btnAdd;
    private LinearLayout linearDownload;
    private ListDownload listDownload;
    /**
     * Cached copy of opt_downloadmode that onResume compares with the stored preference to notice
     * a change; the scheduling methods read the preference itself each time.
     */
    private String downloadMode;
    /**
     * Size in bytes of the read buffer that each DownloadFile allocates when it starts, so a
     * changed value only affects downloads started afterwards.
     */
    private int bufferSize = 1024;
    private boolean confirmExit = true;

    /**
     * View id, and thus list index, of the row whose context menu was opened last; it stays -1
     * until the first menu, which onContextItemSelected checks before acting.
     */
    private int indexselected = -1;

    /**
     * Cached limit compared in onResume; DownloadOnPool and addDownloadsfromQueue parse the
     * preference again rather than reading this field.
     */
    private int maxDownloads = 10;

    private boolean notifications = true;

    /**
     * Assigned only when the clean dialog is built, so cleanAll relies on that dialog having been
     * shown before its Ok button runs it.
     */
    private CheckBox ckbCompletedDownloads;
    private CheckBox ckbCancelledDownloads;
    private CheckBox ckbErroneousDownloads;

    /**
     * States stored under each entry's "status" key. getTotalDownloads counts DOWNLOADING and
     * PAUSED as holding a slot, while QUEUE entries wait for a slot to free up.
     */
    public static final int PREPARING = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSED = 3;
    public static final int COMPLETE = 4;
    public static final int CANCELLED = 5;
    public static final int QUEUE = 6;
    public static final int ERROR = 7;

    /**
     * Arguments to showMessage, kept apart from the states; any value other than
     * MESSAGE_DOWNLOADING puts the entry in the queue.
     */
    public static final int MESSAGE_DOWNLOADING = 8;
    public static final int MESSAGE_QUEUE = 9;
    private ListDownloadAdapter listDownloadAdapter;
    /**
     * Platform level that DownloadOnPool checks to choose the limit rules and how the AsyncTask is
     * started.
     */
    public int SDK_VERSION = android.os.Build.VERSION.SDK_INT;

    InterstitialAd mInterstitialAd;


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView installs the layout, which is
        // why this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        AdView mAdView;


        mAdView = findViewById(R.id.adView);
        if (MainActivity.bannerAds) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            Toast.makeText(this, "Welcome", Toast.LENGTH_LONG).show();
        }


        Log.d(this.getClass().getSimpleName(), "--------------- SDK:" + SDK_VERSION);

        preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Numeric options are stored as strings and parsed here; a stored value that is not a
        // whole number makes Integer.parseInt throw.
        maxDownloads = Integer.parseInt(preference.getString("opt_maximumdownloads", "10"));
        bufferSize = Integer.parseInt(preference.getString("opt_buffersize", "1024"));
        notifications = preference.getBoolean("opt_notifications", true);
        confirmExit = preference.getBoolean("opt_confirmexit", true);
        downloadMode = preference.getString("opt_downloadmode", "simultaneous");

        mInflater = LayoutInflater.from(this);

        btnAdd = findViewById(R.id.btnAdd);
        btnFolder = findViewById(R.id.btnFolder);
        btnClean = findViewById(R.id.btnClean);
        btnConfig = findViewById(R.id.btnConfig);
        btnExit = findViewById(R.id.btnExit);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the custom dialog built in AddDownload, not the AlertDialog version in
                // addDownload.
                AddDownload();
            }
        });

        btnClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                alert.setTitle(Words.get("clean"));
                // A fresh checkbox layout is inflated for each dialog, and the checkbox fields are
                // reassigned to it, so cleanAll reads the boxes the user just saw.
                View v = mInflater.inflate(R.layout.clean, null);
                ckbCancelledDownloads = v.findViewById(R.id.ckbCancelledDownloads);
                ckbCancelledDownloads.setText(Words.get("cancelleddownloads"));
                ckbCompletedDownloads = v.findViewById(R.id.ckbCompletedDownloads);
                ckbCompletedDownloads.setText(Words.get("completeddownloads"));
                ckbErroneousDownloads = v.findViewById(R.id.ckbErroneousDownloas);
                ckbErroneousDownloads.setText(Words.get("erroneousdownloads"));
                alert.setView(v);
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int whichButton) {
                        cleanAll();
                    }
                });
                alert.setNegativeButton(Words.get("cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        });

        btnFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, Folder.class));
            }
        });

        btnConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, Options.class));
            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With confirmation off the app ends at once, even while downloads are running.
                if (confirmExit) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                    alert.setTitle("Thank You");
                    // The warning text is added only while some entry is DOWNLOADING or PAUSED.
                    if (isDownloading())
                        alert.setMessage(Words.get("alldownloadswillbecancelled") + ". " + Words.get("doyouwantcloseapp"));
                    else
                        alert.setMessage(Words.get("doyouwantcloseapp"));
                    alert.setPositiveButton(Words.get("yes"), new DialogInterface.OnClickListener() {
                        public void onClick(android.content.DialogInterface dialog, int whichButton) {
                            cancelNotifications();
                            // Notifications are cleared first so none outlives the activity; Exit
                            // is the path that finishes the activity, because the back key only
                            // moves it to the background.
                            finish();
                        }
                    });
                    alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(android.content.DialogInterface dialog, int whichButton) {
                        }
                    });
                    alert.show();
                } else {
                    cancelNotifications();
                    finish();
                }
            }
        });

        linearDownload = findViewById(R.id.linearDownload);
        // The list lives only as long as this activity instance, so entries are not kept once it
        // is finished.
        listDownload = new ListDownload();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (preference.getBoolean("opt_notifications", true)) {

        }

        // Starts any download for a URL the activity was launched with.
        download();

    }

    // -----------------------------------------------
    // INIT
    // -----------------------------------------------

    public void download() {
        // Reads the URL from the current intent's data, covering both the launching intent and
        // later ones set by onNewIntent; an intent without data adds nothing.
        Uri uri = getIntent().getData();
        if (uri != null) {
            String urlText = uri.toString();
            // Accepts the text only when it passes all five Utils.find checks, the same test used
            // by both add dialogs; a rejected URL is dropped without any message.
            if (Utils.find(urlText, "://") && Utils.find(urlText, "\\.") && !Utils.find(urlText, "youtube") && !Utils.find(urlText, "youtu\\.be") && !Utils.find(urlText, "google")) {
                final View v = mInflater.inflate(R.layout.download, null);
                // addDownload returns the id that is also set as the view id; onCreateContextMenu
                // reads it back with getId and uses it as the list index.
                int id = listDownload.addDownload(urlText, v);
                v.setId(id);
                linearDownload.addView(v);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View vx) {
                        // A plain tap opens the same menu as a long press, which works because the
                        // view is registered for a context menu below.
                        openContextMenu(vx);
                    }

                });

                v.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, final MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // Down
                            v.postDelayed(new Runnable() {
                                public void run() {
                                }
                            }, 600L);
                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {

                        }
                        // Returning false leaves the event unconsumed, so the click and long-press
                        // handling still run.
                        return false;
                    }
                });

                registerForContextMenu(v);
                // Decides from the limits whether the new entry starts at once or waits with QUEUE
                // status.
                DownloadOnPool(id);
            }
        }
    }

    /**
     * Same steps as download() for a URL string from the add dialogs, plus handlers that set the
     * row background to white on touch, again 600 ms later, on release and on click.
     */
    public void download(String urlText) {
        final View v = mInflater.inflate(R.layout.download, null);
        int id = listDownload.addDownload(urlText, v);
        v.setId(id);
        linearDownload.addView(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vx) {
                openContextMenu(vx);
                v.setBackgroundColor(android.graphics.Color.parseColor("#FFFFFF"));
            }

        });

        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View vx, final MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Down
                    vx.setBackgroundColor(android.graphics.Color.parseColor("#FFFFFF"));
                    v.postDelayed(new Runnable() {
                        public void run() {
                            v.setBackgroundColor(android.graphics.Color.parseColor("#FFFFFF"));
                        }
                    }, 600L);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundColor(android.graphics.Color.parseColor("#FFFFFF"));
                }
                // Not consuming the event keeps the click listener and the context menu working.
                return false;
            }
        });

        registerForContextMenu(v);
        DownloadOnPool(id);
    }

    /**
     * Resets every row's background to black, whatever its status.
     */
    public void cleanBackgroundList() {
        if (listDownload.size() > 0) {
            for (int i = 0; i < listDownload.size(); i++) {
                ((View) listDownload.get(i).get("view")).setBackgroundColor(android.graphics.Color.parseColor("#000000"));
            }
        }
    }

    /**
     * AlertDialog that asks for a URL; on rejected input it shows a toast and calls itself to open
     * a new, empty dialog, so the user retries until the URL passes or they cancel.
     */
    public void addDownload() {
        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
        alert.setTitle(Words.get("adddownload"));
        alert.setMessage("URL:");

        final EditText input = new EditText(MainActivity.this);
        alert.setView(input);
        input.setText("");

        alert.setPositiveButton(Words.get("download"), new DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int whichButton) {
                // Spaces around the pasted text are trimmed before the URL test.
                String urlText = input.getText().toString().trim();
                if (Utils.find(urlText, "://") && Utils.find(urlText, "\\.") && !Utils.find(urlText, "youtube") && !Utils.find(urlText, "youtu\\.be") && !Utils.find(urlText, "google")) {
                    download(urlText);
                } else {
                    Toast.makeText(getApplicationContext(), Words.get("urlincorrect"), Toast.LENGTH_SHORT).show();
                    addDownload();
                }
            }
        });

        alert.setNegativeButton(Words.get("cancel"), new DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Removes the child views of each row whose status matches a checked box. The entry itself
     * stays in listDownload, so later rows keep their indexes and view ids.
     */
    public void cleanAll() {
        if (listDownload.size() > 0) {
            for (int i = 0; i < listDownload.size(); i++) {
                if (listDownload.get(i).get("status").equals(COMPLETE) && ckbCompletedDownloads.isChecked()) {
                    ((LinearLayout) listDownload.get(i).get("view")).removeAllViews();
                }
                if (listDownload.get(i).get("status").equals(CANCELLED) && ckbCancelledDownloads.isChecked()) {
                    ((LinearLayout) listDownload.get(i).get("view")).removeAllViews();
                }
                if (listDownload.get(i).get("status").equals(ERROR) && ckbErroneousDownloads.isChecked()) {
                    ((LinearLayout) listDownload.get(i).get("view")).removeAllViews();
                }
            }
        }
    }

    /**
     * True as soon as one entry is DOWNLOADING or PAUSED; a paused download still counts as active
     * here.
     */
    public boolean isDownloading() {
        if (listDownload.size() > 0) {
            for (int i = 0; i < listDownload.size(); i++) {
                if (listDownload.get(i).get("status").equals(DOWNLOADING) || listDownload.get(i).get("status").equals(PAUSED))
                    return true;
            }
        }
        return false;
    }

    /**
     * Counts DOWNLOADING and PAUSED entries; paused ones still hold a slot against the limit, so
     * pausing does not let a queued download start.
     */
    public int getTotalDownloads() {
        int tot = 0;
        if (listDownload.size() > 0) {
            for (int i = 0; i < listDownload.size(); i++) {
                if (listDownload.get(i).get("status").equals(DOWNLOADING) || listDownload.get(i).get("status").equals(PAUSED))
                    tot++;
            }
        }
        return tot;
    }

    /**
     * Starts QUEUE entries in list order while slots remain and returns at the first one that does
     * not fit. DownloadOnPool sets the status to DOWNLOADING before returning, so the count grows
     * each time: with a limit of 2, one active download and queued entries 3 and 5, entry 3 starts
     * and entry 5 stays queued.
     */
    public void addDownloadsfromQueue() {
        if (listDownload.size() > 0) {
            for (int i = 0; i < listDownload.size(); i++) {
                if (listDownload.get(i).get("status").equals(QUEUE)) {
                    // Any mode other than "simultaneous" is treated as one download at a time
                    // here.
                    if (preference.getString("opt_downloadmode", "simultaneous").equals("simultaneous")) {
                        if (getTotalDownloads() < Integer.parseInt(preference.getString("opt_maximumdownloads", "10"))) {
                            DownloadOnPool(i);
                        } else return;
                    } else {
                        if (getTotalDownloads() < 1) {
                            DownloadOnPool(i);
                        } else return;
                    }
                }
            }
        }
    }

    // -----------------------------------------------
    // CONTEXTMENU
    // -----------------------------------------------

    @SuppressLint("NewApi")
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The view id was set to the list index when the row was made, so it selects the entry
        // directly.
        indexselected = v.getId();
        menu.setHeaderTitle(listDownload.get(indexselected).get("name").toString());

        // Items offered depend on the status: id 1 pause, 2 cancel, 3 delete, 4 resume, 5 open, 6
        // clean, 7 restart. A status with no matching block gets a menu with only the header.
        if (listDownload.get(indexselected).get("status").equals(DOWNLOADING)) {
            menu.add(0, 1, 0, Words.get("pause"));
            menu.add(0, 2, 0, Words.get("cancel"));
            menu.add(0, 3, 0, Words.get("delete"));
        }

        if (listDownload.get(indexselected).get("status").equals(PAUSED)) {
            menu.add(0, 4, 0, Words.get("resume"));
            menu.add(0, 2, 0, Words.get("cancel"));
            menu.add(0, 3, 0, Words.get("delete"));
        }

        if (listDownload.get(indexselected).get("status").equals(COMPLETE)) {
            menu.add(0, 5, 0, Words.get("open"));
            menu.add(0, 6, 0, Words.get("clean"));
        }

        if (listDownload.get(indexselected).get("status").equals(CANCELLED) || listDownload.get(indexselected).get("status").equals(ERROR)) {
            menu.add(0, 7, 0, Words.get("restart"));
            menu.add(0, 3, 0, Words.get("delete"));
        }

        if (listDownload.get(indexselected).get("status").equals(QUEUE)) {
            menu.add(0, 2, 0, Words.get("cancel"));
            menu.add(0, 3, 0, Words.get("delete"));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The stored index, not the menu item, tells which row the action applies to; the check
        // against -1 blocks actions before any menu was opened.
        if (indexselected >= 0 && item.getItemId() == 1) pause(indexselected);

        if (indexselected >= 0 && item.getItemId() == 2) cancel(indexselected);

        if (indexselected >= 0 && item.getItemId() == 3) delete(indexselected);

        if (indexselected >= 0 && item.getItemId() == 4) resume(indexselected);

        if (indexselected >= 0 && item.getItemId() == 5) open(indexselected);

        if (indexselected >= 0 && item.getItemId() == 6) clean(indexselected);

        if (indexselected >= 0 && item.getItemId() == 7) restart(indexselected);

        // Returning true marks the selection as handled for every item id.
        return true;
    }

    public void pause(int index) {
        // Only the status changes; the running task sees it after its current buffer, leaves its
        // read loop, and onPostExecute shows the paused state.
        listDownload.get(index).put("status", PAUSED);
    }

    public void cancel(int index) {
        listDownload.get(index).put("status", CANCELLED);
        ((ProgressBarText) ((View) listDownload.get(index).get("view")).findViewById(R.id.pbtDownload)).setText(Words.get("cancelled"));
        ((TextView) ((View) listDownload.get(index).get("view")).findViewById(R.id.txtInfo)).setText(Utils.convertBytes((Integer) listDownload.get(index).get("length")));
        // A running task also leaves its loop once it sees CANCELLED and calls
        // addDownloadsfromQueue again in onPostExecute; the second call only starts entries that
        // still fit the limit.
        addDownloadsfromQueue();
    }

    public void delete(int index) {
        listDownload.get(index).put("status", CANCELLED);
        File file = new File(listDownload.get(index).get("destination").toString());
        // Removes the partly or fully written file at the entry's destination; the entry stays in
        // the list with CANCELLED status and an emptied row.
        file.delete();
        ((ProgressBarText) ((View) listDownload.get(index).get("view")).findViewById(R.id.pbtDownload)).setText(Words.get("cancelled"));
        ((LinearLayout) listDownload.get(index).get("view")).removeAllViews();
        addDownloadsfromQueue();
    }

    public void resume(int index) {
        // A PAUSED entry bypasses the limit check in DownloadOnPool, and its stored "downloaded"
        // count makes the new task send a Range request.
        DownloadOnPool(index);
    }

    public void open(int index) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(listDownload.get(index).get("destination").toString())).toString());
            File file = new File(listDownload.get(index).get("destination").toString());
            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            if (mimetype == null) mimetype = "*/*";
            intent.setDataAndType(Uri.fromFile(file), mimetype);
            // Any exception here, such as no app being able to handle the intent, is caught and
            // ignored, so the tap does nothing visible.
            startActivity(intent);
        } catch (Exception ex) {
        }
    }

    public void clean(int index) {
        ((LinearLayout) listDownload.get(index).get("view")).removeAllViews();
    }

    public void restart(int index) {
        // Zero bytes makes the next task send a plain request and store a fresh length and
        // Last-Modified value; the old file is deleted first so no stale bytes remain past the new
        // end.
        listDownload.get(index).put("downloaded", 0);
        File file = new File(listDownload.get(index).get("destination").toString());
        file.delete();
        DownloadOnPool(index);
    }

    @Override
    public void onBackPressed() {
        // Keeps the activity alive in the background instead of finishing it, so running downloads
        // and the list survive the back key.
        moveTaskToBack(true);
    }

    // -----------------------------------------------
    // INTENT
    // -----------------------------------------------

    public void onNewIntent(Intent intent) {
        // setIntent must come before download(), which reads the URL from getIntent().
        setIntent(intent);
        download();
        super.onNewIntent(intent);
    }

    // -----------------------------------------------
    // ONRESUME
    // -----------------------------------------------

    @Override
    protected void onResume() {
        // Runs after returning from the options screen: it compares every cached option with the
        // stored one and reloads the cached values only when something changed.
        if (maxDownloads != Integer.parseInt(preference.getString("opt_maximumdownloads", "10")) || bufferSize != Integer.parseInt(preference.getString("opt_buffersize", "1024")) || notifications != preference.getBoolean("opt_notifications", true) || confirmExit != preference.getBoolean("opt_confirmexit", true) || !preference.getString("opt_downloadmode", "simultaneous").equals(downloadMode)) {
            bufferSize = Integer.parseInt(preference.getString("opt_buffersize", "1024"));
            confirmExit = preference.getBoolean("opt_confirmexit", true);
            if (notifications != preference.getBoolean("opt_notifications", true)) {
                // Turning notifications off also clears the one already shown.
                if (!preference.getBoolean("opt_notifications", true)) cancelNotifications();
                notifications = preference.getBoolean("opt_notifications", true);
            }
            if (maxDownloads != Integer.parseInt(preference.getString("opt_maximumdownloads", "10")) || !preference.getString("opt_downloadmode", "simultaneous").equals(downloadMode)) {
                downloadMode = preference.getString("opt_downloadmode", "simultaneous");
                maxDownloads = Integer.parseInt(preference.getString("opt_maximumdownloads", "10"));
                // A raised limit or a switch to simultaneous mode can start queued entries right
                // away.
                addDownloadsfromQueue();
            }
        }
        super.onResume();
    }

    // -----------------------------------------------
    // DOWNLOADFILE
    // -----------------------------------------------

    public void DownloadOnPool(int index) {
        // Before DONUT only one download may run, whatever the options. A PAUSED entry always
        // restarts, since it already holds a slot.
        if (SDK_VERSION < android.os.Build.VERSION_CODES.DONUT) {
            if (getTotalDownloads() < 1 || listDownload.get(index).get("status").equals(PAUSED)) {
                showMessage(index, MESSAGE_DOWNLOADING);
                new DownloadFile().execute(index);
            } else {
                showMessage(index, MESSAGE_QUEUE);
            }
        } else if (SDK_VERSION < android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Simultaneous mode allows up to the stored limit, "queue" mode allows one; with a
            // limit of 10 and ten entries DOWNLOADING or PAUSED, the new entry is queued.
            if ((preference.getString("opt_downloadmode", "simultaneous").equals("simultaneous") && getTotalDownloads() < Integer.parseInt(preference.getString("opt_maximumdownloads", "10"))) || (preference.getString("opt_downloadmode", "simultaneous").equals("queue") && getTotalDownloads() < 1) || listDownload.get(index).get("status").equals(PAUSED)) {
                showMessage(index, MESSAGE_DOWNLOADING);
                new DownloadFile().execute(index);
            } else {
                showMessage(index, MESSAGE_QUEUE);
            }
        } else {
            if ((preference.getString("opt_downloadmode", "simultaneous").equals("simultaneous") && getTotalDownloads() < Integer.parseInt(preference.getString("opt_maximumdownloads", "10"))) || (preference.getString("opt_downloadmode", "simultaneous").equals("queue") && getTotalDownloads() < 1) || listDownload.get(index).get("status").equals(PAUSED)) {
                showMessage(index, MESSAGE_DOWNLOADING);
                // From HONEYCOMB on, plain execute runs tasks one after another, so each task gets
                // its own thread to let downloads run side by side; before that, execute already
                // uses a pool.
                new DownloadFile().executeOnExecutor(new ThreadPerTaskExecutor(), index);
            } else {
                showMessage(index, MESSAGE_QUEUE);
            }
        }
    }

    /**
     * Downloads one entry on a background thread, resuming from its stored byte count, and reports
     * progress through publishProgress. It writes its byte count, length, Last-Modified value and
     * final status into the shared entry so that pause, resume, restart and the queue can act on
     * them.
     */
    @SuppressLint("NewApi")
    private class DownloadFile extends AsyncTask<Integer, Integer, Void> {
        int progress = 0;
        int length;
        long downloaded;
        int index;
        ProgressBarText prtDownload;
        TextView txtInfo;
        ImageButton btnPause;
        TextView txtPause;
        String url;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Integer... p) {
            try {
                // The buffer size is fixed for the task's whole run.
                byte data[] = new byte[bufferSize];
                int count;
                index = p[0];
                prtDownload = ((View) listDownload.get(index).get("view")).findViewById(R.id.pbtDownload);
                txtInfo = ((View) listDownload.get(index).get("view")).findViewById(R.id.txtInfo);
                // The stored count, converted through its string form, is both the file offset and
                // the start of the requested byte range.
                downloaded = Long.valueOf(listDownload.get(index).get("downloaded").toString());
                btnPause = ((View) listDownload.get(index).get("view")).findViewById(R.id.btnPause);
                txtPause = ((View) listDownload.get(index).get("view")).findViewById(R.id.txtPause);
                // The row button acts by the status at the time of the tap, so one button pauses,
                // resumes, opens or restarts the download.
                btnPause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View vx) {
                        switch ((int) listDownload.get(index).get("status")) {
                            case DOWNLOADING:
                                pause(index);
                                break;
                            case PAUSED:
                                resume(index);
                                break;
                            case COMPLETE:
                                open(index);
                                break;
                            case CANCELLED:
                                restart(index);
                                break;
                            case ERROR:
                                restart(index);
                                break;
                        }
                    }

                });
                url = listDownload.get(index).get("url").toString();
                HttpURLConnection connectionURL = (HttpURLConnection) new URL(url).openConnection();
                connectionURL.setConnectTimeout(10000);
                // A zero count means a fresh start: the length and Last-Modified value from this
                // response are stored for later resumes.
                if (downloaded == 0) {
                    connectionURL.connect();
                    listDownload.get(index).put("modified", connectionURL.getHeaderField("Last-Modified"));
                    length = connectionURL.getContentLength();
                    listDownload.get(index).put("length", length);
                } else {
                    // With 4000 of 10000 bytes stored, the header asks for "bytes=4000-" and the
                    // file is written from offset 4000.
                    connectionURL.setRequestProperty("Range", "bytes=" + downloaded + "-"); // Resume download HTTP 1.1
                    if (listDownload.get(index).get("modified") != null) connectionURL.setRequestProperty("If-Range", listDownload.get(index).get("modified").toString()); // Check update HTTP 1.1
                    connectionURL.connect();
                    // A partial response reports only the remaining byte count as its content
                    // length, so the full size from the first request is kept for the progress
                    // math.
                    length = (Integer) listDownload.get(index).get("length");  // Size stored by the first request
                    if (connectionURL.getResponseCode() == HttpURLConnection.HTTP_OK) { // Range ignored or file changed: the whole file comes again
                        downloaded = 0;
                        length = connectionURL.getContentLength();
                        listDownload.get(index).put("length", length);
                        // A full response replaces the stored length and Last-Modified value, and
                        // the zeroed count makes the file writes start at offset 0.
                        listDownload.get(index).put("modified", connectionURL.getHeaderField("Last-Modified"));
                    }
                }

                // Validate...
                if (connectionURL.getResponseCode() / 100 != 2) {
                    // A non-2xx status marks the entry as an error; the read loop below then stops
                    // at once because the status is no longer DOWNLOADING.
                    listDownload.get(index).put("status", ERROR);
                }
                // An unknown length (-1) or an empty body also counts as an error, which also
                // keeps the division by length below from running with zero.
                if (connectionURL.getContentLength() < 1) {
                    listDownload.get(index).put("status", ERROR);
                }

                // "rw" opens or creates the file without truncating it, so bytes already
                // downloaded stay in place.
                RandomAccessFile output = new RandomAccessFile(listDownload.get(index).get("destination").toString(), "rw");
                output.seek(downloaded); // Resume download
                InputStream input = connectionURL.getInputStream();

                // The status is checked after every read, which is how pause, cancel and delete
                // stop the transfer.
                while ((count = input.read(data)) != -1 && listDownload.get(index).get("status").equals(DOWNLOADING)) {
                    downloaded += count;
                    // Long arithmetic keeps the product from overflowing: 4096 of 10000 bytes
                    // gives 409600 / 10000 = 40 percent, and the result is truncated toward zero.
                    progress = (int) (downloaded * 100 / length);
                    publishProgress(progress); // SetProgress(Integer)
                    output.write(data, 0, count);
                    // The count is saved after each write so that a later resume asks for the
                    // right byte range.
                    listDownload.get(index).put("downloaded", downloaded);
                }

                // Reaching exactly 100 percent is the completion test, and only here are the
                // streams closed.
                if (progress == 100) {
                    output.close();
                    input.close();
                    listDownload.get(index).put("status", COMPLETE);
                } else if (listDownload.get(index).get("status").equals(DOWNLOADING)) { // The connection ended before the whole file came
                    listDownload.get(index).put("status", ERROR);
                }
            } catch (Exception e) {
                // Any failure, including a timeout, a failed connection or a file error, ends as
                // ERROR and leaves the stored byte count for a later restart or resume.
                listDownload.get(index).put("status", ERROR);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... p) {
            // Runs on the UI thread with the percentage published from the loop.
            prtDownload.setProgress(p[0]);
            prtDownload.setText(p[0] + "%");
            txtInfo.setText(Utils.convertBytes(length) + " \t" + p[0] + "% [" + Utils.convertBytes(downloaded) + "]");
        }

        @Override
        protected void onPostExecute(Void result) {
            // Updates the row from the final status; COMPLETE, CANCELLED and ERROR free a slot, so
            // those branches call addDownloadsfromQueue.
            if (listDownload.get(index).get("status").equals(COMPLETE)) {
                prtDownload.setText(Words.get("completed"));
                txtInfo.setText(Utils.convertBytes(length) + " \t100% [" + Utils.convertBytes(downloaded) + "]");
                btnPause.setImageResource(R.drawable.openn);
                txtPause.setText(Words.get("open"));
                addDownloadsfromQueue();
            }

            // PAUSED keeps its slot, so the queue is not advanced here.
            if (listDownload.get(index).get("status").equals(PAUSED)) {
                prtDownload.setText(Words.get("paused"));
                txtInfo.setText(Utils.convertBytes(length) + " \t" + progress + "% [" + Utils.convertBytes(downloaded) + "]");
                btnPause.setImageResource(R.drawable.playy);
                txtPause.setText(Words.get("resume"));
            }

            if (listDownload.get(index).get("status").equals(CANCELLED)) {
                prtDownload.setText(Words.get("cancelled"));
                txtInfo.setText(Utils.convertBytes(length));
                btnPause.setImageResource(R.drawable.playy);
                txtPause.setText(Words.get("restart"));
                addDownloadsfromQueue();
            }

            if (listDownload.get(index).get("status").equals(ERROR)) {
                Log.d(this.getClass().getSimpleName(), "--------------- ERROR");
                txtInfo.setText(Words.get("cannotdownload"));
                btnPause.setImageResource(R.drawable.playy);
                txtPause.setText(Words.get("restart"));
                addDownloadsfromQueue();
            }
            // The notification count is refreshed after every finished task, whatever its outcome.
            showNotification();
        }
    }

    public void showMessage(int index, int status) {
        if (status == MESSAGE_DOWNLOADING) {
            // The status becomes DOWNLOADING before the task starts, both so its read loop runs
            // and so the next getTotalDownloads call counts this entry.
            listDownload.get(index).put("status", DOWNLOADING);
            ((TextView) ((View) listDownload.get(index).get("view")).findViewById(R.id.txtInfo)).setText(Words.get("preparing") + "...");
            ((ProgressBarText) ((View) listDownload.get(index).get("view")).findViewById(R.id.pbtDownload)).setText("");
            ((ImageButton) ((View) listDownload.get(index).get("view")).findViewById(R.id.btnPause)).setImageResource(R.drawable.pause);
            ((TextView) ((View) listDownload.get(index).get("view")).findViewById(R.id.txtPause)).setText(Words.get("pause"));
            ((ImageButton) ((View) listDownload.get(index).get("view")).findViewById(R.id.btnPause)).setEnabled(true);
            showNotification();
        } else {
            // A queued row has its pause button disabled until DownloadOnPool starts it.
            listDownload.get(index).put("status", QUEUE);
            ((TextView) ((View) listDownload.get(index).get("view")).findViewById(R.id.txtInfo)).setText(Words.get("waitinginqueue"));
            ((ProgressBarText) ((View) listDownload.get(index).get("view")).findViewById(R.id.pbtDownload)).setText("");
            ((ImageButton) ((View) listDownload.get(index).get("view")).findViewById(R.id.btnPause)).setImageResource(R.drawable.pause);
            ((TextView) ((View) listDownload.get(index).get("view")).findViewById(R.id.txtPause)).setText(Words.get("pause"));
            ((ImageButton) ((View) listDownload.get(index).get("view")).findViewById(R.id.btnPause)).setEnabled(false);
        }
    }

    public void showNotification() {
        if (notifications) {
            // The text counts DOWNLOADING and PAUSED entries, using the same count as the limit
            // checks.
            Notification.Builder builder = new Notification.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getTotalDownloads() + " " + Words.get("running"));
            notificationManager.notify(NOTIFICATION_ALERTA_ID, builder.build());
        }
    }

    public void cancelNotifications() {
        try {
            // Any exception from clearing notifications is caught and ignored.
            notificationManager.cancelAll();
        } catch (Exception e) {
        }
    }

    class ThreadPerTaskExecutor implements Executor {
        @Override
        public void execute(Runnable r) {
            // Each task gets a new thread with no pooling, so the only bound on parallel downloads
            // is the count check in DownloadOnPool.
            new Thread(r).start();
        }
    }

    Dialog dialog;
    View view;


    private void AddDownload() {
        // Custom dialog that stays open with an error mark on the field until an accepted URL is
        // entered or the dialog is cancelled.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_dialoge);
        dialog.setCancelable(true);

        EditText edtUrl = dialog.findViewById(R.id.edt_tittle);
        Button addbtn = dialog.findViewById(R.id.btn_addt);
        addbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edtUrl.getText().toString().length() == 0) {
                    edtUrl.setError("Empty");
                } else {
                    // Unlike addDownload, this text is not trimmed before the URL test.
                    String urlText = edtUrl.getText().toString();
                    if (Utils.find(urlText, "://") && Utils.find(urlText, "\\.") && !Utils.find(urlText, "youtube") && !Utils.find(urlText, "youtu\\.be") && !Utils.find(urlText, "google")) {
                        download(urlText);
                        // The dialog closes only after the download has been added.
                        dialog.dismiss();
                    } else {
                        edtUrl.setError(Words.get("urlincorrect"));
                    }
                }
            }
        });
        dialog.show();

    }

    public void download_manual() {
        for (int i = 0; i < 7; i++) {

        }
    }


}
