/*
 * Entry screen that obtains storage read and write permissions at runtime on Android 6.0 and
 * later, then opens EULA and closes itself. On older versions, where these permissions are granted
 * at install, onCreate goes straight to RunSplash. On newer versions checkPermissions asks only
 * for the permissions still missing. When it returns false, the flow resumes in
 * onRequestPermissionsResult, which either continues to EULA or shows a toast and finishes.
 */
package com.telnevia.downloadmanagervainfotech;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class MarshPermisiions extends Activity {
    public static final int MULTIPLE_PERMISSIONS = 1;
    String[] permissions = new String[]{
            WRITE_EXTERNAL_STORAGE,
            READ_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.marshper);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermissions()) {
                //  permissions  granted.
                RunSplash();
            }
        }
        else {
            RunSplash();
        }
    }

    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p:permissions) {
            result = ContextCompat.checkSelfPermission(this,p);
            if (result != PackageManager.PERMISSION_GRANTED){
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // The request code MULTIPLE_PERMISSIONS ties this request to the switch in
            // onRequestPermissionsResult; returning false tells onCreate to wait for that callback
            // instead of moving on.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),MULTIPLE_PERMISSIONS );
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS:{
                // Only the first result is checked, and an empty array from a cancelled request
                // counts as a denial.
                if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                    RunSplash();
                } else {
                    Toast.makeText(this, "Please allow permission to access antivirus app's all features.", Toast.LENGTH_LONG).show();
                    finish();
                }
                return;
            }
        }
    }
    private void RunSplash()
    {

        Intent mainIntent = new Intent(MarshPermisiions.this, EULA.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mainIntent);
        // Finishing after starting EULA removes this screen from the back stack, so Back from EULA
        // does not return here.
        finish();
    }
}
