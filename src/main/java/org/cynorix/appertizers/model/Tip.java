/*
 * A tip with ID, title, author and thumbnail URL, converted to and from JSON objects under the
 * short keys "mid", "t", "a" and "tu". Loading never throws. Unparseable text gives a blank Tip. A
 * missing author or thumbnail becomes an empty string. A missing ID or title leaves the defaults
 * (0 and null) in place.
 */
package org.cynorix.appertizers.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Tip {

    public int id;
    public String title;
    public String author;
    public String thumb_url;

    private static final String id_entry = "mid";
    private static final String title_entry = "t";
    private static final String author_entry = "a";
    private static final String thumb_url_entry = "tu";


    public static Tip loadTipFromJsonString(String jsonStr){
        try {
            return loadTipFromJsonObject(new JSONObject(jsonStr));
        }catch (JSONException e){
            e.printStackTrace();
            return new Tip();
        }
    }

    public static Tip loadTipFromJsonObject(JSONObject jobj){
        Tip retTip = new Tip();
        try {
            // If "mid" or "title" is missing, the outer catch skips the remaining reads, so later
            // fields keep their defaults.
            retTip.id = jobj.getInt(id_entry);
            retTip.title = jobj.getString(title_entry);
            try{
                retTip.author = jobj.getString(author_entry);
            }catch (JSONException e){
                retTip.author = "";
            }
            try{
                retTip.thumb_url = jobj.getString(thumb_url_entry);
            }catch (JSONException e){
                retTip.thumb_url = "";
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return retTip;
    }


    public JSONObject convertToJsonObject(){
        JSONObject jobj = new JSONObject();
        try {
            jobj.put(id_entry, id);
            jobj.put(title_entry, title);
            // org.json drops a key whose value is null. A null author or thumbnail is therefore
            // left out and reloads as an empty string.
            jobj.put(author_entry, author);
            jobj.put(thumb_url_entry, thumb_url);
        }catch (JSONException e){
            e.printStackTrace();
        }

        return jobj;
    }

}
