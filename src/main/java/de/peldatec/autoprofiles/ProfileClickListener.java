package de.peldatec.autoprofiles;

import android.view.View;

/**
 * Listens to clicks on the profile name of a row
 */
final class ProfileClickListener implements View.OnClickListener {
    /**
     * Parent view
     */
    private final ProfileRowView view;
    /**
     * Profile which is associated with this row
     */
    private final Profile profile;
    /**
     * Row index
     */
    private final int position;

    /**
     * Creat a new listener
     *
     * @param rowView  parent view
     * @param profile  profile which is associated with this row
     * @param position row index of the clicked profile
     */
    ProfileClickListener(final ProfileRowView rowView, final Profile profile, final int position) {
        this.view = rowView;
        this.profile = profile;
        this.position = position;
    }

    @Override
    public final void onClick(final View clickedView) {
        // Both the shown profile and its row index are handed on, so the host activity can edit
        // and later replace that entry.
        view.onProfileClicked(profile, position);
    }
}
