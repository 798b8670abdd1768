/*
 * Checks two pieces of shared app plumbing. One is NotificationCenter's named callbacks. The other
 * is how MyServerInfo refreshes, at most once a day, the suggested-apps list kept in preferences,
 * which is read back through SuggestedAppsManager.
 */
package org.cynorix.appertizers;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import org.cynorix.appertizers.model.NavDrawerItem.SuggestedApp_DrawerItem;
import org.cynorix.appertizers.model.NavDrawerItem.SuggestedAppsManager;
import org.cynorix.appertizers.utils.MyServerInfo;
import org.cynorix.appertizers.utils.NotificationCenter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest extends AppHarness {

    @Test
    public void notificationsRunEveryRegisteredFunctionUntilThatOneIsRemoved() {
        NotificationCenter center = NotificationCenter.defaultCenter();
        final List<String> ran = new ArrayList<>();
        Runnable first = () -> ran.add("first");
        Runnable removesItself = new Runnable() {
            @Override
            public void run() {
                ran.add("second");
                // Unregisters itself while the notification is being delivered, so the second post
                // must not run it.
                center.removeFucntionForNotification("N", this);
            }
        };
        center.addFucntionForNotification("N", first);
        center.addFucntionForNotification("N", removesItself);
        center.postNotification("N");
        // Removal is by instance: this lambda is a new object that merely behaves like first, so
        // first stays registered. The expected runs are first and second on the first post, first
        // alone on the second, and nothing for the other name.
        center.removeFucntionForNotification("N", () -> ran.add("first"));
        center.postNotification("N");
        center.postNotification("other");
        assertEquals(List.of("first", "second", "first"), ran);
    }

    @Test
    public void suggestionsAreFetchedOnceADay() throws Exception {
        SharedPreferences prefs = MyApplication.getInstance().sharedPreferences;
        // Suggestions arrive in the background after launch, so the test waits for the entry
        // before reading it.
        idleUntil(() -> prefs.contains("suggestionEntries"));
        List<SuggestedApp_DrawerItem> apps = SuggestedAppsManager.defaultManager().getSuggestedApps();
        assertEquals(2, apps.size());
        assertEquals("Soups", apps.get(0).title);
        assertEquals("https://play.google.com/store/apps/details?id=org.cynorix.soups", apps.get(0).appAddress);

        // A marker value replaces the fetched list. A refetch would overwrite it, so finding it
        // unchanged shows that update skipped the fetch within the day.
        String kept = "{\"suggestionEntries\": [], \"note\": \"kept until a day has passed\"}";
        prefs.edit().putString("suggestionEntries", kept).commit();
        long fetchedAt = prefs.getLong("seggestionsTimeKey", 0);
        MyServerInfo.getInstance(MyApplication.getInstance()).update();
        // The sleep and one idle pass give any background fetch time to finish before the marker
        // is compared.
        Thread.sleep(500);
        idleUntil(() -> true);
        assertEquals(kept, prefs.getString("suggestionEntries", ""));

        // Moving the stored fetch time back by 24 * 60 is expected to count as a day passed, so
        // update fetches again and replaces the marker with the two suggestions.
        prefs.edit().putLong("seggestionsTimeKey", fetchedAt - 24 * 60).commit();
        MyServerInfo.getInstance(MyApplication.getInstance()).update();
        idleUntil(() -> !prefs.getString("suggestionEntries", "").equals(kept));
        assertEquals(2, SuggestedAppsManager.defaultManager().getSuggestedApps().size());
    }
}
