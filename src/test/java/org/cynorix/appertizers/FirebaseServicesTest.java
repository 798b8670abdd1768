/*
 * Robolectric tests that call the push-message service, the token-refresh service and the auth
 * singleton directly, then check what ends up in the app's managers, shared preferences, log and
 * toasts. The tests that receive messages launch the app first and then read the managers through
 * MyApplication.getInstance(). The auth test sets the host activity before onCreate and keeps the
 * order onCreate, onStart, account calls, onStop.
 */
package org.cynorix.appertizers;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.google.firebase.messaging.RemoteMessage;

import org.cynorix.appertizers.activity.MainActivity;
import org.cynorix.appertizers.firebase.MyFirebaseAuthSingleton;
import org.cynorix.appertizers.firebase.MyFirebaseInstaceIDService;
import org.cynorix.appertizers.firebase.MyFirebaseMessagingService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirebaseServicesTest extends AppHarness {

    /**
     * Recipe payload shared by both message tests; its id 301 is what they look for in the
     * new-recipe list.
     */
    private static final String RECIPE = "{\"id\": 301, \"n\": \"Deviled Eggs\", \"a\": \"Ann Baker\"}";

    /**
     * Builds a data-only message with exactly two key/value pairs, always in the order given.
     */
    private void receive(String key1, String value1, String key2, String value2) {
        RemoteMessage message = new RemoteMessage.Builder("server@fcm").addData(key1, value1).addData(key2, value2).build();
        // A fresh service is created for each message and onMessageReceived is called on it
        // directly, so no delivery machinery is involved.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
    }

    @Test
    public void pushedTipAndRecipeAreStoredAndSaved() throws Exception {
        launch(new Intent());
        // Both entries arrive in one message; the test expects each to be parsed, put at index 0
        // of its list and written to its preferences key.
        receive("tip", "{\"mid\": 1003, \"t\": \"Choose healthy fats\"}", "recipe", RECIPE);
        MyApplication app = MyApplication.getInstance();
        assertEquals(1003, app.tipsManager.tipsList.get(0).id);
        assertEquals(301, app.recipeManager.newRecipeList.get(0).id);
        assertTrue(app.sharedPreferences.getString("Tips", "").contains("Choose healthy fats"));
        assertTrue(app.sharedPreferences.getString("NewRecipes", "").contains("Deviled Eggs"));
    }

    @Test
    public void aBadTipDoesNotStopTheRecipe() throws Exception {
        launch(new Intent());
        // The tip value is malformed JSON, and the recipe from the same message must still be
        // stored, so a failed tip parse cannot abort the rest of the message.
        receive("tip", "{not json", "recipe", RECIPE);
        assertEquals(301, MyApplication.getInstance().recipeManager.newRecipeList.get(0).id);
    }

    @Test
    public void tokenRefreshLogsTheToken() {
        // Starts the service with the token event action; startCommand(0, 1) means no flags and
        // start id 1.
        Robolectric.buildService(MyFirebaseInstaceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyFirebaseInstaceID")) {
            // Uses |= so a matching line anywhere among the tag's log entries passes.
            logged |= item.msg.startsWith("Refreshed token: ");
        }
        assertTrue(logged);
    }

    @Test
    public void emailAccountSignsInAndAWrongPasswordFails() throws Exception {
        MainActivity host = launch(new Intent()).get();
        MyFirebaseAuthSingleton auth = MyFirebaseAuthSingleton.getInstance();
        // The singleton needs its activity set before onCreate, because toasts and completion
        // callbacks run against it.
        auth.myActivityContext = host;
        auth.onCreate();
        auth.onStart();
        auth.createAccountWithEmailAndPassword("cook@example.org", "secret1");
        // Runs the queued completion callbacks, so the current user and the toast are read only
        // after the call has finished.
        ShadowLooper.idleMainLooper();
        assertEquals("cook@example.org", com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // A successful call shows no toast, so the latest toast stays null.
        assertNull(ShadowToast.getLatestToast());

        auth.signInWithEmailAndPassword("cook@example.org", "secret1");
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getLatestToast());

        auth.signInWithEmailAndPassword("cook@example.org", "wrong");
        ShadowLooper.idleMainLooper();
        // Only the failing sign-in shows a toast, and its text must match exactly.
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        auth.onStop();
    }
}
