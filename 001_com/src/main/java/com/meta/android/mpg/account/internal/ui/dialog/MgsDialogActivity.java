/*
 * Hosts the real-name and limit dialogs inside a dedicated activity. The static show methods start
 * it with a type extra and store the callback in RealNameDataHolder. Then onCreate or onNewIntent
 * reads the type and builds the matching RealNameDialogView, which binds to this activity's own
 * layout. The dialog finishes the activity itself when one of its buttons reports a result.
 */
package com.meta.android.mpg.account.internal.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.sdk.analytics.mix.util.Logger;

public class MgsDialogActivity extends Activity {
    private static final String TAG = MgsDialogActivity.class.getSimpleName();

    /**
     * Starts the activity with type 4, which maps to RealNameAuthDialog. No reason extra is set,
     * so handleIntent reads reason 0. The listener is put into the shared holder after
     * startActivity returns, replacing any earlier one.
     */
    public static void showRealNameHint(Context context, RealNameListener callback) {
        if (context != null) {
            Intent intent = new Intent(context, MgsDialogActivity.class);
            intent.putExtra("extra_int_type", 4);
            // Android throws when an activity is started from a non-activity context without
            // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            RealNameDataHolder.getInstance().setListener(callback);
        }
    }

    /**
     * Same flow as showRealNameHint, but type 11 routes to NotLoginDialog.
     */
    public static void showNotLoginHint(Context context, RealNameListener callback) {
        if (context != null) {
            Intent intent = new Intent(context, MgsDialogActivity.class);
            intent.putExtra("extra_int_type", 11);
            // 当前环境不是Activity的时候，需要添加该flag
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            RealNameDataHolder.getInstance().setListener(callback);
        }
    }

    private void handleIntent(Intent intent) {
        RealNameDialogView dialog = null;
        int type = intent.getIntExtra("extra_int_type", 0);
        int reason = intent.getIntExtra("extra_int_reason", 0);
        // Type 11 is checked apart from the switch, and types 1 to 4 map to the play, recharge,
        // quit-confirm and real-name dialogs. Any other value, including a missing extra read as
        // 0, finishes the activity and leaves dialog null, so nothing is shown.
        if (type == 11) {
            dialog = new NotLoginDialog(this, reason);
        } else {
            switch (type) {
                case 1:
                    Logger.log(TAG, "showPlayLimit");
                    dialog = new PlayLimitDialog(this, reason);
                    break;
                case 2:
                    Logger.log(TAG, "showRechargeLimit");
                    dialog = new RechargeLimitDialog(this, reason);
                    break;
                case 3:
                    Logger.log(TAG, "showPlayQuitConfirm");
                    dialog = new QuitConfirmDialog(this, reason);
                    break;
                case 4:
                    Logger.log(TAG, "showRealNameHint");
                    dialog = new RealNameAuthDialog(this, reason);
                    break;
                default:
                    Logger.log(TAG, "do nothing");
                    this.finish();
                    break;
            }
        }
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before handleIntent, because each dialog's show() looks its views
        // up in this activity.
        setContentView(
                ResourceUtils.getLayoutId(this, "mpg_account_activity_dialog"));
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // 不响应
    }
}
