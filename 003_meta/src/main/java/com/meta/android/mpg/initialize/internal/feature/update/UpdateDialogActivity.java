/*
 * Shows a game update dialog built from the init config's GameUpdate and drives an APK download
 * through UpdateDownloadManager, whose callbacks it receives as a listener. The field actionLabel
 * holds the download state and is also the update button's text: it starts as "立即更新" or "立即安装",
 * and the listener callbacks move it to "下载中", "继续下载", "重新下载" or "立即安装". A tap on the download
 * area checks the network and storage permission, and then performUpdateAction picks install,
 * cancel or start from the label. The other button exits the app on a forced update, or else
 * closes the dialog and calls the static finish listener.
 */
package com.meta.android.mpg.initialize.internal.feature.update;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.view.MgsScrollView;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.dialog2.CommonDialogFragment;
import com.meta.android.mpg.mix.dialog2.NoOpDialogCallback;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.init.InitTracker;
import com.meta.android.mpg.mix.util3.AppExit;
import com.meta.android.mpg.mix.util3.AppJumpUtil;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.NetworkUtil;
import com.meta.android.mpg.mix.util3.NumberFormatUtils;
import com.meta.android.mpg.mix.util3.ScreenUtils;
import com.meta.android.mpg.common.util.StringUtils;
import com.meta.android.mpg.mix.util3.ToastUtil;
import com.meta.android.mpg.shared.data.model.GameUpdate;

import java.io.File;

public class UpdateDialogActivity extends Activity implements UpdateDownloadManager.DownloadListener {

    /**
     * Static, and set by show before the activity exists; onDestroy clears it, and only the
     * enter-game branch calls it.
     */
    private static UpdateFinishListener enterGameListener;
    private RelativeLayout downloadButtons;
    private ProgressBar progressBar;
    private TextView actionButton;
    private TextView updateButton;
    /**
     * Compared by exact string in performUpdateAction, so any new label text must match those
     * checks or it falls into the start-download branch.
     */
    private String actionLabel = "立即更新";
    private GameUpdate gameUpdate;

