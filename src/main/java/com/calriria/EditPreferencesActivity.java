/*
 * Shows the preference screen in a fragment and reports back to the caller through an integer in
 * the result Intent's "action" extra. Any change to the default shared preferences sets a flag
 * that survives recreation. Pressing back with that flag set returns RESULT_OK with RELAUNCH;
 * otherwise back behaves as usual. Clicking the backup, restore, reset, about or start/stop
 * testing entries ends the screen at once with the matching code. The averaging lists shown depend
 * on OrientationEngine.mAttitudeType.
 */
package com.calriria;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;

@SuppressWarnings("deprecation")
public class EditPreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Extra key under which the result Intent carries one of the action codes below.
     */
    public static final String ACTION_KEY = "action";

    /**
     * Integer codes the caller reads from the ACTION_KEY extra; the finish paths in this activity
     * and its fragment send one of them.
     */
    public static final int NO_ACTION = 0;
    public static final int BACKUP_PREFERENCES = 1;
    public static final int RESTORE_PREFERENCES = 2;
    public static final int RESET_PREFERENCES = 3;
    public static final int ABOUT_DLG = 4;
    public static final int RELAUNCH = 5;
    public static final int START_STOP_TESTING = 6;

    /**
     * True once any shared preference has changed while this screen was open; onBackPressed uses
     * it to decide whether to ask for a relaunch.
     */
    private boolean mPrefsChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The fragment replaces the activity's whole content view, since android.R.id.content is
        // its root.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new PGPPreferenceFragment()).commit();

        // Registered on the same default SharedPreferences that the fragment's preferences write
        // to, so each stored change reaches onSharedPreferenceChanged.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        // A recreated screen keeps knowing of the changes made before.
        mPrefsChanged = savedInstanceState != null && savedInstanceState.getBoolean("prefsChanged");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved so the flag survives recreation, such as a rotation; onCreate reads it back.
        outState.putBoolean("prefsChanged", mPrefsChanged);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // The key is ignored: a change to any preference counts.
        mPrefsChanged = true;
    }

    /** If preference changed, relaunch the app */
    @Override
    public void onBackPressed()
    {
        if (mPrefsChanged)
        {
            // Sets RESULT_OK with RELAUNCH in place of the normal back handling, which would leave
            // the default RESULT_CANCELED.
            Intent intent = new Intent();
            intent.putExtra(ACTION_KEY, RELAUNCH);
            setResult(RESULT_OK, intent);
            finish();
        }
        else
            super.onBackPressed();
    }

    @SuppressWarnings("deprecation")
    public static class PGPPreferenceFragment extends PreferenceFragment
    {
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            PGPActivity.setScreen(getActivity());

            // Must come before the findPreference calls below, which look keys up in this inflated
            // hierarchy.
            addPreferencesFromResource(R.xml.preferences);

            // Each of the five click handlers ends the screen immediately; returning true marks
            // the click as handled.
            findPreference("backupPreferences").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference arg0)
                {
                    finishWithAction(BACKUP_PREFERENCES);
                    return true;
                }
            });

            findPreference("restorePreferences").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference arg0)
                {
                    finishWithAction(RESTORE_PREFERENCES);
                    return true;
                }
            });

            findPreference("resetPreferences").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference arg0)
                {
                    finishWithAction(RESET_PREFERENCES);
                    return true;
                }
            });

            findPreference("aboutDlg").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference arg0)
                {
                    finishWithAction(ABOUT_DLG);
                    return true;
                }
            });

            findPreference("startStopTesting").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference arg0)
                {
                    finishWithAction(START_STOP_TESTING);
                    return true;
                }
            });

            // Only the averaging list matching the sensor in use is kept: the accelerometer keeps
            // acc, gravity keeps gravity, and any other value removes both.
            switch (OrientationEngine.mAttitudeType)
            {
                case OrientationEngine.ATTITUDE_ACC:
                    removeListPreference("gravitySensorAveraging");
                    break;

                case OrientationEngine.ATTITUDE_GRAVITY:
                    removeListPreference("accSensorAveraging");
                    break;

                default:
                    removeListPreference("gravitySensorAveraging");
                    removeListPreference("accSensorAveraging");
                    break;
            }
        }

        /**
         * The preference is removed from the joystickSettingsCategory group, so it has to sit
         * directly inside that group.
         */
        private void removeListPreference(String PreferenceKey)
        {
            Preference jsCategory = findPreference("joystickSettingsCategory");
            ListPreference pref = (ListPreference) findPreference(PreferenceKey);
            ((PreferenceGroup) jsCategory).removePreference(pref);
        }

        private void finishWithAction(int actionType)
        {
            // The result is set on the host activity, because the fragment has no result of its
            // own.
            Intent intent = new Intent();
            intent.putExtra(EditPreferencesActivity.ACTION_KEY, actionType);
            getActivity().setResult(RESULT_OK, intent);
            getActivity().finish();
        }
    };
}
