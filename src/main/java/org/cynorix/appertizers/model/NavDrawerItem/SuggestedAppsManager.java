/*
 * Builds suggested-app drawer items from the JSON that MyServerInfo's update task caches in
 * default shared preferences under "suggestionEntries". Callers get a lazily created shared
 * instance bound to the application context, or construct one with their own context. Each JSON
 * entry becomes one SuggestedApp_DrawerItem with name, ID, icon address and a Play Store details
 * address derived from the ID. Nothing is fetched here, so the result reflects whatever the last
 * successful refresh stored.
 */
package org.cynorix.appertizers.model.NavDrawerItem;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.cynorix.appertizers.MyApplication;
import org.cynorix.appertizers.utils.MyServerInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestedAppsManager {

    private Context myContext = null;

    private static SuggestedAppsManager defaultInstance = null;

    public SuggestedAppsManager(Context mContext){
        myContext = mContext;
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance, which always
     * uses the application object rather than an activity context.
     */
    public static synchronized SuggestedAppsManager defaultManager(){
        if(defaultInstance==null){
            defaultInstance = new SuggestedAppsManager(MyApplication.getInstance());
        }
        return defaultInstance;
    }

    public List<SuggestedApp_DrawerItem> getSuggestedApps(){
        List<SuggestedApp_DrawerItem> retList = new ArrayList<>();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(myContext);
        // If suggestions were never fetched, the key is absent and an empty list is returned.
        if(sharedPreferences.contains("suggestionEntries")){
            String jsonStr = sharedPreferences.getString("suggestionEntries", "");
            // this json has an array with key suggestionEntries with the entries
            try {
                JSONArray suggestionEntries = new JSONObject(jsonStr).getJSONArray("suggestionEntries");
                for (int j=0; j < suggestionEntries.length(); j++) {
                    JSONObject extract_obj = suggestionEntries.getJSONObject(j);

                    // getString throws when any of these keys is missing. That abandons the
                    // remaining entries, but items added for earlier entries stay in the result.
                    String s_appname = extract_obj.getString(MyServerInfo.SuggestionsEntry.s_appname);
                    String s_appid = extract_obj.getString(MyServerInfo.SuggestionsEntry.s_appid);
                    String s_appicon_address = extract_obj.getString(MyServerInfo.SuggestionsEntry.s_appicon_address);
                    String developer_store_id = extract_obj.getString(MyServerInfo.SuggestionsEntry.developer_store_id);

                    String s_developername = developer_store_id.substring(developer_store_id.lastIndexOf("..")+"..".length());
                    // The store address is the Play Store details URL prefix with the app ID
                    // appended as the id parameter.
                    String s_appAddress = "https://play.google.com/store/apps/details?id="+s_appid;

                    retList.add(new SuggestedApp_DrawerItem(s_appname, s_appicon_address, s_appid, s_appAddress));
                }
            }catch (JSONException e){
                // On malformed JSON the method still returns normally, giving whatever items were
                // built before the failure.
                e.printStackTrace();
            }
        }

        return retList;
    }
}
