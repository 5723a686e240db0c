package com.zenvoro.focus.Utils.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's premium state and first vote, kept in the app's SharedPreferences.
 */
public class PreferencesUtil {
    private static final String PREFERENCES_FILE = "FocusPreferences";
    private static final String PREMIUM_STATE = "premiumState";
    private static final String FIRST_VOTE = "firstVote";

    private final SharedPreferences mPreferences;

    public PreferencesUtil(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * The SKU of the subscription the billing client reported as purchased, or null for a free
     * user.
     */
    public String getPremiumState() {
        return mPreferences.getString(PREMIUM_STATE, null);
    }

    public void setPremiumState(String sku) {
        mPreferences.edit().putString(PREMIUM_STATE, sku).apply();
    }

    /**
     * The id of the function the user voted for, or null before the first vote.
     */
    public String getFirstVote() {
        return mPreferences.getString(FIRST_VOTE, null);
    }

    public void setFirstVote(String id) {
        mPreferences.edit().putString(FIRST_VOTE, id).apply();
    }
}
