/*
 * Reports analytics events for the SDK's floating ball, login and registration, real-name checks,
 * password recovery, phone binding, message panel, welfare, community and recommendation screens.
 * Most public methods build one event with Events.create or EventBuilder.create, attach key-value
 * properties with put or putAll, and finish with send. The class holds no fields, so each call is
 * independent and reads any shared state, such as the login store, the account manager or the init
 * config, at the moment it runs. Some values are derived before sending: login types become longs,
 * phone numbers are masked, verification turns into "yes" or "no", and welfare details are
 * flattened into a map. The last region holds alternate method names that forward to the primary
 * reporters.
 */
package com.meta.android.mpg.mix.tracking;

import android.text.TextUtils;

import com.meta.android.mpg.account.internal.data.model.welfare.AwardInfo;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareInfo;
import com.meta.android.mpg.mix.account.LoginStateStore;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.common.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上报事件
 */
public final class EventReporter {

    // region 悬浮球

    /**
     * 展示悬浮球
     */
    public static void reportFloatingBallShow() {
        // Carries no properties, so the event name alone identifies the occurrence.
        Events.create("event_intermodal_sdk_floating_ball_show")
                .send();
    }

    // endregion

    // region 登录注册

    /**
     * 上报用户登录
     */
    public static void reportLogin(String type, String phone, String smsCode) {
        // The type string goes through parseLoginType and the phone through maskPhone before being
        // attached, so an eleven-character phone value is always sent masked.
        Events.create("event_intermodal_sdk_login")
                .put("login_type", parseLoginType(type))
                .put("phone", maskPhone(phone))
                .send();
    }

    /**
     * Masks only values of exactly eleven characters; null, shorter or longer input (for example a
     * number with a country prefix) is returned unchanged.
     */
    private static String maskPhone(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        // Builds the masked form from the first three and last four characters, e.g. "12345678901"
        // keeps "123" from indices 0 to 2 and "8901" from indices 7 to 10, giving "123****8901".
        StringBuilder sb = new StringBuilder();
        sb.append(phone, 0, 3).append("****").append(phone, 7, 11);
        return sb.toString();
    }

    /**
     * 上报用户登陆成功
     */
    public static void reportLoginSuccess(String type) {
        // Takes the phone from LoginStateStore at call time instead of an argument, so the store
        // must already hold the user's phone for it to appear; the same masking applies.
        Events.create("event_intermodal_sdk_login_success")
                .put("login_type", parseLoginType(type))
                .put("phone", maskPhone(LoginStateStore.getInstance().getUserPhone()))
                .send();
    }

    public static void reportBindPhoneNew(boolean isNewUser){
        // The flag is sent as the int 1 or 0, while other reporters send is_modify as the strings
        // "1" and "0" or as a raw boolean.
        Events.create("event_intermodal_sdk_new_user")
                .put("new_user",isNewUser ? 1 : 0)
                .send();
    }

    public static void reportNewEffectiveUser(int newUser){
        // The value is forwarded as given, with no mapping to 1 or 0.
        Events.create("event_intermodal_sdk_new_effective_user")
                .put("new_user",newUser)
                .send();
    }

    public static void reportUserChanged(String oldUUid, String newUUid){
        // Built through EventBuilder.create directly; the same put and send chain applies as with
        // Events.create.
        EventBuilder.create("event_intermodal_sdk_user_changed").put("old_uuid",oldUUid).put("new_uuid",newUUid).send();
    }

    /**
     * 上报用户登陆失败
     */
    public static void reportLoginFail(String type, int code, Object message) {
        // The message is typed as Object, so callers may pass any value and it is forwarded as is
        // under err_msg.
        Events.create("event_intermodal_sdk_login_fail")
                .put("login_type", parseLoginType(type))
                .put("err_code", code)
                .put("err_msg", message)
                .send();
    }

    public static void reportUserPlayTime(long activityPlayTime) {
        // Negative durations are dropped without any event; zero is still sent.
        if (activityPlayTime < 0) return;
        // The same duration is written under both activity_play_time and play_time.
        Events.create("event_intermodal_sdk_user_play_time")
                .put("activity_play_time", activityPlayTime)
                .put("play_time", activityPlayTime)
                .send();
    }

