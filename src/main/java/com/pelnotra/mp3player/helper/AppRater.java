package com.pelnotra.mp3player.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.activities.SettingsFragment;

/**
 * Asks the user to rate the app once it has been launched a few times. The launches are the ones
 * Mp3PlayerActivity counts under COUNT_USAGE. "Rate" and "No thanks" turn LIKE_APP off, which
 * ends the asking; "Later" asks again some launches on.
 */
public class AppRater {

    /** The same count at which the drawer lists "Like App". */
    private static final int LAUNCHES_UNTIL_PROMPT = 3;

    private static final int LAUNCHES_BETWEEN_PROMPTS = 5;

    public static void app_launched(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        int launches = sp.getInt(SettingsFragment.COUNT_USAGE, 0);
        if (launches >= LAUNCHES_UNTIL_PROMPT
                && (launches - LAUNCHES_UNTIL_PROMPT) % LAUNCHES_BETWEEN_PROMPTS == 0) {
            showRateDialog(context, sp);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences sp) {
        new AlertDialog.Builder(context)
                .setTitle("Like App")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sp.edit().putBoolean(SettingsFragment.LIKE_APP, false).commit();
                        Utilities.rateApp(context);
                    }
                })
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sp.edit().putBoolean(SettingsFragment.LIKE_APP, false).commit();
                    }
                })
                .setNeutralButton("Later", null)
                .show();
    }
}
