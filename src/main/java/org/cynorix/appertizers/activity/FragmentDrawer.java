/*
 * Builds the navigation drawer's content: three lists (main sections, support actions, suggested
 * apps) shown in three RecyclerViews, with each tap reported to a listener. initializeData fills
 * the lists in onCreate, and onCreateView binds them to adapters. The host activity must then call
 * setUp and setDrawerListener, because every tap handler uses the DrawerLayout, container view and
 * listener those calls store. Two notification runnables are registered in onCreate and removed in
 * onDestroy; they edit the lists in place and refresh their adapters. Taps are detected by
 * RecyclerTouchListener, which maps a touch to the row under it and that row's position.
 */
package org.cynorix.appertizers.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.cynorix.appertizers.MyApplication;
import org.cynorix.appertizers.R;
import org.cynorix.appertizers.adapter.NavDrawerAdapter.Main_DrawerAdapter;
import org.cynorix.appertizers.adapter.NavDrawerAdapter.SuggestedApps_DrawerAdapter;
import org.cynorix.appertizers.model.NavDrawerItem.DrawerItem;
import org.cynorix.appertizers.model.NavDrawerItem.Main_DrawerItem;
import org.cynorix.appertizers.model.NavDrawerItem.SuggestedApp_DrawerItem;
import org.cynorix.appertizers.model.NavDrawerItem.SuggestedAppsManager;
import org.cynorix.appertizers.utils.NotificationCenter;

public class FragmentDrawer extends Fragment {

    private static String TAG = FragmentDrawer.class.getSimpleName();

    /**
     * Set by setUp; MainActivity.onBackPressed also reads it to close the drawer.
     */
    public DrawerLayout mDrawerLayout;
    public ActionBarDrawerToggle mDrawerToggle;

    /**
     * The drawer panel, looked up by id in setUp; every tap handler passes it to closeDrawer.
     */
    private View containerView;
    private FragmentDrawerListener drawerListener;

    private RecyclerView mainRecyclerView;
    private RecyclerView supportRecyclerView;
    private RecyclerView suggestedAppsRecyclerView;

    private List<Main_DrawerItem> mainItems;
    private List<Main_DrawerItem> supportItems;
    private List<SuggestedApp_DrawerItem> suggestesApps;

    private Main_DrawerAdapter mainDrawerAdapter;
    private SuggestedApps_DrawerAdapter suggestedAppsDrawerAdapter;
    private Main_DrawerAdapter supportDrawerAdapter;

    /**
     * Kept in a field even when it is not added to mainItems, so purchaseSuccessRunnable can
     * remove this same object later.
     */
    private Main_DrawerItem premiumMainItem;

