/*
 * Shows the select tab as a fixed layout with no state of its own. Clicks on its items go from the
 * layout straight to the hosting activity, so the class only inflates the view.
 */
package com.brilalio.android.apps.tvremote;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The select tab: the TV's sources and portals (watch TV, recommended, video, games, apps, ...).
 * Its items reach the hosting activity's onclick through android:onClick in fragment_select.
 */
public class SelectFragment extends Fragment {

    /** What the hosting activity offers this tab (its items call the activity's onclick). */
    public interface ISelectFragment {
    }

    /** Every phase shows the same items. */
    public void setPhase(EbonyUIActivity.XMIC_TV_PHASE phase) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_select, container, false);
    }
}
