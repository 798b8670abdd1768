/*
 * Tests the rate prompt shown at launch, driven by the "apprater" preferences: launch_count,
 * date_firstlaunch and dontshowagain. Each test seeds those values, launches through
 * SplashActivity, then checks which prompt appears and what each button stores or starts. The
 * first test walks from the sixth launch to a refusal; the second shows that a far-future
 * first-launch time suppresses the prompt and that rating opens the store.
 */
package org.cynorix.appertizers;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest extends AppHarness {

    private SharedPreferences rater() {
        // Mode 0 is Context.MODE_PRIVATE.
        return MyApplication.getInstance().getSharedPreferences("apprater", 0);
    }

    /**
     * The latest rate prompt; the other dialogs shown at launch are Play services' own alerts.
     */
    private Dialog prompt() {
        Dialog latest = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs whose class is exactly Dialog count, so AlertDialog subclasses are
            // skipped; null when none was shown.
            latest = dialog.getClass() == Dialog.class ? dialog : latest;
        }
        return latest;
    }

    private Button button(Dialog dialog, String text) {
        // Assumes the content view's first child is the group holding the prompt's buttons.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i) instanceof Button && ((Button) buttons.getChildAt(i)).getText().equals(text)) {
                return (Button) buttons.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void seventhLaunchAfterTwoDaysAsksUntilNoThanks() throws Exception {
        // Seeded with five launches and a first launch at 1 ms after the epoch, so this launch
        // makes six and shows nothing while the next, the seventh, shows the prompt.
        rater().edit().putLong("launch_count", 5).putLong("date_firstlaunch", 1).commit();
        launch(new Intent());
        assertEquals(6, rater().getLong("launch_count", 0));
        assertNull(prompt());

        launch(new Intent());
        Dialog dialog = prompt();
        assertTrue(dialog.isShowing());
        // Remind-later only dismisses; the following launch prompts again.
        button(dialog, "Remind me later").performClick();
        assertFalse(dialog.isShowing());

        launch(new Intent());
        dialog = prompt();
        button(dialog, "No, thanks").performClick();
        assertTrue(rater().getBoolean("dontshowagain", false));
        launch(new Intent());
        // Same object means no new prompt was shown after "No, thanks".
        assertSame(dialog, prompt());
    }

    @Test
    public void noPromptBeforeTwoDaysAndRateOpensTheStore() throws Exception {
        // Ten launches would qualify, but a first launch this far ahead keeps the two-day wait
        // unmet.
        rater().edit().putLong("launch_count", 9).putLong("date_firstlaunch", Long.MAX_VALUE / 2).commit();
        launch(new Intent());
        assertNull(prompt());

        // Moving the first launch back to the epoch is enough for the next launch to prompt.
        rater().edit().putLong("date_firstlaunch", 1).commit();
        org.cynorix.appertizers.activity.MainActivity main = launch(new Intent()).get();
        button(prompt(), "Rate Appertizers").performClick();
        assertEquals("market://details?id=org.cynorix.appertizers", nextStarted(main).getDataString());
        assertTrue(rater().getBoolean("dontshowagain", false));
    }
}
