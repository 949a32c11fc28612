/*
 * Exposes native SDK features to pages in a WebView through JavaScript calls. A page either calls
 * the annotated methods directly or sends a JSON request to exec. exec looks the method up by name
 * in a reflection cache and runs it, either synchronously or on a worker thread with the result
 * sent to a named JS callback on the main thread. Most bridge methods answer with a JSON envelope
 * from buildResult holding code, msg and optional data. Payment and navigation requests go to the
 * BridgeListener, while title and close requests go out as EventCenter events carrying the page
 * URL.
 */
package com.meta.android.mpg.mix.jsbridge;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.mix.realname.RealNameParams;
import com.meta.android.mpg.mix.account.LoginStateStore;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.metabox.SdkManager;
import com.meta.android.mpg.mix.event2.EventCenter;
import com.meta.android.mpg.mix.floatingball.FloatingBallManager;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.params.CommonParams;
import com.meta.android.mpg.mix.realname3.RealNameDialog;
import com.meta.android.mpg.mix.tracking.EventBuilder;
import com.meta.android.mpg.mix.tracking.Events;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.AppExecutors;
import com.meta.android.mpg.mix.util3.AppVersionUtil;
import com.meta.android.mpg.mix.util3.BrowserLauncher;
import com.meta.android.mpg.mix.util3.JsonUtils;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.PrefsUtil;
import com.meta.android.mpg.common.util.StringUtils;
import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.mix.webclient.WebViewHelper;
import com.meta.android.mpg.shared.data.model.PayOrder;
import com.meta.android.mpg.shared.data.model.InitConfig;
import com.meta.android.mpg.shared.data.model.MemberParam;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class JsBridge {

    /**
     * Maps each declared method name of this class to its Method; the name is the only key, so
     * when two declared methods share a name only one is kept and reachable through exec.
     */
    private Map<String, Method> methodCache = new HashMap<>();
    WebView webView;//通过webView调用js
    private BridgeListener listener;//js桥接的方法回调
    /**
     * Supplies the worker executor that runs async exec requests and the main executor that
     * delivers their results back to the page.
     */
    AppExecutors threadPool; //线程池

    /**
     * Creates its own executors and fills the method cache up front; the listener may be null, in
     * which case navigation calls are skipped but still answer success.
     */
    public JsBridge(WebView webView, BridgeListener interaction) {
        super();
        this.webView = webView;
        this.listener = interaction;
        this.threadPool = new AppExecutors();
        cacheMethods();
    }

    /**
     * Scans the methods declared directly on JsBridge, of any visibility and none inherited, and
     * marks them accessible so Method.invoke can reach them; a later method with the same name
     * overwrites an earlier entry.
     */
    private void cacheMethods() {
        Method[] methods = JsBridge.class.getDeclaredMethods();
        Method.setAccessible(methods, true);
        for (Method method : methods) {
            methodCache.put(method.getName(), method);
        }
    }

    /**
     * Resolves request.method in the cache and invokes it on this instance, treating null params
     * as no arguments. An empty name, an unknown name or any reflection failure (wrong argument
     * count or types, or an exception thrown by the target) gives the 502 error envelope. A void
     * target such as toast yields null, because Method.invoke returns null for it.
     */
    private String invokeMethod(final JsRequest request) {
        String method = request.method;
        Object[] params = request.params == null ? new Object[0] : request.params;
        if (StringUtils.isEmpty(method)) {
            return errorResult();
        }
        if (methodCache.isEmpty()) {
            cacheMethods();
        }
        try {
            Method targetMethod = methodCache.get(method);
            if (targetMethod != null) {
                // The cast expects a String or void target; any other return type throws
                // ClassCastException, which the catch below turns into the error envelope.
                return (String) targetMethod.invoke(this, params);
            }
        } catch (Exception e) {
            LogUtils.e("MetaXJsInterface", "反射出错了.....", e);
        }
        return errorResult();
    }

    /**
     * js 的统一调用入口，按方法名反射调用
     */
    @JavascriptInterface
    public String exec(String requestJson) {
        LogUtils.d("MetaXJsInterface", requestJson);
        // Empty input and unparseable input both answer code 501, kept apart from the 502 that
        // invokeMethod uses when the called method itself fails.
        if (StringUtils.isEmpty(requestJson)) {
            return buildResult(501, "current parameter is empty", null);
        }
        JsRequest request = JsRequest.parse(requestJson);
        if (request == null || StringUtils.isEmpty(request.method)) {
            return buildResult(501, "parameter parse error", null);
        }
        // A non-empty asyncCallback switches to async mode: the method runs on a worker thread and
        // its result is passed to WebViewHelper.evaluateCallback on the main thread, where WebView
        // calls belong. The caller immediately gets {"code":302,"msg":"async"}, with no data field
        // because data is null.
        if (!StringUtils.isEmpty(request.asyncCallback)) {
            threadPool.workThread().execute(new Runnable() {
                @Override
                public void run() {
                    final String result = invokeMethod(request);
                    threadPool.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            WebViewHelper.evaluateCallback(webView, request.asyncCallback, result);
                        }
                    });
                }
            });
            return buildResult(302, "async", null);
        }
        // Without a callback the method runs on the calling thread, which for @JavascriptInterface
        // calls is a WebView background thread rather than the main thread.
        return invokeMethod(request);
    }

    /********************************js调用java方法*******************************************/

    /**
     * 发送通用事件到服务器
     *
     * @param eventParam
     *         事件参数，kind 对应事件名称
     */
    @JavascriptInterface
    public void sendStatsEvent(Map<String, String> eventParam) {
        // Nothing is reported unless the map holds "kind". That entry is removed from the caller's
        // map so it becomes the event name and is not sent as a property. Example:
        // {kind=pay_click, id=7} reports event pay_click with property id=7.
        if (eventParam == null || !eventParam.containsKey("kind")) {
            return;
        }
        String kind = eventParam.remove("kind");
        EventBuilder eventBuilder = Events.builder(kind);
        if (!eventParam.isEmpty()) {
            Set<Map.Entry<String, String>> entries = eventParam.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                eventBuilder.put(entry.getKey(), entry.getValue());
            }
        }
        eventBuilder.report();
    }

    /**
     * 获取当前用户的信息
     */
    @JavascriptInterface
    public String getUserInfo() {
        AccountInfo cache = AccountManager.getInstance().getAccount();
        // The account map plus the game token for that uuid is serialized to a string, so data in
        // the envelope is a JSON string nested inside the outer JSON, not an object.
        // AccountManager must return a non-null account here.
        Map<String, Object> param = cache.toMap();
        param.put("token", LoginStateStore.getInstance().getGameToken(cache.uuid));
        return success(JsonUtils.toJson(param));
    }

    /**
     * 获取 uuid
     */
    @JavascriptInterface
    public String getUserUUID() {
        return success(AccountManager.getInstance().getAccount().uuid);
    }

    /**
     * 设置标题栏是否显示
     */
    @JavascriptInterface
    public String setNativeTitleShow(final Object show) {
        // WebView.getUrl has to be read on the main thread, so the event is built there; this
        // method returns success before that work runs.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                boolean isShow;
                try {
                    // Only "true" in any letter case gives true; "false", a null value (which
                    // becomes "null") and any other text give false.
                    isShow = Boolean.parseBoolean(String.valueOf(show));
                } catch (Exception e) {
                    isShow = true;
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("EXTRA_SHOW_TITLE_LAYOUT", isShow);
                bundle.putString("EXTRA_URL", webView.getUrl());
                // Event 1006 carries both the title flag and the current page URL, so the receiver
                // can tie the change to this page.
                EventCenter.getInstance().send(1006, bundle);
            }
        });
        return success(null);
    }

    /**
     * 获取 app 渠道号
     */
    @JavascriptInterface
    public String getAppChannel() {
        return success("intermodal");
    }

    /**
     * 获取参数
     */
    @JavascriptInterface
    public String getBaseParams() {
        // Copies the common parameters into a new map so the additions below never change the map
        // returned by getCommonParams.
        Map<String, Object> params = new HashMap<String, Object>(CommonParams.getCommonParams());
        AccountInfo account = AccountManager.getInstance().getAccount();
        // uuid and Authorization are added only when the account has a non-empty uuid; data is the
        // whole map serialized as a JSON string.
        if (!StringUtils.isEmpty(account.uuid)) {
            params.put("uuid", account.uuid);
            params.put("Authorization", LoginStateStore.getInstance().getGameToken(account.uuid));
        }

        return success(new JSONObject(params).toString());
    }

    /**
     * 关闭 activity
     */
    @JavascriptInterface
    public String closeActivity() {
        // Posted to the main thread for the same getUrl reason as setNativeTitleShow; event 1007
        // carries the page URL, and success is returned before it is sent.
        ThreadUtil.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_URL", webView.getUrl());
                EventCenter.getInstance().send(1007, bundle);
            }
        });
        return successResult();
    }

    /**
     * 关闭浮球菜单
     */
    @JavascriptInterface
    public String closeFloatBallMenu() {
        FloatingBallManager.getInstance().hideMenu();
        return successResult();
    }

    /**
     * 返回上级
     */
    @JavascriptInterface
    public String goBack() {
        // Answers success with data true even when no listener is set.
        if (listener != null) {
            listener.goBack();
        }
        return success(true);
    }

    /**
     * 跳转新页面
     */
    @JavascriptInterface
    public String goDetail(String url) {
        // An empty or null url is rejected with 502 before it reaches the listener.
        if (TextUtils.isEmpty(url)) {
            return errorResult();
        }
        if (listener != null) {
            listener.goDetail(url);
        }
        return successResult();
    }

    @JavascriptInterface
    public String nativeAnalytics(String kind, String type, String json) {
        // kind and json must be non-null because isEmpty is called on them directly. An empty json
        // reports the event with no properties; otherwise each top-level key of the parsed JSON
        // object becomes a property.
        if (kind.isEmpty()) {
            return errorResult();
        }
        EventBuilder eventBuilder = EventBuilder.create(kind);
        if (!json.isEmpty()) {
            Type collectionType = new TypeToken<Map<String, Object>>(){}.getType();
            Map<String, Object> map = JsonUtils.fromJson(json, collectionType);
            eventBuilder.putAll(map);
        }
        eventBuilder.report();
        return success(true);
    }

    /**
     * 复制内容到剪切板
     */
    @JavascriptInterface
    public String copyTextToClipboard(final String text) {
        // The clipboard write is posted to the main thread, so success is returned before the copy
        // happens.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppVersionUtil.copyToClipboard(text);
            }
        });

        return successResult();
    }

    /**
     * 获取当前的版本号
     */
    @JavascriptInterface
    public String getAppVersionCode() {
        // Example: a host version code of 2500000 is returned as 3000000, while 3100000 passes
        // through unchanged; data is a JSON number, not a string.
        int versionCode = SdkManager.getApi().getVersionCode();
        // 版本号小于 3000000 时按 3000000 返回
        if (versionCode < 3000000) {
            versionCode = 3000000;
        }
        return success(versionCode);
    }

    @JavascriptInterface
    public String getAppVersionName() {
        return success(SdkManager.getApi().getVersionName());
    }

    @JavascriptInterface
    public void toast(final String message) {
        // The toast is posted to the main looper because bridge calls arrive on another thread; as
        // a void method it sends nothing back to the page.
        ThreadUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 通过sp保存
     */
    @JavascriptInterface
    public void saveValue(String key, String val) {
        // Pairs with getCacheValue: both go through PrefsUtil's putString2 and getString2 with the
        // same key.
        PrefsUtil.putString2(AppContext.getContext(), key, val);
    }

    /**
     * 通过 key 取出之前存入 sp 的值
     */
    @JavascriptInterface
    public String getCacheValue(String key) {
        // Returns the raw stored string, or "" when the key is absent, without the JSON envelope
        // that most other bridge methods use.
        return PrefsUtil.getString2(AppContext.getContext(), key, "");
    }

    @JavascriptInterface
    public String showRealNameAuthDialog(int scene, String params) {
        // With no current activity the dialog is skipped but success is still returned. If params
        // does not parse into RealNameParams, the dialog opens with empty title and warning text
        // and no extra parameters.
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        if (activity != null) {
            RealNameParams realNameParams = JsonUtils.fromJson(params, RealNameParams.class);
            String title = realNameParams != null ? realNameParams.title : "";
            String warningText = realNameParams != null ? realNameParams.warningText : "";
            Map<String, Object> extraParams = realNameParams != null ? realNameParams.extraParams : null;
            RealNameDialog.show(activity.getFragmentManager(), scene, title, warningText, extraParams);
        }
        return success(null);
    }

    /********************************end js调用java方法***************************************/

    /**
     * 乐币充值是否开启，固定返回 0
     */
    @JavascriptInterface
    public String isLeCoinRechargeOpen() {
        return success(0);
    }

    /**
     * 乐币和rmb金额转化
     */
    @JavascriptInterface
    public String getLeCoinsPrice() {
        // data is an empty string, so the page receives "data":"" rather than an envelope with no
        // data field.
        return success("");
    }

    /**
     * 是否安装微信
     */
    @JavascriptInterface
    public String isInstalledWX() {
        return success(BrowserLauncher.isWechatInstalled(AppContext.getContext()));
    }

    /**
     * 是否安装支付宝
     */
    @JavascriptInterface
    public String isInstalledAliPay() {
        // Answers true without checking the device.
        return success(true);
    }

    /**
     * 通用充值
     * @param param 见 CommonPayParam 类
     */
    @JavascriptInterface
    public String startCommonPay(String param) {
        // A body that does not parse into PayOrder answers 502 "params error". Otherwise the order
        // goes to the listener, which must be non-null here, and success means only that the
        // request was handed over, not that payment finished.
        PayOrder payParam = JsonUtils.fromJson(param, PayOrder.class);
        if (payParam == null) {
            return buildResult(502, "params error", null);
        }
        listener.startCommonPay(payParam);
        return successResult();
    }

    /**
     * 会员支付接口，sceneCode 为空时使用 "150"
     */
    @JavascriptInterface
    public String startPay(int payChannel, String productCode, int price, String productName, String memberType, String happyCoin, String sceneCode, String cpExtra) {
        // productCount is always 1, and the listener must be non-null; the returned success only
        // confirms the hand-off to the listener.
        MemberParam params = new MemberParam();
        params.payChannel = payChannel;
        params.productCode = productCode;
        params.price = price;
        params.productCount = 1;
        params.productName = productName;
        params.memberType = memberType;
        params.happyCoin = happyCoin;
        params.sceneCode = TextUtils.isEmpty(sceneCode) ? "150" : sceneCode;
        params.cpExtra = cpExtra;
        listener.startPay(params);
        return successResult();
    }

    /**
     * 打开新的网页
     */
    @JavascriptInterface
    public String openNewWeb(String url, String goodsId) {
        // This method and showTextTipsDialog forward their request only when a listener exists,
        // and answer success either way.
        if (listener != null) {
            listener.openNewWeb(url, goodsId);
        }
        return successResult();
    }

    @JavascriptInterface
    public String showTextTipsDialog(String noticeMessage) {
        if (listener != null) {
            listener.showAlert(noticeMessage);
        }
        return successResult();
    }

    /**
     * 游戏是否安装，固定返回 true
     * @param pkgCount 游戏包id
     * @param gVersion 游戏版本号
     */
    @JavascriptInterface
    public String isGameInstall(String pkgCount, String gVersion) {
        return success(true);
    }

    /**
     * 是否是虚拟环境
     */
    @JavascriptInterface
    public String isVirtualEnv() {
        return success(SdkLocator.getInstance().isVirtualEnv());
    }

    /**
     * 获取svip 详情；
     * @return desc
     */
    @JavascriptInterface
    public String getSvipDesc() {
        String desc = "";
        // The init config must be non-null; data is "" when svip or its description is absent.
        InitConfig initConfig = SdkCore.getInstance().getInitConfig();
        if (initConfig.svip != null && initConfig.svip.descOfPrivileges != null) {
            desc = initConfig.svip.descOfPrivileges;
        }
        return success(desc);
    }

    /**
     * Code 502 marks a bridge method that was unknown, rejected its input or failed while running.
     */
    public String errorResult() {
        return buildResult(502, "error", null);
    }

    public String successResult() {
        return success(null);
    }

    /**
     * Example: success(5) gives {"code":200,"msg":"success","data":5}.
     */
    public <T> String success(T t) {
        return buildResult(200, "success", t);
    }

    /**
     * org.json's put with a null value removes the key, so null data leaves the field out:
     * successResult() yields {"code":200,"msg":"success"}. A String data is stored as a JSON
     * string, so pre-serialized JSON arrives escaped. If a put throws, the stack trace is printed
     * and the partly filled object is still returned.
     */
    public <T> String buildResult(int code, String msg, T data) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("code", code);
            jo.put("msg", msg);
            jo.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = jo.toString();
        // data 可能包含 token，不写入日志
        LogUtils.i("MetaXJsInterface", "result code=" + code + ", msg=" + msg);
        return result;
    }
}
