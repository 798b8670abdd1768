/*
 * Shows a grid of tips in a RecyclerView backed by a TipsListAdapter, and searches it through the
 * action-bar SearchView. The inflated view and its adapter are cached across onCreateView calls
 * and rebuilt only the first time or when the adapter has no items. Column count and thumbnail
 * width are computed before the grid is built and kept in static fields. Submitted queries go to
 * the adapter's filter and are remembered so the search field can show them again when reopened. A
 * tip ID set before the view is created makes the list jump to that tip shortly after it appears.
 */
package org.cynorix.appertizers.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import org.cynorix.appertizers.adapter.TipsListAdapter;
import org.cynorix.appertizers.model.Keyword;
import org.cynorix.appertizers.utils.AmazonSplashWebView;
import org.cynorix.appertizers.utils.MyTools;

public class TipsListFragment extends Fragment {

    /**
     * A value of -1 means there is no pending jump; the delayed runnable sets it back to -1 only
     * after the jump succeeds, so the jump happens once.
     */
    public int fcmTipID = -1;

    private RecyclerView mRecyclerView;
    public TipsListAdapter mAdapter;
    /**
     * Static, so every instance shares these values; each rebuild of the grid overwrites them.
     */
    public static int numberOfColumns;
    public static int thumbsWidth;
    private View rootView = null;
    SearchView searchView;
    /**
     * Last submitted query, written back into the search field on expand; an empty string means
     * the list is unfiltered.
     */
    private String oldFilterString = "";

    /**
     * Calling setHasOptionsMenu here makes the host call onCreateOptionsMenu, which installs the
     * search handling.
     */
    public TipsListFragment() {
        // Required empty public constructor
        setHasOptionsMenu(true);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view is reused unless the adapter is empty; in that case the whole grid,
        // including a new adapter, is rebuilt.
        if (rootView == null || (mAdapter != null && mAdapter.getItemCount() <= 0)) {
            rootView = inflater.inflate(R.layout.fragment_tips_list, container, false);
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            mRecyclerView.setHasFixedSize(true);

            // Must run before the layout manager is created, because numberOfColumns sets its span
            // count.
            calculate_NumberOfColumns_and_ThumbsWidth();

            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), numberOfColumns);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Every item takes one span, so each row holds exactly numberOfColumns tips.
                    return 1;
                }
            });
            mRecyclerView.setLayoutManager(layoutManager);
            mAdapter = new TipsListAdapter((AppCompatActivity)getActivity(), R.layout.item_recipe, mRecyclerView);
            mRecyclerView.setAdapter(mAdapter);
            // The jump runs 500 ms later on this thread's looper; if it throws, fcmTipID keeps its
            // value.
            if (fcmTipID != -1) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            mAdapter.jumpToItemWithID(fcmTipID);
                            fcmTipID = -1;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            }
        }
        // For non-subscribers the web view is reloaded on every onCreateView, including when the
        // cached view is reused; failures are only logged.
        if(!MyApplication.getInstance().isSubscribed()) {
                try {
                    createAmazonAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return rootView;
    }

    private void createAmazonAd() {
        final AmazonSplashWebView splashWebView = (AmazonSplashWebView) rootView.findViewById(R.id.splashWebView);
        Keyword keyword = MyApplication.getInstance().keywordsManager.getRandomKeyword(true);
        String url = "https://recipes-host.example/adutils/amazonads/splash_search.php";
        if(keyword != null) {
            // The keyword is URI-encoded and added as the only query parameter; with no keyword,
            // the bare URL loads.
            url += "?keyword=" + Uri.encode(keyword.text);
        }
        splashWebView.loadUrl(url);
    }

    @Override
    public void onStop() {
        // Forwards the stop to the adapter before the fragment finishes its own stop.
        mAdapter.onStop();
        super.onStop();
    }

    private void calculate_NumberOfColumns_and_ThumbsWidth() {

        DisplayMetrics dm = MyApplication.getInstance().getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;

        // Example: portrait on a 1080 px wide screen gives 2 columns of 540 px; with a dimension
        // of 8 px and density 3, margins becomes 24 and thumbsWidth 516.
        numberOfColumns = (MyTools.isPotrait(MyApplication.getInstance())) ? 2 : 4;
        int margins = (int) getActivity().getResources().getDimension(R.dimen.top_layout_margin);
        // The compound assignment truncates the product back to an int.
        margins *= dm.density;
        thumbsWidth = (int) (screenWidth / numberOfColumns);
        thumbsWidth -= margins;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        getActivity().getMenuInflater().inflate(R.menu.menu_recipe_list, menu);

        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        // Search is wired only when the inflated menu contains the search item.
        if (myActionMenuItem != null) {
            searchView = (SearchView) myActionMenuItem.getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Stores the query before filtering so a later expand shows it, then closes
                    // the field; returning true marks the submit as handled.
                    oldFilterString = query;
                    mAdapter.getFilter().filter(query);
                    if (!searchView.isIconified()) {
                        searchView.setIconified(true);
                    }
                    myActionMenuItem.collapseActionView();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Returning false leaves typing to the SearchView; the list is filtered only
                    // on submit.
                    return false;
                }
            });
            ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);

            // Set on click listener
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText etSearch = (EditText) searchView.findViewById(R.id.search_src_text);
                    etSearch.setText("");
                    oldFilterString = "";
                    searchView.setQuery(oldFilterString, false);
                    mAdapter.getFilter().filter(oldFilterString);
                    searchView.onActionViewCollapsed();
                    myActionMenuItem.collapseActionView();
                }
            });

            // Handle the Action View
            myActionMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // restore the last filter text into the search field
                    searchView.post(new Runnable() {
                        @Override
                        public void run() {
                            searchView.setQuery(oldFilterString, false);
                        }
                    });
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Returning true lets the item collapse.
                    return true;
                }
            });
        }
    }
}
