/*
 * Shows an information screen: a menu inflated from a layout whose rows either start another
 * activity or load a page into one shared WebView that takes the menu's place in the content area.
 * Row titles are mapped to URLs through a list that a SAX handler builds from a bundled raw XML
 * resource when the screen is created. The on-screen back button and the hardware back key run the
 * same logic: if the WebView is showing, the menu is put back; otherwise the WebView is destroyed
 * and the activity finishes. After all views are looked up, multiScreenSupport sets sizes, margins
 * and text sizes from constType values.
 */
package com.brilalio.android.apps.tvremote.myremote;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilalio.android.apps.tvremote.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class InfoActivity extends Activity {
	/**
	 * Content container that holds either menuLayout or infoWebView; the click handlers and back
	 * logic swap one for the other.
	 */
	private ViewGroup infoLayout;
	private ViewGroup menuLayout;
	private TextView infoInitTitle;
	private RelativeLayout infoStart = null;
	private TextView infoStartTxt = null;
	private Button infoStartArrow;
	private TextView infoHelpTitle;
	private RelativeLayout infoSplyShare = null;
	private TextView infoSplyShareTxt = null;
	private Button infoSplyShareArrow;
	private RelativeLayout infoCtrl = null;
	private TextView infoCtrlTxt = null;
	private Button infoCtrlArrow;
	private RelativeLayout infoSupport = null;
	private TextView infoSupportTxt = null;
	private Button infoSupportArrow;
	private TextView infoGeneralTitle;
	private WebView infoWebView;
	private ImageButton back;
	/**
	 * Starts empty and is replaced in onCreate by whatever parserXML returns; getUrl reads it on
	 * every lookup.
	 */
	private List<InformationItem> infoList;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The title bar has to be removed before setContentView, because Android rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info);
		infoList = new ArrayList<InformationItem>();
		LayoutInflater factory = LayoutInflater.from(this);
		back = (ImageButton)findViewById(R.id.info_back);
		// Clears the WebView, then hands off to infoBackPressed, so tapping this button behaves
		// like the hardware back key.
		back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if(infoWebView != null)
					infoWebView.clearView();
				infoBackPressed(v);
			}
		});
		// Inflated with no parent so it can be detached from and re-added to infoLayout. Its
		// children are found through menuLayout rather than the activity, because it is not yet
		// attached at this point.
		menuLayout = (ViewGroup)factory.inflate(R.layout.info_menu, null);
		infoInitTitle = (TextView)menuLayout.findViewById(R.id.init_title);
		infoStart = (RelativeLayout)menuLayout.findViewById(R.id.init_item);
		infoStartTxt = (TextView)menuLayout.findViewById(R.id.info_start_txt);
		infoStartArrow = (Button)menuLayout.findViewById(R.id.arrow);
		infoHelpTitle = (TextView)menuLayout.findViewById(R.id.help);
		infoSplyShare = (RelativeLayout)menuLayout.findViewById(R.id.share_item);
		infoSplyShareTxt = (TextView)menuLayout.findViewById(R.id.info_splShare_txt);
		infoSplyShareArrow = (Button)menuLayout.findViewById(R.id.share_arrow);
		infoCtrl = (RelativeLayout)menuLayout.findViewById(R.id.rc_item);
		infoCtrlTxt = (TextView)menuLayout.findViewById(R.id.info_ctl_txt);
		infoCtrlArrow = (Button)menuLayout.findViewById(R.id.rc_arrow);
		infoGeneralTitle = (TextView)menuLayout.findViewById(R.id.general);
		infoSupport = (RelativeLayout)menuLayout.findViewById(R.id.support_item);
		infoSupportTxt = (TextView)menuLayout.findViewById(R.id.info_support_txt);
		infoSupportArrow = (Button)menuLayout.findViewById(R.id.support_arrow);

		
		// One WebView is built in code and reused by all three page rows. JavaScript is on, and
		// the background is transparent so the layout behind it shows through.
		infoWebView = new WebView(this);
		infoWebView.getSettings().setJavaScriptEnabled(true);
		infoWebView.setBackgroundColor(Color.TRANSPARENT);
		
		int dpi = getResources().getDisplayMetrics().densityDpi;
		// MEDIUM is also the fallback: a density that is not listed in the switch, such as 320
		// dpi, leaves this value as it is.
		WebSettings.ZoomDensity zDensity = WebSettings.ZoomDensity.MEDIUM;
		infoWebView.setVerticalScrollBarEnabled(true);
		infoWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// pick the web view zoom level matching the screen density
		switch (dpi) {
		case DisplayMetrics.DENSITY_MEDIUM: {
			zDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		}
		case DisplayMetrics.DENSITY_LOW: {
			zDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		}
		case DisplayMetrics.DENSITY_HIGH: {
			zDensity = WebSettings.ZoomDensity.FAR;
			break;
		}
		}
		infoWebView.getSettings().setDefaultZoom(zDensity);
		
		infoLayout = (ViewGroup)findViewById(R.id.content);
		// The menu is the first thing shown; a row click later removes it from this container.
		infoLayout.addView(menuLayout);

		
		try {
			// Filled before any row can be tapped, since each click handler passes row text to
			// getUrl. parserXML catches its own exceptions, so this outer catch is a second layer.
			infoList = parserXML();
		}catch (Exception e) {
			Log.e("eee", e.getMessage());
		}
		
		// This row does not use the WebView. It starts InfoStartActivity with two URLs looked up
		// by string-resource titles under the extras "condition" and "connectWay"; either extra is
		// null when no XML entry has that title.
		infoStart.setOnClickListener(new Button.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(InfoActivity.this, InfoStartActivity.class);
				intent.putExtra("condition", getUrl(getResources().getString(R.string.prerequisites)));
				intent.putExtra("connectWay", getUrl(getResources().getString(R.string.connectToSmartTV)));
				startActivity(intent);
			}
		});
		

		// The row's visible label is the lookup key, so it must equal an XML title exactly. The
		// page is loaded with gbk as the default text encoding, and then the WebView replaces the
		// menu in infoLayout.
		infoSplyShare.setOnClickListener(new Button.OnClickListener() {
			
			public void onClick(View v) {
				String url = getUrl((String) infoSplyShareTxt.getText());
				infoWebView.getSettings().setDefaultTextEncodingName("gbk");
				infoWebView.loadUrl(url);
				// A view can have only one parent, and addView throws IllegalStateException for a
				// view that is still attached, so the WebView is detached from wherever it sits
				// before the container is cleared and refilled.
				ViewGroup parent = (ViewGroup) infoWebView.getParent();
				if (parent != null) {
					parent.removeView(infoWebView);
				}
				infoLayout.removeAllViews();
				
				infoLayout.addView(infoWebView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			}
		});
		
		// Same flow as the share row, but keyed by the control row's label, with the label and the
		// resolved URL logged.
		infoCtrl.setOnClickListener(new Button.OnClickListener() {
			
			public void onClick(View v) {
				String url = getUrl((String) infoCtrlTxt.getText());
				Log.i("info_ctrl", "(String)info_ctrl_txt.getText()===" + infoCtrlTxt.getText());
				Log.i("info_ctrl", "String url===" + url);
				
				infoWebView.getSettings().setDefaultTextEncodingName("gbk");
				infoWebView.loadUrl(url);
				ViewGroup parent = (ViewGroup) infoWebView.getParent();
				if (parent != null) {
					parent.removeView(infoWebView);
				}
				infoLayout.removeAllViews();
				infoLayout.addView(infoWebView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				}
		});
		
		// Same flow as the share row, keyed by the support row's label.
		infoSupport.setOnClickListener(new Button.OnClickListener() {
			
			public void onClick(View v) {
				String url = getUrl((String) infoSupportTxt.getText());
				infoWebView.getSettings().setDefaultTextEncodingName("gbk");
				infoWebView.loadUrl(url);
				ViewGroup parent = (ViewGroup) infoWebView.getParent();
				if (parent != null) {
					parent.removeView(infoWebView);
				}
				infoLayout.removeAllViews();
				infoLayout.addView(infoWebView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			}
		});
		// Runs last, after every view it changes has been looked up and the menu has been
		// attached.
		multiScreenSupport();
	}
	/**
	 * Each view's layout params are read, changed and written back with setLayoutParams so the
	 * view lays itself out again. Every value comes from constType for a fixed base number.
	 * Section headers get a base height of 144 and a left inset of 80. Rows get a height of 192
	 * and side margins of 48, with the label inset 54 and the arrow sized 24 by 48.
	 */
	private void multiScreenSupport() {
		RelativeLayout.LayoutParams backParam = (android.widget.RelativeLayout.LayoutParams) back.getLayoutParams();
		backParam.width = constType.getYValue(192);
		backParam.height = constType.getYValue(184);
		back.setLayoutParams(backParam);
		back.setPadding(constType.getYValue(64), constType.getYValue(60), constType.getYValue(64), constType.getYValue(60));
		
		TextView actionbarTxt = (TextView)findViewById(R.id.info_txt);
		RelativeLayout.LayoutParams txtParam = (android.widget.RelativeLayout.LayoutParams) actionbarTxt.getLayoutParams();
		txtParam.height = constType.getYValue(184);
		actionbarTxt.setLayoutParams(txtParam);
		actionbarTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,constType.getTextSize(60));
		
		// This cast needs infoLayout's parent to be a RelativeLayout. The top margin uses the same
		// base of 184 as the action bar height, so the content starts below the bar.
		RelativeLayout.LayoutParams layoutParam = (android.widget.RelativeLayout.LayoutParams) infoLayout.getLayoutParams();
		layoutParam.topMargin = constType.getYValue(184);
		infoLayout.setLayoutParams(layoutParam);
		
		RelativeLayout.LayoutParams init_titleParam = (android.widget.RelativeLayout.LayoutParams)infoInitTitle.getLayoutParams();
		init_titleParam.leftMargin = constType.getXValue(80);
		init_titleParam.height = constType.getYValue(144);
		infoInitTitle.setLayoutParams(init_titleParam);
		infoInitTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,constType.getTextSize(48));
		
		RelativeLayout.LayoutParams start_param = (android.widget.RelativeLayout.LayoutParams)infoStart.getLayoutParams();
		start_param.leftMargin = constType.getXValue(48);
		start_param.rightMargin = constType.getXValue(48);
		start_param.height = constType.getYValue(192);
		infoStart.setLayoutParams(start_param);
		
		RelativeLayout.LayoutParams start_txt_param = (android.widget.RelativeLayout.LayoutParams) infoStartTxt.getLayoutParams();
		start_txt_param.leftMargin = constType.getXValue(54);
		infoStartTxt.setLayoutParams(start_txt_param);
		infoStartTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,constType.getTextSize(48));
		
		RelativeLayout.LayoutParams start_arrow_param = (android.widget.RelativeLayout.LayoutParams) infoStartArrow.getLayoutParams();
		start_arrow_param.rightMargin = constType.getXValue(54);
		start_arrow_param.width = constType.getYValue(24);
		start_arrow_param.height = constType.getYValue(48);
		infoStartArrow.setLayoutParams(start_arrow_param);
		
		
		RelativeLayout.LayoutParams help_param = (android.widget.RelativeLayout.LayoutParams)infoHelpTitle.getLayoutParams();
		help_param.leftMargin = constType.getXValue(80);
		help_param.height = constType.getYValue(144);
		infoHelpTitle.setLayoutParams(help_param);
		infoHelpTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,constType.getTextSize(48));

		RelativeLayout.LayoutParams share_param = (android.widget.RelativeLayout.LayoutParams)infoSplyShare.getLayoutParams();
		share_param.leftMargin = constType.getXValue(48);
		share_param.rightMargin = constType.getXValue(48);
		share_param.height = constType.getYValue(192);
		infoSplyShare.setLayoutParams(share_param);
		
		RelativeLayout.LayoutParams share_txt_param = (android.widget.RelativeLayout.LayoutParams)infoSplyShareTxt.getLayoutParams();
		share_txt_param.leftMargin = constType.getXValue(54);
		infoSplyShareTxt.setLayoutParams(share_txt_param);
		infoSplyShareTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,constType.getTextSize(48));
		
		RelativeLayout.LayoutParams share_arrow_param = (android.widget.RelativeLayout.LayoutParams)infoSplyShareArrow.getLayoutParams();
		share_arrow_param.rightMargin = constType.getXValue(54);
		share_arrow_param.width = constType.getYValue(24);
		share_arrow_param.height = constType.getYValue(48);
		infoSplyShareArrow.setLayoutParams(share_arrow_param);
		
		// The divider gets the same 48 side margins as the rows so its edges line up with theirs.
		View line = menuLayout.findViewById(R.id.line);
		RelativeLayout.LayoutParams line_param = (android.widget.RelativeLayout.LayoutParams)line.getLayoutParams();
		line_param.leftMargin = constType.getXValue(48);
		line_param.rightMargin = constType.getXValue(48);
		line.setLayoutParams(line_param);
		
		
		RelativeLayout.LayoutParams ctrl_param = (android.widget.RelativeLayout.LayoutParams)infoCtrl.getLayoutParams();
		ctrl_param.leftMargin = constType.getXValue(48);
		ctrl_param.rightMargin = constType.getXValue(48);
		ctrl_param.height = constType.getYValue(192);
		infoCtrl.setLayoutParams(ctrl_param);		
		
		RelativeLayout.LayoutParams ctrl_txt_param = (android.widget.RelativeLayout.LayoutParams)infoCtrlTxt.getLayoutParams();
		ctrl_txt_param.leftMargin = constType.getXValue(54);
		infoCtrlTxt.setLayoutParams(ctrl_txt_param);
		infoCtrlTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,constType.getTextSize(48));
		
		RelativeLayout.LayoutParams ctrl_arrow_param = (android.widget.RelativeLayout.LayoutParams)infoCtrlArrow.getLayoutParams();
		ctrl_arrow_param.rightMargin = constType.getXValue(54);
		ctrl_arrow_param.width = constType.getYValue(24);
		ctrl_arrow_param.height = constType.getYValue(48);
		infoCtrlArrow.setLayoutParams(ctrl_arrow_param);
		
		
		RelativeLayout.LayoutParams general_param = (android.widget.RelativeLayout.LayoutParams)infoGeneralTitle.getLayoutParams();
		general_param.leftMargin = constType.getXValue(80);
		general_param.height = constType.getYValue(144);
		infoGeneralTitle.setLayoutParams(general_param);
		infoGeneralTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,constType.getTextSize(48));
		
		RelativeLayout.LayoutParams support_param = (android.widget.RelativeLayout.LayoutParams)infoSupport.getLayoutParams();
		support_param.leftMargin = constType.getXValue(48);
		support_param.rightMargin = constType.getXValue(48);
		support_param.height = constType.getYValue(192);
		infoSupport.setLayoutParams(support_param);
		
		RelativeLayout.LayoutParams support_txt_param = (android.widget.RelativeLayout.LayoutParams)infoSupportTxt.getLayoutParams();
		support_txt_param.leftMargin = constType.getXValue(54);
		infoSupportTxt.setLayoutParams(support_txt_param);
		infoSupportTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,constType.getTextSize(48));
		
		RelativeLayout.LayoutParams support_arrow_param = (android.widget.RelativeLayout.LayoutParams)infoSupportArrow.getLayoutParams();
		support_arrow_param.rightMargin = constType.getXValue(54);
		support_arrow_param.width = constType.getYValue(24);
		support_arrow_param.height = constType.getYValue(48);
		infoSupportArrow.setLayoutParams(support_arrow_param);
		
	}
	/**
	 * The back key mirrors infoBackPressed. Every path returns false, including the back branch,
	 * so the event is never reported as consumed. Other keys go to super, but its result is
	 * ignored.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (infoWebView != null) {
				infoWebView.clearView();
			}
			// a shown page goes back to the menu; the menu closes the screen
			if(infoWebView.getParent() == infoLayout) {
				// The WebView comes out and the menu goes back in, so the container again holds
				// only the menu; the loaded page is left behind in the cleared WebView.
				infoLayout.removeView(infoWebView);
				constType.escapeFromParent(menuLayout);
				infoLayout.addView(menuLayout);
			} else {
				if (infoWebView != null) {
					// The WebView is destroyed only on the path that closes the screen, because it
					// is never shown again after finish.
					infoWebView.destroy();
				}
				onStop();
				finish();
			}
		} else {
			super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	/**
	 * Public and taking a View so it can act as a click handler; the back button's listener calls
	 * it directly. It follows the same two branches as the back key in onKeyDown.
	 */
	public void infoBackPressed(View view){
		if(infoWebView != null)
			infoWebView.clearView();
		if(infoWebView.getParent() == infoLayout) {
			infoLayout.removeView(infoWebView);
			constType.escapeFromParent(menuLayout);
			infoLayout.addView(menuLayout);
		} else {
			if(infoWebView != null)
				infoWebView.destroy();
			onStop();
			finish();
		}
	}
	/**
	 * Uses a namespace-aware SAX reader whose InformationItemHandler adds entries to the list as
	 * it reads the raw information resource. Errors are logged, not thrown. If parsing fails
	 * partway, the entries read so far are returned. If creating the parser fails, the list was
	 * never built and null is returned.
	 */
	private List<InformationItem> parserXML() {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		List<InformationItem> list = null;
		try
		{
			javax.xml.parsers.SAXParser saxParser = factory.newSAXParser();
			XMLReader reader = saxParser.getXMLReader();
			list = new ArrayList<InformationItem>();
			InformationItemHandler handler = new InformationItemHandler(list);
			reader.setContentHandler(handler);
			// parse the bundled information xml
			InputStream in = getResources().openRawResource(R.raw.information);
			reader.parse(new InputSource(in));
			in.close();
		} catch (NullPointerException ne) {
			Log.e("Error", "parserXML, " + ne.getMessage());
		}catch(Exception e)
		{
			Log.i("Error", "parserXML, "+e.getMessage());
		}
		return list;
	}

	/**
	 * Scans infoList in order and returns the URL of the first entry whose title equals the given
	 * one. The match is exact and case-sensitive, so with duplicate titles the earlier entry wins;
	 * a row labelled "Support" would not match an entry titled "support". A null title or no match
	 * returns null.
	 */
	private String getUrl(String title) {
		Log.w("InfoActivity", "title = " + title);
		if(title != null)
		for(int i = 0; i < infoList.size(); ++i)
		{
			Log.w("InfoActivity", "input title = " + title + " infoList title = " + infoList.get(i).getTitle());
			if(title.equals(infoList.get(i).getTitle()))
				return infoList.get(i).getUrl();
		}
		return null;
	}
}
