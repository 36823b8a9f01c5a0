/*
 * Shows the terms screen once, then forwards to MainActivity on later launches. Tapping Start
 * writes the "first" key into the default shared preferences, opens MainActivity and finishes this
 * activity so that Back does not return here. Each time the activity is created, the same key
 * picks the path: if it is absent, a greeting toast shows and the screen stays; if it is present,
 * the user is forwarded at once.
 */
package com.telnevia.downloadmanagervainfotech;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class EULA extends Activity {
    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String FirstRun = "firstRun";

    String fRun = null;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.eula);
        Button btnStart = findViewById(R.id.start);

        TextView textView = findViewById(R.id.terms);
        String str = "Click Start for accept<a href=\"http://policy.example/privacy-policy.html\"> Terms and privacy policy</a>";
        // Html.fromHtml turns the anchor into a clickable span, and the LinkMovementMethod set on
        // the next line makes taps on it open the link.
        textView.setText(Html.fromHtml(str));
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);

        btnStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                SharedPreferences.Editor editor = sharedpreferences.edit();

                editor.putBoolean("first", true);
                // commit writes synchronously, so the key is stored before MainActivity starts.
                editor.commit();

                Intent i = new Intent(EULA.this, MainActivity.class);

                startActivity(i);
                finish();

            }
        });


        // Terms were already accepted once: go straight to the main screen
        if (!sharedpreferences.contains("first")) {

            Toast.makeText(this, "Hello", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(EULA.this, MainActivity.class);
            startActivity(intent);
            finish();

        }

    }

}
