package com.aliyun.vodplayerview.view.speed;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;

/**
 * Stand-in for Aliyun's player menu: one clickable item per MenuItem, named by it, the chosen one of
 * each group (fit, loop, speed) in the theme colour. Choosing an item applies it to the engine.
 */
public class SpeedView extends LinearLayout {

    public enum MenuItem {
        FIT, CROP, UNLOOP, LOOP, ZEROEIGHT, Normal, OneQuartern, OneHalf, Twice
    }

    public interface onMenuItemClickListener {
        void onMenuClick(MenuItem value);

        void onHide();
    }

    private static final float[] SPEEDS = {0.8f, 1f, 1.25f, 1.5f, 2f};
    private final AliyunVodPlayer player;
    private final MenuItem[] chosen = new MenuItem[3];
    private int themeColor;
    private onMenuItemClickListener listener;

    public SpeedView(Context context, AliyunVodPlayer player) {
        super(context);
        this.player = player;
        setBackgroundColor(Color.argb(160, 0, 0, 0));
        for (MenuItem item : MenuItem.values()) {
            TextView view = new TextView(context);
            view.setText(item.name());
            view.setTextSize(10);
            view.setOnClickListener(v -> {
                choose(item);
                listener.onMenuClick(item);
            });
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setTheme(AliyunVodPlayerView.Theme.Blue);
    }

    private static int group(MenuItem item) {
        return Math.min(2, item.ordinal() / 2);
    }

    private void choose(MenuItem item) {
        chosen[group(item)] = item;
        if (group(item) == 0) {
            player.setVideoScalingMode(item == MenuItem.FIT ? IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT
                    : IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        } else if (group(item) == 1) {
            player.setCirclePlay(item == MenuItem.LOOP);
        } else {
            player.setPlaySpeed(SPEEDS[item.ordinal() - MenuItem.ZEROEIGHT.ordinal()]);
        }
        paint();
    }

    public void setFitMode(MenuItem item) {
        choose(item);
    }

    public void setLoopMode(MenuItem item) {
        choose(item);
    }

    public void setSpeed(MenuItem item) {
        choose(item);
    }

    public void setTheme(AliyunVodPlayerView.Theme theme) {
        themeColor = theme == AliyunVodPlayerView.Theme.Blue ? Color.rgb(41, 150, 243) : Color.rgb(255, 152, 0);
        paint();
    }

    /**
     * Paints the items, the chosen one of each group in the theme's colour.
     */
    private void paint() {
        for (MenuItem item : MenuItem.values()) {
            ((TextView) getChildAt(item.ordinal())).setTextColor(chosen[group(item)] == item ? themeColor : Color.WHITE);
        }
    }

    public void setOnMenuItemClickListener(onMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void hide() {
        setVisibility(GONE);
        listener.onHide();
    }
}
