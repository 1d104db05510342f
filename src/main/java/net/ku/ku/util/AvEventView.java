/*
 * Shows a banner with a close button and a tappable image that opens a web page in
 * NewWebViewActivity. Its visibility is gated in setVisibility. Once the current time passes a
 * fixed end time, or once the shared Config.AV_CLOSE flag is set by the close button, every later
 * setVisibility call hides it whatever value is passed.
 */
package net.ku.ku.util;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.ku.ku.R;
import net.ku.ku.activity.main.MainActivityKt;
import net.ku.ku.activity.webView.NewWebViewActivity;
import net.ku.ku.value.Config;
import net.ku.ku.value.Constant;
import net.ku.ku.value.Key;

public class AvEventView extends RelativeLayout {
    /**
     * Computed once per instance at construction, so every visibility check compares against the
     * same instant.
     */
    private final Date endDate;

    public AvEventView(Context context) {
        super(context);
        endDate = getEndDate();
        initView(context);
    }

    public AvEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        endDate = getEndDate();
        initView(context);
    }

    public AvEventView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        endDate = getEndDate();
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_av_event, this);
        AppCompatImageView imgAVClose = view.findViewById(R.id.imgAVClose);
        AppCompatImageView imgAvEvent = view.findViewById(R.id.imgAvEvent);

        imgAVClose.setOnClickListener(v -> {
            setVisibility(GONE);
            // The flag is shared through Config, so every AvEventView checking it in setVisibility
            // stays hidden from then on, not just this one.
            Config.AV_CLOSE = true;
        });

        imgAvEvent.setOnClickListener(v -> {
            // Only MainActivityKt can start the page, because the result must come back through
            // its startActivityForResult with its request code; other hosts ignore the tap.
            if (!(context instanceof MainActivityKt)) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(context, NewWebViewActivity.class);
            intent.putExtra("webUrl", "https://c.avportal.example/Mobile/avEvent.html");
            intent.putExtra("actionBar", false);
            intent.putExtra("btnClose", true);
            intent.putExtra("loading", true);
            intent.putExtra(Key.From.toString(), "KU_INDEX_AV_WEB");
            ((MainActivityKt) context).startActivityForResult(intent, MainActivityKt.MULTIPLE_WINDOW_WEB_ACTIVITY_REQUEST_CODE_OTHER);
        });
    }

    @Override
    public void setVisibility(int visibility) {
        // Expiry overrides any requested visibility and also sets AV_CLOSE, so later calls hide
        // the view even before reaching the time test's else branch.
        if (new Date().after(endDate)) {
            Config.AV_CLOSE = true;
            super.setVisibility(GONE);
            Constant.LOGGER.debug("avEvent : end");
        } else {
            if (Config.AV_CLOSE) {
                Constant.LOGGER.debug("avEvent : close");
                super.setVisibility(GONE);
            } else {
                super.setVisibility(visibility);
            }
        }
    }

    private Date getEndDate() {
        SimpleDateFormat endDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The end time is read in the GMT+08:00 zone, so it is the same instant on every device;
        // parse ignores the trailing space after the seconds.
        endDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Date endTime;
        try {
            endTime = endDateFormat.parse("2019-12-07 02:00:00 ");
        } catch (ParseException e) {
            // The fallback uses the deprecated Date constructor, which reads its fields in the
            // device's local zone rather than GMT+08:00.
            endTime = new Date(119, 11, 7, 2, 0);
        }
        Constant.LOGGER.debug("avEvent endTime" + endTime);
        return endTime;
    }

}
