package br.com.tortevio.racco.modules.tutorial;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Kept in its own preferences file, so logging out does not show the tutorial again.
 */
public class PrefManager {

    private static final String PREF_NAME = "racco_tutorial";
    private static final String IS_FIRST_TIME_LAUNCH = "isFirstTimeLaunch";

    private SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        pref.edit().putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime).commit();
    }

    /**
     * True until a tutorial has been seen to its end.
     */
    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
