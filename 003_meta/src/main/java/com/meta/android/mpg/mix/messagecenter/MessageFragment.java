/*
 * Shows a paged list of player messages inside a parent fragment and acts as the view that
 * MessagePresenter drives. onCreate reads the list width from the arguments and takes the parent
 * fragment as a MoreRecGameCallback for navigation. onCreateView wires the title bar, where back
 * pops and the right button forces a refresh, and it also sets up the load-more footer and the
 * adapter. onViewCreated then asks for the first page, and the presenter answers through
 * showMessages, showLoading, hideLoading and showLoadMoreFailed. A tapped message is marked read
 * at once and reported to the presenter. It then opens either a native detail page through the
 * parent or a web page.
 */
package com.meta.android.mpg.mix.messagecenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meta.android.mpg.account.internal.data.model.PlayerMessage;
import com.meta.android.mpg.foundation.mvp.BaseMvpFragment;
import com.meta.android.mpg.foundation.view.CommonTitleLayout;
import com.meta.android.mpg.foundation.view.LoadStatusView;
import com.meta.android.mpg.foundation.view.pullrefresh.PtrClassicFrameLayout;
import com.meta.android.mpg.foundation.view.pullrefresh.PtrFrameLayout;
import com.meta.android.mpg.foundation.view.pullrefresh.PtrHandler;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.LoadMoreFooter;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.OnLoadMoreListener;
import com.meta.android.mpg.mix.floatingball.MoreRecGameCallback;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.web.MpgWebActivity;

import java.util.List;

/**
 * 消息模块的主UI【列表侧】,实现MVP模式的V
 */
public class MessageFragment extends BaseMvpFragment<MessagePresenter> implements MessageView {

    private LoadStatusView loadStatusView;
    private ListView listView;
    private PtrClassicFrameLayout refreshLayout;
    private CommonTitleLayout titleLayout;

    private MessageListAdapter adapter;
    private MoreRecGameCallback callback;

    private int listWidth;

