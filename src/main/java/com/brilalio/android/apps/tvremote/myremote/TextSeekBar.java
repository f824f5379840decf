/*
 * A SeekBar that draws a text label centred on its thumb. The two-argument constructor reads a
 * mode from the TextSeekBar_mode XML attribute, and init() uses that mode to pick the thumb
 * drawable and the track height. init() then rescales the thumb through constType and writes
 * ProgressBar's private height fields by reflection. It pads the bar by half the thumb width so
 * the thumb stays inside the view. dispatchDraw lets the superclass draw first, then paints the
 * label over the thumb unless the mode is NONE_MODE.
 */
package com.brilalio.android.apps.tvremote.myremote;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.brilalio.android.apps.tvremote.R;

import java.lang.reflect.Field;

public class TextSeekBar extends SeekBar {

    private static final String TAG = "TextSeekBar";
    /**
     * Label drawn on the thumb; while it is null, dispatchDraw builds the label from the current
     * progress instead.
     */
    private String mThumbTxt;
    private Paint paint;
    private Drawable thumb;
    /**
     * Reused on every draw to receive the measured text bounds, so drawing does not allocate a new
     * Rect each frame.
     */
    private Rect mTxtBounds = new Rect();
    /**
     * Compared against the integer read from the TextSeekBar_mode attribute; this field
     * initializer runs before any constructor body, so NORMAL_MODE is the default.
     */
    private int mMode = NORMAL_MODE;
    private static final int NORMAL_MODE = 0;
    private static final int TIME_MODE = 1;
    private static final int NONE_MODE = 2;

    public TextSeekBar(Context context) {
        super(context);
        init(context);
    }

    public TextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextSeekBar);
        try {
            mMode = typedArray.getInteger(R.styleable.TextSeekBar_mode, NORMAL_MODE);
        } finally {
            typedArray.recycle();
        }
        // init must run after mMode is read, because init picks the thumb drawable and track
        // height from the mode.
        init(context);
    }

    public TextSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This constructor does not read the mode attribute, so mMode stays NORMAL_MODE here.
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.main_text_color_inverse));
        // 36 is a size at the 1080x1920 reference layout, scaled by the smaller of the two screen
        // ratios; on a 720x1280 display it becomes 24.
        paint.setTextSize(constType.getTextSize(36));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        int trackHeight;
        if (mMode == NONE_MODE) {
            thumb = getResources().getDrawable(R.drawable.progressbut);
            trackHeight = constType.getYValue(8);
        } else if (mMode == TIME_MODE) {
            thumb = getResources().getDrawable(R.drawable.button3_time);
            trackHeight = constType.getYValue(4);
        } else {
        	thumb = getResources().getDrawable(R.drawable.button3_volume);
            trackHeight = constType.getYValue(6);
        }
        // The thumb is scaled uniformly by the height ratio, so its intrinsic size below is the
        // scaled size that the padding and offset use.
        thumb = constType.zoomDrawable(thumb);
        Log.i(TAG, "==============thumb w:" + thumb.getIntrinsicWidth() + " ,h:" + thumb.getIntrinsicHeight() + " ,h/2:" + thumb.getIntrinsicHeight() / 2);
        setThumb(thumb);
        // Force the track height by writing ProgressBar's private min/max height fields
        try {
            Field field = ProgressBar.class.getDeclaredField("mMaxHeight");
            field.setAccessible(true);
            // If either field lookup fails, the exception is only logged and the bar keeps its
            // default track height.
            field.setInt(TextSeekBar.this, trackHeight);
            field = ProgressBar.class.getDeclaredField("mMinHeight");
            field.setAccessible(true);
            field.setInt(TextSeekBar.this, trackHeight);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // Half the thumb width of padding on each side keeps the thumb fully visible at progress 0
        // and at max; the thumb offset uses the same half width to match.
        setPadding(thumb.getIntrinsicWidth() / 2, 0, thumb.getIntrinsicWidth() / 2, 0);
        setThumbOffset(thumb.getIntrinsicWidth() / 2);
    }


    public void setThumbTextColor(int color) {
        paint.setColor(color);
    }

    public void setThumbTextSize(int size) {
        paint.setTextSize(size);
    }

    public void setThumbText(String txt) {
        mThumbTxt = txt;
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
    }

    @Override
    public void setThumbOffset(int thumbOffset) {
        super.setThumbOffset(thumbOffset);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mMode == NONE_MODE) {
            return;
        }
        if (thumb != null) {
            Rect tb = thumb.getBounds();
            if (tb != null) {
                Log.v(TAG, "tb " + tb);
                String txt;
                // A label set through setThumbText always wins over the progress-based label.
                if (mThumbTxt != null) {
                    txt = mThumbTxt;
                } else {
                    if (mMode == TIME_MODE) {
                        // Time mode shows progress plus five seconds, so progress 0 reads "5s".
                        txt = (getProgress() + 5) + "s";
                    } else {
                        txt = getProgress() + "";
                    }
                }
                if (txt != null) {
                    paint.getTextBounds(txt, 0, txt.length(), mTxtBounds);
                    Log.v(TAG, "txb " + mTxtBounds);
                    int x = tb.centerX();
                    Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                    // Centres the text box vertically inside the thumb bounds. Example: bounds top
                    // 0 and bottom 60, font top -30 and bottom 8 give 0 + (60 - 8 - 30) / 2 + 30 =
                    // 41, so the glyphs span 11 to 49, centred in 0 to 60.
                    int baseline = tb.top + (tb.bottom - tb.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
                    int y = (int) (tb.centerY() + (thumb.getIntrinsicHeight() - constType.getTextSize(36)));
                    Log.v(TAG, "x=" + x + " y=" + y);
                    canvas.drawText(txt, x, baseline, paint);
                }
            }
        }

    }
}
