/*
 * Keeps an in-memory shopping list grouped by recipe: one ShoppingListItem per recipe ID, each
 * holding ShoppingListTextItem entries matched by text alone. loadShoppingList must run first
 * because it creates the list that every other method reads. Adds, removes and purchase toggles
 * change only memory. saveShoppingList writes the whole list back as a JSON array string under
 * "ShoppingList" in the application's shared preferences.
 */
package org.cynorix.appertizers.model;

import java.util.ArrayList;

import org.cynorix.appertizers.MyApplication;
import org.json.JSONArray;
import org.json.JSONException;

public class ShoppingListManager {

    public ArrayList<ShoppingListItem> shoppingList;


    /**
     * Replaces the list outright. The default "[]" gives an empty list, and a parse error keeps
     * only the items read before it.
     */
    public void loadShoppingList(){
        shoppingList = new ArrayList<>();

        try {
            String json = MyApplication.getInstance().sharedPreferences.getString("ShoppingList", "[]");
            JSONArray jArray = new JSONArray(json);
            for (int i=0; i < jArray.length(); i++) {
                ShoppingListItem iItem = new ShoppingListItem(jArray.getJSONObject(i));
                shoppingList.add(iItem);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public void saveShoppingList(){
        // Builds the JSON text by joining each item's own JSON string with ", ". For two items A
        // and B this gives "[A, B, ", then "[A, B" after trimming, then "[A, B]". An empty list
        // skips the trim and becomes "[]".
        String saveString =  "[";
        for(int i=0;i<shoppingList.size();i++){
            saveString += shoppingList.get(i).convertToJsonString() + ", ";
        }

        if(shoppingList.size()>=1){
            // shave off last ', '
            saveString = saveString.substring(0, saveString.length()-2);
        }
        saveString += "]";

        // apply writes in the background, so the call returns before the value reaches disk.
        MyApplication.getInstance().sharedPreferences.edit().putString("ShoppingList", saveString).apply();
    }

    /**
     * The check ignores the purchased flag, since equality compares text only. A recipe with no
     * group returns false.
     */
    public boolean isItemInShoppingList(int recipeID, String entry){
        for(int i=0;i<shoppingList.size();i++){
            ShoppingListItem iItem = shoppingList.get(i);
            if(iItem.recipe_id==recipeID){
                if(iItem.items.contains(new ShoppingListTextItem(entry))){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first group with this recipe ID, or null. addToShoppingList never creates a
     * second group for an ID, so the first match is the only one.
     */
    private ShoppingListItem getItemForRecipedID(int recipeID){
        for(ShoppingListItem iItem: shoppingList){
            if(iItem.recipe_id==recipeID){
                return iItem;
            }
        }

        return null;
    }

    /**
     * For an unknown recipe, a new group is created from all four arguments. For a known recipe,
     * only the entry is added, and the stored name and servings stay unchanged.
     */
    public void addToShoppingList(int recipeID, String entry, String recipeName, int recipeServings){
        // check if we already have a list for this
        ShoppingListItem iItem = getItemForRecipedID(recipeID);

        if(iItem==null){
            iItem = new ShoppingListItem(recipeID, entry, recipeName, recipeServings);
            shoppingList.add(iItem);
        }else{
            // Equal text counts as a duplicate, so adding the same entry twice keeps a single copy
            // and its purchased state.
            if(!iItem.items.contains(new ShoppingListTextItem(entry))){
                iItem.items.add(new ShoppingListTextItem(entry));
            }
        }
    }

    /**
     * Does nothing for an unknown recipe; removes the first entry with equal text otherwise.
     */
    public void removeFromShoppigList(int recipeID, String entry){
        // check if we already have a list for this
        ShoppingListItem iItem = getItemForRecipedID(recipeID);

        if(iItem != null){
            iItem.items.remove(new ShoppingListTextItem(entry));
            // if that was the last item in the list then just remove the entire entry
            if(iItem.items.size() == 0){
                shoppingList.remove(iItem);
            }
        }
    }

    /**
     * Drops the recipe's whole group, whatever entries and purchase states it holds.
     */
    public void removeFromShoppigList(int recipeID){
        // check if we already have a list for this
        ShoppingListItem iItem = getItemForRecipedID(recipeID);

        if(iItem != null){
            shoppingList.remove(iItem);
        }
    }

    /**
     * Flips purchased on the entry whose text matches, looked up in the recipe's group. It does
     * nothing when the recipe has no group.
     */
    public void togglePurchaseState(int recipeID, String entry){
        ShoppingListItem iItem = getItemForRecipedID(recipeID);
        if(iItem != null){
            ShoppingListTextItem iToFlip = iItem.items.get(iItem.items.indexOf(new ShoppingListTextItem(entry)));
            if(iToFlip!=null) iToFlip.purchased = !iToFlip.purchased;
        }
    }
}
