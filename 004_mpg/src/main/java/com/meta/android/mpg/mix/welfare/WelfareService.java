/*
 * Offers the welfare calls as DataCallback-based methods. Each method starts the matching request
 * on the api object created in the constructor and wraps the caller's callback in an ApiCallback.
 * Failures go to notifyError with their code and message, and the whole ApiResponse goes to
 * notifySuccess; both methods come from ResponseDispatcher. The only state kept is that api
 * instance, and results reach the caller only through those two dispatch methods.
 */
package com.meta.android.mpg.mix.welfare;

import com.meta.android.mpg.account.internal.data.model.welfare.WelfareJoinInfo;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.mix.captcha.CaptchaData;
import com.meta.android.mpg.shared.data.model.ApiResponse;
import com.meta.android.mpg.shared.data.model.ResponseDispatcher;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.List;

public class WelfareService extends ResponseDispatcher {

  /**
   * One request object per service, created in the constructor and reused by every call.
   */
  private WelfareApi api;

  public WelfareService() {
    api = new WelfareApi();
  }

  public void getWelfareList(final DataCallback<List<com.meta.android.mpg.account.internal.data.model.welfare.WelfareGroup>> callback) {
    api.getWelfareList(new ApiCallback<ApiResponse<List<com.meta.android.mpg.account.internal.data.model.welfare.WelfareGroup>>>() {
      @Override
      public void onFailure(int code, String message) {
        // Failure code and message are passed on unchanged, exactly as the request layer reported
        // them.
        notifyError(callback, code, message);
      }

      @Override
      public void onSuccess(ApiResponse<List<com.meta.android.mpg.account.internal.data.model.welfare.WelfareGroup>> apiResponse) {
        notifySuccess(callback, apiResponse);
      }
    });
  }

  public void joinActivity(String activityId, String verifyCode, final DataCallback<WelfareJoinInfo> callback) {
    api.join(activityId, verifyCode, new ApiCallback<ApiResponse<WelfareJoinInfo>>() {
      @Override
      public void onFailure(int code, String message) {
        notifyError(callback, code, message);
      }

      @Override
      public void onSuccess(ApiResponse<WelfareJoinInfo> apiResponse) {
        // The full ApiResponse goes to notifySuccess, leaving any unwrapping of its data to
        // ResponseDispatcher.
        notifySuccess(callback, apiResponse);
      }
    });
  }

  public void checkVerify(String activityId, final DataCallback<Boolean> callback) {
    api.judge(activityId, new ApiCallback<ApiResponse<Boolean>>() {
      @Override
      public void onFailure(int code, String message) {
        notifyError(callback, code, message);
      }

      @Override
      public void onSuccess(ApiResponse<Boolean> apiResponse) {
        notifySuccess(callback, apiResponse);
      }
    });
  }

  public void createVerify(final DataCallback<CaptchaData> callback) {
    api.createTemplate(new ApiCallback<ApiResponse<CaptchaData>>() {
      @Override
      public void onFailure(int code, String message) {
        notifyError(callback, code, message);
      }

      @Override
      public void onSuccess(ApiResponse<CaptchaData> apiResponse) {
        notifySuccess(callback, apiResponse);
      }
    });
  }

  /**
   * The three verification arguments are passed through untouched, in the same order, so any
   * optional handling happens in the request layer.
   */
  public void verify(String sliderParam, String slideTheta, String riddleParam, final DataCallback<String> callback) {
    api.verifyTemplate(sliderParam, slideTheta, riddleParam, new ApiCallback<ApiResponse<String>>() {
      @Override
      public void onFailure(int code, String message) {
        notifyError(callback, code, message);
      }

      @Override
      public void onSuccess(ApiResponse<String> apiResponse) {
        notifySuccess(callback, apiResponse);
      }
    });
  }

}
