package de.peldatec.common.android;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.Set;

/**
 * Wrapper around shared preferences that also reads numbers stored as strings
 */
public final class TypedPreferences implements SharedPreferences {

    /** the preferences instance to wrap */
    @NonNull
    private final SharedPreferences prefs;

    /**
     * Create a new typed preferences wrapper
     *
     * @param prefs preferences instance to wrap
     */
    public TypedPreferences(@NonNull final SharedPreferences prefs) {
        // @NonNull is not enforced at runtime, so null is rejected here instead of failing later
        // on first access.
        if (prefs == null) {
            throw new NullPointerException("prefs");
        }

        this.prefs = prefs;
    }

    /**
     * Store a string value and apply the change
     */
    @SuppressWarnings({"NullableProblems", "unused"})
    public void putString(@NonNull final String key, @Nullable final String value) {
        // apply() updates the in-memory values at once and writes to disk asynchronously, with no
        // result reported.
        this.edit().putString(key, value).apply();
    }

    /**
     * Store an integer value and apply the change
     */
    @SuppressWarnings({"NullableProblems", "unused"})
    public void putInt(@NonNull final String key, final int value) {
        this.edit().putInt(key, value).apply();
    }

    /**
     * Store a boolean value and apply the change
     */
    @SuppressWarnings({"NullableProblems", "unused"})
    public void putBoolean(@NonNull final String key, final boolean value) {
        this.edit().putBoolean(key, value).apply();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public Map<String, ?> getAll() {
        return this.prefs.getAll();
    }

    @Override
    public String getString(final String key, @Nullable final String defValue) {
        return this.prefs.getString(key, defValue);
    }

    @Override
    public int getInt(final String key, final int defValue) {
        int result;

        try {
            // A missing key returns defValue without throwing. The fallback below runs only when
            // the key holds a different type.
            result = this.prefs.getInt(key, defValue);
        } catch (final ClassCastException e) {
            // try to parse a string into an integer, else fall back to the default
            try {
                result = Integer.valueOf(this.prefs.getString(key, Integer.toString(defValue)));
            } catch (final NumberFormatException nfe) {
                result = defValue;
            }
        }

        return result;
    }

    @Override
    public long getLong(final String key, final long defValue) {
        long result;

        try {
            result = this.prefs.getLong(key, defValue);
        } catch (final ClassCastException e) {
            // try to parse a string into a long value, else fall back to the default
            try {
                result = Long.valueOf(this.prefs.getString(key, Long.toString(defValue)));
            } catch (final NumberFormatException nfe) {
                result = defValue;
            }
        }

        return result;
    }

    @Override
    public float getFloat(final String key, final float defValue) {
        float result;

        try {
            result = this.prefs.getFloat(key, defValue);
        } catch (final ClassCastException e) {
            // try to parse a string into a float value, else fall back to the default
            try {
                result = Float.valueOf(this.prefs.getString(key, Float.toString(defValue)));
            } catch (final NumberFormatException nfe) {
                result = defValue;
            }
        }

        return result;
    }

    @Override
    public boolean getBoolean(final String key, final boolean defValue) {
        // There is no string fallback here. A string stored under key makes this throw
        // ClassCastException.
        return this.prefs.getBoolean(key, defValue);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public Set<String> getStringSet(final String key, final Set<String> defValues) {
        return this.prefs.getStringSet(key, defValues);
    }

    @Override
    public boolean contains(final String key) {
        return this.prefs.contains(key);
    }

    @Override
    public Editor edit() {
        // The editor belongs to the wrapped preferences, so writes go straight to them.
        return this.prefs.edit();
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void registerOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
        this.prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void unregisterOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
        this.prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
