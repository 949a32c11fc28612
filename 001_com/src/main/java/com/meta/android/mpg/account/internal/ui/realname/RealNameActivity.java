/*
 * Collects a real name and ID number, checks them locally and asks for confirmation in a dialog;
 * pressing confirm submits them through ConfirmClickListener. The outcome comes back through
 * ConfirmResultCallback, which either calls showSuccessDialog or reports a failure. Results reach
 * the caller through the static authCallback set by start. The back button reports a close code,
 * and the two help texts open web pages in MgsWebActivity.
 */
package com.meta.android.mpg.account.internal.ui.realname;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.internal.ui.activity.MgsWebActivity;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.common.ui.dialog.BaseDialogFragment;
import com.meta.android.mpg.common.ui.dialog.SimpleDialogFragment;
import com.meta.android.mpg.common.util.ClipboardToaster;
import com.meta.android.mpg.foundation.internal.Constants;
import com.meta.android.mpg.mix.util3.ScreenUtils;
import com.meta.android.mpg.foundation.internal.ResourceUtils;

public class RealNameActivity extends Activity {
    static final String TAG = RealNameActivity.class.getSimpleName();
    /**
     * Confirmation dialog shown by showConfirmDialog; ConfirmClickListener dismisses it through
     * this field once it has started the submission.
     */
    SimpleDialogFragment dialog;
    /**
     * Static, so it is shared with ConfirmResultCallback and across every instance; each call to
     * start replaces the previous caller's callback.
     */
    static RealNameAuthenticationCallback authCallback;
    private ImageButton backButton;

    private EditText nameInput; //真实姓名
    private EditText idNumberInput; //真实身份证号

    private TextView identifyWhatIsText; // 什么是实名认证？
    private TextView identifyNeedKnowledgeText;//实名认证须知
    private TextView startIdentifyButton; //提交按钮

    public static void start(Context context, RealNameAuthenticationCallback callback) {
        if (context != null) {
            Intent intent = new Intent(context, RealNameActivity.class);
            // A non-Activity context has no task to launch into, so Android requires
            // FLAG_ACTIVITY_NEW_TASK here.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            // Stored only when context is non-null; with a null context nothing is launched and
            // the callback is never called.
            authCallback = callback;
        }
    }

    private void initViews() {
        backButton = findViewById(ResourceUtils.getId(this, "ibBack"));
        identifyWhatIsText = findViewById(ResourceUtils.getId(this, "tvIdentifyWhatIs"));
        identifyNeedKnowledgeText = findViewById(ResourceUtils.getId(this, "tvIdentifyNeedKnowledge"));
        startIdentifyButton = findViewById(ResourceUtils.getId(this, "tvStartIdentifyCertification"));
        nameInput = findViewById(ResourceUtils.getId(this, "etIdentifyRealName"));
        idNumberInput = findViewById(ResourceUtils.getId(this, "etIdentifyNumber"));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the back button is reported as RESULT_CODE_REAL_NAME_CLOSE
                // before the screen finishes.
                if (authCallback != null) {
                    authCallback.realNameAuthenticationResult(new RealNameResult(Constants.RESULT_CODE_REAL_NAME_CLOSE, "real name close"));
                }
                finish();
            }
        });

        identifyWhatIsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://webcdn-a.example/app/explain/certificationsteps/index.html";
                // Opens the first help page in MgsWebActivity, titled with the localized
                // mpg_id_explain string.
                String title = ResourceUtils.getString(RealNameActivity.this, "mpg_id_explain");
                MgsWebActivity.start(RealNameActivity.this, url, title);
            }
        });
        identifyNeedKnowledgeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://webcdn-b.example/app/userAgreement/certification.html";
                // Same pattern as the help text above, titled with the mpg_real_name_notice
                // string.
                String title = ResourceUtils.getString(RealNameActivity.this, "mpg_real_name_notice");
                MgsWebActivity.start(RealNameActivity.this, url, title);
            }
        });
        startIdentifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed first, so whitespace-only input counts as empty and
                // surrounding spaces don't affect the length checks.
                String name = nameInput.getText().toString().trim();
                String idNumber = idNumberInput.getText().toString().trim();
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idNumber)) {
                    // The name must be 2 to 15 characters after trimming. A 1-character or a
                    // 16-character name is rejected with a toast, and nothing is submitted.
                    if (name.length() < 2 || name.length() > 15) {
                        ClipboardToaster.showToast(RealNameActivity.this, ResourceUtils.getString(RealNameActivity.this, "mpg_error_name_too_short"));
                        return;
                    }
                    // The ID number must be 15 to 18 characters: 18 passes, while 14 or 19 fail.
                    // Only the length is checked, not the content.
                    if (idNumber.length() < 15 || idNumber.length() > 18) {
                        ClipboardToaster.showToast(RealNameActivity.this, ResourceUtils.getString(RealNameActivity.this, "mpg_error_no_too_short"));
                        return;
                    }
                    // Nothing is sent here; the submission waits until the user presses confirm in
                    // the dialog.
                    showConfirmDialog(name, idNumber);
                } else {
                    ClipboardToaster.showToast(RealNameActivity.this, ResourceUtils.getString(RealNameActivity.this, "mpg_error_name_no_input"));
                }
            }
        });
    }

    /**
     * 弹出实名认证信息确认框
     */
    private void showConfirmDialog(String name, String idNumber) {
        // The confirm view is wired to a ConfirmClickListener that holds these values, and the
        // cancel view only dismisses. The dialog is kept in the field so that the listener can
        // close it.
        dialog = SimpleDialogFragment.newInstance().setLayoutId(ResourceUtils.getLayoutId(this, "mpg_account_dialog_real_name_confirm"))
                .setClickListener(ResourceUtils.getId(this, "tvRealNameConfirm"), new ConfirmClickListener(this, name, idNumber))
                .setDismissViewId(ResourceUtils.getId(this, "tvRealNameCancel"))
                .setHorizontalMargin(ScreenUtils.dp2px(this, 40f)).resetGravity().show(getFragmentManager());
    }

    /**
     * 实名认证成功展示提示
     */
    final void showSuccessDialog(final RealNameResult result) {
        // Built with setDismissable(false); its confirm view passes the server result to
        // authCallback and then finishes the activity.
        SimpleDialogFragment.newInstance().setLayoutId(ResourceUtils.getLayoutId(this, "mpg_account_dialog_real_name_success"))
                .setClickListener(ResourceUtils.getId(this, "tvRealNameConfirm"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (authCallback != null) {
                            authCallback.realNameAuthenticationResult(result);
                        }
                        finish();
                    }
                }).setListener(new BaseDialogFragment.DialogLifecycleListener() {
            @Override
            public void onHidden() {

            }

            @Override
            public void onViewCreated(View contentView, BaseDialogFragment dialog) {

            }

            @Override
            public void onVisible() {

            }

            @Override
            public void onViewDestroyed() {

            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal of the success dialog also ends the activity, so the form is not
                // left open after a success.
                finish();
            }
        }).setHorizontalMargin(ScreenUtils.dp2px(this, 40f)).resetGravity().setFullScreen(false).setDismissable(false).show(getFragmentManager());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById call there looks up
        // views in it.
        this.setContentView(ResourceUtils.getLayoutId(this, "mpg_account_activity_real_name"));
        initViews();
    }
}
