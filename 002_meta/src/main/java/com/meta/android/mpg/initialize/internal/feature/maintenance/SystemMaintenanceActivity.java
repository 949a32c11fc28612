/*
 * Shows a maintenance notice whose only button exits the game. The title and body come from the
 * init config's maintenance notice, with fallback text for each missing part. The window is sized
 * from the screen's shorter side and resized when the configuration changes. Back presses do not
 * dismiss it.
 */
package com.meta.android.mpg.initialize.internal.feature.maintenance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.foundation.view.MgsScrollView;
import com.meta.android.mpg.mix.config.ConfigManager;
import com.meta.android.mpg.mix.util.ConsoleLogger;
import com.meta.android.mpg.mix.util.DisplayUtils;
import com.meta.android.mpg.mix.util.ExitGame;
import com.meta.android.mpg.shared.data.model.InitConfig;
import com.meta.android.mpg.shared.data.model.MaintainInfo;

public class SystemMaintenanceActivity extends Activity {

    public static void start(Context context) {
        if (context != null) {
            //context可能不是Activity，需要增加 FLAG_ACTIVITY_NEW_TASK 标记
            Intent intent = new Intent(context, SystemMaintenanceActivity.class);
            // Starting an activity from a non-Activity context, such as the application, requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    private void initViews() {
        // Ids are resolved by resource name at runtime, so these names must match the layout set
        // in onCreate.
        MgsScrollView slv_maintain_layout = (MgsScrollView) findViewById(ResourceUtils.getId(this, "slv_maintain_layout"));
        TextView tv_maintain_title = (TextView) findViewById(ResourceUtils.getId(this, "tv_maintain_title"));
        TextView tv_maintain_content = (TextView) findViewById(ResourceUtils.getId(this, "tv_maintain_content"));

        String title = "停服维护公告";
        String content = "游戏服务器维护中，请稍后再试。";
        // The fallbacks apply separately: a notice with only a title still shows the default
        // content, and a missing config or notice keeps both defaults.
        InitConfig initConfig = ConfigManager.getInstance().getInitConfig();
        if (initConfig != null) {
            MaintainInfo maintainInfo = initConfig.maintainNotice;
            if (maintainInfo != null) {
                if (maintainInfo.title != null) {
                    title = maintainInfo.title;
                }
                if (maintainInfo.content != null) {
                    content = maintainInfo.content;
                }
            }
        }
        tv_maintain_title.setText(title);
        tv_maintain_content.setText(content);

        TextView btn_quit_game = (TextView) findViewById(ResourceUtils.getId(this, "btn_quit_game"));
        //调整滚动容器的高度
        float height;
        // The scroll container is capped at 115dp in landscape and 158dp in portrait, converted to
        // pixels, so long content scrolls instead of growing the window.
        if (DisplayUtils.isLandscape(this)) {
            height = 115;
        } else {
            height = 158;
        }
        slv_maintain_layout.setMaxHeight(DisplayUtils.dp2px(this, height));
        tv_maintain_content.setMovementMethod(LinkMovementMethod.getInstance());

        btn_quit_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitGame.exit();
            }
        });
    }

    /**
     * 调整窗口尺寸
     */
    private void adjustWindowSize() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        int screen_width = DisplayUtils.getScreenWidth(this);
        int screen_height = DisplayUtils.getScreenHeight(this);
        // Using the shorter side keeps the width valid in either orientation: on a 1080x1920
        // screen it is 1080 × 0.9 = 972 pixels.
        lp.width = (int) (Math.min(screen_width, screen_height) * 0.9f);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must follow setContentView, because its findViewById calls need the layout in
        // place.
        setContentView(ResourceUtils.getLayoutId(this, "mpg_account_view_system_maintenance"));
        adjustWindowSize();
        initViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation swaps the screen sides, so the window width is recomputed here.
        ConsoleLogger.log(new Object[]{"onConfigurationChanged", "config=" + newConfig.orientation});
        adjustWindowSize();
    }

    @Override
    public void onBackPressed() {
        //ignore
    }
}