    /**
     * The adapter subtracts 46dp converted to pixels from this width, so callers pass a pixel
     * width.
     */
    public static MessageFragment newInstance(int listWidth) {
        MessageFragment fragment = new MessageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_WIDTH_LIST", listWidth);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If there are no arguments, listWidth stays 0. The adapter's title width then goes
            // negative, so every unread title takes the full-width layout.
            listWidth = getArguments().getInt("KEY_WIDTH_LIST");
        }
        // When the parent does not implement MoreRecGameCallback, callback stays null, and back
        // and native detail navigation then do nothing.
        if (getParentFragment() instanceof MoreRecGameCallback) {
            callback = (MoreRecGameCallback) getParentFragment();
        }
        EventReporter.onMessagePageShow();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.meta.android.mpg.foundation.internal.ResIdUtil.getLayoutId("mpg_common_list"), container, false);
        rootView.setBackgroundResource(com.meta.android.mpg.foundation.internal.ResIdUtil.getDrawableId("mpg_shape_white_corner_10"));
        loadStatusView = (LoadStatusView) rootView.findViewById(com.meta.android.mpg.foundation.internal.ResIdUtil.getId("loading_view"));
        titleLayout = (CommonTitleLayout) rootView.findViewById(com.meta.android.mpg.foundation.internal.ResIdUtil.getId("title_layout"));
        // Both the ordinary retry and the network retry reload from the first page, which also
        // resets the presenter's page counter.
        setStatusView(loadStatusView, new LoadStatusView.Callback() {
            @Override
            public void onRetry() {
                presenter.loadFirstPage();
            }

            @Override
            public void onNetRetry() {
                presenter.loadFirstPage();
            }
        });
        titleLayout.setTitle(com.meta.android.mpg.foundation.internal.ResIdUtil.getString("mpg_message_center"));
        titleLayout.setRightBtn(com.meta.android.mpg.foundation.internal.ResIdUtil.getDrawableId("mpg_icon_refresh"));
        // The right refresh button is handled in onClose, which forces a refresh, while onBack
        // asks the parent to pop.
        titleLayout.setActionCallback(new CommonTitleLayout.Callback() {
            @Override
            public void onBack() {
                if (MessageFragment.this.callback != null) {
                    MessageFragment.this.callback.pop(3);
                }
            }

            @Override
            public void onClose() {
                EventReporter.onMessageRefreshClick();
                MessageFragment.this.presenter.forceRefresh();
            }
        });

        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(com.meta.android.mpg.foundation.internal.ResIdUtil.getId("pc_frame"));
        refreshLayout.setFooterView(new LoadMoreFooter());
        // checkCanDoRefresh always returns false, so pull-to-refresh never starts. New data comes
        // only from the title refresh button and from the load-more footer.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return false;
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                presenter.loadMore();
            }
        });

        listView = (ListView) rootView.findViewById(com.meta.android.mpg.foundation.internal.ResIdUtil.getId("list_view"));
        // showMessages and the click listener both use this adapter, so presenter results must
        // arrive after onCreateView has run.
        adapter = new MessageListAdapter(getActivity(), listWidth);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts only once the views and the adapter exist, so the presenter's
        // callbacks have something to update.
        presenter.loadFirstPage();
    }

    /**
     * This is a field initializer, so the listener is ready before onCreateView attaches it to the
     * list.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The bounds check skips positions outside the adapter's items, such as a stale
            // position after the data changes.
            if (position >= 0 && position < adapter.getCount()) {
                PlayerMessage message = (PlayerMessage) adapter.getItem(position);
                // 标记为已读
                message.read = 1;
                // Rebinding at once gives the row its read colour and hides the red dot, without
                // waiting for the presenter.
                adapter.notifyDataSetChanged();
                // The presenter saves the read state through MessageManager.markRead, so later
                // loads mark it read again in markRead.
                presenter.onMessageClick(getActivity(), message);
                // 玩家消息点击Common Track Event
                EventReporter.onMessageClick(String.valueOf(message.playerMsgId));
                // A message without a link opens the native detail page, with its content and
                // title passed in the Bundle. A message with a link opens the web activity.
                if (TextUtils.isEmpty(message.linkUrl)) {
                    Bundle args = new Bundle();
                    args.putString("EXTRA_CONTENT", message.content);
                    args.putString("EXTRA_TITLE", message.title);
                    if (callback != null) {
                        callback.navigate(4, args);
                    }
                } else {
                    MpgWebActivity.start(getActivity(), message.linkUrl, message.content, message.title);
                }

            }
        }
    };

    @Override
    public void showMessages(List<PlayerMessage> messages, boolean isLoadmore) {
        // The flag is true when a response holds 20 or more items, for example 20 gives true, 7
        // gives false and null gives false. The flag is what loadMoreComplete receives.
        boolean isFull = (messages == null ? 0 : messages.size()) >= 20;
        if (isLoadmore) {
            // A null load-more result leaves the list unchanged, but the footer is still updated
            // with false.
            if (messages != null) {
                adapter.addItems(messages);
            }
            updateLoadMore(isFull);
        } else {
            // An empty or null first page shows the empty status message. It does not replace the
            // adapter's items or touch the footer.
            if (messages == null || messages.isEmpty()) {
                showStatusMessage(com.meta.android.mpg.foundation.internal.ResIdUtil.getString("mpg_empty_message"));
            } else {
                adapter.setItems(messages);
                updateLoadMore(isFull);
            }
        }
    }

    @Override
    public void showLoading() {
        // Only the title-bar refresh (type 2) uses this rotation. First-page loads use the
        // full-screen load view instead.
        titleLayout.startRotation();
    }

    @Override
    public void hideLoading() {
        titleLayout.stopRotation();
    }

    @Override
    public void showLoadMoreFailed() {
        // A failure is reported with the same flag as a full page, so load more stays available
        // for another try.
        updateLoadMore(true);
    }

    @Override
    protected MessagePresenter createPresenter() {
        return new MessagePresenter(this);
    }

    @Override
    public String getPageName() {
        return "MessageFragment";
    }

    private void updateLoadMore(boolean isFull) {
        // refreshLayout is null until onCreateView has run, so early presenter callbacks are
        // ignored here.
        if (refreshLayout != null) {
            // Load more is enabled again on every call, whatever state the footer was left in.
            refreshLayout.setLoadMoreEnable(true);
            refreshLayout.loadMoreComplete(isFull);
        }
    }

}
