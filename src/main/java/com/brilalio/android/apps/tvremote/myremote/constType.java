/*
 * Holds static helpers that convert sizes laid out for a 1080x1920 reference screen to the current
 * display, plus shared preference keys, broadcast action strings and time conversions.
 * displayWidth and displayHeight hold the real screen size and start at the reference size, so
 * every scale is 1 until a caller assigns them. The scaling helpers feed multiScreenSupport, which
 * walks a view tree and rewrites each child's layout params and text size, and zoomDrawable, which
 * resizes images. getNormalDialog builds a dialog and runs multiScreenSupport on it. The time
 * helpers convert between milliseconds and HH:mm:ss strings.
 */
package com.brilalio.android.apps.tvremote.myremote;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilalio.android.apps.tvremote.R;
import com.brilalio.android.apps.tvremote.util.FastBitmapDrawable;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class constType {
    private static final String TAG = "constType";

    public static float density;

    //   1080P 1080*1920
    public static final int standWidth = 1080;
	public static final int standHeight = 1920;
    /**
     * These must be set to the real screen size before any scaling helper runs; until then every
     * conversion returns its input unchanged, apart from rounding.
     */
    public static int displayWidth = standWidth;
    public static int displayHeight = standHeight;

    public static float getXScale() {
        return (float) (displayWidth * 1.0 / standWidth);
    }

    public static float getYScale() {
        return (float) (displayHeight * 1.0 / standHeight);
    }

    public static int getXValue(int oldValue) {
        // Maps a reference-width value to this display, rounding to nearest. Example: 30 on a
        // 720-wide display gives 30 / 1080 * 720 + 0.5 = 20.5, truncated to 20.
        return (int) (oldValue * 1.0f / standWidth * displayWidth + 0.5f);
    }

    public static int getYValue(int oldValue) {
        return (int) (oldValue * 1.0f / standHeight * displayHeight + 0.5f);
    }

    /**
     * Uses the smaller of the two ratios so the result fits both axes, and truncates without
     * rounding: 31 at a 0.6667 ratio gives 20.
     */
    public static int getMinValue(int oldValue) {
        float xScale = displayWidth * 1.0f / standWidth;
        float yScale = displayHeight * 1.0f / standHeight;
        float scale = xScale > yScale ? yScale : xScale;
        return (int) (oldValue * scale);
    }

    /**
     * Same smaller-ratio rule as getMinValue but returns a float, so fractional text sizes
     * survive.
     */
    public static float getTextSize(int oldValue) {
        float xScale = displayWidth * 1.0f / standWidth;
        float yScale = displayHeight * 1.0f / standHeight;
        float scale = xScale > yScale ? yScale : xScale;
        return oldValue * scale;
    }

    // if the view's parent is a RelativeLayout,you must use RelativeLayout.LayoutParams,
    // maybe java.lang.ClassCastException:android.widget.LinearLayout.LayoutParams cannot be cast to android.widget.RelativeLayout.LayoutParams
    public static void multiScreenSupport(View view) {
        // Scales the params of each view against its parent's type, so the casts below only hold
        // when the params really are RelativeLayout or LinearLayout params; views under any other
        // parent keep their params. Each call scales again, so running it twice on one tree
        // shrinks or grows the sizes twice.
        Log.w(TAG, "                         multiScreenSupport");
        if (view.getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // TextSeekBar sizes itself in init, so only its margins are scaled here.
            if (!(view instanceof TextSeekBar)) {
                // MATCH_PARENT, WRAP_CONTENT and 0 are sentinels or weight-driven sizes, not
                // pixels, so they are left alone.
                if (rlp.width != LayoutParams.FILL_PARENT && rlp.width != LayoutParams.MATCH_PARENT && rlp.width != LayoutParams.WRAP_CONTENT && rlp.width != 0) {
                    rlp.width = getXValue(rlp.width);
                }
                if (rlp.height != LayoutParams.FILL_PARENT && rlp.height != LayoutParams.MATCH_PARENT && rlp.height != LayoutParams.WRAP_CONTENT && rlp.height != 0) {
                    // Height uses the width ratio too, so fixed-size views keep their aspect
                    // ratio.
                    rlp.height = getXValue(rlp.height);
                }
            }
            rlp.bottomMargin = getYValue(rlp.bottomMargin);
            rlp.topMargin = getYValue(rlp.topMargin);
            rlp.leftMargin = getXValue(rlp.leftMargin);
            rlp.rightMargin = getXValue(rlp.rightMargin);
            view.setLayoutParams(rlp);
        } else if (view.getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            if (!(view instanceof TextSeekBar)) {

                if (lp.width != LayoutParams.FILL_PARENT && lp.width != LayoutParams.MATCH_PARENT && lp.width != LayoutParams.WRAP_CONTENT && lp.width != 0) {
                    lp.width = getXValue(lp.width);
                }
                if (lp.height != LayoutParams.FILL_PARENT && lp.height != LayoutParams.MATCH_PARENT && lp.height != LayoutParams.WRAP_CONTENT && lp.height != 0) {
                    lp.height = getXValue(lp.height);
                }
            }

            lp.bottomMargin = getYValue(lp.bottomMargin);
            lp.topMargin = getYValue(lp.topMargin);
            lp.leftMargin = getXValue(lp.leftMargin);
            lp.rightMargin = getXValue(lp.rightMargin);

            view.setLayoutParams(lp);
        }
        // Covers Button, EditText and any other TextView subclass; the current pixel size is
        // truncated to int, then scaled by the smaller ratio and set in pixels.
        if (view instanceof TextView) {
            TextView btn = ((TextView) view);
            Log.w(TAG, "                set button text size:" + btn.getTextSize());
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize((int) btn.getTextSize()));
            Log.w(TAG, "                22 set button text size:" + btn.getTextSize());
        }
        // Recurses depth-first, so each child is scaled against its own parent's params type.
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                multiScreenSupport(vp.getChildAt(i));
            }
            return;
        }
    }


    // if the view's parent is a RelativeLayout,you must use RelativeLayout.LayoutParams,
    // maybe java.lang.ClassCastException:android.widget.LinearLayout.LayoutParams cannot be cast to android.widget.RelativeLayout.LayoutParams
    public static void multiScreenSupportLanscape(View view) {
        // Landscape variant: the reference width lines up with the display height, so width,
        // height and left and right margins use the Y ratio, while top and bottom margins use the
        // X ratio.
        Log.w(TAG, "                         multiScreenSupport");
        if (view.getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (!(view instanceof TextSeekBar)) {
                // FILL_PARENT and MATCH_PARENT share the same value, so checking FILL_PARENT also
                // excludes MATCH_PARENT.
                if (rlp.width != LayoutParams.FILL_PARENT && rlp.width != LayoutParams.WRAP_CONTENT && rlp.width != 0) {
                    rlp.width = getYValue(rlp.width);
                }
                if (rlp.height != LayoutParams.FILL_PARENT && rlp.height != LayoutParams.WRAP_CONTENT && rlp.height != 0) {
                    rlp.height = getYValue(rlp.height);
                }

            }
            rlp.bottomMargin = getXValue(rlp.bottomMargin);
            rlp.topMargin = getXValue(rlp.topMargin);
            rlp.leftMargin = getYValue(rlp.leftMargin);
            rlp.rightMargin = getYValue(rlp.rightMargin);
            view.setLayoutParams(rlp);
        } else if (view.getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            if (!(view instanceof TextSeekBar)) {
                if (lp.width != LayoutParams.FILL_PARENT && lp.width != LayoutParams.WRAP_CONTENT && lp.width != 0) {
                    lp.width = getYValue(lp.width);
                }
                if (lp.height != LayoutParams.FILL_PARENT && lp.height != LayoutParams.WRAP_CONTENT && lp.height != 0) {
                    lp.height = getYValue(lp.height);
                }
            }
            lp.bottomMargin = getXValue(lp.bottomMargin);
            lp.topMargin = getXValue(lp.topMargin);
            lp.leftMargin = getYValue(lp.leftMargin);
            lp.rightMargin = getYValue(lp.rightMargin);
            view.setLayoutParams(lp);

        }
        if (view instanceof TextView) {
            TextView btn = ((TextView) view);
            Log.w(TAG, "                set button text size:" + btn.getTextSize());
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize((int) btn.getTextSize()));
            Log.w(TAG, "                22 set button text size:" + btn.getTextSize());
        }
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                multiScreenSupportLanscape(vp.getChildAt(i));
            }

        }

    }

    public final static String PREFERENCE_FILE_NAME = "SimplyShare_info";
    public final static String KEY_PICTURE_PLAY_INTERVAL = "PicturePlayInterval";

    /**
     * Bounds and default for the interval stored under KEY_PICTURE_PLAY_INTERVAL; nothing in this
     * class clamps to them.
     */
    public final static int MAX_PICTURE_PLAY_INTERVAL = 30;
    public final static int MIN_PICTURE_PLAY_INTERVAL = 5;
    public final static int DEFAULT_PICTURE_PLAY_INTERVAL = 10;

    public final static String KEY_SERVER_NAME = "ServerName";
    public final static String DEFAULT_LOCAL_SERVER_NAME = "MyDevice";
    public final static String KEY_DMS_STATE = "DmsState";


    public final static String ACTION_ERR_BROACAST = "com.xmic.simplyShare.actionErr";

    public final static String STOP_DMS_BROACAST = "com.xmic.simplyShare.stopDms";
    public final static String STOP_DMS_SUCCESS_BROACAST = "com.xmic.simplyShare.stopDmsSuccess";
    public final static String START_DMS_SUCCESS_BROACAST = "com.xmic.simplyShare.startDmsSuccess";
    public final static String START_DMS_BROACAST = "com.xmic.simplyShare.startDms";

    public final static String LOCAL_SERVER_ACTION_END = "com.xmic.simplyShare.localServerActionEnd";
    public final static String SET_LOCAL_SERVER_NAME_BROACAST = "com.xmic.simplyShare.setLocalServerName";
    public final static String SET_LOCAL_SERVER_NAME_SUCCESS_BROACAST = "com.xmic.simplyShare.setServerNameSuccess";

    public final static String MEDIA_FILE_LIST = "media_file_list";
    public final static String MEDIA_FILE_POSITION = "media_file_position";
    public final static String PLAY_REQUEST = "play_request";
    public final static String MEDIA_FILE_TYPE = "media_file_type";
    public final static String MEDIA_FILE_BUNDLE = "media_file_bundle";
    public final static String DEFAULT_TIME_VALUE = "00:00:00";
    public final static String UPNPCLASS_USER_CONTAINTER = "object.container.storageFolder";
    public final static String UPNPCLASS_SERVER_CONTAINTER = "object.container";

    public static final String SEND_DATA_TYPE_VIEW_APP_ONLINE = "com.xmic.VIEW_APP_ONLINE";
    public static final String SEND_DATA_TYPE_VIEW_APP = "com.xmic.VIEW_APP";
    public static final String SEND_DATA_TYPE_VIEW_GAME = "com.xmic.VIEW_GAME";
    public static final String SEND_DATA_TYPE_VIEW_VOD = "com.xmic.VIEW_VOD";
    public static final String SEND_DATA_TYPE_VIEW_RECOMMEND = "com.xmic.VIEW_RECOMMEND";

    /**
     * Scales both axes by the height ratio, so the image keeps its proportions. Example: on a
     * 720x1280 display the ratio is 1280 / 1920 = 0.667, and a 90x90 image becomes 60x60. The
     * result is a new drawable, and the input is left as it was apart from its bounds.
     */
    public static Drawable zoomDrawable(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap oldbmp = drawableToBitmap(drawable); // drawable转换成bitmap
        Matrix matrix = new Matrix(); // 创建操作图片用的Matrix对象
        float sx = getYScale();   // 计算缩放比例
        float sy = getYScale();
        matrix.postScale(sx, sy); // 设置缩放比例
        // Filtering is on, so downscaled edges are smoothed rather than pixelated.
        Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true); // 建立新的bitmap，其内容是对原bitmap的缩放后的图
        FastBitmapDrawable d = new FastBitmapDrawable(newbmp); // 把bitmap转换成drawable并返回
        Log.d(TAG, "zoomDrawable from w:" + width + " ,h:" + height + " ,to w:" + newbmp.getWidth() + " ,h:" + newbmp.getHeight() + " ,by sx:" + sx + " ,sy:" + sy + " ,drawble w:" + d.getIntrinsicWidth() + " ,h:" + d.getIntrinsicHeight());
        return d;
    }

    /**
     * Scales the whole image by the X and Y ratios separately, then crops the rectangle x, y, w,
     * h. The rectangle is in scaled pixels, and Bitmap.createBitmap throws
     * IllegalArgumentException if it leaves the scaled image.
     */
    public static Drawable getPartDrawable(Drawable drawable, int x, int y, int w, int h) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap oldbmp = drawableToBitmap(drawable); // drawable转换成bitmap
        Matrix matrix = new Matrix(); // 创建操作图片用的Matrix对象
        float sx = getXScale();   // 计算缩放比例
        float sy = getYScale();
        matrix.postScale(sx, sy); // 设置缩放比例
        Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true); // 建立新的bitmap，其内容是对原bitmap的缩放后的图
        Bitmap bmp = Bitmap.createBitmap(newbmp, x, y, w, h);
        FastBitmapDrawable d = new FastBitmapDrawable(bmp); // 把bitmap转换成drawable并返回
        Log.d(TAG, "getPartDrawable from w:" + width + " ,h:" + height + " ,to w:" + newbmp.getWidth() + " ,h:" + newbmp.getHeight() + " ,drawble w:" + d.getIntrinsicWidth() + " ,h:" + d.getIntrinsicHeight());

        return d;
    }

    /**
     * Rasterises at intrinsic size; drawables with no intrinsic size report -1, which makes
     * Bitmap.createBitmap throw. Opaque drawables use RGB_565 to halve memory, and anything with
     * alpha keeps ARGB_8888.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // This overwrites the caller's drawable bounds as a side effect.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Builds a cancelable message dialog whose OK button dismisses it; the caller must still call
     * show().
     */
    public static Dialog getNormalDialog(final Context context, String msg) {
        // 创建自定义样式dialog
        final Dialog dialog = new Dialog(context, R.style.ReminderDialog);
        // 得到加载view
        View view = LayoutInflater.from(context).inflate(R.layout.normal_error_reminder, null);
        TextView tv = (TextView) view.findViewById(R.id.info_reminder);// 提示文字

        tv.setText(msg);
        Button btn_OK = (Button) view.findViewById(R.id.confirm);// 弹出窗口的确定按钮
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        btn_OK.setOnClickListener(listener);
        dialog.setContentView(view);// 绑定创建的view到view容器中
        // Runs after setContentView so the inflated view sits in the dialog's hierarchy and each
        // child has its layout parent.
        multiScreenSupport(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Both window sides use the width ratio, so the 920x560 reference size keeps its shape on
        // every screen.
        lp.width = getXValue(920);
        lp.height = getXValue(560);
        dialogWindow.setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * 把view从原有的parent中移除
     */
    public static void escapeFromParent(View view) {
        if (view != null) {
            // Assumes any parent is a ViewGroup; views with no parent, and null, are ignored.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
    }

    // 转换时间
    //Formats a time (milliseconds) to a more legible string.
    public static String converMsToHHMMSS(int ms) {
        // Formats a millisecond count as HH:mm:ss; zero and negative values give "00:00:00".
        Log.v(TAG, "              ms:" + ms);
        String hms;
        if (ms <= 0) {
            hms = DEFAULT_TIME_VALUE;
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            // SimpleDateFormat treats the number as a moment since the epoch in the default zone,
            // so subtracting the zone's raw offset makes it print elapsed time. Example: 3,723,000
            // gives "01:02:03". HH wraps at 24 hours.
            hms = formatter.format(ms - TimeZone.getDefault().getRawOffset());
            Log.i(TAG, "                     converMsToHHMMSS ms:" + ms + ",hms:" + hms);
        }

        return hms;
    }

    /**
     * Parses "h:m:s" or "h:m:s:ms" into milliseconds; null or any other part count returns 0, and
     * non-numeric parts throw NumberFormatException.
     */
    public static int converHHMMSSToMs(String time) {
        int timeInMS = 0;
        if (time != null) {
            String timeParts[] = time.trim().split(":");
            if (timeParts.length == 4) {
                int hrs = Integer.parseInt(timeParts[0]);
                int min = Integer.parseInt(timeParts[1]);
                int sec = Integer.parseInt(timeParts[2]);
                int msec = Integer.parseInt(timeParts[3]);


                // Int arithmetic: totals above about 596 hours (2^31 ms) overflow.
                timeInMS = (hrs * 60 * 60 * 1000) + (min * 60 * 1000) + (sec * 1000) + msec;
            } else {
                if (timeParts.length == 3) {
                    int hrs = Integer.parseInt(timeParts[0]);
                    int min = Integer.parseInt(timeParts[1]);
                    int sec = Integer.parseInt(timeParts[2]);

                    // Example: "01:02:03" gives 3,600,000 + 120,000 + 3,000 = 3,723,000.
                    timeInMS = (hrs * 60 * 60 * 1000) + (min * 60 * 1000) + (sec * 1000);
                }
            }
        }
        return timeInMS;
    }
}
