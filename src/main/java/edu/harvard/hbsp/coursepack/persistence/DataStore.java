/*
 * Reads and writes session tokens, the username, the EPUB preference, per-URL ETags and per-course
 * viewed flags as keys in one SharedPreferences. Every write uses apply, so the value is visible
 * in memory at once and reaches disk later. Per-URL and per-course values share the file under key
 * prefixes, which lets clearEtags and clearDataForLogout find them by scanning every key.
 */
package edu.harvard.hbsp.coursepack.persistence;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * The app's stored settings and session values, all kept in the one SharedPreferences it is given.
 */
public class DataStore {
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_REFRESH_TOKEN = "refreshToken";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PREFER_EPUB = "preferEpub";
    /**
     * Prefixed to the URL. For example, "/courses" is stored under "etag:/courses".
     */
    private static final String PREFIX_ETAG = "etag:";
    /**
     * Prefixed to the course id. For example, course 42 is stored under "viewedCourse:42".
     */
    private static final String PREFIX_VIEWED_COURSE = "viewedCourse:";

    private final SharedPreferences mPrefs;

    public DataStore(Application app, SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public String getAccessToken() {
        // Returns null until a token is saved, and again after clearDataForLogout.
        return mPrefs.getString(KEY_ACCESS_TOKEN, null);
    }

    public void persistAccessToken(String accessToken) {
        mPrefs.edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
    }

    public String getRefreshToken() {
        return mPrefs.getString(KEY_REFRESH_TOKEN, null);
    }

    public void persistRefreshToken(String refreshToken) {
        mPrefs.edit().putString(KEY_REFRESH_TOKEN, refreshToken).apply();
    }

    public String getUsername() {
        return mPrefs.getString(KEY_USERNAME, null);
    }

    public void persistUsername(String username) {
        mPrefs.edit().putString(KEY_USERNAME, username).apply();
    }

    public boolean getPreferEpub() {
        // Reads as false until persistPreferEpub sets it.
        return mPrefs.getBoolean(KEY_PREFER_EPUB, false);
    }

    public void persistPreferEpub(boolean preferEpub) {
        mPrefs.edit().putBoolean(KEY_PREFER_EPUB, preferEpub).apply();
    }

    public String getEtagForUrl(String url) {
        // Returns null for a URL that has no stored ETag, including after clearEtags.
        return mPrefs.getString(PREFIX_ETAG + url, null);
    }

    public void persistEtagForUrl(String url, String etag) {
        mPrefs.edit().putString(PREFIX_ETAG + url, etag).apply();
    }

    public void clearEtags() {
        SharedPreferences.Editor editor = mPrefs.edit();
        // All matching keys are removed through one editor and a single apply.
        for (String key : mPrefs.getAll().keySet()) {
            if (key.startsWith(PREFIX_ETAG)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public boolean getHasViewedCourse(long courseId) {
        // Reads as false for a course never marked as viewed.
        return mPrefs.getBoolean(PREFIX_VIEWED_COURSE + courseId, false);
    }

    public void setHasViewedCourse(long courseId) {
        mPrefs.edit().putBoolean(PREFIX_VIEWED_COURSE + courseId, true).apply();
    }

    /**
     * Removes everything of the signed-in user: tokens, username, ETags and viewed courses. Only
     * the EPUB preference, a setting of the device, stays.
     */
    public void clearDataForLogout() {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (String key : mPrefs.getAll().keySet()) {
            // Only the exact preferEpub key is kept. Every other key in the file is removed,
            // whatever wrote it.
            if (!key.equals(KEY_PREFER_EPUB)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
