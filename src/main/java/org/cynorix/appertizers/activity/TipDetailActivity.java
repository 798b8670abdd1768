/*
 * Shows one tip: its thumbnail and title, plus a web article picked by the tip id and loaded in a
 * WebView. The id and the tip JSON come as intent extras that onCreate reads without null checks,
 * so both must be present. On Lollipop and later it names the image and title for the platform's
 * shared-element transition. On older versions it animates the image itself, from the start
 * position in the VIEW_INFO_EXTRA bundle to where the layout puts it, and plays that in reverse on
 * back or up before finishing. The back key first steps back through the WebView's history.
 */
package org.cynorix.appertizers.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.cynorix.appertizers.MyConstants;
import org.cynorix.appertizers.R;
import org.cynorix.appertizers.model.RecipeManager;
import org.cynorix.appertizers.model.Tip;
import org.cynorix.appertizers.utils.MyTools;

public class TipDetailActivity extends AppCompatActivity {
    private WebView webView;
    private Tip selectedTip;
    private Toolbar mTopBar;
    /**
     * Starts as an empty Bundle and is filled by prepareScene; runExitAnimation uses whatever it
     * holds at that moment.
     */
    private Bundle mEndValues = new Bundle();
    private RecipeManager.Type type;
    /**
     * Set only below Lollipop, where it holds the image's start position and size.
     */
    private Bundle mStartValues;
    private static final int NATIVE_EXPRESS_AD_HEIGHT = 132;
    int selectedTipID;
    ProgressBar progressBar;
    private ImageView imageView;
    private TextView titleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_detail);

        mTopBar = (Toolbar) findViewById(R.id.topbar);
        setSupportActionBar(mTopBar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // KEY_ID serves as both the article id in the page address and the suffix of the
        // transition names.
        selectedTipID = getIntent().getExtras().getInt("KEY_ID");
        selectedTip = Tip.loadTipFromJsonString(getIntent().getExtras().getString("KEY_SELECTED_TIP_STRING"));

        setTitle(getString(R.string.nav_item_diet_nutrition_tips));
        updateUI();
        // Must follow updateUI, which assigns the imageView and titleTextView used here.
        handleSharedElementTransition();
    }

    private void updateUI() {
        imageView = (ImageView) findViewById(R.id.imageView);
        // A tip without a thumbnail has "", which Picasso refuses; null shows just the placeholder.
        Picasso.with(this).load(selectedTip.thumb_url.isEmpty() ? null : selectedTip.thumb_url).placeholder(R.drawable.ic_health_tips).into(imageView);

        titleTextView = (TextView) findViewById(R.id.titleButton);
        titleTextView.setText(selectedTip.title);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        webView = (WebView) findViewById(R.id.webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The custom client keeps link navigation inside this view and shows or hides the progress
        // bar.
        webView.setWebViewClient(new myWebClient());

        webView.getSettings().setJavaScriptEnabled(true);
        // The tip id becomes the page name, so id 123 ends the path as "123.php".
        String url = "https://www.medicalnewstoday.com/articles/" + selectedTipID + ".php";
        webView.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tip_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow takes the same exit path as the back button.
        if (item.getItemId() == android.R.id.home) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                supportFinishAfterTransition();
            } else {
                runExitAnimation();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class myWebClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)  {
            // Shows the spinner, then loads the link in this same WebView; returning true tells
            // the WebView the app has handled it.
            progressBar.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            return true;

        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Hides the spinner when any page finishes, including the first one.
            progressBar.setVisibility(View.GONE);
        }

    }

    private void handleSharedElementTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The tip id suffix makes the names unique per tip; the transition pairs views whose
            // names match on both screens.
            imageView.setTransitionName("iconTransition" + selectedTipID);
            titleTextView.setTransitionName("titleTransition" + selectedTipID);
        } else {
            mStartValues = getIntent().getBundleExtra("VIEW_INFO_EXTRA");

            imageView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removes itself first so the scene is set up only once, on the first
                            // frame after layout, when the image's final position is known.
                            imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                            prepareScene();
                            runEnterAnimation();

                            return true;
                        }
                    });
        }
    }

    private void prepareScene() {
        // Measures the laid-out image, then scales and shifts it so it sits at its start position;
        // runEnterAnimation then brings it back to identity.
        mEndValues = MyTools.captureViewLocation(imageView);

        float scaleW = MyTools.scaleDelta(mStartValues, mEndValues, "view_w");
        float scaleH = MyTools.scaleDelta(mStartValues, mEndValues, "view_h");
        int deltaX = MyTools.translationDelta(mStartValues, mEndValues, "view_x");
        int deltaY = MyTools.translationDelta(mStartValues, mEndValues, "view_y");

        imageView.setScaleX(scaleW);
        imageView.setScaleY(scaleH);
        imageView.setTranslationX(deltaX);
        imageView.setTranslationY(deltaY);
    }

    private void runEnterAnimation() {
        imageView.setVisibility(View.VISIBLE);

        // Animates from prepareScene's deltas back to scale 1 and no offset over 300 ms.
        imageView.animate()
                .setDuration(300L)
                .setInterpolator(MyConstants.DEFAULT_INTERPOLATOR)
                .scaleX(1f)
                .scaleY(1f)
                .translationX(0f)
                .translationY(0f)
                .start();
    }

    private void runExitAnimation() {
        // Works out the same deltas as prepareScene and animates toward them, which reverses the
        // enter animation. finish runs only after the animation ends, and
        // overridePendingTransition(0, 0) turns off the window animation.
        float scaleW = MyTools.scaleDelta(mStartValues, mEndValues, "view_w");
        float scaleH = MyTools.scaleDelta(mStartValues, mEndValues, "view_h");
        int deltaX = MyTools.translationDelta(mStartValues, mEndValues, "view_x");
        int deltaY = MyTools.translationDelta(mStartValues, mEndValues, "view_y");

        imageView.animate()
                .setDuration(300L)
                .setInterpolator(MyConstants.DEFAULT_INTERPOLATOR)
                .scaleX(scaleW)
                .scaleY(scaleH)
                .translationX(deltaX)
                .translationY(deltaY)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }).start();
    }

    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportFinishAfterTransition();
        } else {
            runExitAnimation();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through WebView history; only when none is left does it fall through to
        // the normal back handling, which ends in onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
