package org.cynorix.appertizers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import org.cynorix.appertizers.activity.MainActivity;
import org.cynorix.appertizers.activity.SplashActivity;
import org.cynorix.appertizers.model.NavDrawerItem.SuggestedAppsManager;
import org.cynorix.appertizers.utils.MyServerInfo;
import org.cynorix.appertizers.utils.MyTools;
import org.cynorix.appertizers.utils.NotificationCenter;
import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.StubServer;

/**
 * Plays the host's part for the tests: the stand-in server with the app's setting pointing at it,
 * the launch from SplashActivity, waiting on the main looper, and taps on views.
 */
public abstract class AppHarness {

    public static StubServer server;

    /**
     * Runs before Robolectric creates the application of the class's first test.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
        }
        pointAt(server.port());
    }

    public static void pointAt(int port) {
        System.setProperty(MyTools.SERVER_SETTING, "http://127.0.0.1:" + port);
    }

    /**
     * Singletons that would outlive a test's application are cleared, as a new process has them.
     */
    @After
    public void clearSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{MyServerInfo.class, SuggestedAppsManager.class, NotificationCenter.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /**
     * Runs the main looper, letting background work go on, until the condition holds.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // The main looper's clock moves on with real time, so delayed posts run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The next activity the given one starts, waiting for it.
     */
    public static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Starts SplashActivity with the extras and follows its launch into MainActivity.
     */
    public static ActivityController<MainActivity> launch(Intent splashIntent) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        Intent mainIntent = nextStarted(splash);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A finger tap in the middle of the view, as the touch system delivers it.
     */
    public static void tap(View target, View root) {
        int[] at = new int[2];
        int[] rootAt = new int[2];
        target.getLocationInWindow(at);
        root.getLocationInWindow(rootAt);
        float x = at[0] - rootAt[0] + target.getWidth() / 2f;
        float y = at[1] - rootAt[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the search action of the toolbar and returns its expanded search field.
     */
    public static SearchView openSearch(Activity activity, int toolbarId) {
        activity.findViewById(R.id.action_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = (Toolbar) activity.findViewById(toolbarId);
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    public static void tapRow(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position + " is laid out", row);
        tap(row, list);
    }
}
