/* Replacement for the maker's base library com.core (not served): own code with only the members that the app calls. */
package com.core.lib.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.core.app.base.AppApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The SharedPreferences of one name. Objects are stored Java-serialized, as Base64 strings.
 */
public class PreferencesHelper {
    private final SharedPreferences preferences;

    private PreferencesHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static PreferencesHelper getInstance(String name) {
        return new PreferencesHelper(AppApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /**
     * Null when nothing is stored under the key or the stored bytes no longer read back.
     */
    public Object getObject(String key) {
        String value = preferences.getString(key, null);
        if (value == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public void putObject(String key, Object value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        preferences.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
