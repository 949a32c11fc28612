package com.meta.android.mpg.mix.response;

import android.os.Bundle;

/**
 * 处理宿主App返回的特定命令
 */
public interface CommandHandler {

    /**
     * 命令处理
     *
     * @param type 命令类型
     * @param args 命令携带的参数
     * @param back 命令处理的结果回调
     */
    void handle(int type, Bundle args, ResultCallback back);
}
