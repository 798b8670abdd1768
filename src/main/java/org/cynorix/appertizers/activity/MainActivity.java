/*
 * Hosts the navigation drawer fragment and swaps a fixed set of content fragments into the
 * container when drawer items are picked. onCreate wires the drawer, creates each content fragment
 * once, and picks the first screen from launch extras. Later drawer taps come back through
 * onDrawerItemSelected, which routes by DrawerItemType to a fragment, a store listing or another
 * activity. Screens are matched by comparing item titles with localized strings, so titles built
 * in FragmentDrawer and here must come from the same resources. A static reference to the live
 * instance is kept for other classes.
 */
package org.cynorix.appertizers.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import org.cynorix.appertizers.R;
import org.cynorix.appertizers.model.NavDrawerItem.DrawerItem;
import org.cynorix.appertizers.model.NavDrawerItem.Main_DrawerItem;
import org.cynorix.appertizers.model.NavDrawerItem.SuggestedApp_DrawerItem;
import org.cynorix.appertizers.model.RecipeManager;
import org.cynorix.appertizers.utils.AppRater;

public class MainActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {

    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Set in onCreate and cleared in onDestroy, but only by the instance that set it.
     */
    private static MainActivity mInstance;
    private Toolbar mToolbar;
    private FragmentDrawer drawerFragment;
    private CategoriesFragment categoriesFragment;
    private Fragment settingsFragment;
    private Fragment shopingListFragment;

    public RecipeListFragment favListFragment;
    public RecipeListFragment newListFragment;
    public TipsListFragment tipsListFragment;

    /**
     * Built in handleGoogleDeeplink with auto-manage, which ties the client's connection to this
     * activity's lifecycle.
     */
    GoogleApiClient mGoogleApiClient;

    /**
     * Returns the most recently created instance while it lives; null until the first onCreate
     * and after its onDestroy.
     */
    public static synchronized MainActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AppRater.app_launched(this);

        mInstance = this;

        handleGoogleDeeplink();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The drawer fragment is declared in the layout, so it exists after setContentView. Both
        // setUp and setDrawerListener must run before the user taps an item.
        drawerFragment = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
        drawerFragment.setDrawerListener(this);

        // Each content fragment is created once and reused; replaceFragment swaps these same
        // instances in and out.
        categoriesFragment = new CategoriesFragment();
        favListFragment = new RecipeListFragment();
        favListFragment.type = RecipeManager.Type.Fav;

        newListFragment = new RecipeListFragment();
        newListFragment.type = RecipeManager.Type.New;
        tipsListFragment = new TipsListFragment();
        settingsFragment = new SettingsFragment();
        shopingListFragment = new ShoppingListFragment();

