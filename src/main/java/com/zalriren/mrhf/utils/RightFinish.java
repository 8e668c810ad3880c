/*
 * Turns a rightward fling that starts near the left edge of a WebView into finishing the activity.
 * The single shared instance holds the distance and speed thresholds, and youHua builds a new
 * gesture detector for the given activity and routes every touch on the WebView through it. When
 * show is true, each touch-down also posts message 10 to the given handler.
 */
package com.zalriren.mrhf.utils;

import android.app.Activity;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

//从左边缘向右滑动关闭页面的手势
public class RightFinish {

    private static final RightFinish instance = new RightFinish();
    /**
     * A fling must move more than 150 px to the right.
     */
    private int verticalMinDistance = 150;
    /**
     * With 0, any non-zero horizontal velocity passes the speed check.
     */
    private int minVelocity = 0;

    public static RightFinish getInstance() {
        return instance;
    }

    public void youHua(final Activity activity, WebView webView, final boolean show, final Handler handler) {
        final GestureDetector gestureDetector = new GestureDetector(activity, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true consumes the touch-down, so the WebView's own touch handling does
                // not receive it; when show is false the WebView gets the event as usual.
                boolean re = false;
                if (show) {
                    handler.sendEmptyMessage(10);
                    re = true;
                }
                return re;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                // 从左边缘向右滑动时关闭页面
                if (e1.getX() < 100) {
                    // A fling from x=50 to x=260 moves 210 px, which is over 150 and finishes the
                    // activity; one from x=50 that ends at x=180 does not.
                    if (e2.getX() - e1.getX() > verticalMinDistance && Math.abs(velocityX) > minVelocity) {
                        activity.finish();
                    }
                }
                // Returning false lets the release event still reach the WebView, so its scrolling
                // is not cut short.
                return false;
            }
        });
        //给webView添加手势处理
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        webView.setLongClickable(true);
    }
}
