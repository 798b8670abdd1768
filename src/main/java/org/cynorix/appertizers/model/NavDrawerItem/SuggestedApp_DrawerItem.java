/*
 * A drawer entry for a suggested app, holding its name, icon address, ID and store address. Its
 * displayed title is the app name.
 */
package org.cynorix.appertizers.model.NavDrawerItem;

public class SuggestedApp_DrawerItem extends DrawerItem {

    public String appName;
    public String appIconAddress;
    public String appID;
    public String appAddress;

    public SuggestedApp_DrawerItem(String appName, String appIconAddress, String appID, String appAddress){
        super();
        this.appName = appName;
        this.appIconAddress = appIconAddress;
        this.appID= appID;
        this.appAddress = appAddress;

        // The inherited title is set to the app name, so code that reads only title shows the
        // app's name.
        this.title = this.appName;
    }
}