    public static void reportOutsideInstallLoginDialogShow(String panel){
        Events.create("event_intermodal_sdk_outside_install_login_dialog_show")
                .put("panel",panel)
                .send();
    }

    public static void reportUserAuthorize(){
        // The environment label is chosen from the sandbox flag of SdkLocator: the Chinese text
        // for sandbox environment when true, for external install otherwise.
        String environment;
        if(SdkLocator.getInstance().isSandbox()){
            environment = "沙盒环境";
        }else {
            environment = "外部安装";
        }
        EventBuilder.create("event_intermodal_sdk_user_authorize").put("environment",environment).send();
    }

    public static void reportUserAuthorizeResult(String result){
        EventBuilder.create("event_intermodal_sdk_user_authorize_result")
                .put("result",result)
                .send();
    }

    public static void reportRealNameControl(){
        EventBuilder.create("event_intermodal_sdk_real_name_control").send();
    }

    public static void reportRealNameControlFailed(int code, String message) {
        EventBuilder.create("event_intermodal_sdk_real_name_control_failed")
                .put("code", code)
                .put("message", message).send();
    }

    public static void reportRealNameControlSuccess(boolean hit){
        // The boolean is sent as Chinese text meaning hit or not hit, not as true or false.
        EventBuilder.create("event_intermodal_sdk_real_name_control_success")
                .put("hit",(hit?"命中":"没有命中")).send();

    }

    public static void reportRealNameCompliance(){
        EventBuilder.create("event_intermodal_sdk_real_name_compliance").send();

    }

    public static void reportRealNameComplianceFailed(int code,String msg){
        EventBuilder.create("event_intermodal_sdk_real_name_compliance_failed")
                .put("code",code)
                .put("message",msg).send();

    }

    public static void reportRealNameComplianceSuccess(String resultType){
        EventBuilder.create("event_intermodal_sdk_real_name_compliance_success")
                .put("result_type", resultType).send();
    }

    public static void reportRealNameLimitDialogShow(String dialogType){
        Events.create("event_intermodal_sdk_real_name_limit_dialog_show").put("dialog_type",dialogType).send();
    }

    public static void reportRealNameLimitDialogResult(String btn){
        Events.create("event_intermodal_sdk_real_name_limit_dialog_result").put("btn",btn).send();
    }

    public static void reportRealNameCheck(){
        Events.create("event_intermodal_sdk_real_name_check").send();
    }
    public static void reportRealNameAuthenticationWithoutUi(){
        Events.create("event_intermodal_sdk_real_name_authentication_without_ui").send();
    }

    public static void reportRealNameDialogShow(String pageType, Map<String, Object> params){
        // page_type is attached first; the extra params map is merged only when it is non-null and
        // has entries, so null and empty maps send just page_type.
        EventBuilder builder = Events.create("event_intermodal_sdk_real_name_dialog_show").put("page_type",pageType);
        if(params!=null && !params.isEmpty()){
            builder.putAll(params);
        }
        builder.send();
    }


    public static void reportRealNameAuthenticationSuccess(String from, Map<String, Object> params){
        // The age comes from the current account in AccountManager when the event is built, so
        // getAccount() must return an account at this point or the dereference throws.
        EventBuilder builder = Events.create("event_intermodal_sdk_real_name_authentication_success").put("from",from)
                .put("age",AccountManager.getInstance().getAccount().age);
        if(params!=null && !params.isEmpty()){
            builder.putAll(params);
        }
        builder.send();
    }

    public static void reportRealNameAuthenticationFail(String reason,String from,Map<String, Object> params){
        // A null reason is replaced with an empty string, while from is forwarded unchanged even
        // when null.
        EventBuilder builder = Events.create("event_intermodal_sdk_real_name_authentication_fail").put("reason", reason == null ? "" : reason).put("from",from);
        if(params!=null && !params.isEmpty()){
            builder.putAll(params);
        }
        builder.send();
    }

    // endregion

    // region box

    public static void reportBoxShow(){
        Events.create("event_intermodal_sdk_box_show").send();
    }

