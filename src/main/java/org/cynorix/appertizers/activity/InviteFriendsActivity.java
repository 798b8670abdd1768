/*
 * Has no layout of its own: onCreate launches the Play services invitation screen with the title
 * and message strings, and onActivityResult closes the activity as soon as that request returns,
 * whatever its result code. Only a RESULT_OK result yields invitation ids, and each is logged.
 */
package org.cynorix.appertizers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.appinvite.AppInviteInvitation;

import org.cynorix.appertizers.R;

/**
 * Opens the app-invite screen at once, logs what it sent back and closes.
 */
public class InviteFriendsActivity extends AppCompatActivity {

    private static final String TAG = InviteFriendsActivity.class.getSimpleName();
    /**
     * Matched in onActivityResult; results arriving with any other request code leave the activity
     * open.
     */
    private static final int REQUEST_INVITE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                .setMessage(getString(R.string.invitation_message))
                .build();
        startActivityForResult(intent, REQUEST_INVITE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_INVITE) {
            if (resultCode == RESULT_OK) {
                for (String id : AppInviteInvitation.getInvitationIds(resultCode, data)) {
                    Log.d(TAG, "onActivityResult: sent invitation " + id);
                }
            } else {
                Log.d(TAG, "onActivityResult: invitation not sent");
            }
            // Runs for both the sent and the not-sent branch.
            finish();
        }
    }
}
