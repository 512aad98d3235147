/*
 * Exposes a preference store to other components through content URIs: one URI form addresses a
 * single key and another triggers a reset. Both query and update work out the key's value type,
 * either from the store's own lookup or from a class name passed as the selection string. They
 * then dispatch to the matching typed getter or setter. One store instance is created in onCreate
 * and used by every later call.
 */
package com.bribeza.service;

import app.log.Logger;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bribeza.utils.PreferenceStore;

/**
 * ContentProvider giving access to the shared preferences.
 */
public class PreferenceProvider extends ContentProvider {

    /**
     * The match codes are 1 for the collection, 2 for a single key and 3 for reset; any other URI
     * matches as NO_MATCH (-1).
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.bribeza.prefs", "preferences", 1);
        // The * matches one path segment, which each method later reads back as the preference key
        // through getLastPathSegment.
        uriMatcher.addURI("com.bribeza.prefs", "preferences/*", 2);
        uriMatcher.addURI("com.bribeza.prefs", "raz", 3);
    }

    private PreferenceStore preferenceStore;

    @Override
    public String getType(Uri uri) {
        // Codes 1 and 3 report a directory MIME type, code 2 a single item, and anything else is
        // rejected with an exception.
        switch (uriMatcher.match(uri)) {
            case 1:
            case 3:
                return "vnd.android.cursor.dir/vnd.pingmeapp.pref";
            case 2:
                return "vnd.android.cursor.item/vnd.pingmeapp.pref";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        // The context comes from getContext(), which the provider has by the time onCreate runs.
        preferenceStore = new PreferenceStore(getContext());
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only a single-key URI (code 2) can add a row, so any other URI gets this empty cursor
        // back.
        MatrixCursor cursor = new MatrixCursor(new String[]{"name", "value"});
        if (uriMatcher.match(uri) == 2) {
            final String key = uri.getLastPathSegment();
            Class<?> currentPreferenceType;
            // A null or empty selection means the type comes from the store's lookup for the key;
            // otherwise selection must be a fully qualified class name such as java.lang.Float.
            if (TextUtils.isEmpty(selection)) {
                currentPreferenceType = PreferenceStore.getPreferenceType(key);
            } else {
                try {
                    currentPreferenceType = Class.forName(selection);
                } catch (ClassNotFoundException e) {
                    // A null type matches none of the branches below, so value stays null and the
                    // method returns no cursor.
                    currentPreferenceType = null;
                    Logger.error("Impossible to retrieve class from selection");
                }
            }
            Object value = null;
            if (currentPreferenceType == String.class) {
                value = preferenceStore.getString(key);
            } else if (currentPreferenceType == Float.class) {
                value = preferenceStore.getFloat(key);
            } else if (currentPreferenceType == Boolean.class) {
                // Booleans are returned as integers: true gives 1, false gives 0, and a missing
                // value gives -1, so a Boolean key always yields a row.
                final Boolean bool = preferenceStore.getBoolean(key);
                if (bool != null) {
                    if (bool) {
                        value = 1;
                    } else {
                        value = 0;
                    }
                } else {
                    value = -1;
                }
            } else if (currentPreferenceType == Integer.class) {
                value = preferenceStore.getInteger(key);
            }
            if (value != null) {
                cursor.addRow(new Object[]{key, value});
            } else {
                // A null cursor, rather than an empty one, tells the caller that no value was
                // found for the key.
                cursor = null;
            }
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int returnValue = 0;
        switch (uriMatcher.match(uri)) {
            case 2:
                final String key = uri.getLastPathSegment();
                Class<?> currentPreferenceType;
                // Types are resolved exactly as in query, so the caller must use the same
                // selection for reads and writes.
                if (TextUtils.isEmpty(selection)) {
                    currentPreferenceType = PreferenceStore.getPreferenceType(key);
                } else {
                    try {
                        currentPreferenceType = Class.forName(selection);
                    } catch (ClassNotFoundException e) {
                        currentPreferenceType = null;
                        Logger.error("Impossible to retrieve class from selection");
                    }
                }
                if (currentPreferenceType == String.class) {
                    preferenceStore.setString(key, values.getAsString("value"));
                } else if (currentPreferenceType == Float.class) {
                    preferenceStore.setFloat(key, values.getAsFloat("value"));
                } else if (currentPreferenceType == Boolean.class) {
                    preferenceStore.setBoolean(key, values.getAsBoolean("value"));
                } else if (currentPreferenceType == Integer.class) {
                    preferenceStore.setInteger(key, values.getAsInteger("value"));
                }
                // One row is reported as changed for any single-key URI, even when the type
                // matched no setter.
                returnValue = 1;
                break;
            case 3:
                // The reset path leaves returnValue at 0, so callers see zero rows changed.
                preferenceStore.reset();
                break;
        }
        return returnValue;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

}