    public static void reportBoxWebShow(String menuTitle){
        Events.create("event_intermodal_sdk_box_web_show").put("menu_title",menuTitle).send();
    }

    // endregion

    // region 记录相关

    /**
     * 上报记录错误信息
     */
    public static void reportRecordError(String message) {
        Events.create("event_intermodal_sdk_record_error")
                .put("reason", message)
                .send();
    }

    // endregion

    // region 公用

    /**
     * 上报登录完成信息
     */
    public static void reportLoginFinished() {
        Events.create("event_intermodal_sdk_login_finished")
                .send();
    }

    public static void reportUserAgreementShow() {
        Events.create("event_intermodal_sdk_user_agreement_show")
                .send();
    }

    public static void reportUserAgreementResult(String value) {
        Events.create("event_intermodal_sdk_user_agreement_result")
                .put("result", value)
                .send();
    }

    /**
     * 登录面板点击
     */
    public static void reportLoginPanelClick(String area) {
        Events.create("event_intermodal_sdk_login_panel_click")
                .put("area", area)
                .send();
    }

    /**
     * 轻登录
     */
    public static void reportLoginOnly(String type) {
        Events.create("event_intermodal_sdk_login_only")
                .put("login_type", parseLoginType(type))
                .send();
    }

    /**
     * Converts the login type to a long, defaulting to 1 when parsing fails, e.g. "3" gives 3,
     * while "abc" or "2.0" print a stack trace and give 1.
     */
    private static long parseLoginType(String type) {
        long l = 1L;
        try {
            // Long.parseLong throws NumberFormatException for null, empty, non-digit or
            // out-of-range input; the catch turns all of these into the default.
            l = Long.parseLong(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return l;
    }

    /**
     * 轻登录结果
     */
    public static void reportLoginOnlyResult(String type, String status, String message) {
        // Status and message are forwarded as given under result and reason; only the type is
        // converted.
        Events.create("event_intermodal_sdk_login_only_result")
                .put("login_type", parseLoginType(type))
                .put("result", status)
                .put("reason", message)
                .send();
    }

    /**
     * 注册账号
     */
    public static void reportRegisterAccount() {
        Events.create("event_intermodal_sdk_register_account")
                .send();
    }

    /**
     * 注册账号结果
     */
    public static void reportRegisterAccountResult(String status, String message) {
        // Same result and reason pair used by the other *Result reporters in this region.
        Events.create("event_intermodal_sdk_register_account_result")
                .put("result", status)
                .put("reason", message)
                .send();
    }

    /**
     * 发送验证码
     */
    public static void reportSendSmsCode(String type) {
        Events.create("event_intermodal_sdk_send_sms_code")
                .put("sms_type", type)
                .send();
    }

    /**
     * 发送验证码结果
     */
    public static void reportSendSmsCodeResult(String type, String status, String message) {
        Events.create("event_intermodal_sdk_send_sms_code_result")
                .put("sms_type", type)
                .put("result", status)
                .put("reason", message)
                .send();
    }

    /**
     * 请求随机账号
     */
    public static void reportGetRandomAccount() {
        Events.create("event_intermodal_sdk_get_random_account")
                .send();
    }

    /**
     * 请求随机账号结果
     */
    public static void reportGetRandomAccountResult(String status, String message) {
        Events.create("event_intermodal_sdk_get_random_account_result")
                .put("result", status)
                .put("reason", message)
                .send();
    }

    /**
     * 最近登录账号列表点击
     */
    public static void reportHistoryLoginClick(String area) {
        Events.create("event_intermodal_sdk_history_login_click")
                .put("area", area)
                .send();
    }

    /**
     * 最近登录账号登录
     */
    public static void reportHistoryLoginLogin() {
        Events.create("event_intermodal_sdk_history_login_login")
                .send();
    }

    /**
     * 最近登录账号登录结果
     */
    public static void reportHistoryLoginLoginResult(String status, String message) {
        Events.create("event_intermodal_sdk_history_login_login_result")
                .put("result", status)
                .put("reason", message)
                .send();
    }

    /**
     * 实名认证
     */
    public static void reportRealNameAuthentication(Map<String, Object> params) {
        EventBuilder builder = Events.create("event_intermodal_sdk_real_name_authentication");
        if (params != null && !params.isEmpty()) {
            builder.putAll(params);
        }
        builder.send();
    }

    /**
     * 实名弹框点击上报
     */
    public static void reportRealNameDialogClick(String area) {
        Events.create("event_intermodal_sdk_real_name_dialog_click")
                .put("area", area)
                .send();
    }

    /**
     * 忘记密码
     */
    public static void reportForgetPasswordShow(boolean isModify) {
        // is_modify is attached as a raw boolean here, unlike reportBindPhone and
        // reportBindPhoneResult, which send "1" or "0".
        Events.create("event_intermodal_sdk_forget_password_show")
                .put("is_modify", isModify)
                .send();
    }

    /**
     * 修改密码绑定账号
     */
    public static void reportForgetPasswordCheckBind() {
        Events.create("event_intermodal_sdk_forget_password_check_bind")
                .send();
    }

    /**
     * 修改密码绑定账号结果
     */
    public static void reportForgetPasswordCheckBindResult(String status, String message) {
        Events.create("event_intermodal_sdk_forget_password_check_bind_result")
                .put("result", status)
                .put("reason", message)
                .send();
    }

    /**
     * 修改密码短信验证
     */
    public static void reportForgetPasswordSmsVerify() {
        Events.create("event_intermodal_forget_password_sms_verify")
                .send();
    }

    /**
     * 修改密码短信验证结果
     */
    public static void reportForgetPasswordSmsVerifyResult(String status, String message) {
        Events.create("event_intermodal_sdk_forget_password_sms_verify_result")
                .put("result", status)
                .put("reason", message)
                .send();
    }

    /**
     * 修改密码设置密码
     */
    public static void reportForgetPasswordResetPassword() {
        Events.create("event_intermodal_sdk_forget_password_reset_password")
                .send();
    }

    /**
     * 修改密码设置密码结果
     */
    public static void reportForgetPasswordResetPasswordResult(String status, String message) {
        Events.create("event_intermodal_sdk_forget_password_reset_password_result")
                .put("result", status)
                .put("reason", message)
                .send();
    }

    /**
     * 切换账号结果
     */
    public static void reportSwitchAccountResult(int from, String status, String message) {
        // Concatenating with an empty string turns the int into its decimal text, e.g. 2 becomes
        // "2".
        Events.create("event_intermodal_sdk_switch_account_result")
                .put("from", from + "")
                .put("result", status)
                .put("reason", message)
                .send();
    }

    /**
     * 客服中心
     */
    public static void reportCustomerServiceCenterShow() {
        Events.create("event_intermodal_sdk_customer_service_center_show")
                .send();
    }

    /**
     * 用户中心
     */
    public static void reportUserCenterShow() {
        Events.create("event_intermodal_sdk_user_center_show")
                .send();
    }

    /**
     * 用户中心点击
     */
    public static void reportUserCenterClick(String area) {
        Events.create("event_intermodal_sdk_user_center_click")
                .put("area", area)
                .send();
    }

    /**
     * 用户中心未绑定弹框展示
     */
    public static void reportUserCenterNotBindDialogShow() {
        Events.create("event_intermodal_sdk_user_center_not_bind_dialog_show")
                .send();
    }

    /**
     * 绑定手机弹框展示
     */
    public static void reportBindPhoneShow(boolean isModify, String from) {
        Events.create("event_intermodal_sdk_bind_phone_show")
                .put("is_modify", isModify)
                .put("from", from)
                .send();
    }

    /**
     * 修改绑定手机短信验证
     */
    public static void reportModifyBindSmsVerify() {
        Events.create("event_intermodal_sdk_modify_bind_sms_verify")
                .send();
    }

    /**
     * 修改绑定手机短信验证结果
     */
    public static void reportModifyBindSmsVerifyResult(String status, String message) {
        Events.create("event_intermodal_sdk_modify_bind_sms_verify_result")
                .put("result", status)
                .put("reason", message)
                .send();
    }

    /**
     * 绑定手机
     */
    public static void reportBindPhone(boolean isModify) {
        // The boolean is mapped to the string "1" or "0" before sending.
        Events.create("event_intermodal_sdk_bind_phone")
                .put("is_modify", isModify ? "1" : "0")
                .send();
    }

    /**
     * 绑定手机结果
     */
    public static void reportBindPhoneResult(boolean isModify, String status, String message, String from) {
        // Uses the same "1" or "0" mapping as reportBindPhone, plus result, reason and from.
        Events.create("event_intermodal_sdk_bind_phone_result")
                .put("is_modify", isModify ? "1" : "0")
                .put("result", status)
                .put("reason", message)
                .put("from", from)
                .send();
    }

    /**
     * 反馈
     */
    public static void reportFeedBackShow(String from) {
        Events.create("event_intermodal_sdk_feed_back_show")
                .put("from", from)
                .send();
    }

    /**
     * Token 过期
     */
    public static void reportTokenInvalid() {
        Events.create("event_intermodal_sdk_token_invalid")
                .send();
    }

    public static void reportMessagePanelShow() {
        Events.create("event_intermodal_sdk_message_panel_show")
                .send();
    }

    public static void reportMessageListShow() {
        Events.create("event_intermodal_sdk_message_list_show")
                .send();
    }

    public static void reportMessageRefreshClick() {
        Events.create("event_intermodal_sdk_message_refresh_click")
                .send();
    }

    public static void reportMessageItemClick(String id) {
        Events.create("event_intermodal_sdk_message_item_click")
                .put("message_id", id)
                .send();
    }

    public static void reportMessagePanelClick(String area) {
        Events.create("event_intermodal_sdk_message_panel_click")
                .put("area", area)
                .send();
    }

    public static void reportSvipPageShow() {
        // is_svip is "yes" when AccountManager reports the user as verified and "no" otherwise,
        // the same rule svipStatus applies.
        String status = AccountManager.getInstance().isVerified() ? "yes" : "no";
        Events.create("event_intermodal_sdk_svip_page_show")
                .put("is_svip", status)
                .send();
    }

    public static void reportSvipIntroClick() {
        String status = AccountManager.getInstance().isVerified() ? "yes" : "no";
        Events.create("event_intermodal_sdk_svip_intro_click")
                .put("is_svip", status)
                .send();
    }

    public static void reportSvipReceiveButtonClick() {
        // Status is computed on each call, so it reflects the account state at the time of the
        // click.
        Events.create("event_intermodal_sdk_svip_receive_button_click")
                .put("is_svip", svipStatus())
                .send();
    }

    public static void reportSvipRemindPageShow() {
        Events.create("event_intermodal_sdk_svip_remind_page_show")
                .put("is_svip", svipStatus())
                .send();
    }

    public static void reportAddExclusiveServiceQqButtonClick() {
        Events.create("event_intermodal_sdk_add_exclusive_service_qq_button_click")
                .send();
    }

    /**
     * Shared by the SVIP reporters; reads the verification flag fresh each call, with no caching.
     */
    private static String svipStatus() {
        return AccountManager.getInstance().isVerified() ? "yes" : "no";
    }

    public static void reportWelfareReceivePageShow() {
        Events.create("event_intermodal_sdk_welfare_receive_page_show")
                .send();
    }

    public static void reportMyWelfareClick(String welfareType) {
        Events.create("event_intermodal_sdk_my_welfare_click")
                .put("welfare_type", welfareType)
                .send();
    }

    public static void reportCaptchaDialogShow(WelfareInfo welfareInfo) {
        // Only the welfare fields are attached; with a null WelfareInfo the map is empty and the
        // event carries just its name.
        Events.create("event_intermodal_sdk_captcha_dialog_show")
                .putAll(welfareParams(welfareInfo))
                .send();
    }

    public static void reportWelfareActionClick(int actionType, WelfareInfo welfareInfo) {
        // action_type is put before the welfare fields are merged.
        Events.create("event_intermodal_sdk_welfare_action_click")
                .put("action_type", actionType)
                .putAll(welfareParams(welfareInfo))
                .send();
    }

    public static void reportWelfareItemClick(WelfareInfo welfareInfo) {
        Events.create("event_intermodal_sdk_welfare_item_click")
                .putAll(welfareParams(welfareInfo))
                .send();
    }

    /**
     * Flattens a WelfareInfo into event properties and is also exposed for callers through
     * getWelfareSource.
     */
    public static Map<String, Object> welfareParams(WelfareInfo welfareInfo) {
        // A new map is created on every call, so callers may add to or change the result without
        // affecting other events.
        Map<String, Object> params = new HashMap<>();
        if (welfareInfo != null) {
            // TextUtils.isEmpty is true for both null and "", so missing ids and types are left
            // out rather than sent as blanks.
            if (!TextUtils.isEmpty(welfareInfo.activityId)) {
                params.put("activity_id", welfareInfo.activityId);
            }
            if (!TextUtils.isEmpty(welfareInfo.actType)) {
                params.put("goods_type", welfareInfo.actType);
            }
            // Only the first award is inspected; with three awards, only index 0 contributes a
            // goods id.
            List<AwardInfo> awardList = welfareInfo.awardList;
            if (awardList != null && !awardList.isEmpty()) {
                AwardInfo award = awardList.get(0);
                if (award != null && !TextUtils.isEmpty(award.goodsId)) {
                    // Coupon type is checked before CD-key type; when neither matches, the goods
                    // id is not recorded at all.
                    if (welfareInfo.isCouponType()) {
                        params.put("coupon_id", award.goodsId);
                    } else if (welfareInfo.isCdKeyType()) {
                        params.put("prop_id", award.goodsId);
                    }
                }
            }
            // The name is put without an emptiness check, so it may be null or empty; HashMap
            // accepts null values.
            if (welfareInfo.isLinkType()) {
                params.put("activity_name", welfareInfo.name);
            }
        }
        return params;
    }

    /**
     * 领取礼包
     *
     * @param isSuccess 是否领取成功
     * @param result    领取的结果
     */
    public static void reportWelfarePageReceiveButtonClick(WelfareInfo welfareInfo, boolean isBindPhone, boolean isSuccess, String result) {
        // Welfare fields are merged first, then result, verify and an optional reason.
        EventBuilder eventBuilder = Events.create("event_intermodal_sdk_welfare_page_receive_button_click");
        eventBuilder.putAll(welfareParams(welfareInfo));
        // result is "success" or "fail" from the flag; verify is "1" when the phone is bound and
        // "0" otherwise.
        eventBuilder.put("result", isSuccess ? "success" : "fail");
        eventBuilder.put("verify", isBindPhone ? "1" : "0");

        // reason is attached only when the result text is non-empty, so successful clicks usually
        // omit it.
        if (!TextUtils.isEmpty(result)) {
            eventBuilder.put("reason", result);
        }
        eventBuilder.send();
    }

    /**
     * 乐币中心
     */
    public static void reportLecoinPageShow() {
        Events.create("event_intermodal_sdk_lecoin_page_show")
                .send();
    }

    public static void reportFloatingMenuClick(String menuName) {
        Events.create("event_intermodal_sdk_floating_menu_click")
                .put("menu_name", menuName)
                .send();
    }

    public static void reportShowCommunityTab() {
        // Reads the game name from the SDK init config at call time and passes it through
        // StringUtils.nullToEmpty; getInitConfig() must already return a config.
        Events.create("event_intermodal_sdk_show_community_tab")
                .put("gamename", StringUtils.nullToEmpty(SdkCore.getInstance().getInitConfig().gameName))
                .send();
    }

    public static void reportClickCommunityTab() {
        Events.create("event_intermodal_sdk_click_community_tab")
                .put("gamename", StringUtils.nullToEmpty(SdkCore.getInstance().getInitConfig().gameName))
                .send();
    }

    public static void reportAuthorizeLoginShow() {
        Events.create("event_intermodal_authorize_login_show")
                .send();
    }

    public static void reportAuthorizeButtonClick(String machineId) {
        // The argument is sent under the key status; reportQuickLoginClick forwards its status
        // argument here.
        Events.create("event_intermodal_authorize_button_click")
                .put("status", machineId)
                .send();
    }

    public static void reportAuthorizeLoginResult(String status) {
        Events.create("event_intermodal_authorize_login_result")
                .put("status", status)
                .send();
    }

    public static void reportMoreRecommendShow() {
        Events.create("event_intermodal_sdk_more_recommend_show")
                .send();
    }

    public static void reportMoreRecommendClick(String gameid) {
        // The game id is forwarded as given under jump_game_id.
        Events.create("event_intermodal_sdk_more_recommend_click")
                .put("jump_game_id", gameid)
                .send();
    }

    public static void reportAgeLimitShow() {
        Events.create("event_intermodal_sdk_age_limit_show")
                .send();
    }

    // endregion

    // region 调用方使用的其他名称

    public static void reportAgeLimitDialogShow() {
        // Sends the same age_limit_show event as reportAgeLimitShow.
        reportAgeLimitShow();
    }

    public static void reportLoginEntry(String type, String phone, String smsCode) {
        // Identical to reportLogin, including the login type parsing and phone masking.
        reportLogin(type, phone, smsCode);
    }

    public static void reportLoginFailed(String type, int code, Object message) {
        reportLoginFail(type, code, message);
    }

    public static void reportLoginUserInfo(String uuid) {
        // Sends the login-finished event, which carries no properties.
        reportLoginFinished();
    }

    public static void reportPhoneBound(boolean phoneBound) {
        // The flag becomes new_user 1 or 0 through reportBindPhoneNew.
        reportBindPhoneNew(phoneBound);
    }

    public static void reportQuickLoginClick(String status) {
        // Ends up as the status property of the authorize button click event.
        reportAuthorizeButtonClick(status);
    }

    public static void reportRealNameStart() {
        // A real-name start maps to the compliance event, not to the control or check events.
        reportRealNameCompliance();
    }

    public static void reportRealNameQueryFailed(int code, String message) {
        reportRealNameComplianceFailed(code, message);
    }

    public static void reportRealNameCheck(String resultType) {
        // Overloads of reportRealNameCheck go to different events: no argument sends
        // real_name_check, a String sends compliance success and a boolean sends control success.
        reportRealNameComplianceSuccess(resultType);
    }

    public static void reportRealNameCheck(boolean hit) {
        // The boolean is turned into the hit text by reportRealNameControlSuccess.
        reportRealNameControlSuccess(hit);
    }

    public static void reportRealNameLimit(String dialogType) {
        // Both this and reportRealNameCheckType send the same limit dialog show event.
        reportRealNameLimitDialogShow(dialogType);
    }

    public static void reportRealNameCheckType(String dialogType) {
        reportRealNameLimitDialogShow(dialogType);
    }

    public static void reportRealNameAuthenticate(Map<String, Object> params) {
        // Both this and reportRealNameSubmit send the authentication event with the given params.
        reportRealNameAuthentication(params);
    }

    public static void reportRealNameSubmit(Map<String, Object> params) {
        reportRealNameAuthentication(params);
    }

    public static void reportRealNameSuccess(String from, Map<String, Object> params) {
        // Inherits the account age lookup, so the same precondition on getAccount() applies.
        reportRealNameAuthenticationSuccess(from, params);
    }

    public static void reportRealNameFailed(String reason, String from, Map<String, Object> params) {
        // Inherits the null-to-empty handling of reason.
        reportRealNameAuthenticationFail(reason, from, params);
    }

    public static void reportFeedbackShow(String from) {
        // Differs from reportFeedBackShow only in letter case of the method name; the event is the
        // same.
        reportFeedBackShow(from);
    }

    public static void reportImmersiveBoxShow() {
        reportBoxShow();
    }

    public static void onMessagePageShow() {
        // A message page show maps to the message list event, not the message panel event.
        reportMessageListShow();
    }

    public static void onMessageRefreshClick() {
        reportMessageRefreshClick();
    }

    public static void onMessageClick(String id) {
        reportMessageItemClick(id);
    }

    public static void reportWelfareAction(int actionType, WelfareInfo welfareInfo) {
        // Same event and properties as reportWelfareActionClick.
        reportWelfareActionClick(actionType, welfareInfo);
    }

    public static Map<String, Object> getWelfareSource(WelfareInfo welfareInfo) {
        // Returns a fresh map from welfareParams on each call.
        return welfareParams(welfareInfo);
    }

    // endregion
}
