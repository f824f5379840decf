/*
 * Shows a help screen whose menu offers two pages, each an address passed in the starting intent
 * under "condition" or "connectWay". The menu is inflated into the "start" container. Tapping a
 * menu row loads that row's address into one shared WebView, which then replaces the menu in the
 * container. The back key and the title-bar back button both look at whether the menu is attached
 * to startLayout: if it is, the WebView is destroyed and the activity finishes; if not, the menu
 * is put back in place of the page. Sizes and margins are set in code once the views are found.
 */
package com.brilalio.android.apps.tvremote.myremote;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilalio.android.apps.tvremote.R;

public class InfoStartActivity extends Activity {
	private static final String TAG = "InfoStartActivity";
	private ImageButton		back;
	// 菜单列表
	private Button preBtn = null;
	private Button startTvSwitchBtn = null;
	private RelativeLayout preLayout = null;
	private RelativeLayout startTvSwitchLayout = null; 
	private TextView preTxt = null;
	private TextView startTvSwitchBtnTxt = null;	
	private ViewGroup menuLayout;	//当前菜单背景
	private ViewGroup startLayout;            //layer,帮助菜单页面
	private String conditionUrl;
	private String connectWayUrl;
	private TextView mStartTitle;
	private WebView infoWebView = null;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android refuses window
		// features once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.info_start);
        Intent intent = getIntent();
        // Both addresses are read once here and used only by the two menu click handlers below.
        conditionUrl = intent.getStringExtra("condition");
        connectWayUrl = intent.getStringExtra("connectWay");
        
        DisplayMetrics displaysMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
        
        LayoutInflater factory = LayoutInflater.from(this);
		back = (ImageButton)findViewById(R.id.info_back);
		back.setOnClickListener(new OnClickListener(){
			 public void onClick(View v) {
				 infoBackPressed(v);
			  }
			});
		
		// Inflated with no root, so the menu stays detached until it is added to startLayout
		// below; its children are looked up on menuLayout rather than on the activity for that
		// reason.
		menuLayout =  (ViewGroup) factory.inflate(R.layout.info_start_menu, null);
	    preBtn = (Button) this.menuLayout.findViewById(R.id.pre_arrow);
	    preTxt = (TextView)this.menuLayout.findViewById(R.id.pre_txt);
	    startTvSwitchBtnTxt = (TextView)this.menuLayout.findViewById(R.id.start_tv_switch_txt);
	    startTvSwitchBtn = (Button)this.menuLayout.findViewById(R.id.connect_arrow);
	    preLayout = (RelativeLayout) this.menuLayout.findViewById(R.id.pre_item);
	    startTvSwitchLayout = (RelativeLayout) this.menuLayout.findViewById(R.id.connect_item);
	    mStartTitle = (TextView) this.menuLayout.findViewById(R.id.start_title);
	    
