/*
 * Drives the settings and premium screens and checks what they show and start: the version label,
 * the feedback mail chooser, the privacy dialog, the premium screen's fixed prices and close
 * button, and how a purchase reported to MyApplication reshapes the drawer and the toolbar title.
 * Each test first launches MainActivity through the harness, including the premium test, which
 * then inspects PremiumActivity.
 */
package org.cynorix.appertizers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.cynorix.appertizers.activity.MainActivity;
import org.cynorix.appertizers.activity.PremiumActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsPremiumTest extends AppHarness {

    @Test
    public void settingsShowVersionFeedbackAndPrivacy() throws Exception {
        MainActivity main = launch(new Intent()).get();
        // Drawer position 4 opens the settings view. The version label and the settings controls
        // below are then found on MainActivity itself.
        tapRow((RecyclerView) main.findViewById(R.id.mainRecycleView), 4);
        assertEquals("1.0", ((TextView) main.findViewById(R.id.versionNameTextView)).getText());

        main.findViewById(R.id.feedbackLayout).performClick();
        // The feedback click starts a chooser. The mail intent sits inside it under EXTRA_INTENT,
        // so it is unwrapped before its action, address and subject are checked.
        Intent chooser = nextStarted(main);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@app-mail.example", mail.getDataString());
        assertEquals("FEED_BACK_Appertizers", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        main.findViewById(R.id.privacyTextView).performClick();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // The privacy dialog holds its WebView as the first child of the R.id.custom container.
        // The shadow records the last URL loaded, which is an asset page.
        WebView page = (WebView) ((android.view.ViewGroup) privacy.findViewById(R.id.custom)).getChildAt(0);
        assertEquals("file:///android_asset/privacy.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void premiumShowsFixedPricesSubscribesUnpaidAndCloses() throws Exception {
        launch(new Intent());
        PremiumActivity premium = start(PremiumActivity.class, new Intent());
        assertEquals("$0.99/month", ((Button) premium.findViewById(R.id.monthButton)).getText());
        assertEquals("$9.99/year", ((Button) premium.findViewById(R.id.yearButton)).getText());
        // Clicking both price buttons must leave isSubscribed false and the screen still open;
        // only the close button finishes it.
        premium.findViewById(R.id.monthButton).performClick();
        premium.findViewById(R.id.yearButton).performClick();
        assertFalse(MyApplication.getInstance().isSubscribed());
        assertFalse(premium.isFinishing());
        premium.findViewById(R.id.close_button).performClick();
        assertTrue(premium.isFinishing());
    }

    @Test
    public void purchaseDropsThePremiumRowAndRefiltersLists() throws Exception {
        MainActivity main = launch(new Intent()).get();
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.mainRecycleView);
        // Position 1 is the Favorites section. Its title is overwritten below, so the final check
        // shows that the purchase set the title again rather than leaving it unchanged.
        tapRow(drawer, 1);
        assertEquals(7, drawer.getAdapter().getItemCount());
        main.getSupportActionBar().setTitle("changed");

        // The purchase is reported directly to MyApplication with the monthly product id and no
        // details. The drawer's drop from 7 rows to 6 is waited for with idleUntil rather than
        // checked at once, because it need not happen synchronously.
        MyApplication.getInstance().onProductPurchased("org.cynorix.appertizers.monthly", null);
        idleUntil(() -> drawer.getAdapter().getItemCount() == 6);
        assertEquals("Favorites", main.getSupportActionBar().getTitle());
    }
}
