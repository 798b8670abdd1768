/*
 * Stand-in for FirebaseUser of com.google.firebase:firebase-auth (not served here): an e-mail
 * account of the in-memory FirebaseAuth stand-in, with the members the app reads.
 */
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    /**
     * E-mail accounts have no display name or photo until a profile is set.
     */
    public String getDisplayName() {
        return null;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