    public static void show(Context context, UpdateFinishListener listener) {
        // Assigned before the null check, so even a call with a null context replaces the previous
        // listener.
        enterGameListener = listener;
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, UpdateDialogActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Used for the percentage text while a download runs; hideProgress sets the text back to
     * white.
     */
    private int highlightColor = Color.parseColor("#FF7210");

    private void bindViews() {
        downloadButtons = findViewById(ResourceUtil.getId("rl_download_btns"));
        progressBar = findViewById(ResourceUtil.getId("pb_download_progress"));
        actionButton = findViewById(ResourceUtil.getId("btn_action"));
        MgsScrollView scrollContent = findViewById(ResourceUtil.getId("scroll_content"));
        TextView tvVersion = findViewById(ResourceUtil.getId("tv_version"));
        TextView tvUpdateContent = findViewById(ResourceUtil.getId("tv_update_content"));
        TextView tvFileSize = findViewById(ResourceUtil.getId("tv_file_size"));
        TextView tvPlayGame = findViewById(ResourceUtil.getId("tv_go_233"));
        updateButton = findViewById(ResourceUtil.getId("btn_update"));
        // A forced update turns the action button into an exit button; otherwise it enters the
        // game.
        if (gameUpdate.isForceUpdate()) {
            actionButton.setText(ResourceUtil.getStringText("mpg_btn_other_game"));
        } else {
            actionButton.setText(ResourceUtil.getStringText("mpg_enter_game"));
        }
        if (!StringUtils.isEmpty(gameUpdate.version)) {
            tvVersion.setText("v" + gameUpdate.version);
        }
        tvFileSize.setText(NumberFormatUtils.formatFileSize(gameUpdate.fileSize));
        String content;
        if (gameUpdate.isForceUpdate()) {
            content = "为确保您能获得最新版本内容，需完成版本更新后再进入游戏。";
        } else {
            content = "新版本已发布，包含优化、修复与新内容。建议立即更新以获得更好的体验。";
        }
        tvUpdateContent.setText(content);
        if (ScreenUtils.isLandscape(this)) {
            scrollContent.setMaxHeight(ScreenUtils.dpToPx(this, 103.0F));
        } else {
            scrollContent.setMaxHeight(ScreenUtils.dpToPx(this, 158.0F));
        }
        tvUpdateContent.setMovementMethod(LinkMovementMethod.getInstance());
        actionButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (gameUpdate.isForceUpdate()) {
                    // 强制更新退出游戏
                    AppExit.finishAndKill();
                } else {
                    // 进入游戏
                    finish();
                    if (enterGameListener != null) {
                        enterGameListener.onFinished();
                    }
                    InitTracker.trackUpdateDialogClick("进入游戏");
                }
            }
        });
        tvPlayGame.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Parses the configured game id and passes it with the package name to
                // AppJumpUtil; the last argument is passed as given.
                long appId = NumberFormatUtils.parseGameId(SdkCore.getInstance().getInitConfig().gameId);
                String packaName = SdkCore.getInstance().getPackageName();
                AppJumpUtil.openGame(UpdateDialogActivity.this, appId, packaName, 90022);
            }
        });
        // If the APK was already downloaded, the first tap installs it instead of downloading
        // again.
        boolean downloaded = UpdateDownloadManager.getInstance().isApkDownloaded(gameUpdate);
        if (downloaded) {
            actionLabel = "立即安装";
        } else {
            actionLabel = "立即更新";
        }
        refreshUpdateButton();
        downloadButtons.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Tracks the label at tap time, so the event names the action the user saw.
                InitTracker.trackUpdateDialogClick(actionLabel);
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.show( "网络连接异常，请先检查网络");
                    return;
                }
                boolean hasPermission = hasStoragePermission();
                if (hasPermission) {
                    performUpdateAction();
                } else {
                    // Below Android M, hasStoragePermission always returns true, so this branch is
                    // reached only on M and above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //在线更新-申请读写权限
                        requestStoragePermission();
                    }
                }
            }
        });
    }

    private void requestStoragePermission() {
        // The dialog cannot be cancelled; its positive button starts the system permission request
        // with code 10002, which onRequestPermissionsResult matches.
        CommonDialogFragment.builder()
                .setTitle("权限使用说明")
                .setMessage("游戏更新需要申请获取存储权限，用于帮助您进行内容缓存、游戏下载、安装、更新，是否前往开启权限？")
                .setCancelable(false)
                .setAutoDismiss(false)
                .setShowNegative(false)
                .setNegativeButton("取消", true)
                .setPositiveButton("开启权限", true)
                .setCallback(new NoOpDialogCallback() {
                    @Override
                    public void onNegative() {
                        super.onNegative();
                    }

                    @Override
                    public void onPositive() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            //在线更新-申请读写权限
                            requestPermissions(new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10002);
                        }
                    }
                })
                .show(getFragmentManager());
    }

    private void refreshUpdateButton() {
        updateButton.setText(actionLabel);
    }

    private void performUpdateAction() {
        // Labels not matched here, such as "立即更新", "继续下载" and "重新下载", all start a new download
        // through the else branch.
        if (actionLabel.equals("立即安装")) {
            File file = UpdateDownloadManager.getInstance().getApkFile(gameUpdate);
            UpdateDownloadManager.getInstance().installApk(file);
        } else if (actionLabel.equals("下载中")) {
            // While the label is "下载中", a tap cancels the running download.
            UpdateDownloadManager.getInstance().cancelDownload();
        } else {
            try {
                // The progress view is shown before the download starts, so a throw from
                // startDownload can be undone by hideProgress, which restores the button to the
                // unchanged label.
                showProgress();
                //启动下载
                InitTracker.trackUpdateDownloadStart();
                UpdateDownloadManager.getInstance().startDownload(gameUpdate);
            } catch (Exception e) {
                e.printStackTrace();
                hideProgress();
            }
        }
    }

    private void showProgress() {
        updateButton.setText("0%");
        updateButton.setTextColor(highlightColor);
        // Hides the action button while the progress view is shown, so the enter or exit choice is
        // unavailable until hideProgress restores it.
        actionButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }

    private void hideProgress() {
        updateButton.setTextColor(Color.WHITE);
        refreshUpdateButton();
        actionButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // PERMISSION_GRANTED is 0 and a denial is -1, so the sum is 0 only when both are
            // granted: one denial gives 0 + -1 = -1.
            return checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                + checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    private void resizeWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int screenHeight = ScreenUtils.getScreenHeight(this);
        int shorterSide = Math.min(screenWidth, screenHeight);
        // Same sizing as the maintenance page: 90% of the shorter side, so a 1080 x 2340 screen
        // gives 972 px in either orientation.
        attributes.width = (int) (shorterSide * 0.9f);
        // 高度自适应
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载更新弹窗布局，展示版本更新信息。
        setContentView(ResourceUtil.getLayoutId(this, "mpg_account_view_upgrade_game"));
        GameUpdate gameUpdate = SdkCore.getInstance().getInitConfig().gameUpdate;
        this.gameUpdate = gameUpdate;
        // Without update data the dialog closes at once, before tracking, view binding or listener
        // registration.
        if (gameUpdate == null) {
            finish();
            return;
        }
        InitTracker.trackUpdateDialogShow(gameUpdate.isForceUpdate());
        resizeWindow();
        bindViews();
        // Registered after bindViews, so download callbacks find the views already bound.
        UpdateDownloadManager.getInstance().addListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10002) {
            // Rechecks the permission instead of reading grantResults, then resumes with the
            // current label, so the tap that asked for permission still completes.
            boolean hasPermission = hasStoragePermission();
            if (hasPermission) {
                LogUtils.i("有存储权限操作");
                // 已获得存储权限，继续执行更新操作
                performUpdateAction();
            } else {
                ToastUtil.show( "未开存储权限，无法进行游戏下载更新");
            }
        }
    }

    @Override
    public void onFirstProgress() {
        // From here on, a tap on the download area cancels rather than restarts.
        actionLabel = "下载中";
        updateButton.setTextColor(highlightColor);
        updateButton.setText("0%");
        progressBar.setProgress(0);
    }

    @Override
    public void onProgress(int progress) {
        progressBar.setProgress(progress);
        // The value is shown as a percent; for example, 42 becomes "42%".
        updateButton.setText(progress + "%");
    }

    @Override
    public void onSucceeded(File file) {
        // hideProgress then shows this label, so the next tap installs the file.
        actionLabel = "立即安装";
        InitTracker.trackUpdateDownloadResult("success", "下载成功");
        hideProgress();
    }

    @Override
    public void onFailed(long code, String reason) {
        // The retry dialog's positive button calls performUpdateAction, and this label sends it to
        // the start-download branch.
        actionLabel = "重新下载";
        InitTracker.trackUpdateDownloadResult("failed", String.format("code:%s,msg:%s", code, reason));
        hideProgress();
        ToastUtil.show( "下载失败");

        //展示提示弹窗
        CommonDialogFragment.builder()
                .setTitle("提示")
                .setMessage("由于网络异常下载失败，请检查网络正常后重试")
                .setNegativeButton("取消", true)
                .setPositiveButton("重新下载", true)
                .setCallback(new NoOpDialogCallback() {
                    @Override
                    public void onNegative() {
                        InitTracker.trackUpdateDialogClick("重新下载-取消");
                        super.onNegative();
                    }

                    @Override
                    public void onPositive() {
                        super.onPositive();
                        InitTracker.trackUpdateDialogClick("重新下载-确定");
                        performUpdateAction();
                    }
                })
                .show(getFragmentManager());
    }

    @Override
    public void onPaused() {
        // performUpdateAction has no branch for this label, so it is handled like any other start
        // label.
        actionLabel = "继续下载";
        hideProgress();
    }

    @Override
    protected void onDestroy() {
        // Clearing the static listener and unregistering from the shared manager stops callbacks
        // from reaching this destroyed activity.
        enterGameListener = null;
        UpdateDownloadManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 禁止返回
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.i("onConfigurationChanged", "config=" + newConfig.orientation);
        // Only the window width is recomputed; the scroll view's max height stays as set in
        // bindViews.
        resizeWindow();
    }
}
