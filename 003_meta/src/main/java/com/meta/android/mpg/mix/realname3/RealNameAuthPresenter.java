/*
 * Validates the name and ID number typed into the real-name form, then passes them to
 * RealNameManager for verification while the view shows a loading state. When the verification
 * callback arrives, it reports a success or failure event tagged with the source description and
 * the extras map. It then hides the loading view and hands the result to the view if one is still
 * attached. setExtras should be called before authenticate so that the reported events carry the
 * caller's extras.
 */
package com.meta.android.mpg.mix.realname3;

import android.text.TextUtils;

import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.internal.feature.realname.RealNameManager;
import com.meta.android.mpg.account.model.RealNameAuthFrom;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.model.RealNameModel;
import com.meta.android.mpg.mix.tracking.EventReporter;

import java.util.Map;

public class RealNameAuthPresenter extends BasePresenter<RealNameView> implements RealNameAuthenticator {


    /**
     * Extra tracking data attached to every event this presenter reports; it is null when the
     * dialog was shown through an overload without extras.
     */
    public Map<String,Object> extras;

    public RealNameAuthPresenter(RealNameView mView) {
        super(mView);
        new RealNameModel();
    }

    /**
     * Maps the numeric source to its enum description, then reports either success or failure;
     * only the failure event includes the server's return message.
     */
    private void notifyResult(RealNameResult result, int from) {
        String desc = RealNameAuthFrom.getRightEnumType(from).getDesc();
        if (result.isSuccess()) {
            EventReporter.reportRealNameSuccess(desc,extras);
        } else {
            EventReporter.reportRealNameFailed(result.getReturnMsg(),desc,extras);
        }
    }

    @Override
    public void authenticate(String name, String idNum, final int from) {
        // Checks run in order and stop at the first failure: empty fields, then a name of 2 to 15
        // characters, then an ID of 15 to 18 characters. For example, a 14-character ID gets the
        // ID-length error toast and no verification call is made.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNum)) {
            showErrorView(ResourceHelper.getString("mpg_error_name_no_input"));
            return;
        }

        if (name.length() < 2 || name.length() > 15) {
            showErrorView(ResourceHelper.getString("mpg_error_name_too_short"));
            return;
        }

        if (idNum.length() < 15 || idNum.length() > 18) {
            showErrorView(ResourceHelper.getString("mpg_error_no_too_short"));
            return;
        }

        showLoadView();

        EventReporter.reportRealNameAuthenticate(extras);

        // RealNameManager takes the ID number first and the name second. The callback reports the
        // event before hiding the loader, and checks view for null before delivering the result.
        RealNameManager.getInstance().verify(idNum, name, new RealNameAuthenticationCallback() {
            @Override
            public void realNameAuthenticationResult(RealNameResult result) {
                notifyResult(result,from);
                hideLoadView();
                if (view!=null){
                    view.showResult(result);
                }
            }
        });
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }
}
