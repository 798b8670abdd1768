/*
 * Shows the recipes of one RecipeManager type in a grid, adds a search action, and keeps the
 * adapter's filter in step with the last submitted query. onCreateView returns its cached view
 * unless the adapter is empty; in that case it rebuilds the grid, the span lookup and a new
 * RecipeListAdapter. The query is kept in oldFilterString and applied again whenever the list is
 * refreshed: on resume for favourites, on the purchase notification, in reloadFavItems, and when
 * the search box reopens. The purchase listener is added in onResume and removed in onStop.
 */
package org.cynorix.appertizers.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.cynorix.appertizers.MyApplication;
import org.cynorix.appertizers.R;
import org.cynorix.appertizers.adapter.RecipeListAdapter;
import org.cynorix.appertizers.model.RecipeManager;
import org.cynorix.appertizers.utils.MyTools;
import org.cynorix.appertizers.utils.NotificationCenter;

public class RecipeListFragment extends Fragment {
    public RecipeListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Set this through setType before the view is built, because onCreateView passes it to the
     * adapter and the span lookup reads it.
     */
    public RecipeManager.Type type = RecipeManager.Type.Normal;
    /**
     * -1 means there is no recipe to jump to; for the New type any other value makes onCreateView
     * scroll to that recipe and then reset the field.
     */
    public int fcmRecipeID = -1;
    private View rootView = null;

    /**
     * These are static, so all instances share the grid geometry from the most recent rebuild.
     */
    public static int numberOfColumns;
    public static int thumbsWidth ;
    /**
     * Last submitted query; the close button sets it back to an empty string.
     */
    private String oldFilterString = "";
    public void setType(RecipeManager.Type type) {
        this.type = type;
    }

    public RecipeListFragment() {
        super();
        // Without this call the fragment's onCreateOptionsMenu is never invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is reused unless the adapter holds no items, in which case the grid and
        // the adapter are built again.
        if (rootView==null || ( mAdapter!=null && mAdapter.getItemCount()<=0)) {
            rootView = inflater.inflate(R.layout.fragment_recipe_list, container, false);

            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            mRecyclerView.setHasFixedSize(true);
            // Must run before the layout manager is made, since numberOfColumns sets its span
            // count.
            calculate_NumberOfColumns_and_ThumbsWidth();

            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), numberOfColumns);

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    boolean isSub = MyApplication.getInstance().isSubscribed();
                    // For subscribed users every cell takes one column, so no row is widened.
                    if (isSub) return 1;
                    // For a Normal list the last item fills the whole row.
                    if (position == mAdapter.getItemCount() - 1 && type == RecipeManager.Type.Normal) {
                        return numberOfColumns; // if it's last item span whole position
                    }


                    // Full-width positions are START_INDEX, START_INDEX + ITEMS_PER_AD + 1, and so
                    // on. For example, with START_INDEX 4 and ITEMS_PER_AD 6, positions 4, 11 and
                    // 18 span the row; for position 9 count stops at 11, so that cell takes one
                    // column.
                    int count = RecipeListAdapter.START_INDEX; // first full-width position
                    while (count < position) {
                        count += RecipeListAdapter.ITEMS_PER_AD + 1; // next full-width position
                    }
                    if (count == position) {
                        return numberOfColumns;
                    }

