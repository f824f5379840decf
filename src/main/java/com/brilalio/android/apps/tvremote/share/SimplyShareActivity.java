/*
 * Lists the renderers found by SimplyShareImpl's repeating search and lets the user pick one.
 * While resumed, the activity is the impl's RenderListCallBack: it shows the cached list at once,
 * then starts the search. Each finished search replaces mRenders and redraws the list. The row
 * whose Usn matches the impl's selected renderer is coloured, so the highlight survives refreshes
 * as long as that device keeps answering.
 */
package com.brilalio.android.apps.tvremote.share;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilalio.android.apps.tvremote.MyRemoteApplication;
import com.brilalio.android.apps.tvremote.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the renderers (TVs) the search finds; tapping one selects it as the renderer to play on.
 */
public class SimplyShareActivity extends Activity
        implements SimplyShareImpl.RenderListCallBack, AdapterView.OnItemClickListener {
    private SimplyShareImpl mInterface;
    /**
     * onRenderListChanged replaces this whole list, and the adapter always reads the current
     * reference, so a position in onItemClick refers to the list last shown.
     */
    private List<DlnaDeviceInfo> mRenders = new ArrayList<DlnaDeviceInfo>();
    private final RenderAdapter mAdapter = new RenderAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simplyshare_view);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.render_list);
        // While the list is empty, the search text is shown instead.
        list.setEmptyView(findViewById(R.id.render_search_txt));
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        mInterface = ((MyRemoteApplication) getApplication()).getDlnaImpl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mInterface.setRenderListCallBack(this);
        // Showing the cached list first avoids an empty screen until the next search ends, which
        // takes several seconds.
        onRenderListChanged(mInterface.getRenders());
        // searchRender does nothing while a search is running, so coming back to this screen does
        // not start a second search.
        mInterface.searchRender();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mInterface.setRenderListCallBack(null);
    }

    public void onRenderListChanged(List<DlnaDeviceInfo> renders) {
        mRenders = renders;
        mAdapter.notifyDataSetChanged();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mInterface.selectRender(mRenders.get(position));
        // A redraw is needed because the highlight depends on getSelectedRender, not on the list.
        mAdapter.notifyDataSetChanged();
    }

    private class RenderAdapter extends BaseAdapter {
        public int getCount() {
            return mRenders.size();
        }

        public Object getItem(int position) {
            return mRenders.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is reused when one is given, so both text and colour are set on every
            // call.
            TextView row = (TextView) (convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.share_render_item, parent, false));
            DlnaDeviceInfo render = mRenders.get(position);
            DlnaDeviceInfo selected = mInterface.getSelectedRender();
            row.setText(render.Name);
            // Matching by Usn, not by object, keeps the highlight after a new search creates fresh
            // DlnaDeviceInfo objects for the same device.
            row.setTextColor(getResources().getColor(selected != null && selected.Usn.equals(render.Usn)
                    ? R.color.select_text_color : R.color.main_text_color));
            return row;
        }
    }
}
