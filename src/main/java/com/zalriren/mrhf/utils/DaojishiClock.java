/*
 * Countdown view built on DigitalClock that shows the time left until an end time instead of the
 * clock time. Call setEndTime before the view is attached. Attaching it starts a Handler-driven
 * ticker that runs once per second. Each tick renders the whole seconds left through dealTime and
 * calls the ClockListener five minutes before the end and again at the end. At zero the ticker
 * stops itself by calling onDetachedFromWindow, which also unregisters the settings observer
 * registered in initClock.
 */
package com.zalriren.mrhf.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import java.util.Calendar;

public class DaojishiClock extends DigitalClock {

    /**
     * Whole seconds left at the latest tick of any instance, since the field is static; between
     * the two ticker assignments it briefly holds milliseconds.
     */
    public static long distanceTime;
    Calendar mCalendar;
    private final static String m12 = "h:mm aa";
    private final static String m24 = "k:mm";
    private FormatChangeObserver mFormatChangeObserver;

    private Runnable mTicker;
    private Handler mHandler;

    /**
     * Set on detach; the ticker checks it first and returns without posting again, which is what
     * ends the per-second loop.
     */
    private boolean mTickerStopped = false;

    private static boolean isFirst;

    //截止时间
    private long endTime;

    private String mFormat;

    //截止时间的监听器
    private ClockListener mClockListener;

    public DaojishiClock(Context context) {
        super(context);
        initClock(context);
    }

    public DaojishiClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClock(context);
    }

    private void initClock(Context context) {
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }

        mFormatChangeObserver = new FormatChangeObserver();
        // The true flag also watches URIs below the system settings URI, so a 12/24-hour change
        // reaches the observer; the registration is undone in onDetachedFromWindow.
        getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mFormatChangeObserver);

        setFormat();
    }

    protected void onAttachedToWindow() {
        mTickerStopped = false;
        super.onAttachedToWindow();
        mHandler = new Handler();
        mTicker = new Runnable() {
            public void run() {
                if (mTickerStopped) return;
                long currentDate = System.currentTimeMillis();
                // Compares whole seconds, so it fires only on a tick within the exact second 300
                // seconds before the end, e.g. endTime 1,000,300,000 ms fires for currentDate
                // 1,000,000,000 to 1,000,000,999.
                if ((currentDate / 1000) == ((endTime / 1000) - 300)) {
                    mClockListener.remainFiveMinutes();
                }
                distanceTime = endTime - currentDate;
                // Integer division truncates toward zero: 2,500 ms left gives 2, and -500 ms gives
                // 0, so the zero branch also catches the first partial second past the end.
                distanceTime = distanceTime / 1000;
                if (distanceTime == 0) {
                    setText("00:00:00");
                    // Stopping sets mTickerStopped, so the post below still runs once but that
                    // next tick returns at once; an endTime never set (0) ends on the first tick.
                    onDetachedFromWindow();
                    if (mClockListener != null) mClockListener.timeEnd();
                } else if (distanceTime < 0) {
                    setText("00:00:00");
                    onDetachedFromWindow();
                    if (mClockListener != null) mClockListener.timeEnd();
                } else {
                    setText(dealTime(distanceTime));
                }
                invalidate();
                long now = SystemClock.uptimeMillis();
                // Aligns the next tick to the next whole second of uptime, e.g. now 12,345 gives
                // 13,000 and now 12,000 gives 13,000.
                long next = now + (1000 - now % 1000);
                mHandler.postAtTime(mTicker, next);
            }
        };
        // Runs the first tick at once so the text is correct as soon as the view is attached.
        mTicker.run();
    }

    /**
     * Splits a count of seconds into days, hours, minutes and seconds with units, e.g. 90,061
     * becomes 1天01小时01分钟01秒 (1 day, remainder 3,661 gives 1 hour, 61 gives 1 minute and 1 second).
     */
    public static Spanned dealTime(long ldate) {
        StringBuffer returnString = new StringBuffer();
        long day = ldate / (60 * 60 * 24);
        long hour = (ldate % (60 * 60 * 24)) / (60 * 60);
        long minute = (ldate % (60 * 60 * 24) % (60 * 60)) / 60;
        long second = (ldate % (60 * 60 * 24) % (60 * 60)) % 60;
        String dayStr = String.valueOf(day);
        String hourStr = String.valueOf(hour);
        String minuteStr = String.valueOf(minute);
        String secondStr = String.valueOf(second);

        hourStr = timeStrFormat(hourStr);
        minuteStr = timeStrFormat(minuteStr);
        secondStr = timeStrFormat(secondStr);

        returnString.append(dayStr).append("天").append(hourStr)
                .append("小时").append(minuteStr).append("分钟").append(secondStr).append("秒");

        // The casts below rely on fromHtml returning an object that is also Spannable.
        Spanned str = Html.fromHtml(returnString.toString());
        // The spans set the unit characters to size 16 pixels; for 1天01小时01分钟01秒 the units sit at
        // 1–2, 4–6, 8–10 and 12–13, and a two-digit day moves each one along by one.
        if (day >= 10) {
            ((Spannable) str).setSpan(new AbsoluteSizeSpan(16), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((Spannable) str).setSpan(new AbsoluteSizeSpan(16), 5, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((Spannable) str).setSpan(new AbsoluteSizeSpan(16), 9, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((Spannable) str).setSpan(new AbsoluteSizeSpan(16), 13, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ((Spannable) str).setSpan(new AbsoluteSizeSpan(16), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((Spannable) str).setSpan(new AbsoluteSizeSpan(16), 4, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((Spannable) str).setSpan(new AbsoluteSizeSpan(16), 8, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((Spannable) str).setSpan(new AbsoluteSizeSpan(16), 12, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return str;

    }

    /**
     * Pads one-digit values to two; hours, minutes and seconds never exceed two digits here.
     */
    private static String timeStrFormat(String timeStr) {
        switch (timeStr.length()) {
            case 1:
                timeStr = "0" + timeStr;
                break;
        }
        return timeStr;
    }

    /**
     * Also called by the ticker itself when the countdown ends, not only by the view system.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mTickerStopped = true;
        getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Pulls 12/24 mode from system settings
     */
    private boolean get24HourMode() {
        return DateFormat.is24HourFormat(getContext());
    }

    private void setFormat() {
        if (get24HourMode()) {
            mFormat = m24;
        } else {
            mFormat = m12;
        }
    }

    private class FormatChangeObserver extends ContentObserver {

        public FormatChangeObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            // Re-reads the 12/24-hour setting on any change to the observed settings.
            setFormat();
        }
    }

    public void setClockListener(ClockListener clockListener) {
        this.mClockListener = clockListener;
    }


    //截止时间的监听器
    public interface ClockListener {
        /**
         * Called from the ticker in the second that falls exactly 300 seconds before endTime.
         */
        void remainFiveMinutes();

        /**
         * Called when the remaining whole seconds reach zero or below, after the ticker has been
         * told to stop.
         */
        void timeEnd();
    }
}
