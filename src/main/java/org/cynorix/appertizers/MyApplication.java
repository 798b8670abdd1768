package org.cynorix.appertizers;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.firebase.FirebaseApp;

import org.cynorix.appertizers.model.KeywordsManager;
import org.cynorix.appertizers.model.RecipeManager;
import org.cynorix.appertizers.model.ShoppingListManager;
import org.cynorix.appertizers.model.TipsManager;
import org.cynorix.appertizers.utils.MyServerInfo;
import org.cynorix.appertizers.utils.MyTools;
import org.cynorix.appertizers.utils.NotificationCenter;

/**
 * Holds the app-wide state: the managers (created and loaded by SplashActivity), the saved
 * preferences, the Volley request queue and the billing processor for the subscriptions.
 */
public class MyApplication extends Application implements BillingProcessor.IBillingHandler {

    public static final String TAG = MyApplication.class.getSimpleName();

    private static final String MONTHLY_SUBSCRIPTION_ID = "org.cynorix.appertizers.monthly";
    private static final String YEARLY_SUBSCRIPTION_ID = "org.cynorix.appertizers.yearly";

    private static MyApplication mInstance;

    public RecipeManager recipeManager;
    public TipsManager tipsManager;
    public KeywordsManager keywordsManager;
    public ShoppingListManager shoppingListManager;

    public SharedPreferences sharedPreferences;

    public BillingProcessor billingProcessor;
    /**
     * Null until the billing library has the listing details.
     */
    public SkuDetails monthlySubsDetails;
    public SkuDetails yearlySubsDetails;

    private RequestQueue mRequestQueue;

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Normally FirebaseInitProvider has done this already, and the existing app is returned.
        FirebaseApp.initializeApp(this);

        // No licence key is made here: what is owned is what the billing library reports.
        billingProcessor = new BillingProcessor(this, null, this);

        MyServerInfo.getInstance(this).update();
    }

    /**
     * True only when the billing library reports one of the two subscriptions as owned.
     */
    public boolean isSubscribed() {
        return billingProcessor != null
                && (billingProcessor.isSubscribed(MONTHLY_SUBSCRIPTION_ID)
                || billingProcessor.isSubscribed(YEARLY_SUBSCRIPTION_ID));
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Requests go where MyTools.serverUrl points them, which by default is unchanged.
            mRequestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return MyTools.serverUrl(originalUrl);
                }
            }));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        NotificationCenter.defaultCenter().postNotification("PURCHASE_SUCCESS_NOTIFICATION");
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public void onBillingInitialized() {
        monthlySubsDetails = billingProcessor.getSubscriptionListingDetails(MONTHLY_SUBSCRIPTION_ID);
        yearlySubsDetails = billingProcessor.getSubscriptionListingDetails(YEARLY_SUBSCRIPTION_ID);
    }
}
