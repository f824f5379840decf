/*
 * Compound view showing a three-dot page indicator, inflated from page_index into this
 * LinearLayout. Each of the three cells forwards a tap to the hosting EbonyUIActivity as a
 * zero-based page index, while setIndex takes a one-based index and redraws which dot is
 * highlighted. multiScreenSupport resizes the dots and their cells after inflation, and the
 * touch-mode flag is only stored and read back.
 */
package com.brilalio.android.apps.tvremote;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilalio.android.apps.tvremote.myremote.constType;

public class ImageviewIndex extends LinearLayout {

    private static final String TAG = "ImageviewIndex";
	/**
	 * Inner dots that carry the highlight background and the page number; the matching
	 * RelativeLayouts below are the cells that receive clicks.
	 */
	private TextView mIdx1;
	private TextView mIdx2;
	private TextView mIdx3;
	private RelativeLayout mIdxView1;
	private RelativeLayout mIdxView2;
	private RelativeLayout mIdxView3;
	private boolean	mTouchMode;
	
	public ImageviewIndex(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this view as root attaches the page_index views here, so every
		// findViewById call below must come after it.
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		inflater.inflate(R.layout.page_index, this);
		
		mIdxView1= (RelativeLayout)findViewById(R.id.idxView1);
		mIdx1= (TextView)findViewById(R.id.idx1);
		// The cast assumes the view lives in an EbonyUIActivity; any other Context makes a click
		// throw ClassCastException. The cells pass 0, 1 and 2, one less than the number setIndex
		// uses for the same dot.
		mIdxView1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG,"              mIdx1    onClick");
				((EbonyUIActivity)getContext()).setPageByIdx(0);
			}
		});
		
		
		mIdxView2= (RelativeLayout)findViewById(R.id.idxView2);
		mIdx2= (TextView)findViewById(R.id.idx2);
		mIdxView2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG,"              mIdx2    onClick");
				((EbonyUIActivity)getContext()).setPageByIdx(1);
			}
		});
		
		
		mIdxView3= (RelativeLayout)findViewById(R.id.idxView3);
		mIdx3= (TextView)findViewById(R.id.idx3);
		mIdxView3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG,"              mIdx3    onClick");
				((EbonyUIActivity)getContext()).setPageByIdx(2);
			}
		});
		
	}
    public void multiScreenSupport(){
		// Each cast assumes the view's parent is a RelativeLayout. Dots become 80 units square and
		// cells 108, both passed through constType.getXValue, and the dot text size comes from
		// constType.getTextSize(36) applied in pixels.
		RelativeLayout.LayoutParams rlp=(RelativeLayout.LayoutParams)mIdx1.getLayoutParams();
		rlp.width=constType.getXValue(80);
		rlp.height=constType.getXValue(80);
		mIdx1.setLayoutParams(rlp);
		mIdx1.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(36));
		RelativeLayout.LayoutParams rlp1=(RelativeLayout.LayoutParams)mIdx2.getLayoutParams();
		rlp1.width=constType.getXValue(80);
		rlp1.height=constType.getXValue(80);
		mIdx2.setLayoutParams(rlp1);
		mIdx2.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(36));
		RelativeLayout.LayoutParams rlp2=(RelativeLayout.LayoutParams)mIdx3.getLayoutParams();
		rlp2.width=constType.getXValue(80);
		rlp2.height=constType.getXValue(80);
		mIdx3.setLayoutParams(rlp2);
		mIdx3.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(36));
		
		
		RelativeLayout.LayoutParams rlpa=(RelativeLayout.LayoutParams)mIdxView1.getLayoutParams();
		rlpa.width=constType.getXValue(108);
		rlpa.height=constType.getXValue(108);
		mIdxView1.setLayoutParams(rlpa);
		RelativeLayout.LayoutParams rlpb=(RelativeLayout.LayoutParams)mIdxView2.getLayoutParams();
		rlpb.width=constType.getXValue(108);
		rlpb.height=constType.getXValue(108);
		mIdxView2.setLayoutParams(rlpb);
		RelativeLayout.LayoutParams rlpc=(RelativeLayout.LayoutParams)mIdxView3.getLayoutParams();
		rlpc.width=constType.getXValue(108);
		rlpc.height=constType.getXValue(108);
		mIdxView3.setLayoutParams(rlpc);
	}

	/**
	 * Takes the one-based page: for example setIndex(2) gives the second dot the little100
	 * background and the text 2, and resets the first and third to little25 with no text. Any
	 * value other than 1, 2 or 3 leaves all three dots as they were.
	 */
	public void setIndex(int idx) {
		switch (idx) {
		case 1:
			mIdx1.setBackgroundResource(R.drawable.little100);
			mIdx1.setText("1");
			mIdx2.setBackgroundResource(R.drawable.little25);
			mIdx2.setText("");
			mIdx3.setBackgroundResource(R.drawable.little25);
			mIdx3.setText("");
			break;
		case 2:
			mIdx1.setBackgroundResource(R.drawable.little25);
			mIdx1.setText("");
			mIdx2.setBackgroundResource(R.drawable.little100);
			mIdx2.setText("2");
			mIdx3.setBackgroundResource(R.drawable.little25);
			mIdx3.setText("");
			
			break;
		case 3:
			mIdx1.setBackgroundResource(R.drawable.little25);
			mIdx1.setText("");
			mIdx2.setBackgroundResource(R.drawable.little25);
			mIdx2.setText("");
			mIdx3.setBackgroundResource(R.drawable.little100);
			mIdx3.setText("3");
			break;
		default:
			break;
		}
	}
	/**
	 * Only stores the flag for getTouchMode; nothing else in this class reads it.
	 */
	public void setTouchMode(boolean touchmode){
		mTouchMode=touchmode;
	}
	public boolean getTouchMode(){
		return mTouchMode;
	}
}
