/*
 * A drawer entry that pairs its title with a drawable resource ID for its icon.
 */
package org.cynorix.appertizers.model.NavDrawerItem;

public class Main_DrawerItem extends DrawerItem {


    public int imageResourceID;

    public Main_DrawerItem(String title, int drawableResID){
        super();
        this.title = title;
        this.imageResourceID = drawableResID;
    }
}
