/*
 * A search keyword with an integer weight, parsed from JSON with the keys text and imp. Both
 * loaders return a Keyword, never null.
 */
package org.cynorix.appertizers.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Keyword {

    private static final String text_entry = "text";
    private static final String importance_entry = "imp";

    public String text;
    public int importance;

    public Keyword() {
        this.text = "";
        this.importance = 0;
    }

    public static Keyword loadKeywordFromJsonString(String json_str) {
        try {
            JSONObject jsonObject = new JSONObject(json_str);

            return loadKeywordFromJsonObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unparseable input gives the defaults: empty text and importance 0.
        return new Keyword();
    }

    public static Keyword loadKeywordFromJsonObject(JSONObject jsonObject) {
        Keyword keyword = new Keyword();

        try {
            // If text is missing, importance stays 0. A keyword with importance 0 is never chosen
            // by the weighted pick in KeywordsManager.
            keyword.text = jsonObject.getString(text_entry);
            keyword.importance = jsonObject.getInt(importance_entry);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return keyword;
    }
}