                    return 1;
                }
            });

            mRecyclerView.setLayoutManager(gridLayoutManager);

            mAdapter = new RecipeListAdapter((AppCompatActivity) getActivity(), R.layout.item_recipe, type, mRecyclerView,
                    (ViewGroup) rootView.findViewById(R.id.adContainer));


            mRecyclerView.setAdapter(mAdapter);

            // Only the Normal list takes its title from the current category.
            if (type == RecipeManager.Type.Normal)
                getActivity().setTitle(MyApplication.getInstance().recipeManager.getCurrentCategory().cat_name);

            if (type == RecipeManager.Type.New && fcmRecipeID != -1) {
                // The jump runs 500 ms after the view is built. If it throws, the error is only
                // logged and fcmRecipeID keeps its value, because the reset comes after the jump.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mAdapter.jumpToRecipeWithID(fcmRecipeID);
                            fcmRecipeID = -1;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);

            }
        }
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only the Fav list runs the saved query again on each resume, rebuilding its items
        // through the filter.
        if (mAdapter!=null && type == RecipeManager.Type.Fav) {
            mAdapter.getFilter().filter(oldFilterString);

        }

        // This pairs with the removal in onStop, so the listener is attached only after a resume.
        NotificationCenter.defaultCenter()
                .addFucntionForNotification("PURCHASE_SUCCESS_NOTIFICATION", purchaseSuccessRunnable);
    }

    @Override
    public void onStop() {
        NotificationCenter.defaultCenter()
                .removeFucntionForNotification("PURCHASE_SUCCESS_NOTIFICATION", purchaseSuccessRunnable);
        mAdapter.onStop();
        super.onStop();
    }

    /**
     * Uses 2 columns in portrait and 4 otherwise. getDimension already gives the margin in pixels.
     * For example, on a 1080 px wide portrait screen with a 12 px dimension, the thumb width is
     * 1080 / 2 - 12 = 528.
     */
    private void calculate_NumberOfColumns_and_ThumbsWidth() {
        DisplayMetrics metrics = MyApplication.getInstance().getResources().getDisplayMetrics();
        float screenWidthInPixels = metrics.widthPixels;
        numberOfColumns = 4;
        if (MyTools.isPotrait(MyApplication.getInstance()))
            numberOfColumns = 2;
        // getDimension returns a float in pixels, which is truncated here.
        int margins = (int) getActivity().getResources().getDimension(R.dimen.top_layout_margin);
        thumbsWidth = (int)(screenWidthInPixels / numberOfColumns) - margins;
    }

    /**
     * Set in onCreateOptionsMenu and read by the listeners attached there.
     */
    SearchView searchView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
        // Inflated through the activity's inflater rather than the one passed in.
        getActivity().getMenuInflater().inflate(R.menu.menu_recipe_list,menu);

        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        if (myActionMenuItem!=null) {
            searchView = (SearchView) myActionMenuItem.getActionView();


            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(final String query) {
                    boolean isSub = MyApplication.getInstance().isSubscribed();
                    // An unsubscribed user searching a Normal list first sees a notice, and the
                    // filter runs only after the dialog button is pressed; all other cases filter
                    // at once.
                    if (isSub==false && type == RecipeManager.Type.Normal) {
                        new AlertDialog.Builder(getActivity())
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Not Subscribed!")
                                .setMessage("Search is limited to the free recipes only.")
                                .setNegativeButton("OK got it", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        oldFilterString = query;
                                        mAdapter.getFilter().filter(query);
                                    }
                                })

                                .create().show();
                    } else {
                        oldFilterString = query;
                        mAdapter.getFilter().filter(query);
                    }

                    // After each submit the search box is closed and collapsed, whether or not the
                    // dialog is showing.
                    if (!searchView.isIconified()) {
                        searchView.setIconified(true);
                    }
                    myActionMenuItem.collapseActionView();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning false means typing alone never filters; only submitting does.
                    return false;
                }
            });
            ImageView closeBtn = (ImageView) searchView.findViewById(R.id.search_close_btn);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close button clears the text, the saved query and the filter together,
                    // then collapses the search box.
                    EditText et = (EditText) searchView.findViewById(R.id.search_src_text);
                    et.setText("");
                    oldFilterString = "";
                    searchView.setQuery(oldFilterString,false);
                    mAdapter.getFilter().filter(oldFilterString);
                    searchView.onActionViewCollapsed();
                    myActionMenuItem.collapseActionView();
                }
            });
            myActionMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Posted so it runs after the expansion; the box is then refilled with the
                    // query that is currently filtering the list.
                    searchView.post(new Runnable() {
                        @Override
                        public void run() {
                            searchView.setQuery(oldFilterString,false);
                        }
                    });
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Returning true lets the collapse go ahead.
                    return true;
                }
            });




        }
    }

    private final Runnable purchaseSuccessRunnable = new Runnable() {
        @Override
        public void run() {
            // The notification can arrive before onCreateView has built an adapter, hence the null
            // check.
            if (mAdapter!=null)
                mAdapter.getFilter().filter(oldFilterString);
        }
    };

    /**
     * Call this only after onCreateView has built the adapter, since mAdapter is not checked here.
     */
    public void reloadFavItems() {
        mAdapter.getFilter().filter(oldFilterString);
    }
}
