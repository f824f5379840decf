/*
 * Callback that receives a page number through SetCurrentPage.
 */
package com.brilalio.android.apps.tvremote;

public interface Pagehint {
    public void SetCurrentPage(int page);
}
