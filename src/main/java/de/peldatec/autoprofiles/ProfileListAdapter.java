package de.peldatec.autoprofiles;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * List adapter to display the profiles in our list
 */
final class ProfileListAdapter extends ArrayAdapter<Profile> {
    /**
     * Host activity
     */
    final AutoProfiles profiles;
    /**
     * List of profiles
     */
    final List<Profile> items;

    /**
     * Create a new list adapter
     *
     * @param profiles activity that holds all profiles
     * @param context  context in which this object is created
     * @param listItem list items passed to the adapter
     * @param items    profiles shown in the rows
     */
    ProfileListAdapter(final AutoProfiles profiles, final Context context, final List<Profile> listItem, final List<Profile> items) {
        // listItem defines the row count, and items must have at least as many entries, since
        // getView indexes into it.
        super(context, android.R.layout.simple_list_item_2, listItem);

        this.profiles = profiles;
        this.items = items;
    }

    @Override
    @NonNull
    public final View getView(final int index, final View container, @NonNull final ViewGroup parent) {
        // A new row view is built on every call; the recycled container is not reused.
        return new ProfileRowView(this.profiles, this.profiles, index, this.items.get(index));
    }
}
