/*
 * Builds a page's title bar in code as a RelativeLayout. It has an optional back icon on the left,
 * loaded from an asset file, a title centred across the whole bar, text on the right, and an
 * optional one-pixel bottom line. Sizes come from ScreenAdapter. A click on the back icon is
 * passed to the listener set with setOnBackClickListener.
 */
package com.minovo.ljs.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovo.ljs.layout.ScreenAdapter;

import java.io.InputStream;

/**
 * Title bar of a page: back icon (an asset), title, right text, and a bottom line.
 */
public class HeaderView extends RelativeLayout {

    public interface OnBackClickListener {
        void onBackClick();
    }

    /**
     * This stays null until a listener is set; until then, a back click does nothing.
     */
    private OnBackClickListener onBackClickListener;

    /**
     * @param showLine 1 draws a line under the bar
     * @param showBack 1 shows the back icon
     * @param backIcon asset name of the back icon
     */
    public HeaderView(Context context, String title, int showLine, int showBack, String backIcon, String rightText) {
        super(context);
        setBackgroundColor(Color.WHITE);

        // The icon is added only when the value is exactly 1.
        if (showBack == 1) {
            ImageView back = new ImageView(context);
            // If the asset cannot be opened or decoded, the icon is left blank but still takes
            // clicks. Try-with-resources closes the stream either way.
            try (InputStream in = context.getAssets().open(backIcon)) {
                back.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (Exception ignored) {
            }
            back.setPadding(ScreenAdapter.scale(40), ScreenAdapter.scale(36), ScreenAdapter.scale(40), ScreenAdapter.scale(36));
            back.setOnClickListener(this::onBack);
            // The back icon's touch area is scale(140) wide and the full height of the bar; the
            // padding above sets how big the icon is drawn inside it.
            LayoutParams lp = new LayoutParams(ScreenAdapter.scale(140), LayoutParams.MATCH_PARENT);
            lp.addRule(ALIGN_PARENT_LEFT);
            addView(back, lp);
        }

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(ScreenAdapter.textSize(48));
        titleView.setGravity(Gravity.CENTER);
        LayoutParams tp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The title is centred in the whole bar and not in the space beside the icon, so it stays
        // centred whether or not there is a back icon.
        tp.addRule(CENTER_IN_PARENT);
        addView(titleView, tp);

        // The right-hand text view is always added, even when rightText is empty.
        TextView right = new TextView(context);
        right.setText(rightText);
        right.setTextColor(Color.DKGRAY);
        right.setGravity(Gravity.CENTER);
        right.setPadding(0, 0, ScreenAdapter.scale(40), 0);
        LayoutParams rp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rp.addRule(ALIGN_PARENT_RIGHT);
        addView(right, rp);

        if (showLine == 1) {
            View line = new View(context);
            line.setBackgroundColor(Color.LTGRAY);
            // The line is exactly 1 pixel high and is not scaled, drawn along the bottom edge of
            // the bar.
            LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
            lineParams.addRule(ALIGN_PARENT_BOTTOM);
            addView(line, lineParams);
        }
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        onBackClickListener = listener;
    }

    private void onBack(View v) {
        if (onBackClickListener != null) {
            onBackClickListener.onBackClick();
        }
    }
}
