/*
 * Plays a GIF resource by drawing one Movie frame per onDraw and then invalidating, so the view
 * redraws continuously while a movie is set.
 */
package com.zalriren.mrhf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 用Movie播放gif资源
 */
public class GifView extends View {
    private Movie movie;
    private long movieStart;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie不能画在硬件加速的画布上
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int resId) {
        movie = Movie.decodeStream(getResources().openRawResource(resId));
        // Zero marks that playback has not started; the next onDraw records the start time.
        movieStart = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A movie that reports no duration is treated as 1000 ms, so the modulo never divides by
        // zero.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        // 2500 ms after the start, a 1000 ms movie shows its frame at 500 ms, which loops the
        // animation.
        movie.setTime((int) ((now - movieStart) % duration));
        movie.draw(canvas, 0, 0);
        invalidate();
    }
}
