/*
 * Hosts the recipe list screen under an up-enabled toolbar and animates its content root in and
 * out. On API 21 and later it gives the root a per-category transition name, lets the framework
 * run the shared element transition, and leaves through supportFinishAfterTransition. Below API 21
 * it reads the launching view's geometry from the VIEW_INFO_EXTRA bundle. On the first pre-draw it
 * records its own root geometry, moves the root onto the start geometry and animates it back to
 * identity. Back and up later play that animation in reverse, so runExitAnimation needs both
 * bundles filled by that pre-draw pass.
 */
package org.cynorix.appertizers.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import org.cynorix.appertizers.MyApplication;
import org.cynorix.appertizers.MyConstants;
import org.cynorix.appertizers.R;
import org.cynorix.appertizers.utils.MyTools;

public class RecipeListActivity extends AppCompatActivity {
    private Toolbar mTopBar;

    /**
     * Geometry of the launching view, read from the intent only below API 21.
     */
    private Bundle mStartValues;
    /**
     * Starts as an empty bundle and is replaced by the captured root geometry in prepareScene.
     */
    private Bundle mEndValues = new Bundle();
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_list);
        mTopBar = (Toolbar) findViewById(R.id.topbar);
        setSupportActionBar(mTopBar);
        if (getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The content frame is the view that is either named for the framework transition or
        // scaled and moved by hand.
        rootView = findViewById(android.R.id.content);

        handleSharedElementTransition();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow acts like back and reverses the entry transition; returning true keeps
        // super from handling it.
        if (item.getItemId() == android.R.id.home) {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                supportFinishAfterTransition();
            } else {
                runExitAnimation();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void handleSharedElementTransition() {
        // The name ends in the current category's number, and the framework pairs shared elements
        // by equal names.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            //setup transition if we are using sdk 21
            rootView.setTransitionName("categoryTransition"
                    + MyApplication.getInstance().recipeManager.getCurrentCategory().cat_number);
        } else {
            //older sdk: animate manually from the values passed by the previous activity
            mStartValues = getIntent().getBundleExtra("VIEW_INFO_EXTRA");
            // At pre-draw the layout is measured but nothing is drawn yet, so the real end
            // geometry is known and the view can be moved before its first frame.
            rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first makes it run once; otherwise every redraw would
                    // reset the scene and restart the animation.
                    rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                    prepareScene();
                    runEnterAnimation();
                    return true;
                }
            });
        }
    }

    private void prepareScene() {
        mEndValues = MyTools.captureViewLocation(rootView);

        // runExitAnimation recomputes these same four values from the same two bundles, so the
        // exit ends exactly where the entry began.
        float scaleX = MyTools.scaleDelta(mStartValues, mEndValues, "view_w");
        float scaleY = MyTools.scaleDelta(mStartValues, mEndValues, "view_h");
        int translationX = MyTools.translationDelta(mStartValues, mEndValues, "view_x");
        int translationY = MyTools.translationDelta(mStartValues, mEndValues, "view_y");

        //now set this activity's state to be the same as the state of the previous activity
        rootView.setScaleX(scaleX);
        rootView.setScaleY(scaleY);
        rootView.setTranslationX(translationX);
        rootView.setTranslationY(translationY);

    }

    private void runEnterAnimation() {
        //call animate() on the root view
        rootView.setVisibility(View.VISIBLE);
        // Animating to scale 1 and translation 0 over 300 ms returns the root to its laid-out
        // position.
        rootView.animate().setDuration(300)
                .setInterpolator(MyConstants.DEFAULT_INTERPOLATOR)
                .scaleX(1f)
                .scaleY(1f)
                .translationX(0)
                .translationY(0)
                .start();
    }

    private void runExitAnimation() {
        final float scaleX = MyTools.scaleDelta(mStartValues, mEndValues, "view_w");
        final float scaleY = MyTools.scaleDelta(mStartValues, mEndValues, "view_h");
        final int translationX = MyTools.translationDelta(mStartValues, mEndValues, "view_x");
        final int translationY = MyTools.translationDelta(mStartValues, mEndValues, "view_y");

        rootView.animate().setDuration(300)
                .setInterpolator(MyConstants.DEFAULT_INTERPOLATOR)
                .scaleX(scaleX)
                .scaleY(scaleY)
                .translationX(translationX)
                .translationY(translationY)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Passing 0, 0 after finish turns off the default window animation,
                        // because the view has already animated itself away.
                        finish();
                        overridePendingTransition(0, 0);
                    }
                })
                .start();
    }

    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            supportFinishAfterTransition();
        } else {
            runExitAnimation();
        }
    }

}
