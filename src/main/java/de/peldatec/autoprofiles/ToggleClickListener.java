package de.peldatec.autoprofiles;

import android.view.View;

/**
 * Listens to clicks on the profile button of a row
 */
final class ToggleClickListener implements View.OnClickListener {
    /**
     * Parent view
     */
    private final ProfileRowView view;
    /**
     * Row index
     */
    private final int position;

    /**
     * Creat a new listener
     *
     * @param rowView  parent view
     * @param position row index of the clicked profile
     */
    ToggleClickListener(final ProfileRowView rowView, int position) {
        this.view = rowView;
        this.position = position;
    }

    @Override
    public final void onClick(final View clickedView) {
        // Only the row index is passed. The row view reloads the stored profiles and toggles the
        // entry at that index.
        view.toggleProfile(position);
    }
}
