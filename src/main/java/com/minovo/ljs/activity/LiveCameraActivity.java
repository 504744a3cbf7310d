/*
 * Stands in for a live push screen. start packs a Serializable Builder into the intent, and
 * onCreate reads it back, or uses a default one. onCreate then builds a view in code showing the
 * url, the bitrate range and the frame rate, plus an end button. The button, the back key and any
 * direct finish() call all pass through the finish override, which posts "Alive_Video_End" only on
 * the first call. Builder is a chained settings holder in which some alias setters write the same
 * field.
 */
package com.minovo.ljs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minovo.ljs.base.Base;

import java.io.Serializable;

/**
 * The live push screen (aliveVideoWithApp). Camera capture and the RTMP push are a device and a server that
 * can't be had here: the screen keeps the {@link Builder} settings it is started with, shows the stream url,
 * and when it ends (结束直播, back, finish) posts the event "Alive_Video_End".
 */
public class LiveCameraActivity extends Activity {

    /**
     * start writes the Builder under this key and onCreate reads it back, so both must use the
     * same key.
     */
    static final String EXTRA_BUILDER = "builder";

    Builder builder;
    TextView urlView;

    public static void start(Context context, Builder builder) {
        Intent intent = new Intent(context, LiveCameraActivity.class);
        intent.putExtra(EXTRA_BUILDER, builder);
        // Starting an activity from a context that is not an Activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK; an Activity context starts it in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent that was not built by start carries no extra, so this returns null and the
        // default Builder below is used.
        builder = (Builder) getIntent().getSerializableExtra(EXTRA_BUILDER);
        if (builder == null) {
            builder = new Builder();
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        urlView = new TextView(this);
        // With the default Builder the url is "", so this line stays blank.
        urlView.setText(builder.url);
        root.addView(urlView);
        TextView settings = new TextView(this);
        // Example: minBitrate 500, maxBitrate 1500 and frameRate 25 give "码率 500-1500 kbps，25
        // fps". Unset values show as 0.
        settings.setText("码率 " + builder.minBitrate + "-" + builder.maxBitrate + " kbps，" + builder.frameRate + " fps");
        root.addView(settings);
        Button end = new Button(this);
        end.setText("结束直播");
        // The button goes through the finish override, so ending this way also posts the event.
        end.setOnClickListener(v -> finish());
        root.addView(end);
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        finish(); // back ends the live as 结束直播 does
    }

    @Override
    public void finish() {
        // isFinishing is false before the first super.finish and true after it. Repeated calls,
        // such as a second tap or back after the button, therefore post the event only once.
        if (!isFinishing()) {
            Base.post("Alive_Video_End", null);
        }
        // super.finish still runs on every call, so the screen closes whether or not the event was
        // posted.
        super.finish();
    }

    /**
     * Push settings. The screens name some settings differently; such names set the same value:
     * rtmpUrl / pushUrl / streamUrl, dx / offsetX, dy / offsetY, initBitrate / initialBitrate,
     * resolution / videoResolution.
     */
    public static class Builder implements Serializable {
        /**
         * Every field is a primitive or a String, which lets the Builder travel as a Serializable
         * intent extra. Strings start empty, portrait starts true, and the other fields start at 0
         * or false.
         */
        String url = "";
        int bestBitrate;
        int initBitrate;
        int minBitrate;
        int maxBitrate;
        int frameRate;
        int fpsMode;
        int cameraFacing;
        int orientation;
        boolean portrait = true;
        int offsetX;
        int offsetY;
        int site;
        int resolution;
        int qualityMode;
        int mode;
        int flashMode;
        boolean reconnect;
        String reconnectUrl = "";
        boolean pushInBackground;
        String watermarkUrl = "";
        String extraInfo = "";

        /**
         * Each setter returns this for chaining. For example, new
         * Builder().pushUrl(u).minBitrate(500) sets url and minBitrate on one object.
         */
        public Builder rtmpUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Aliases write the same field, so the last call wins: streamUrl("a").rtmpUrl("b") leaves
         * url as "b".
         */
        public Builder pushUrl(String url) {
            return rtmpUrl(url);
        }

        public Builder streamUrl(String url) {
            return rtmpUrl(url);
        }

        public Builder bestBitrate(int bestBitrate) {
            this.bestBitrate = bestBitrate;
            return this;
        }

        public Builder initBitrate(int initBitrate) {
            this.initBitrate = initBitrate;
            return this;
        }

        public Builder initialBitrate(int initBitrate) {
            return initBitrate(initBitrate);
        }

        public Builder minBitrate(int minBitrate) {
            this.minBitrate = minBitrate;
            return this;
        }

        public Builder maxBitrate(int maxBitrate) {
            this.maxBitrate = maxBitrate;
            return this;
        }

        public Builder frameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public Builder fpsMode(int fpsMode) {
            this.fpsMode = fpsMode;
            return this;
        }

        public Builder cameraFacing(int cameraFacing) {
            this.cameraFacing = cameraFacing;
            return this;
        }

        public Builder orientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder portrait(boolean portrait) {
            this.portrait = portrait;
            return this;
        }

        /**
         * dx and offsetX both write offsetX, and likewise dy and offsetY both write offsetY.
         */
        public Builder dx(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public Builder offsetX(int offsetX) {
            return dx(offsetX);
        }

        public Builder dy(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public Builder offsetY(int offsetY) {
            return dy(offsetY);
        }

        public Builder site(int site) {
            this.site = site;
            return this;
        }

        public Builder resolution(int resolution) {
            this.resolution = resolution;
            return this;
        }

        /**
         * videoResolution and resolution set the same int. This screen stores it but does not
         * display it.
         */
        public Builder videoResolution(int resolution) {
            return resolution(resolution);
        }

        public Builder qualityMode(int qualityMode) {
            this.qualityMode = qualityMode;
            return this;
        }

        public Builder mode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder flashMode(int flashMode) {
            this.flashMode = flashMode;
            return this;
        }

        public Builder reconnect(boolean reconnect) {
            this.reconnect = reconnect;
            return this;
        }

        /**
         * reconnectUrl is a separate field from url, so setting one leaves the other unchanged.
         */
        public Builder reconnectUrl(String reconnectUrl) {
            this.reconnectUrl = reconnectUrl;
            return this;
        }

        public Builder pushInBackground(boolean pushInBackground) {
            this.pushInBackground = pushInBackground;
            return this;
        }

        public Builder watermarkUrl(String watermarkUrl) {
            this.watermarkUrl = watermarkUrl;
            return this;
        }

        /**
         * Setters store values without checks, so passing null here replaces the empty default
         * with null.
         */
        public Builder extraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }
    }
}
