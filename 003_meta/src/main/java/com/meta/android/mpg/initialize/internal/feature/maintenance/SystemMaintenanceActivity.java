/*
 * Shows a maintenance notice in a window that is 90% as wide as the screen's shorter side. Its
 * text comes from the init config's maintenance info, or from built-in defaults. A quit button
 * exits the app. When the notice has a positive remainTimeMillis, a delayed message on the
 * main-thread handler triggers scheduleFinish, which closes the page and tells SdkProvider it was
 * dismissed. onDestroy drops any pending message or runnable.
 */
package com.meta.android.mpg.initialize.internal.feature.maintenance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.view.MgsScrollView;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.init.SdkProvider;
import com.meta.android.mpg.mix.util3.AppExit;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.ScreenUtils;
import com.meta.android.mpg.shared.data.model.InitConfig;
import com.meta.android.mpg.shared.data.model.MaintainInfo;

public class SystemMaintenanceActivity extends Activity {

    /**
     * Message code that the handler matches; the delayed message sent in onCreate carries it.
     */
    private static int checkMessageWhat = 1;
    /**
     * Bound to the main looper, so the finish and the dismissal callback run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == checkMessageWhat) {
                scheduleFinish();
            }
        }
    };

    /**
     * Adds one more second after the countdown, so a remainTimeMillis of 5000 closes the page after
     * about 6 s.
     */
    private void scheduleFinish() {
        // 延迟一秒销毁页面
        handler.postDelayed(() -> {
            finish();
            // Runs after finish, so SdkProvider learns of the dismissal once the page is already
            // closing.
            SdkProvider.getInstance().onMaintenanceDismissed();
        }, 1000L);
    }

    public static void start(Context context) {
        // A null context is ignored and nothing starts.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, SystemMaintenanceActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void bindContent() {
        MgsScrollView slvMaintainLayout = findViewById(ResourceUtil.getId(this, "slv_maintain_layout"));
        TextView tvMaintainTitle = findViewById(ResourceUtil.getId(this, "tv_maintain_title"));
        TextView tvMaintainContent = findViewById(ResourceUtil.getId(this, "tv_maintain_content"));
        String title = "停服维护公告";
        String content = "游戏服务器维护中，请稍后再试。";
        InitConfig config = SdkCore.getInstance().getInitConfig();
        MaintainInfo maintainInfo;
        // Title and content fall back separately: a notice with a title but null content shows its
        // own title with the default content.
        if (config != null && (maintainInfo = config.maintainNotice) != null) {
            title = maintainInfo.title != null ? maintainInfo.title : title;
            content = config.maintainNotice.content != null ? config.maintainNotice.content : content;
        }
        tvMaintainTitle.setText(title);
        tvMaintainContent.setText(content);
        TextView btnQuitGame = findViewById(ResourceUtil.getId(this, "btn_quit_game"));
        // Caps the scrolling text at 115 dp in landscape and 158 dp in portrait; this is set once
        // here and not redone on rotation.
        if (ScreenUtils.isLandscape(this)) {
            slvMaintainLayout.setMaxHeight(ScreenUtils.dpToPx(this, 115.0F));
        } else {
            slvMaintainLayout.setMaxHeight(ScreenUtils.dpToPx(this, 158.0F));
        }
        // Lets links in the content text respond to taps.
        tvMaintainContent.setMovementMethod(LinkMovementMethod.getInstance());
        btnQuitGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭游戏
                AppExit.exit(true);
            }
        });
    }

    private void resizeWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int screenHeight = ScreenUtils.getScreenHeight(this);
        // Uses the shorter side so the width stays the same on rotation: a 1080 x 2340 screen
        // gives 972 px either way.
        int shorterSide = Math.min(screenWidth, screenHeight);
        attributes.width = (int) (shorterSide * 0.9f);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载维护页面布局。
        setContentView(ResourceUtil.getLayoutId(this, "mpg_account_view_system_maintenance"));
        // remainTimeMillis is a delay in milliseconds; with zero or less, no timer runs and the page
        // stays until the user quits.
        MaintainInfo maintainInfo = SdkCore.getInstance().getInitConfig().maintainNotice;
        if (maintainInfo != null && maintainInfo.remainTimeMillis > 0) {
            handler.sendEmptyMessageDelayed(checkMessageWhat, maintainInfo.remainTimeMillis);
        }
        resizeWindow();
        bindContent();
    }

    @Override
    protected void onDestroy() {
        // Passing null clears every pending message and posted runnable, so neither finish nor the
        // dismissal callback fires after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 禁止返回操作
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.i("onConfigurationChanged", "config=" + newConfig.orientation);
        // Only the width is recomputed here; the scroll view's max height keeps the value chosen
        // in bindContent.
        resizeWindow();
    }
}
