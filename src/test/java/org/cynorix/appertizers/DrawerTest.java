/*
 * Drives MainActivity's navigation drawer through its main, support and suggested-apps lists, then
 * back-button behaviour, the saved new-recipes list and InviteFriendsActivity on its own. Rows are
 * tapped through AppHarness.tapRow, so each receives real touch events at its centre. Each check
 * is the action bar title, the fragment in container_body, or the intent that gets started.
 */
package org.cynorix.appertizers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;

import org.cynorix.appertizers.activity.CategoriesFragment;
import org.cynorix.appertizers.activity.InviteFriendsActivity;
import org.cynorix.appertizers.activity.MainActivity;
import org.cynorix.appertizers.activity.PremiumActivity;
import org.cynorix.appertizers.activity.RecipeListFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppHarness {

    private MainActivity main;

    private void tapDrawerRow(int listId, int position) {
        tapRow((RecyclerView) main.findViewById(listId), position);
    }

    private Fragment screen() {
        // container_body holds whichever screen fragment is current.
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    @Test
    public void mainRowsSwitchScreenAndTitle() throws Exception {
        main = launch(new Intent()).get();
        // Indexed by main-drawer row; row 5 opens Premium and row 6 the shopping list, checked
        // afterwards.
        String[] titles = {"Appertizers", "Favorites", "New Recipes", "Diet & Nutrition Tips", "Settings"};
        // Null where there is no fragment field to compare, so only the title is checked for that
        // row.
        Fragment[] screens = {null, main.favListFragment, main.newListFragment, main.tipsListFragment, null};
        // Walks backwards so the loop ends on row 0, the home grid checked just after.
        for (int row = 4; row >= 0; row--) {
            tapDrawerRow(R.id.mainRecycleView, row);
            assertEquals(titles[row], main.getSupportActionBar().getTitle());
            if (screens[row] != null) {
                assertSame(screens[row], screen());
            }
        }
        assertTrue(screen() instanceof CategoriesFragment);

        tapDrawerRow(R.id.mainRecycleView, 6);
        assertEquals("Shopping List", main.getSupportActionBar().getTitle());

        tapDrawerRow(R.id.mainRecycleView, 5);
        // Row 5 only starts PremiumActivity, so the title left by row 6 stays.
        assertEquals(PremiumActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("Shopping List", main.getSupportActionBar().getTitle());
    }

    @Test
    public void supportRowsRateAndInvite() throws Exception {
        main = launch(new Intent()).get();
        tapDrawerRow(R.id.supportRecycleView, 0);
        Intent rate = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Support row 0 opens the store page for this app; row 1 starts the invite activity.
        assertEquals("market://details?id=org.cynorix.appertizers", rate.getDataString());

        tapDrawerRow(R.id.supportRecycleView, 1);
        assertEquals(InviteFriendsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void suggestedAppsAreFetchedListedAndOpenTheirStorePage() throws Exception {
        main = launch(new Intent()).get();
        final RecyclerView apps = (RecyclerView) main.findViewById(R.id.suggestedAppsRecycleView);
        // The two suggested apps arrive from the server after launch, so the list fills
        // asynchronously.
        idleUntil(() -> apps.getAdapter().getItemCount() == 2);
        // Also waits for the "MyFCMRegistrationKey" flag, so launch's background registration has
        // finished before the tap.
        idleUntil(() -> MyApplication.getInstance().sharedPreferences.getBoolean("MyFCMRegistrationKey", false));

        tapDrawerRow(R.id.suggestedAppsRecycleView, 1);
        assertEquals("market://details?id=org.cynorix.desserts", nextStarted(main).getDataString());
    }

    @Test
    public void backClosesDrawerThenGoesHomeThenFinishes() throws Exception {
        main = launch(new Intent()).get();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Row 1 opens Favorites, so the back steps below start away from home.
        tapDrawerRow(R.id.mainRecycleView, 1);
        // false opens without animation, so no slide needs to settle first.
        drawer.openDrawer(GravityCompat.START, false);
        idleUntil(() -> drawer.isDrawerOpen(GravityCompat.START));

        // The first back only closes the drawer and leaves Favorites on screen.
        main.onBackPressed();
        // The slide settles as drawing frames would scroll it.
        idleUntil(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerVisible(GravityCompat.START);
        });
        assertSame(main.favListFragment, screen());

        // The second back returns to the home grid and its title without finishing.
        main.onBackPressed();
        idleUntil(() -> screen() instanceof CategoriesFragment);
        assertEquals("Appertizers", main.getSupportActionBar().getTitle());
        assertFalse(main.isFinishing());

        // From the home screen, back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void newRecipesListShowsTheSavedOnes() throws Exception {
        // Stored before launch so the New Recipes screen reads these two entries.
        MyApplication.getInstance().sharedPreferences.edit().putString("NewRecipes",
                "[{\"id\": 102, \"n\": \"Classic Hummus\", \"a\": \"Omar Haddad\"}, {\"id\": 104, \"n\": \"Guacamole\", \"a\": \"Carlos Ruiz\"}]").commit();
        main = launch(new Intent()).get();
        tapDrawerRow(R.id.mainRecycleView, 2);
        RecipeListFragment list = main.newListFragment;
        assertEquals(2, list.mAdapter.getItemCount());
    }

    @Test
    public void inviteSendsTheInvitationAndFinishesOnItsResult() throws Exception {
        // Built directly, not through launch, so its own request can be inspected.
        Activity invite = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        Intent sent = shadowOf(invite).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", sent.getAction());
        assertFalse(invite.isFinishing());
        // A cancelled result takes the not-sent branch, which still finishes.
        shadowOf(invite).receiveResult(sent, Activity.RESULT_CANCELED, null);
        assertTrue(invite.isFinishing());
    }
}
