/*
 * Base type for navigation drawer entries, holding only the text shown as the entry's title.
 */
package org.cynorix.appertizers.model.NavDrawerItem;

public class DrawerItem {

    public String title;
}
