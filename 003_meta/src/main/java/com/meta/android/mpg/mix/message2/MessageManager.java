/*
 * Keeps a local set of read message IDs in preferences and combines it with server pages to find
 * unread messages. fetchFirstUnread and fetchPage pull pages through MessageApi and pass results
 * to a DataCallback, using the inherited reportFailure for errors. markRead adds IDs to the set.
 * syncReadMessages sends a copy of the set to the server and afterwards removes only the IDs it
 * sent. Every method that touches the set uses the same preference key, KEY_MESSAGE_READ.
 */
package com.meta.android.mpg.mix.message2;

import android.content.Context;

import com.meta.android.mpg.account.internal.data.model.PageResult;
import com.meta.android.mpg.account.internal.data.model.PlayerMessage;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.PrefsUtil;
import com.meta.android.mpg.shared.data.model.ApiResponse;
import com.meta.android.mpg.shared.data.model.ResponseDispatcher;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 消息管理器
 */
public class MessageManager extends ResponseDispatcher {

    private final MessageApi messageApi;

    public MessageManager() {
        this.messageApi = new MessageApi();
    }

    /**
     * 判断消息是否未读
     */
    private boolean isUnread(PlayerMessage message, Set<String> readSet) {
        // 条件1：read字段为0
        if (message.read != 0) {
            return false;
        }

        // 条件2：不在已读ID列表中
        if (!readSet.isEmpty() && readSet.contains(String.valueOf(message.playerMsgId))) {
            // An ID is matched by its decimal string form, the same form markRead stores.
            return false;
        }

        // 条件3：消息时间不能超过15天（15天 * 24小时 * 60分钟 * 60秒 * 1000毫秒 = 1296000000毫秒）
        long fifteenDaysAgo = System.currentTimeMillis() - (15L * 24 * 60 * 60 * 1000);
        // The check is inclusive, so a message delivered exactly fifteen days ago counts as read,
        // and the cutoff moves with the clock on every call.
        if (message.deliveryTime <= fifteenDaysAgo) {
            return false;
        }

        return true;
    }

    /**
     * 从消息列表中返回第一条未读消息
     */
    private PlayerMessage findFirstUnread(PageResult<PlayerMessage> pageResult) {
        if (pageResult == null || pageResult.dataList == null) {
            return null;
        }

        // The read set is loaded once per page, not once per message.
        Set<String> readSet = getReadIds(AppContext.AppContext());

        // 遍历列表返回第一条未读消息
        for (PlayerMessage message : pageResult.dataList) {
            // Messages are checked in the order the server returned them, so "first" means first
            // in that order, not necessarily the newest by time.
            if (isUnread(message, readSet)) {
                return message;
            }
        }

        return null;
    }

    /**
     * 清除本地已读记录
     */
    private void notifyAllRead() {
        // Removes the whole read-ID set. syncReadMessages calls it only when markRead added no ID
        // after it took its copy.
        PrefsUtil.remove2(AppContext.AppContext(), "KEY_MESSAGE_READ");
    }

    /**
     * 获取第一条未读消息
     */
    public void fetchFirstUnread(DataCallback<PlayerMessage> callback) {
        messageApi.pull(1, new ApiCallback<ApiResponse<PageResult<PlayerMessage>>>() {
            @Override
            public void onSuccess(ApiResponse<PageResult<PlayerMessage>> response) {
                if (response.isSuccess()) {
                    PageResult<PlayerMessage> data = response.data;
                    // When the page or its list is null, or no message qualifies, the callback
                    // receives null rather than a failure.
                    PlayerMessage firstUnread = findFirstUnread(data);
                    if (callback != null) {
                        callback.onSuccess(firstUnread);
                    }
                } else {
                    reportFailure(callback, response.code, response.message);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                reportFailure(callback, errorCode, errorMessage);
            }
        });
    }

    /**
     * 获取指定页消息列表
     * @param pageNum 页码（从1开始）
     * @param callback 返回消息列表
     */
    public void fetchPage(int pageNum, DataCallback<List<PlayerMessage>> callback) {
        messageApi.pull(pageNum, new ApiCallback<ApiResponse<PageResult<PlayerMessage>>>() {
            @Override
            public void onSuccess(ApiResponse<PageResult<PlayerMessage>> response) {
                if (response.isSuccess()) {
                    PageResult<PlayerMessage> data = response.data;
                    if (data != null) {
                        if (callback != null) {
                            callback.onSuccess(data.dataList);
                        }
                    } else {
                        // A successful response without data becomes a failure with code 9 and an
                        // empty message.
                        reportFailure(callback, 9, "");
                    }
                } else {
                    reportFailure(callback, response.code, response.message);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                reportFailure(callback, errorCode, errorMessage);
            }
        });
    }

    /**
     * 同步已读消息到服务端
     */
    public void syncReadMessages() {
        Set<String> readIds = getReadIds(AppContext.AppContext());
        if (!readIds.isEmpty()) {
            // The copy fixes which IDs this request covers, so IDs that markRead adds while the
            // request is in flight are not part of it.
            final ArrayList<String> sentIds = new ArrayList<>(readIds);
            messageApi.sync(sentIds, new ApiCallback<ApiResponse<Boolean>>() {
                @Override
                public void onSuccess(ApiResponse<Boolean> response) {
                    // The sent local IDs are cleared only when the server reports success and data is true;
                    // otherwise they stay for the next sync.
                    if (response.isSuccess() && response.data) {
                        // The set is read again here instead of reused. For example, with {a, b}
                        // sent and c marked meanwhile, remaining becomes {c} and is written back;
                        // with nothing added, remaining is empty and the key is removed.
                        Set<String> remaining = new HashSet<>(getReadIds(AppContext.AppContext()));
                        remaining.removeAll(sentIds);
                        if (remaining.isEmpty()) {
                            notifyAllRead();
                        } else {
                            PrefsUtil.putStringSet2(AppContext.AppContext(), "KEY_MESSAGE_READ", remaining);
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    // 同步失败忽略
                }
            });
        }
    }

    /**
     * 刷新消息列表
     */
    public void refresh() {
        messageApi.refresh();
    }

    /**
     * 标记消息为已读
     */
    public void markRead(Context context, PlayerMessage message) {
        // Adding an ID that is already present leaves the set unchanged, and an absent key starts
        // from an empty set.
        Set<String> readSet = PrefsUtil.getStringSet2(context, "KEY_MESSAGE_READ", new HashSet<>());
        readSet.add(String.valueOf(message.playerMsgId));
        PrefsUtil.putStringSet2(context, "KEY_MESSAGE_READ", readSet);
    }

    /**
     * 获取已读ID列表
     */
    public Set<String> getReadIds(Context context) {
        return PrefsUtil.getStringSet2(context, "KEY_MESSAGE_READ", new HashSet<>());
    }

}
