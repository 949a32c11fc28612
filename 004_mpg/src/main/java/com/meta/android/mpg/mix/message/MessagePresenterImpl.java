/*
 * Loads the message list one page at a time from a MessageManager and hands each page to the
 * attached MessageListView. The shared page field holds the next page to request. A first-page
 * load resets it to 1, and each successful fetch advances it by one, so loadMore continues from
 * the last success. Before a page is shown, ids stored as read are applied to its items.
 * reloadOnShow also asks the repository to refresh, at most once per five minutes, tracked by a
 * timestamp in preferences.
 */
package com.meta.android.mpg.mix.message;

import android.content.Context;
import android.text.TextUtils;

import com.meta.android.mpg.account.internal.data.model.PlayerMessage;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.NetworkUtil;
import com.meta.android.mpg.mix.devicecheck.LogHelper;
import com.meta.android.mpg.mix.util3.PrefsUtil;
import com.meta.android.mpg.mix.message2.MessageManager;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.List;
import java.util.Set;

/**
 * 消息中心 Presenter 实现类
 * 负责消息列表的分页加载、已读标记以及按时间间隔触发刷新。
 */
public class MessagePresenterImpl extends BasePresenter<MessageListView>
        implements MessagePresenter {

    // 消息数据仓库
    private MessageManager repository = new MessageManager();
    // 分页列表当前页数指针
    private int page = 1;

    /**
     * BasePresenter holds the view, and the callbacks read it through the inherited view field,
     * checking it for null.
     */
    public MessagePresenterImpl(MessageListView view) {
        super(view);
    }

    /**
     * 开始加载：类型为 1 时展示整页 Loading，否则通知界面。
     */
    private void requestPage(int page) {
        // Type 1 (refresh) shows the full-page loading view. Any other type, such as 2 from
        // reloadOnShow, calls the view's showRefreshError instead.
        if (page == 1) {
            showLoadView();
        } else {
            if (view != null) view.showRefreshError();
        }
    }

    /**
     * Mirrors requestPage: type 1 hides the full-page loading view, and other types call
     * showLoadMoreError.
     */
    private void finishLoading(int page) {
        if (page == 1) {
            hideLoadView();
        } else {
            if (view != null) view.showLoadMoreError();
        }
    }

    /**
     * 读取列表第一页，触发请求并将结果传给界面渲染。
     */
    private void loadMessages(int loadingTipsType) {
        // Reset before fetching so this always requests the first page, even after several
        // loadMore calls.
        page = 1;
        requestPage(loadingTipsType);
        repository.fetchPage(page, new DataCallback<List<PlayerMessage>>() {
            @Override
            public void onSuccess(List<PlayerMessage> messageItemList) {
                // The loading UI is ended first, in both the success and the failure path.
                finishLoading(loadingTipsType);
                // After the first page the counter becomes 2, which is the page loadMore requests
                // next.
                page ++;
                if (view != null) {
                    // markRead runs before showMessages so read is set before rendering.
                    // Both are skipped once the view is detached.
                    markRead(messageItemList);
                    view.showMessages(messageItemList, false);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                finishLoading(loadingTipsType);
                // On failure page stays at 1. Which error view appears depends on connectivity at
                // the moment of failure.
                if (!NetworkUtil.isNetworkAvailable()) {
                    showNetworkError();
                } else {
                    showErrorView(msg);
                }
            }
        });
    }

    // 将已读集合中包含的消息标记为已读。
    private void markRead(List<PlayerMessage> list) {
        // Ids are compared as strings, so a playerMsgId of 42 matches the entry "42".
        Set<String> readSet = repository.getReadIds(AppContext.get());
        // Nothing changes if the read set is empty, or if the list is null or empty.
        if (!readSet.isEmpty() && list != null && !list.isEmpty()) {
            for (PlayerMessage item : list) {
                if (readSet.contains(String.valueOf(item.playerMsgId))) {
                    // This only ever sets items to read and never clears read.
                    item.read = 1;
                }
            }
        }
    }

    /**
      * 如果距离上次刷新消息的时间超出了 5 分钟，
      * 记录当前时间并请求刷新消息。
      */
    private void refreshIfStale() {
        long lastTime = PrefsUtil.getLong(AppContext.get(),
                "key_last_refresh_message", 0L);
        // 300_000 ms is five minutes. With the default of 0, the first check always refreshes.
        if (System.currentTimeMillis() - lastTime > 300_000L) {
            // The time is stored before refresh is called, so any call within the next five
            // minutes skips refreshing, whatever that refresh does.
            PrefsUtil.putLong(AppContext.get(),
                    "key_last_refresh_message", System.currentTimeMillis());
            repository.refresh();
        } else {
            LogHelper.d("refresh time interval is less 5 minutes");
        }
    }

    /**
      * 重新加载第一页，并展示整页 Loading。
      */
    public void refresh() {
        loadMessages(1);
    }

    /**
      * 加载下一页。
      */
    public void loadMore() {
        // There is no reset and no loading indicator here. A failure toasts, ends the footer's
        // loading and leaves the page unchanged for a retry.
        repository.fetchPage(page, new DataCallback<List<PlayerMessage>>() {
            @Override
            public void onSuccess(List<PlayerMessage> messageItemList) {
                // Advances only on success. On failure page keeps its value, so the same page is
                // requested again.
                page++;
                if (view != null) {
                    markRead(messageItemList);
                    view.showMessages(messageItemList, true);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Falls back to a fixed message when the returned text is empty.
                showToast(TextUtils.isEmpty(msg) ? "加载更多数据失败" : msg);
                if (view != null) view.showLoadMoreFailed();
            }
        });
    }

    /**
      * 点击某一条消息后，交由仓库处理打开逻辑。
      */
    public void openMessage(Context cext, PlayerMessage item) {
        // Delegates to the repository, passing along the given context and item.
        repository.markRead(cext, item);
    }

    /**
      * 按时间间隔检查刷新后，重新加载第一页。
      */
    public void reloadOnShow() {
        // The throttled refresh runs first. The first page is then loaded with type 2, which does
        // not show the full-page loading view.
        refreshIfStale();
        loadMessages(2);
    }
}
