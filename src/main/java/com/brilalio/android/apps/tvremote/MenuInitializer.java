/*
 * Adds items to a given menu and returns their click listener.
 */
package com.brilalio.android.apps.tvremote;

import android.view.Menu;
import android.view.MenuItem;

public interface MenuInitializer {
    public MenuItem.OnMenuItemClickListener addMenuItems(Menu m);
}