    //NOTIFICATION LISTENERS....
    private Runnable updateSuggestedAppsRunnable = new Runnable() {
        @Override
        public void run() {
            // Refills the list in place rather than reassigning the field, because the adapter was
            // built with this list object. The null check covers a notification that arrives
            // before onCreateView has built the adapter.
            suggestesApps.clear();
            suggestesApps.addAll(SuggestedAppsManager.defaultManager().getSuggestedApps());
            if (suggestedAppsDrawerAdapter != null) {
                suggestedAppsDrawerAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Runs on the purchase-success notification and drops the premium entry so the drawer stops
     * offering it. Later entries shift down one position, and the tap handler stays in step
     * because it reads mainItems at the tapped position.
     */
    private final Runnable purchaseSuccessRunnable = new Runnable() {
        @Override
        public void run() {
            //remove premium item from items list...
            mainItems.remove(premiumMainItem);
            mainDrawerAdapter.notifyDataSetChanged();
        }
    };

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    /**
     * The order of additions fixes each item's position, which the tap handlers use as the index
     * into these lists. The premium entry sits between settings and shopping list only for
     * non-subscribers, so the shopping list is at index 6 for them and at index 5 for subscribers.
     * This is called from onCreate, so the lists exist before onCreateView hands them to adapters.
     */
    public void initializeData() {
        mainItems = new ArrayList<>();
        mainItems.add(new Main_DrawerItem(getString(R.string.nav_item_home), R.mipmap.ic_launcher));
        mainItems.add(new Main_DrawerItem(getString(R.string.nav_item_favorites), R.drawable.ic_favorite));
        mainItems.add(new Main_DrawerItem(getString(R.string.nav_item_new_recipes), R.drawable.ic_new_recipes));
        mainItems.add(new Main_DrawerItem(getString(R.string.nav_item_diet_nutrition_tips), R.drawable.ic_health_tips));
        mainItems.add(new Main_DrawerItem(getString(R.string.nav_item_settings), R.drawable.ic_settings));
        premiumMainItem = new Main_DrawerItem(getString(R.string.go_premium), R.drawable.ic_premium);
        if (!MyApplication.getInstance().isSubscribed()) {
            mainItems.add(premiumMainItem);
        }
        mainItems.add(new Main_DrawerItem(getString(R.string.shopping_list), R.drawable.ic_shoping_cart));

        supportItems = new ArrayList<>();
        supportItems.add(new Main_DrawerItem(getString(R.string.nav_item_support_stars), R.drawable.ic_1star));
        supportItems.add(new Main_DrawerItem(getString(R.string.nav_item_support_invite), R.drawable.ic_friends));

        suggestesApps = SuggestedAppsManager.defaultManager().getSuggestedApps();
    }

    public FragmentDrawer() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lists are built before the runnables are registered, since both runnables read them.
        initializeData();
        NotificationCenter.defaultCenter().addFucntionForNotification("Notification_SuggestionEntriesUpdatedInPreferences", updateSuggestedAppsRunnable);
        NotificationCenter.defaultCenter().addFucntionForNotification("PURCHASE_SUCCESS_NOTIFICATION", purchaseSuccessRunnable);
    }

    @Override
    public void onDestroy() {
        // Unregisters the same runnable instances added in onCreate, so the notification center
        // stops calling into a destroyed fragment.
        NotificationCenter.defaultCenter().removeFucntionForNotification("Notification_SuggestionEntriesUpdatedInPreferences", updateSuggestedAppsRunnable);
        NotificationCenter.defaultCenter().removeFucntionForNotification("PURCHASE_SUCCESS_NOTIFICATION", purchaseSuccessRunnable);

        super.onDestroy();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        //setup all recycle views.
        this.setupAllRecycleViews(view);

        return view;
    }


    /**
     * Binds each list to its own adapter and RecyclerView. Main and support use the same adapter
     * class in vertical lists, while suggested apps use a grid. Each tap reports the item at the
     * tapped position with its DrawerItemType, then closes the drawer.
     */
    public void setupAllRecycleViews(View view) {

        mainRecyclerView = (RecyclerView) view.findViewById(R.id.mainRecycleView);

        mainDrawerAdapter = new Main_DrawerAdapter(getActivity(), mainItems);
        mainRecyclerView.setAdapter(mainDrawerAdapter);
        mainRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mainRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mainRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // position comes from RecyclerTouchListener and indexes mainItems directly, so the
                // adapter must show the list in the same order.
                drawerListener.onDrawerItemSelected(DrawerItemType.Main, mainItems.get(position));
                mDrawerLayout.closeDrawer(containerView);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        //SUPPORT ITEMS...
        supportRecyclerView = (RecyclerView) view.findViewById(R.id.supportRecycleView);

        supportDrawerAdapter = new Main_DrawerAdapter(getActivity(), supportItems);
        supportRecyclerView.setAdapter(supportDrawerAdapter);
        supportRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        supportRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), supportRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                drawerListener.onDrawerItemSelected(DrawerItemType.Support, supportItems.get(position));
                mDrawerLayout.closeDrawer(containerView);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        //SUGGESTED APPS ITEMS...
        suggestedAppsRecyclerView = (RecyclerView) view.findViewById(R.id.suggestedAppsRecycleView);

        suggestedAppsDrawerAdapter = new SuggestedApps_DrawerAdapter(getActivity(), suggestesApps);
        suggestedAppsRecyclerView.setAdapter(suggestedAppsDrawerAdapter);
        // Two columns, so eight suggested apps fill four rows.
        suggestedAppsRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        suggestedAppsRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), suggestedAppsRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                drawerListener.onDrawerItemSelected(DrawerItemType.SuggestedApp, suggestesApps.get(position));
                mDrawerLayout.closeDrawer(containerView);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Called by the host activity once the activity's views exist. It stores the drawer layout and
     * the panel found by fragmentId, and installs a toggle that links the toolbar's drawer icon to
     * the layout.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Rebuilds the options menu so the activity can change it for the open and closed
                // states.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // slideOffset runs from 0 (closed) to 1 (open), so the toolbar fades from alpha 1
                // to 0.5; half open, 0.5 gives 1 - 0.25 = 0.75.
                toolbar.setAlpha(1 - slideOffset / 2);
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState is posted to run after the layout pass, so the toggle icon matches the
        // drawer's real open or closed state, including a state restored after recreation.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }


    /**
     * Callbacks for a tap or long press on a list row; position is the row's position as reported
     * by RecyclerView.
     */
    public static interface ClickListener {

        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Turns raw touches on a RecyclerView into ClickListener calls without consuming them, so
     * scrolling still works.
     */
    static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            // onSingleTapUp returns true so the detector reports the up event that ends a tap as
            // handled; onInterceptTouchEvent treats that true as a click.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses arrive through this callback rather than a return value, so the
                    // row is found here from the press coordinates.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The && short-circuits, so the detector sees only events that land on a row while a
            // listener is set. It returns true on the up event of a single tap, and that is when
            // onClick fires.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }

            // Returning false means nothing is ever intercepted, so the RecyclerView keeps
            // handling scrolls and the rows keep their own touches.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Implemented by the host activity. item is a Main_DrawerItem for Main and Support, and a
     * SuggestedApp_DrawerItem for SuggestedApp.
     */
    public static interface FragmentDrawerListener {
        void onDrawerItemSelected(DrawerItemType type, DrawerItem item);
    }

    /**
     * Tells the listener which list a tapped item came from, so it can cast the item and route it.
     */
    public enum DrawerItemType {
        Main,
        Support,
        SuggestedApp
    }
}
