/*
 * A WebView with a transparent background and JavaScript enabled, which hands every link
 * navigation to an external app through ACTION_VIEW. It reports two events to a listener. Load
 * errors are reported after the page is replaced with a blank one. Page completion is signaled
 * only when the page's script calls Android.onPageLoadComplete(). That call arrives off the UI
 * thread, so it is posted through the activity. Both setMyActivityContext and setWebEventListner
 * must be called for the completion event to be delivered.
 */
package org.cynorix.appertizers.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AmazonSplashWebView extends WebView {

    /**
     * Used only to run the page-complete callback on the UI thread.
     */
    private AppCompatActivity myActivityContext;
    public void setMyActivityContext(AppCompatActivity a){
        myActivityContext = a;
    }
    public AmazonSplashWebView(Context context) {
        super(context);
        setup();
    }

    public AmazonSplashWebView(Context context, AttributeSet attrs){
        super(context, attrs);
        setup();
    }

    private MyWebEventListner listener;
    public void setWebEventListner(MyWebEventListner aListner){
        listener = aListner;
    }
    public void setup(){
        // allow transparent background
        setBackgroundColor(Color.TRANSPARENT);

        // enable javascript
        getSettings().setJavaScriptEnabled(true);
        getSettings().setPluginState(WebSettings.PluginState.ON);

        // Exposes WebAppInterface to page scripts under the name "Android". Only its
        // @JavascriptInterface methods are callable from JavaScript.
        addJavascriptInterface(new WebAppInterface(getContext()), "Android");

        setWebViewClient(new WebViewClient(){
            // Returning true stops the WebView from loading the URL itself, so the page never
            // navigates in place.
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // clicking a link in the web view should load it with browser
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url)));
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // load a blank page
                view.loadUrl("about:blank");

                // notify listner
                if(listener!=null){
                    listener.onReceivedError(view, errorCode, description, failingUrl);
                }
            }
        });
    }


    public interface MyWebEventListner{
        void onPageFinished(WebView webView);
        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    }

    public class WebAppInterface{
        Context mContext;
        WebAppInterface(Context c){
            mContext = c;
        }

        @JavascriptInterface
        public void onPageLoadComplete(){
            // notify listner
            final MyWebEventListner iListner = AmazonSplashWebView.this.listener;
            final AppCompatActivity iContext = AmazonSplashWebView.this.myActivityContext;
            // If either the listener or the activity is unset, the event is dropped.
            if(iListner!=null && iContext!=null){
                iContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iListner.onPageFinished(AmazonSplashWebView.this);
                    }
                });
            }
        }
    }
}
