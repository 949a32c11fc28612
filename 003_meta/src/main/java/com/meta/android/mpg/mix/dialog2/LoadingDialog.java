/*
 * Plain Dialog that shows a progress layout with one text message, styled with the same named
 * dialog style as the fragment dialogs and sized to a fixed 100 dp square window.
 */
package com.meta.android.mpg.mix.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.util3.ScreenUtils;

public class LoadingDialog extends Dialog {
    private TextView mMessageView;
    private String message;


    public LoadingDialog(@NonNull Context context, String message) {
        super(context, ResourceUtils.getStyleId(context,"MpgSDKDialogFragmentStyle"));
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflated with a null root because setContentView supplies the parent.
        View contentView = layoutInflater.inflate(ResourceUtils.getLayoutId("mpg_common_progress_dialog"), null);
        setContentView(contentView);
        mMessageView = contentView.findViewById(ResourceUtils.getId("tv_message"));
        // A layout without tv_message still works, and a null message simply leaves the text
        // empty.
        if (mMessageView != null) {
            mMessageView.setText(message);
        }
        if(getWindow()!=null){
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // Both sides are converted from dp, so the box keeps the same physical size across
            // screen densities.
            layoutParams.width = ScreenUtils.dpToPx(getContext(), 100);
            layoutParams.height = ScreenUtils.dpToPx(getContext(), 100);
            getWindow().setAttributes(layoutParams);
        }

    }


}
