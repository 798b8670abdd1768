/*
 * Exercises the tips section. openTips seeds three tip summaries in preferences, opens drawer
 * position 3 and returns the tips grid, and every test starts there. The tests cover: title
 * filtering through the toolbar search; the ad web view; fetching a tip's full JSON from the
 * harness's server and caching it under tip_ plus its mid; opening an already cached tip while the
 * server is stopped; and a tip the server does not know, which starts and caches nothing.
 */
package org.cynorix.appertizers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.cynorix.appertizers.activity.MainActivity;
import org.cynorix.appertizers.activity.TipDetailActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TipsTest extends AppHarness {

    /**
     * Set by openTips, which each test calls first.
     */
    private MainActivity main;

    private RecyclerView openTips() throws Exception {
        // The entries cover a tip without a thumbnail, one with a thumbnail, and mid 1404, which
        // the server is expected not to know.
        MyApplication.getInstance().sharedPreferences.edit().putString("Tips", "["
                + "{\"mid\": 1001, \"t\": \"Eat more fibre\"},"
                + "{\"mid\": 1002, \"t\": \"Drink water before meals\", \"tu\": \"https://images.example/tips/water.jpg\"},"
                + "{\"mid\": 1404, \"t\": \"Gone from the server\", \"tu\": \"https://images.example/tips/gone.jpg\"}]").commit();
        main = launch(new Intent()).get();
        tapRow((RecyclerView) main.findViewById(R.id.mainRecycleView), 3);
        // The grid lives in MainActivity's tipsListFragment rather than in the activity layout, so
        // it is found through the fragment's view.
        return (RecyclerView) main.tipsListFragment.getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void tipsGridFiltersByTitleAndShowsAnAd() throws Exception {
        RecyclerView grid = openTips();
        assertEquals(3, grid.getAdapter().getItemCount());
        WebView ad = (WebView) main.tipsListFragment.getView().findViewById(R.id.splashWebView);
        // The ad page may be loaded with either of two keywords, so the pattern accepts both, with
        // spaces encoded as %20.
        assertTrue(shadowOf(ad).getLastLoadedUrl().matches(".*/splash_search\\.php\\?keyword=(appetizer%20plates|dip%20bowls)"));

        // The query is upper case while the tip text is not, so the filter is expected to ignore
        // case. The query is appended to the title in parentheses after _filtered.
        openSearch(main, R.id.toolbar).setQuery("WATER", true);
        idleUntil(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals("Diet & Nutrition Tips_filtered(WATER)", main.getSupportActionBar().getTitle());
    }

    @Test
    public void uncachedTipIsFetchedCachedAndShown() throws Exception {
        RecyclerView grid = openTips();
        tapRow(grid, 0);
        Intent detailIntent = nextStarted(main);
        // Tapping an uncached tip fetches it. The fetched JSON is stored under tip_1001, and the
        // same string is passed to the detail screen as its extra, so the two must match exactly.
        String cached = MyApplication.getInstance().sharedPreferences.getString("tip_1001", null);
        assertEquals("Dr. Jane Cole", new JSONObject(cached).getString("a"));
        assertEquals(cached, detailIntent.getStringExtra("KEY_SELECTED_TIP_STRING"));

        TipDetailActivity detail = start(TipDetailActivity.class, detailIntent);
        assertEquals("Eat more fibre", ((TextView) detail.findViewById(R.id.titleButton)).getText());
        WebView page = (WebView) detail.findViewById(R.id.webView);
        assertEquals("https://www.medicalnewstoday.com/articles/1001.php", shadowOf(page).getLastLoadedUrl());

        // After a second page loads, Back is consumed (onKeyDown returns true) without finishing
        // the activity, and canGoBack is then false. So the key stepped the web view back to the
        // first page instead of closing the screen.
        page.loadUrl("https://www.medicalnewstoday.com/articles/2002.php");
        assertTrue(detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(detail.isFinishing());
        assertFalse(page.canGoBack());
    }

    @Test
    public void cachedTipOpensWithoutTheServer() throws Exception {
        RecyclerView grid = openTips();
        String cached = "{\"mid\": 1002, \"t\": \"Drink water (saved)\"}";
        // The cached copy's title differs from the summary, so a detail screen showing the saved
        // title shows that the cache was read. With the server stopped, any fetch would fail.
        MyApplication.getInstance().sharedPreferences.edit().putString("tip_1002", cached).commit();
        server.stop();
        try {
            tapRow(grid, 1);
            Intent detailIntent = nextStarted(main);
            assertEquals(cached, detailIntent.getStringExtra("KEY_SELECTED_TIP_STRING"));
            // The saved tip has no thumbnail; its detail opens all the same.
            TipDetailActivity detail = start(TipDetailActivity.class, detailIntent);
            assertEquals("Drink water (saved)", ((TextView) detail.findViewById(R.id.titleButton)).getText());
        } finally {
            // In finally, the stopped server is dropped and a new one started, so later tests in
            // the class still have one even when an assertion here fails.
            server = null;
            startServer();
        }
    }

    @Test
    public void unknownTipOpensNothing() throws Exception {
        RecyclerView grid = openTips();
        tapRow(grid, 2);
        // The tapped cell shows a progress bar while the fetch runs. When it turns GONE the failed
        // fetch is over, and by then no activity may have started and nothing may have been
        // cached.
        View progress = grid.getLayoutManager().findViewByPosition(2).findViewById(R.id.progressBar);
        idleUntil(() -> progress.getVisibility() == View.GONE);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(MyApplication.getInstance().sharedPreferences.contains("tip_1404"));
    }
}
