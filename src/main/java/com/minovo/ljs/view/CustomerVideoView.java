package com.minovo.ljs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The launch screen's video (layout guide_relativeout, id customerVideoView): a VideoView that fills the
 * space its parent gives it instead of keeping the video's aspect ratio.
 */
public class CustomerVideoView extends VideoView {

    public CustomerVideoView(Context context) {
        super(context);
    }

    public CustomerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
