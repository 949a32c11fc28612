/*
 * Marker contract for the bind-phone presenter; it adds nothing to Presenter.
 */
package com.meta.android.mpg.assistant.feature.bind;

import com.meta.android.mpg.foundation.mvp.Presenter;

public interface BindPhonePresenter extends Presenter {

}
