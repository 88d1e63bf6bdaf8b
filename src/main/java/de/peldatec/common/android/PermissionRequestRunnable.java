/*
 * Deferred permission request: when run, it registers the action as the granted callback and asks
 * the activity to request the permission.
 */
package de.peldatec.common.android;

final class PermissionRequestRunnable implements Runnable {

    private final ActivityExt activity;
    private final String permission;
    private final Runnable action;
    private final Runnable fallback;

    PermissionRequestRunnable(ActivityExt activity, String permission, Runnable action) {
        this.activity = activity;
        this.permission = permission;
        this.action = action;
        // No denied callback is passed on, so a refusal runs nothing.
        this.fallback = null;
    }

    @Override
    public final void run() {
        activity.requestPermissionWithFallback(permission, action, fallback);
    }
}
