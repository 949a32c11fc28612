/*
 * Immutable SDK start-up settings built through Builder: the app id is passed to the Builder
 * constructor, while debug, source and envType are optional setters. build hands the Builder to
 * the private constructor, which copies each value through the Builder's static accessors.
 */
package com.meta.sdk.open.model;

/**
 * 初始化请求参数
 */
public class InitParams {
    private String appId;

    private boolean debug;
    private String source;

    /**
     * Left null when setEnvType is never called; no default is applied.
     */
    private EnvType envType;

    private InitParams(Builder builder) {
        appId = Builder.getAppId(builder);
        debug = Builder.isDebug(builder);
        envType = Builder.getEnvType(builder);
        // A null source becomes "app"; an empty string is kept as given.
        if(Builder.getSource(builder) == null){
            source = "app";
        }else {
            source = Builder.getSource(builder);
        }
    }

    public String getAppId() {
        return appId;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getSource() {
        return source;
    }

    public EnvType getEnvType() {
        return envType;
    }

    public static class Builder {
        private String appId;
        private EnvType envType;
        private boolean debug;
        private String source;

        /**
         * appId is stored as given, including null; nothing is checked here or in build.
         */
        public Builder(String appId) {
            this.appId = appId;
        }

        public static String getAppId(Builder builder) {
            return builder.appId;
        }

        public static boolean isDebug(Builder builder) {
            return builder.debug;
        }

        public static EnvType getEnvType(Builder builder) {
            return builder.envType;
        }

        public static String getSource(Builder builder) {
            return builder.source;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public Builder setEnvType(EnvType envType) {
            this.envType = envType;
            return this;
        }


        /**
         * Each call makes a new InitParams, so later Builder changes do not affect ones already
         * built.
         */
        public InitParams build() {
            return new InitParams(this);
        }
    }


}
