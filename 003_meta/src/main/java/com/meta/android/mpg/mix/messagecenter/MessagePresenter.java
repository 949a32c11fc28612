/*
 * Loads player messages from MessageManager page by page and hands them to MessageView, keeping
 * the next page number in page. A first-page load resets page to 1. It shows either the
 * full-screen load view (type 1) or the title rotation (type 2). Each success moves page forward,
 * so loadMore asks for the next page. Before display, any message whose id is among the locally
 * stored read ids is marked read. forceRefresh asks the repository to refresh at most once per
 * five minutes, then always reloads the first page.
 */
package com.meta.android.mpg.mix.messagecenter;

import android.content.Context;
import android.text.TextUtils;

import com.meta.android.mpg.account.internal.data.model.PlayerMessage;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.message2.MessageManager;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.NetworkUtil;
import com.meta.android.mpg.mix.util3.PrefsUtil;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.List;
import java.util.Set;

public class MessagePresenter extends BasePresenter<MessageView> implements IMessagePresenter {

    private MessageManager messageRepository;

    /**
     * This is the next page to fetch. For example, the first load fetches page 1 and sets this to
     * 2, and loadMore then fetches page 2 and sets it to 3. A failure leaves it unchanged, so a
     * retry asks for the same page.
     */
    private int page = 1;

    public MessagePresenter(MessageView view) {
        super(view);
        messageRepository = new MessageManager();
    }

    // type 1 为首次加载，其余为标题栏刷新
    private void updateLoading(int type) {
        if (type == 1) {
            showLoadView();
        } else {
            if (view != null) {
                view.showLoading();
            }
        }
    }

    /**
     * Callers must pass the same type they gave updateLoading, so the matching indicator is
     * hidden.
     */
    private void finishLoading(int type) {
        if (type == 1) {
            hideLoadView();
        } else {
            if (view != null) {
                view.hideLoading();
            }
        }
    }

    private void loadMessages(final int type) {
        // Resetting here makes any reload, including one after several load-mores, start again
        // from page 1.
        page = 1;
        updateLoading(type);
        messageRepository.fetchPage(page, new DataCallback<List<PlayerMessage>>() {
            @Override
            public void onSuccess(List<PlayerMessage> response) {
                finishLoading(type);
                // The page advances even when the view is gone, because the fetch itself
                // succeeded.
                page += 1;
                if (view != null) {
                    // Read flags are applied before display, so rows appear with their read
                    // styling straight away.
                    markRead(response);
                    view.showMessages(response, false);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                finishLoading(type);
                // With no network, the network error view is shown. Otherwise the server's message
                // is shown in the error view.
                if (!NetworkUtil.isNetworkAvailable()) {
                    showNetworkError();
                } else {
                    showErrorView(message);
                }
            }
        });
    }

    private void markRead(List<PlayerMessage> data) {
        // The read ids are stored as strings, which is why each playerMsgId goes through
        // String.valueOf before the lookup.
        Set<String> ids = messageRepository.getReadIds(AppContext.AppContext());
        if (ids.isEmpty() || data == null || data.isEmpty()) {
            return;
        }
        for (PlayerMessage item : data) {
            if (ids.contains(String.valueOf(item.playerMsgId))) {
                item.read = 1;
            }
        }
    }

    private void refreshIfStale() {
        long lastRefresh = PrefsUtil.getLong(AppContext.AppContext(), "key_last_refresh_message", 0L);
        long interval = System.currentTimeMillis() - lastRefresh;
        // The limit is five minutes, 300000 ms. A missing timestamp defaults to 0, so the first
        // call always refreshes. The timestamp is written before refresh is called.
        if (interval > 5 * 60 * 1000) {
            PrefsUtil.putLong(AppContext.AppContext(), "key_last_refresh_message", System.currentTimeMillis());
            messageRepository.refresh();
        } else {
            LogUtils.d("refresh time interval is less 5 minutes");
        }
    }

    public void loadFirstPage() {
        loadMessages(1);
    }

    public void loadMore() {
        // loadMore keeps the current page and shows no loading indicator, unlike a first-page
        // load.
        messageRepository.fetchPage(page, new DataCallback<List<PlayerMessage>>() {
            @Override
            public void onSuccess(List<PlayerMessage> response) {
                page += 1;
                if (view != null) {
                    markRead(response);
                    view.showMessages(response, true);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // An empty server message falls back to a fixed Chinese text that says loading
                // more failed.
                showToast(TextUtils.isEmpty(message) ? "加载更多数据失败" : message);
                if (view != null) {
                    // The view reopens the load-more footer so the user can try again.
                    view.showLoadMoreFailed();
                }
            }
        });
    }

    public void onMessageClick(Context context, PlayerMessage message) {
        // The read state is saved to storage here, so markRead can apply it again on later loads.
        messageRepository.markRead(context, message);
    }

    public void forceRefresh() {
        // The throttled repository refresh runs first, and the first-page fetch with the title
        // rotation runs whether or not the refresh was skipped.
        refreshIfStale();
        loadMessages(2);
    }

}
