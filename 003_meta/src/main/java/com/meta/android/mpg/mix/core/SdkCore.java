/*
 * Keeps the SDK's process-wide state in one lazily created instance: app id, key, package name,
 * application Context, channel, init config and a model store. init must run first, because the
 * channel and init-config reads, and the modules it starts, all use the Context it stores. init
 * records the ids, keeps the application Context, starts AppContext, AppInfo, SdkLocator and
 * HttpClient, and registers the common request parameters. The channel and the init config are
 * loaded on first read and then cached in fields, and the init config is also kept in prefs as
 * JSON.
 */
package com.meta.android.mpg.mix.core;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.meta.android.mpg.mix.channel.ChannelUtils;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.http.HttpClient;
import com.meta.android.mpg.mix.http.CommonParamsProvider;
import com.meta.android.mpg.mix.params.CommonParams;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.AppLog;
import com.meta.android.mpg.mix.util3.JsonUtils;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.PrefsUtil;
import com.meta.android.mpg.shared.data.model.InitConfig;
import com.meta.android.mpg.shared.data.model.ModelStore;
import com.meta.android.mpg.shared.data.model.Protocol;

import java.util.List;

/**
 * SDK核心上下文
 */
public final class SdkCore {
    private String appId;
    private String packageName;
    private String appKey;
    private InitConfig initConfig;
    private ModelStore modelStore;
    private Context context;
    private String channel;

    @SuppressLint("StaticFieldLeak")
    private static class InstanceHolder {
        /**
         * The holder idiom creates the instance on the first getInstance call, and the JVM's class
         * initialisation makes that creation thread-safe.
         */
        private static final SdkCore instance = new SdkCore();
    }

    private SdkCore() {
        // The store is built here and not in init, so setProtocols and getModelStore work even
        // before init.
        this.modelStore = new ModelStore();
    }

    public static SdkCore getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 初始化渠道号到内存
     */
    private void logChannelCost() {
        long start = System.currentTimeMillis();
        // Besides timing the lookup, this call fills the channel cache, so it must run after the
        // Context is stored.
        String channel = resolveChannel();
        long end = System.currentTimeMillis();
        LogUtils.i("apk channel----", channel, " cost times:", end - start);
    }

    /**
     * 初始化各个模块
     */
    private void initModules(Context context) {
        HttpClient.getInstance().init(context);
        // HttpClient is started first, and then CommonParams::getCommonParams is added as a source
        // of the parameters sent with each request.
        CommonParamsProvider.getInstance().addProvider(CommonParams::getCommonParams);
    }

    /**
     * 初始化入口.
     *
     * @param context   应用Context
     * @param appId     应用ID
     * @param appSecret 应用密钥
     */
    public void init(Context context, String appId, String appSecret) {
        AppLog.init();
        this.packageName = context.getPackageName();
        this.appId = appId;
        this.appKey = appSecret;

        if (context == null) {
            LogUtils.e(" context is null,please init sdk first.");
            return;
        }
        // Only the application Context is kept, so this long-lived instance does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        // The cast needs the application Context to be an Application instance.
        AppContext.init((Application) this.context);
        // 001's AppInfo names the game's package for the shared models 003 reads too (ControllerBean's white list).
        com.meta.android.mpg.common.app.AppInfo.getInstance().init(this.context, appId);
        logChannelCost();
        SdkLocator.getInstance().init(this.context);
        initModules(this.context);
    }

    public String getAppId() {
        return appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppKey() {
        return appKey;
    }

    public String resolveChannel() {
        // Only a non-null result is cached, so a null channel is looked up again on the next call.
        if (channel == null) {
            channel = ChannelUtils.getChannel(context);
        }
        return channel;
    }


    public InitConfig getInitConfig() {
        if (initConfig == null) {
            // Memory is checked first, then the JSON saved under "init-config" by setInitConfig.
            String json = PrefsUtil.getString(context, "init-config", null);
            if (json != null) {
                initConfig = JsonUtils.fromJson(json, InitConfig.class);
            }
        }
        InitConfig config = initConfig;
        if (config == null) {
            // This default is not cached, so each call builds a new InitConfig until one is set or
            // stored.
            config = new InitConfig();
        }
        return config;
    }

    public void setInitConfig(InitConfig initConfig) {
        // A null config is ignored, which leaves both the memory copy and the stored JSON
        // unchanged.
        if (initConfig != null) {
            this.initConfig = initConfig;
            PrefsUtil.putString(context, "init-config", JsonUtils.toJson(initConfig));
        }
    }

    public void setProtocols(List<Protocol> protocols) {
        modelStore.addItems(protocols);
    }

    public ModelStore getModelStore() {
        return modelStore;
    }

    public boolean isInitConfigEnabled() {
        return getInitConfig().allowSso;
    }

    public Context getContext() {
        return context;
    }
}
