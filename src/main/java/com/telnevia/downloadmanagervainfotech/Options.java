/*
 * Settings screen inflated from the options XML, with every title, dialog title and summary
 * replaced by a Words string for the device language. Each list preference gets a default index
 * when nothing is stored yet, so getEntry is non-null when its summary is built. Each list also
 * gets a change listener that rewrites the summary from the new value and returns true so the
 * value is saved. The two checkboxes only receive labels; the preference framework stores their
 * state under their keys.
 */
package com.telnevia.downloadmanagervainfotech;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class Options extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.options);

        ListPreference ltpMaximumDownloads = (ListPreference) findPreference("opt_maximumdownloads");
        ltpMaximumDownloads.setTitle( Words.get("maximumdownloads"));
        ltpMaximumDownloads.setDialogTitle( Words.get("maximumdownloads"));
        if(ltpMaximumDownloads.getValue() == null) {
        	// Selects the eighth entry of the XML list, so that list needs at least eight entries.
        	ltpMaximumDownloads.setValueIndex(7);
        }
        ltpMaximumDownloads.setSummary( Words.get("maximumparalleldownloads") +": " + ltpMaximumDownloads.getEntry().toString());
        ltpMaximumDownloads.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(final Preference preference, Object newValue) {
				// The listener shows the raw stored value, while the initial summary shows the
				// entry label; the two read the same only when the XML entries equal their values.
				preference.setSummary(Words.get("maximumparalleldownloads") +": " + newValue.toString());
				return true;
			}
		});

        ListPreference ltpBufferSize = (ListPreference) findPreference("opt_buffersize");
        ltpBufferSize.setTitle( Words.get("buffersize") );
        ltpBufferSize.setDialogTitle( Words.get("buffersize") );
        if(ltpBufferSize.getValue() == null) {
        	ltpBufferSize.setValueIndex(4);
        }
        ltpBufferSize.setSummary(ltpBufferSize.getEntry().toString());
        ltpBufferSize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(final Preference preference, Object newValue) {
				preference.setSummary(newValue.toString() + " bytes");
				return true;
			}
		});

        String[] entries = {Words.get("simultaneous"), Words.get("queue")};

        ListPreference ltpDownloadMode = (ListPreference) findPreference("opt_downloadmode");
        ltpDownloadMode.setTitle( Words.get("downloadmode") );
        ltpDownloadMode.setDialogTitle( Words.get("downloadmode") );
        ltpDownloadMode.setEntries( entries );
        if(ltpDownloadMode.getValue() == null) {
        	ltpDownloadMode.setValueIndex(0);
        }
        ltpDownloadMode.setSummary(ltpDownloadMode.getEntry().toString());
        ltpDownloadMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(final Preference preference, Object newValue) {
				// The new value is looked up as a Words id, so every value of this list must be an
				// id there; any other value makes Words.get throw NullPointerException.
				preference.setSummary(Words.get(newValue.toString()));
				return true;
			}
		});

        CheckBoxPreference cpfNotifications = (CheckBoxPreference) findPreference("opt_notifications");
        cpfNotifications.setTitle( Words.get("notifications") );
        cpfNotifications.setSummary( Words.get("notificationsstatusbar") );

        CheckBoxPreference cpfConfirmExit = (CheckBoxPreference) findPreference("opt_confirmexit");
        cpfConfirmExit.setTitle( Words.get("confirmexit") );
        cpfConfirmExit.setSummary( Words.get("askbeforeclosingapp") );

    }

}
