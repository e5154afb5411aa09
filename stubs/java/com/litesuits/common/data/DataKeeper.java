// Stand-in for LiteSuits DataKeeper (not served here): Serializable values kept Base64-encoded in SharedPreferences.
package com.litesuits.common.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DataKeeper {
    private static final String TAG = "DataKeeper";

    private final SharedPreferences prefs;

    public DataKeeper(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Stores the value Java-serialized, or removes the key when the value is null. Commits
     * synchronously, so the value is on disk when this returns.
     */
    public void put(String key, Object value) {
        if (value == null) {
            prefs.edit().remove(key).commit();
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot serialize the value for " + key, e);
        }
        prefs.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
    }

    /**
     * Returns null when the key is absent or its stored value cannot be read back.
     */
    public Object get(String key) {
        String encoded = prefs.getString(key, null);
        if (encoded == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(Base64.decode(encoded, Base64.DEFAULT)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            Log.e(TAG, "cannot read " + key + ": " + e);
            return null;
        }
    }
}