        //HANDLE FCM DATA...
        int option = this.getIntent().getIntExtra("jumpType", -1);
        // jumpType comes from the launching intent. If it is missing (-1), home is shown; 0 opens
        // new recipes with JumpID as the recipe; 1 opens tips with JumpID as the tip. Any other
        // value puts nothing in the container, and a missing JumpID arrives as -1.
        if(option == -1){
            displayViewFor(new Main_DrawerItem(getString(R.string.nav_item_home), R.mipmap.ic_launcher));
        }else if(option == 0){
            int id = this.getIntent().getIntExtra("JumpID", -1);
            newListFragment.fcmRecipeID = id;
            displayViewFor(new Main_DrawerItem(getString(R.string.nav_item_new_recipes), R.drawable.ic_new_recipes));

        }else if(option == 1){
            int id = this.getIntent().getIntExtra("JumpID", -1);
            tipsListFragment.fcmTipID = id;
            displayViewFor(new Main_DrawerItem(getString(R.string.nav_item_diet_nutrition_tips), R.drawable.ic_health_tips));
        }
    }

    @Override
    protected void onDestroy() {
        // If an older instance is destroyed after a newer one was created, it must not clear the
        // newer reference.
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // If the drawer fragment reports visible, Back only closes the drawers. Otherwise Back
        // first returns to the categories screen and exits only from there.
        if (drawerFragment.isVisible()) {
            drawerFragment.mDrawerLayout.closeDrawers();
        } else {
            if (!categoriesFragment.isVisible()) {
                replaceFragment(categoriesFragment, getString(R.string.app_name));
            } else {
                finish();
            }
        }
    }

    public void handleGoogleDeeplink(){
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                // Combine the Builder with the AppInvite API
                .enableAutoManage(this, null)
                .addApi(AppInvite.API)
                .build();

        // false means a found invitation is only logged here, not launched as an activity.
        boolean autoLaunchDeepLink = false;
        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, autoLaunchDeepLink)
                .setResultCallback(
                        new ResultCallback<AppInviteInvitationResult>() {
                            @Override
                            public void onResult(@NonNull AppInviteInvitationResult result) {
                                if (result.getStatus().isSuccess()) {
                                    String deepLink = AppInviteReferral.getDeepLink(result.getInvitationIntent());
                                    Log.d(TAG, "DeepLink detected: " + deepLink);
                                } else {
                                    Log.d(TAG, "getInvitation: no deep link found.");
                                }
                            }
                        });
    }

    @Override
    public void onDrawerItemSelected(FragmentDrawer.DrawerItemType type, DrawerItem item) {
        // The casts rely on FragmentDrawer pairing each type with its item class.
        switch (type) {
            case Main: {
                displayViewFor((Main_DrawerItem) item);
                break;
            }
            case Support: {
                handleSupportItem((Main_DrawerItem) item);
                break;
            }
            case SuggestedApp: {
                handleSuggestedAppTap((SuggestedApp_DrawerItem) item);
                break;
            }
        }
    }

    private void handleSupportItem(Main_DrawerItem item) {
        // Matched on title, ignoring case, against the same string resources FragmentDrawer used
        // for the support list.
        if (item.title.equalsIgnoreCase(getString(R.string.nav_item_support_stars))) {
            showAppStoreAppWithPackage(getPackageName());
        } else if (item.title.equalsIgnoreCase(getString(R.string.nav_item_support_invite))) {
            Intent i = new Intent(this, InviteFriendsActivity.class);
            startActivity(i);
        }
    }

    private void handleSuggestedAppTap(SuggestedApp_DrawerItem item) {
        showAppStoreAppWithPackage(item.appID);
    }

    /**
     * Opens the listing through the market scheme; if no app handles that,
     * ActivityNotFoundException leads to the same listing as a web page.
     */
    public void showAppStoreAppWithPackage(String pkgID) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgID)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgID)));
        }
    }

    /**
     * Picks the screen by title. The premium title starts PremiumActivity and matches none of the
     * fragment branches, so the current content stays. Home shows categories under the app name,
     * and other screens use the item title. An unknown title leaves fragment null and changes
     * nothing.
     */
    private void displayViewFor(Main_DrawerItem item) {
        if (item.title.equalsIgnoreCase(getString(R.string.go_premium))) {
            Intent i = new Intent(this, PremiumActivity.class);
            startActivity(i);
        }
        Fragment fragment = null;
        String title = "";
        if (item.title.equals(getString(R.string.nav_item_home))) {
            fragment = categoriesFragment;
            title = getString(R.string.app_name);
        } else if (item.title.equals(getString(R.string.nav_item_favorites))) {
            fragment = favListFragment;
            title = item.title;
        } else if (item.title.equals(getString(R.string.nav_item_settings))) {
            fragment = settingsFragment;
            title = item.title;
        } else if (item.title.equals(getString(R.string.shopping_list))) {
            fragment = shopingListFragment;
            title = item.title;
        } else if (item.title.equals(getString(R.string.nav_item_new_recipes))) {
            fragment = newListFragment;
            title = item.title;
        } else if (item.title.equals(getString(R.string.nav_item_diet_nutrition_tips))) {
            fragment = tipsListFragment;
            title = item.title;
        }

        if (fragment != null) {
            replaceFragment(fragment, title);
        }
    }

    public void replaceFragment(Fragment fragment, String title) {
        // commit schedules the swap to run later, while the title is set right away. Nothing is
        // added to the back stack, so Back is handled entirely by onBackPressed.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.zoom_enter, R.anim.zoom_exit);
        fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.commit();

        // set the toolbar title
        getSupportActionBar().setTitle(title);
    }
}
