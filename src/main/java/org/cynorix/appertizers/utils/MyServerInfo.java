/*
 * Refreshes server-side data in the background. update() starts two AsyncTasks. One refetches the
 * suggested-apps JSON when none is cached or 24 hours have passed, stores it under
 * "suggestionEntries" for SuggestedAppsManager, and posts a notification on success. The other
 * subscribes to the configured Firebase topics and registers the app with a registry server,
 * retrying on later updates until registration succeeds and "MyFCMRegistrationKey" is set. Both
 * tasks use the default shared preferences of the context held by the instance.
 */
package org.cynorix.appertizers.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.cynorix.appertizers.MyApplication;
import org.cynorix.appertizers.MyConstants;
import org.cynorix.appertizers.R;

public class MyServerInfo {

    private static MyServerInfo mInstance = null;

    public SharedPreferences sharedPreferences = null;
    public Context theContext = null;
    public MyServerInfo(Context c){
        theContext = c;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(theContext);
    }

    /**
     * The first context passed is kept. Contexts passed on later calls are ignored.
     */
    public static MyServerInfo getInstance(Context c){
        if(mInstance == null){
            mInstance = new MyServerInfo(c);
        }
        return mInstance;
    }

    public void update(){
        new UpdateSuggestedAppsTask().execute();
        new MessagingTask().execute();
    }


    /**
     * doInBackground returns true only when new entries were stored, and that result decides
     * whether onPostExecute posts the notification.
     */
    @SuppressWarnings("unchecked")
    class UpdateSuggestedAppsTask extends AsyncTask<Void, Void, Boolean> {

        public UpdateSuggestedAppsTask(){

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Boolean doInBackground(Void... params) {

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(theContext);

            boolean hadSuccessfulUpdate = false;
            long timeNow = System.currentTimeMillis();
            // Timestamps are whole minutes since the epoch, so the 24-hour window is 1440 minutes.
            long timeStamp = TimeUnit.MILLISECONDS.toMinutes(timeNow);
            // updating after at least 24 hours (24*60)
            if(!sharedPreferences.contains("seggestionsTimeKey")){
                // first time encounter
                sharedPreferences.edit().putLong("seggestionsTimeKey", timeStamp).commit();
            }
            long absDiff = 0;
            if(sharedPreferences.contains("seggestionsTimeKey")){
                long lastUpdatedTimeStamp = sharedPreferences.getLong("seggestionsTimeKey", 0);
                // Math.abs makes a clock moved backwards count as elapsed time. For a last update
                // at 1000 and now 2440, the difference is 1440, so the refresh runs.
                absDiff = Math.abs(timeStamp-lastUpdatedTimeStamp);
            }
            // check if we have suggestions and if it is time to update them
            if(!sharedPreferences.contains("suggestionEntries") || absDiff >= 24*60) {
                if(MyTools.isNetworkAvailable(theContext)){
                    // retrieve a jsonstring from server
                    String jsonStr = getRemoteJsonSuggestionEntries();
                    // store it in preferences
                    if(jsonStr.length()>"suggestionEntries".length()+10 && MyTools.isJSONValid(jsonStr)){
                        sharedPreferences.edit().putString("suggestionEntries", jsonStr).apply();
                        // setting the time of successful update
                        sharedPreferences.edit().putLong("seggestionsTimeKey", timeStamp).commit();
                        hadSuccessfulUpdate = true;
                    }
                }
            }
            return hadSuccessfulUpdate;
        }


        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(result){
                // Tells observers that fresh entries are now in preferences. This runs on the UI
                // thread after the background work.
                NotificationCenter.defaultCenter().postNotification("Notification_SuggestionEntriesUpdatedInPreferences");
            }
        }

    }

    /**
     * Builds a GET request with the raw package name and URL-encoded app name, developer and
     * project, plus one topics[] parameter per topic. The response body is parsed as an int. Any
     * failure, such as a network error or a body like "ok", gives -1, while a body of "5" gives 5.
     */
    public int registerAppWithMyFCM(){
        int retVal = -1;

        try{
            MyApplication appContext = MyApplication.getInstance();
            String packageName = appContext.getPackageName();
            String appname = appContext.getString(R.string.app_name);
            String developer_name = "Example Studio";
            String project_name = "Example Studio";
            String serverURL = "https://fcm-registry.example/api/registerApp?package="+packageName+"&" +
                    "appname=" + URLEncoder.encode(appname, "UTF-8") + "&" +
                    "developer=" + URLEncoder.encode(developer_name, "UTF-8") + "&" +
                    "project=" + URLEncoder.encode(project_name, "UTF-8");

            // topics if any
            for(int i=0;i< MyConstants.firebaseTopics.length;i++){
                String topicName = MyConstants.firebaseTopics[i];
                serverURL += "&topics[]="+URLEncoder.encode(topicName, "UTF-8");
            }

            String res = MyTools.getStringFromServer(serverURL);

            retVal = Integer.parseInt(res);
        }catch (Exception e){
            e.printStackTrace();
        }

        return retVal;
    }

    class MessagingTask extends AsyncTask<Void, Void, Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(theContext);
            // After one successful registration, neither the topic subscriptions nor the
            // registration run again.
            boolean hadRegistration = sharedPreferences.getBoolean("MyFCMRegistrationKey", false);
            if(!hadRegistration){
                if(MyTools.isNetworkAvailable(theContext)){
                    // subscribe to our topics if any
                    for(int i=0;i< MyConstants.firebaseTopics.length;i++){
                        String topicName = MyConstants.firebaseTopics[i];
                        // Subscriptions are repeated on each attempt until registration succeeds.
                        FirebaseMessaging.getInstance().subscribeToTopic(topicName);
                    }
                    // register with MyFCM
                    int res = registerAppWithMyFCM();
                    // Any non-negative server reply counts as success.
                    if(res>=0){
                        sharedPreferences.edit().putBoolean("MyFCMRegistrationKey", true).apply();
                    }
                }
            }

            return null;
        }

    }


    /**
     * The key names inside each suggestion object, read by SuggestedAppsManager.
     */
    public static class SuggestionsEntry{
        public static final String s_appname = "s_appname";
        public static final String s_appid = "s_appid";
        public static final String s_appicon_address = "s_appicon_address";
        public static final String developer_store_id = "developer_store_id";
    }

    // this method will return a jsonstring that includes all suggestions entries
    public String getRemoteJsonSuggestionEntries(){
        String retString = "";
        try{
            String developer_name = "Example Studio";
            String suggestionsServerURL = "https://suggestions.example/AppsRelated/android/get_suggestions_in_json.php?"+
                    "developer_store_id=" + URLEncoder.encode(developer_name+".."+"play", "UTF-8");
            retString = MyTools.getStringFromServer(suggestionsServerURL);
        }catch (Exception e){
            e.printStackTrace();
        }

        return retString;
    }

}
