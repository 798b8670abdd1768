/*
 * Handles incoming Firebase Cloud Messaging messages. A data payload may carry a tip under "tip"
 * and a recipe under "recipe", each as a JSON string. Each one is parsed, added to the
 * application's shared managers and saved at once. The two keys are decoded in separate try
 * blocks, so a bad tip does not stop a recipe in the same message from being stored. A
 * notification payload is only logged.
 */
package org.cynorix.appertizers.firebase;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.cynorix.appertizers.MyApplication;
import org.cynorix.appertizers.model.Recipe;
import org.cynorix.appertizers.model.RecipeManager;
import org.cynorix.appertizers.model.Tip;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // <editor-fold defaultstate="collapsed" desc="Decode Tips">
            try {
                if(remoteMessage.getData().containsKey("tip")){
                    String tipString = remoteMessage.getData().get("tip");
                    if(tipString != null){
                        Tip receivedTip = Tip.loadTipFromJsonString(tipString);
                        MyApplication.getInstance().tipsManager.addToTips(receivedTip);
                        MyApplication.getInstance().tipsManager.saveTips();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="Decode Recipes">
            try {
                if(remoteMessage.getData().containsKey("recipe")){
                    String recipeString = remoteMessage.getData().get("recipe");
                    if(recipeString != null){
                        // A malformed string still yields a Recipe with default fields and id 0,
                        // because loadRecipeFromJsonString returns an empty one instead of
                        // throwing.
                        Recipe recipe = Recipe.loadRecipeFromJsonString(recipeString);
                        // addToType drops the recipe if one with the same id is already in the New
                        // list. saveNew then rewrites that whole list to preferences.
                        MyApplication.getInstance().recipeManager.addToType(RecipeManager.Type.New, recipe);
                        MyApplication.getInstance().recipeManager.saveNew();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // </editor-fold>

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }
}
