/*
 * Builds a three-page ViewPager from PAGES and keeps the hosting activity's page indicator in step
 * through Pagehint. onActivityCreated reports the starting page, onPageSelected reports swipes,
 * and setToScreen moves the pager without reporting. The hosting activity must implement Pagehint,
 * or the casts throw ClassCastException.
 */
package com.brilalio.android.apps.tvremote;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The remote tab: three pages in a pager (d-pad and channels, digits, touchpad). Their items
 * reach the hosting activity's onclick through android:onClick in the page layouts; a page change
 * is told to the activity through Pagehint (zero-based).
 */
public class RemoteControlFragment extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * The order here sets the page indices used by setToScreen and reported to Pagehint.
     */
    private static final int[] PAGES = {
            R.layout.remote_control_c1, R.layout.remote_control_c2, R.layout.remote_control_c3 };

    private ViewPager mPager;

    /** Every phase shows the same pages. */
    public void setPhase(EbonyUIActivity.XMIC_TV_PHASE phase) {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remote_control, container, false);
        mPager = (ViewPager) view.findViewById(R.id.remote_flip);
        // all pages stay in the view tree, so the activity finds the touchpad whatever page it opens
        mPager.setOffscreenPageLimit(PAGES.length - 1);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public Object instantiateItem(ViewGroup pager, int position) {
                // Each page is inflated only when the pager asks for it. The view itself is the
                // key object, which isViewFromObject compares by identity.
                View page = inflater.inflate(PAGES[position], pager, false);
                pager.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup pager, int position, Object page) {
                pager.removeView((View) page);
            }

            @Override
            public boolean isViewFromObject(View view, Object page) {
                return view == page;
            }
        });
        mPager.setOnPageChangeListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // a new remote tab opens on its first page: the page dots follow
        ((Pagehint) getActivity()).SetCurrentPage(mPager.getCurrentItem());
    }

    /** Shows page idx (zero-based); the caller tells the activity itself. */
    public void setToScreen(int idx) {
        // The listener is detached while moving, so onPageSelected does not report a change the
        // caller has already made.
        mPager.setOnPageChangeListener(null);
        mPager.setCurrentItem(idx);
        mPager.setOnPageChangeListener(this);
    }

    public void onPageSelected(int position) {
        ((Pagehint) getActivity()).SetCurrentPage(position);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageScrollStateChanged(int state) {
    }
}
