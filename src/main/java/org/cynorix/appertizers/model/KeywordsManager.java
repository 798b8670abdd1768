/*
 * Loads keywords from a bundled JSON array and picks one at random, with probability proportional
 * to its importance. loadAllKeywords fills two lists, each with a running weight total: every
 * keyword, and those at or above the priority threshold of 5. getRandomKeyword draws a number
 * below the chosen total and walks the matching list, so loadAllKeywords must run first.
 */
package org.cynorix.appertizers.model;

import java.util.ArrayList;
import java.util.Random;

import org.cynorix.appertizers.utils.MyTools;
import org.json.JSONArray;
import org.json.JSONException;

public class KeywordsManager {
    private ArrayList<Keyword> keywordsList;
    private ArrayList<Keyword> priorityKeywordsList;
    /**
     * Sum of all importances; it is the draw range for the full list.
     */
    private int totalImportanceLocations = 0;
    private int priorityImportanceLocations = 0;
    private int priority = 5;
    private Random rand = new Random();

    public void loadAllKeywords() {
        this.keywordsList = new ArrayList<>();
        this.priorityKeywordsList = new ArrayList<>();

        try {
            JSONArray all_keywords = new JSONArray(MyTools.loadJsonStringFromAssetFile("amazon_keywords.json"));

            for (int i = 0; i < all_keywords.length(); ++i) {
                try {
                    Keyword current_keyword = Keyword.loadKeywordFromJsonObject(all_keywords.getJSONObject(i));
                    this.keywordsList.add(current_keyword);
                    this.totalImportanceLocations += current_keyword.importance;
                    // Priority keywords appear in both lists, so both totals grow together.
                    if (current_keyword.importance >= this.priority) {
                        this.priorityKeywordsList.add(current_keyword);
                        this.priorityImportanceLocations += current_keyword.importance;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Keyword getRandomKeyword() {
        return getRandomKeyword(false);
    }

    public Keyword getRandomKeyword(boolean priority) {
        // Random.nextInt throws IllegalArgumentException for a bound of zero. That happens when
        // the selected list is empty or its importances sum to 0.
        int targetLocationOfArray = rand.nextInt(priority ? priorityImportanceLocations : totalImportanceLocations);
        ArrayList<Keyword> myList = priority ? priorityKeywordsList : keywordsList;
        return getKeywordLocatedWithRespectToImportance(targetLocationOfArray, myList);
    }

    // Weighted pick: walks the list summing importances until the target location is reached
    private Keyword getKeywordLocatedWithRespectToImportance(int target, ArrayList<Keyword> myList) {
        int current_location = 0;

        // Example: importances 1, 3, 6 give running sums 1, 4, 10. Target 0 picks the first, 1 to
        // 3 the second, and 4 to 9 the third, matching weights 1/10, 3/10 and 6/10.
        for (int i = 0; i < myList.size(); ++i) {
            current_location += myList.get(i).importance;
            if (current_location > target) {
                return myList.get(i);
            }
        }

        // Reached only when the list's importances add up to target or less.
        return null;
    }
}
