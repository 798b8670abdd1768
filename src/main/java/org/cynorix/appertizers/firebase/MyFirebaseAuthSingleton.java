/*
 * Wraps one shared FirebaseAuth instance for email-and-password accounts. It logs sign-in state
 * changes and shows a toast when an account request fails. The owner forwards lifecycle calls:
 * onCreate gets the FirebaseAuth instance and builds the state listener, onStart registers the
 * listener, and onStop unregisters it. onCreate must therefore run before any other method that
 * uses mAuth. myActivityContext must be set before creating an account or signing in, because both
 * tie their completion callbacks and toasts to it.
 */
package org.cynorix.appertizers.firebase;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.cynorix.appertizers.R;

public class MyFirebaseAuthSingleton {

    private static final String TAG = "MyFirebaseAuth";

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;

    /**
     * Activity that scopes the completion listeners and supplies the toast context. Callers assign
     * it; this class never sets it.
     */
    public Activity myActivityContext;

    private static MyFirebaseAuthSingleton mInstance = null;

    /**
     * Creates the single instance on first use. The method is synchronized so two threads calling
     * at once cannot each build one.
     */
    public static synchronized MyFirebaseAuthSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new MyFirebaseAuthSingleton();
        }
        return mInstance;
    }

    // Application Life Cycle Dependent Methods:

    public void onCreate() {
        mAuth = FirebaseAuth.getInstance();

        // Only logs the current user's uid or a signed-out line. It changes no state here.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    Log.d(TAG, "onAuthStateChanged:signed_out");
                }
            }
        };
    }

    public void onStart() {
        mAuth.addAuthStateListener(mAuthListener);
    }

    public void onStop() {
        // The guard covers only the listener; mAuth is still dereferenced, so onCreate must have
        // run first.
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    public void createAccountWithEmailAndPassword(String email, String password) {
        // The request is asynchronous and this method returns at once. The result arrives in
        // onComplete on the activity's main thread, and a toast is shown only on failure.
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(myActivityContext, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(TAG, "createUserWithEmail:onComplete:" + task.isSuccessful());

                        if (!task.isSuccessful()) {
                            Toast.makeText(myActivityContext, R.string.auth_with_emailpassword_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    public void signInWithEmailAndPassword(String email, String password) {
        // Same flow as account creation, except a failure is also logged at warning level with the
        // task's exception.
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(myActivityContext, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(TAG, "signInWithEmail:onComplete:" + task.isSuccessful());

                        if (!task.isSuccessful()) {
                            Log.w(TAG, "signInWithEmail:failed", task.getException());
                            Toast.makeText(myActivityContext, R.string.auth_with_emailpassword_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    public void updateUserInformation() {
        // Reads the user from FirebaseAuth.getInstance() rather than mAuth, so it does not depend
        // on onCreate having run. With no signed-in user it does nothing.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // Name, email address, and profile photo Url
            String name = user.getDisplayName();
            String email = user.getEmail();
            Uri photoUrl = user.getPhotoUrl();

            // The user's ID
            String uid = user.getUid();
        }
    }


}