	    // A single WebView is created in code and reused for both pages: it is moved between
	    // containers, not recreated per tap.
	    infoWebView = new WebView(this);
	    infoWebView.getSettings().setJavaScriptEnabled(true);// 设置使WebView支持JavaScript脚本   
	    infoWebView.setBackgroundColor(Color.TRANSPARENT);// 设置背景透明
	    infoWebView.setVerticalScrollBarEnabled(true); //启用纵向滚动条
	    infoWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); 	
	    // Low density maps to CLOSE, medium to MEDIUM and high to FAR; any other density, for
	    // example extra-high, keeps the MEDIUM default set just above.
	    int screenDensity = getResources().getDisplayMetrics().densityDpi;  
	    WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;  
	    switch (screenDensity){  
		    case DisplayMetrics.DENSITY_LOW:  
		        zoomDensity = WebSettings.ZoomDensity.CLOSE;  
		        break;  
		    case DisplayMetrics.DENSITY_MEDIUM:  
		        zoomDensity = WebSettings.ZoomDensity.MEDIUM;  
		        break;  
		    case DisplayMetrics.DENSITY_HIGH:  
		        zoomDensity = WebSettings.ZoomDensity.FAR;  
		        break;  
	    }  
	    infoWebView.getSettings().setDefaultZoom(zoomDensity); 
	    
	   // 获取名称为 start 的布局
		startLayout = (ViewGroup) findViewById(R.id.start);
		// 将菜单布局加入到 startLayout 中
		startLayout.addView(menuLayout);
		   
	    
		// The first row shows the "condition" page decoded as UTF-8; the encoding is set before
		// loadUrl so that it applies to this load.
		preLayout.setOnClickListener(new OnClickListener(){
			@Override
			 public void onClick(View v) {	
				infoWebView.getSettings().setDefaultTextEncodingName("utf-8");
		        infoWebView.loadUrl(conditionUrl);
		        // The WebView is detached from any current parent first, because addView throws
		        // IllegalStateException for a child that still has a parent.
		        ViewGroup parent = (ViewGroup) infoWebView.getParent();
		    	if (parent != null) {
		    		parent.removeView(infoWebView);
		    	}
		    	// Removing all views also takes the menu out, so menuLayout.getParent() no longer
		    	// equals startLayout; the back handlers read that to tell that a page is showing.
		    	startLayout.removeAllViews();		    	
		    	// The page fills startLayout in both directions.
		    	startLayout.addView(infoWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			  }
			});
		 
		// The second row follows the same steps for the "connectWay" page, but with GBK as the
		// default text encoding.
		startTvSwitchLayout.setOnClickListener(new OnClickListener(){
			@Override
			 public void onClick(View v) {
				infoWebView.getSettings().setDefaultTextEncodingName("gbk");
		        infoWebView.loadUrl(connectWayUrl);
		        ViewGroup parent = (ViewGroup) infoWebView.getParent();
		    	if (parent != null) {
		    		parent.removeView(infoWebView);
		    	}	
		    	startLayout.removeAllViews();   	
		    	startLayout.addView(infoWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			  }
			});
        // Must run after the fields above are assigned, since it reads and rewrites the layout
        // params of those views.
        multiScreenSupport();
        DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.w(TAG, "********************************************************************");
		Log.w(TAG, "dm.densityDpi =" + dm.densityDpi + "dm.density" + dm.density+ "dm.scaledDensity" + dm.scaledDensity +
				",dm.widthPixels:" + dm.widthPixels + ",dm.heightPixels:" + dm.heightPixels + " ,font48:"+constType.getTextSize(48));
        
	   }
	/**
	 * Sets pixel widths, heights, margins, padding and text sizes from design values passed
	 * through constType. Widths of the back button and arrows go through getYValue like their
	 * heights, so both sides use one factor. Each view's LayoutParams is cast to
	 * RelativeLayout.LayoutParams, so every view sized here must sit directly inside a
	 * RelativeLayout.
	 */
	private void multiScreenSupport(){
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) back.getLayoutParams();
		rlp.width = constType.getYValue(192);
		rlp.height = constType.getYValue(184);
		back.setLayoutParams(rlp);
		back.setPadding(constType.getYValue(64), constType.getYValue(60), constType.getYValue(64), constType.getYValue(60));
		
		TextView txt = (TextView)findViewById(R.id.info_txt);
		rlp = (RelativeLayout.LayoutParams)txt.getLayoutParams();
		rlp.height = constType.getYValue(184);
		txt.setLayoutParams(rlp);
		// COMPLEX_UNIT_PX makes the value from constType.getTextSize a raw pixel size with no
		// further density scaling.
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(60));
		
		rlp = (RelativeLayout.LayoutParams) mStartTitle.getLayoutParams();		
		rlp.leftMargin = constType.getXValue(80);
		rlp.height = constType.getYValue(144);
		mStartTitle.setLayoutParams(rlp);
		mStartTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, constType.getTextSize(48));		
		rlp = (RelativeLayout.LayoutParams) preLayout.getLayoutParams();
		rlp.leftMargin = constType.getXValue(48);
		rlp.rightMargin = constType.getXValue(48);
		rlp.height = constType.getYValue(192);
		preLayout.setLayoutParams(rlp);
		
		rlp = (RelativeLayout.LayoutParams)preTxt.getLayoutParams();
		rlp.leftMargin = constType.getXValue(54);
		preTxt.setLayoutParams(rlp);
		preTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,constType.getTextSize(48));
		
		rlp = (RelativeLayout.LayoutParams)preBtn.getLayoutParams();
		rlp.rightMargin = constType.getXValue(54);
		rlp.width = constType.getYValue(24);		
		rlp.height = constType.getYValue(48);
		preBtn.setLayoutParams(rlp);
		
		// The divider between the two menu rows gets the same side margins as the rows.
		View line = menuLayout.findViewById(R.id.line);
		rlp = (RelativeLayout.LayoutParams)line.getLayoutParams();
		rlp.leftMargin = constType.getXValue(48);
		rlp.rightMargin = constType.getXValue(48);
		line.setLayoutParams(rlp);
		
		rlp = (RelativeLayout.LayoutParams) startTvSwitchLayout.getLayoutParams();
		rlp.leftMargin = constType.getXValue(48);
		rlp.rightMargin = constType.getXValue(48);
		rlp.height = constType.getYValue(192);
		startTvSwitchLayout.setLayoutParams(rlp);
		
		rlp = (RelativeLayout.LayoutParams)startTvSwitchBtnTxt.getLayoutParams();
		rlp.leftMargin = constType.getXValue(54);
		startTvSwitchBtnTxt.setLayoutParams(rlp);
		startTvSwitchBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,constType.getTextSize(48));
		
		rlp = (RelativeLayout.LayoutParams)startTvSwitchBtn.getLayoutParams();
		rlp.rightMargin = constType.getXValue(54);
		rlp.width = constType.getYValue(24);		
		rlp.height = constType.getYValue(48);
		startTvSwitchBtn.setLayoutParams(rlp);
		
	}

	@Override
	public boolean onKeyDown(int keycode,KeyEvent event){
		switch(keycode){
		case KeyEvent.KEYCODE_BACK:		
			if(menuLayout.getParent()==startLayout){
				infoWebView.clearView();
				// After destroy the WebView must not be touched again, which is why this happens
				// only on the path that finishes the activity.
				infoWebView.destroy();
				onStop();  
				this.finish();
				break;
			}else{			
				infoWebView.clearView();
				// Clearing the container removes the page, leaving room to re-add the menu;
				// menuLayout is passed to constType.escapeFromParent before addView.
				startLayout.removeAllViews();        	
				constType.escapeFromParent(menuLayout); 	
	        	startLayout.addView(menuLayout);
	        	break;
			}
		default:
			super.onKeyDown(keycode,event);
			return false;
		}
		return true;
		
	}
	/**
	 * Click target of the title-bar back button, set in onCreate; it repeats the KEYCODE_BACK
	 * branches of onKeyDown, without a return value.
	 */
	public void infoBackPressed(View view){
		if(menuLayout.getParent()==startLayout){
			infoWebView.clearView();
			infoWebView.destroy();
			onStop();  
			this.finish();
		}else{			
			infoWebView.clearView();
			startLayout.removeAllViews();        	
			constType.escapeFromParent(menuLayout); 	
        	startLayout.addView(menuLayout);
		}

	}
}
