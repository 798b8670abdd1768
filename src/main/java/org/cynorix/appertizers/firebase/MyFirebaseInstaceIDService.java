/*
 * Receives Firebase instance ID token refreshes and logs the new registration token; nothing else
 * is done with it.
 */
package org.cynorix.appertizers.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstaceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseInstaceID";

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + token);
    }
}
