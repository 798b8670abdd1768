/*
 * Holds the saved tips, loaded from and stored to "Tips" in the application's shared preferences
 * as a JSON array of Tip objects. The tip ID is its identity: adding skips an ID already present,
 * and removing deletes the first tip with that ID. loadAllTips must run before the other methods
 * because it creates the list. Changes persist only when saveTips is called.
 */
package org.cynorix.appertizers.model;

import java.util.ArrayList;

import org.cynorix.appertizers.MyApplication;
import org.json.JSONArray;
import org.json.JSONException;

public class TipsManager {

    public ArrayList<Tip> tipsList;

    public void loadAllTips(){
        tipsList = new ArrayList<>();

        try {
            String json = MyApplication.getInstance().sharedPreferences.getString("Tips", "[]");
            JSONArray jArray = new JSONArray(json);
            for(int i=0; i<jArray.length(); i++){
                // A per-element try means a non-object element is skipped and loading continues
                // with the next one.
                try{
                    Tip iTip = Tip.loadTipFromJsonObject(jArray.getJSONObject(i));
                    tipsList.add(iTip);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public boolean isTipAlreadyAdded(Tip t){
        boolean isAdded = false;

        for(int i=0;i<tipsList.size();i++){
            if(tipsList.get(i).id == t.id){
                isAdded = true;
                break;
            }
        }

        return isAdded;
    }


    /**
     * Duplicates are judged by ID alone, so a tip with a known ID but a different title is not
     * added.
     */
    public void addToTips(Tip newTip){
        if(!isTipAlreadyAdded(newTip)){
            tipsList.add(newTip);
        }
    }

    /**
     * Does nothing when no tip has a matching ID.
     */
    public void removeFromTips(Tip newTip){
        for(int i=0;i<tipsList.size();i++){
            if(tipsList.get(i).id == newTip.id){
                tipsList.remove(i);
                break;
            }
        }
    }

    public void saveTips(){
        // prepare a Json array
        JSONArray jArray = new JSONArray();
        for(int i=0;i<tipsList.size();i++){
            jArray.put(tipsList.get(i).convertToJsonObject());
        }

        // Overwrites the whole stored array; apply writes it in the background.
        MyApplication.getInstance().sharedPreferences.edit().putString("Tips", jArray.toString()).apply();
    }
}
