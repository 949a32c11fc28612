/*
 * Requests screen-capture permission from a full-screen, title-less activity. onCreate reads a
 * request code and an optional bundle from the launching intent, then gets a handler for that code
 * from ScreenCaptureHandlerFactory and lets it start the request. The result comes back through
 * onActivityResult and goes to that same handler, together with the saved bundle.
 */
package com.meta.android.mpg.assistant.feature.record.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

import com.meta.android.mpg.mix.permission.PermissionCallback;
import com.meta.android.mpg.mix.permission.ScreenCaptureHandlerFactory;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.shared.data.model.CaptureRect;

/**
 * 录屏权限申请Activity
 */
public class ScreenCapturePermissionActivity extends Activity {
    private PermissionCallback captureHelper;
    /**
     * Default used when the launching intent carries no request code; onCreate overwrites it with
     * the intent value or the same default.
     */
    private int requestCode = 10001;
    private Bundle savedExtras;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content view is set, so it comes right after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestCode = getIntent().getIntExtra(ScreenCaptureKeys.REQUEST_CODE_EXTRA, 10001);
        // Kept in a field so the same bundle can be handed to the handler in onActivityResult.
        savedExtras = getIntent().getBundleExtra(ScreenCaptureKeys.CAPTURE_BUNDLE_EXTRA);

        if (savedExtras != null) {
            CaptureRect captureRect = savedExtras.getParcelable("capture_rect");

            LogUtils.i("111获取到了extra capture_x====" + captureRect.x);
            LogUtils.i("111获取到了extra capture_y====" + captureRect.y);
            LogUtils.i("111获取到了extr capture_widtha====" + captureRect.width);
            LogUtils.i("111获取到了extra capture_height====" + captureRect.height);

        }
        // The handler is picked by request code and kept, because the later result must go to the
        // instance that started the request.
        captureHelper = ScreenCaptureHandlerFactory.create(requestCode);
        captureHelper.onRequest(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Guards against a result arriving when onCreate never got as far as creating the handler.
        if (captureHelper != null) {
            captureHelper.onActivityResult(this, requestCode, resultCode, data, savedExtras);
        }
    }

}
