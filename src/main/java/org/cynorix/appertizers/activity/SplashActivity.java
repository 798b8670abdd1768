/*
 * Reads an optional tip or recipe sent as a JSON string in the launch intent, then builds and
 * loads the application's shared managers off the main thread. After that it opens MainActivity
 * and finishes. onCreate sets the received fields and onPostExecute reads them; onPostExecute runs
 * on the main thread once every manager is loaded. A received recipe is stored and takes priority
 * over a received tip, and either one adds jump extras for MainActivity.
 */
package org.cynorix.appertizers.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import org.cynorix.appertizers.MyApplication;
import org.cynorix.appertizers.R;
import org.cynorix.appertizers.model.KeywordsManager;
import org.cynorix.appertizers.model.Recipe;
import org.cynorix.appertizers.model.RecipeManager;
import org.cynorix.appertizers.model.ShoppingListManager;
import org.cynorix.appertizers.model.Tip;
import org.cynorix.appertizers.model.TipsManager;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set in onCreate when the intent carries a recipe that decodes; otherwise it stays null.
     */
    private Recipe newRecipeReceived = null;
    private Tip tipReceived = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Each extra is parsed in its own try, so a malformed tip does not stop the recipe from
        // being read; any failure just leaves that field null.
        try {
            if (getIntent().hasExtra("tip")) {
                String tipJSON = getIntent().getExtras().getString("tip");
                if (tipJSON != null) {
                    tipReceived = Tip.loadTipFromJsonString(tipJSON);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (getIntent().hasExtra("recipe")) {
                String recipeJSON = getIntent().getExtras().getString("recipe");
                if (recipeJSON != null) {
                    newRecipeReceived = Recipe.loadRecipeFromJsonString(recipeJSON);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        new LoadManagersTask().execute();
    }

    private class LoadManagersTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Each launch replaces every manager with a new instance. The order is recipes, tips,
            // keywords, then the shopping list, and all of it completes before onPostExecute uses
            // them.
            MyApplication.getInstance().recipeManager = new RecipeManager();
            MyApplication.getInstance().recipeManager.loadAllFavPlusNewRecipes();
            MyApplication.getInstance().recipeManager.initializeAllCategories();

            MyApplication.getInstance().tipsManager = new TipsManager();
            MyApplication.getInstance().tipsManager.loadAllTips();

            MyApplication.getInstance().keywordsManager = new KeywordsManager();
            MyApplication.getInstance().keywordsManager.loadAllKeywords();

            MyApplication.getInstance().shoppingListManager = new ShoppingListManager();
            MyApplication.getInstance().shoppingListManager.loadShoppingList();

            return null;
        }

        // This is called each time you call publishProgress()
        protected void onProgressUpdate(Integer... progress) {

        }

        // This is called when doInBackground() is finished
        protected void onPostExecute(Void result) {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);

            // A recipe wins if both extras arrived and sends jumpType 0 with the recipe id.
            // Otherwise a tip sends jumpType 1 with the tip id, and with neither, MainActivity
            // starts with no jump extras.
            if (newRecipeReceived != null) {
                MyApplication.getInstance().recipeManager.addToType(RecipeManager.Type.New, newRecipeReceived);
                // Saved right away so the received item is kept beyond this launch.
                MyApplication.getInstance().recipeManager.saveNew();
                intent.putExtra("jumpType", 0);
                intent.putExtra("JumpID", newRecipeReceived.id);
            } else if (tipReceived != null) {
                MyApplication.getInstance().tipsManager.addToTips(tipReceived);
                MyApplication.getInstance().tipsManager.saveTips();
                intent.putExtra("jumpType", 1);
                intent.putExtra("JumpID", tipReceived.id);
            }

            startActivity(intent);
            // Logs only whether a messaging token exists, never the token itself.
            Log.e("TOKEN", "firebaseToken available: " + (FirebaseInstanceId.getInstance().getToken() != null));
            // Finishing removes the splash from the back stack, so back from MainActivity does not
            // return here.
            finish();
        }

        protected void onPreExecute() {
        }
    }
}
