/*
 * One shopping-list line: its text and whether it has been bought. equals and hashCode use only
 * the text, so a fresh instance built from a string finds the stored entry in list lookups,
 * whatever its purchased state.
 */
package org.cynorix.appertizers.model;

public class ShoppingListTextItem {
    public String txt;
    public boolean purchased = false;

    public ShoppingListTextItem(String txt){
        this(txt, false);
    }
    public ShoppingListTextItem(String txt, boolean purchased){
        this.txt = txt;
        this.purchased = purchased;
    }

    @Override public boolean equals(Object o){
        if(o instanceof ShoppingListTextItem){
            ShoppingListTextItem iItem = (ShoppingListTextItem) o;
            return txt.equals(iItem.txt);
        }else{
            return false;
        }
    }

    @Override public int hashCode(){
        return txt.hashCode();
    }
}
