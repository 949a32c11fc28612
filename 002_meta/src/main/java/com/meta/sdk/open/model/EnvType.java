/*
 * Lists the three environments an InitParams can be built for.
 */
package com.meta.sdk.open.model;

/**
 * 环境枚举
 */
public enum EnvType {
    TEST,PRE,ONLINE
}
