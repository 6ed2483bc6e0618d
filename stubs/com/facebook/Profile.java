// Stand-in for the Facebook SDK (sign-in service): the signed-in user's profile; a change is told to every ProfileTracker.
package com.facebook;

import android.net.Uri;

public final class Profile {
    private static Profile currentProfile;

    private final String id;
    private final String name;
    private final Uri pictureUri;

    public Profile(String id, String name, Uri pictureUri) {
        this.id = id;
        this.name = name;
        this.pictureUri = pictureUri;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old;
        synchronized (Profile.class) {
            old = currentProfile;
            currentProfile = profile;
        }
        // Notifies on every set, even an unchanged one, and at once; the SDK broadcasts only
        // changes.
        ProfileTracker.notifyChanged(old, profile);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The picture address with the wanted size as width and height parameters.
     */
    public Uri getProfilePictureUri(int width, int height) {
        if (pictureUri == null) {
            return Uri.EMPTY;
        }
        return pictureUri.buildUpon().appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height)).build();
    }
}
