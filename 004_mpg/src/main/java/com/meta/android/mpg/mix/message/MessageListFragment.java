/*
 * Shows the message center: a titled list of PlayerMessage rows, fed by MessagePresenterImpl
 * through the MessageListView callbacks. The first page is requested in onViewCreated and later
 * pages through the load-more footer. A full reload comes from the title's right button or the
 * status view's retry. Pull-down refresh is switched off because checkCanDoRefresh always returns
 * false. Tapping a row marks it read locally, notifies the presenter and hands the message to
 * MessageRouter with the parent navigator.
 */
package com.meta.android.mpg.mix.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meta.android.mpg.account.internal.data.model.PlayerMessage;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.mvp.BaseMvpFragment;
import com.meta.android.mpg.foundation.view.CommonTitleLayout;
import com.meta.android.mpg.foundation.view.LoadStatusView;
import com.meta.android.mpg.foundation.view.pullrefresh.PtrClassicFrameLayout;
import com.meta.android.mpg.foundation.view.pullrefresh.PtrFrameLayout;
import com.meta.android.mpg.foundation.view.pullrefresh.PtrHandler;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.LoadMoreFooter;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.OnLoadMoreListener;
import com.meta.android.mpg.mix.display.ContextProvider;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.floatingball.MoreRecGameCallback;

import java.util.List;

public class MessageListFragment extends BaseMvpFragment<MessagePresenterImpl> implements MessageListView {

  /**
   * Argument key for the list width passed to newInstance.
   */
  private static final String KEY_WIDTH_LIST = "KEY_WIDTH_LIST";

  private MoreRecGameCallback parentListener;
  private int listWidth;
  private LoadStatusView loadStatusView;
  private PtrClassicFrameLayout pullRefreshLayout;
  private ListView listView;
  private MessageAdapter adapter;
  private CommonTitleLayout titleLayout;

  /**
   * Stores the width in the fragment arguments so onCreate can read it back. When arguments are
   * missing, listWidth stays 0 and the adapter falls back to each row's own width.
   */
  public static MessageListFragment newInstance(int width) {
    MessageListFragment fragment = new MessageListFragment();
    Bundle bundle = new Bundle();
    bundle.putInt(KEY_WIDTH_LIST, width);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      listWidth = getArguments().getInt(KEY_WIDTH_LIST);
    }
    // The parent is used only when it implements MoreRecGameCallback. Otherwise the title's left button
    // and message routing receive a null navigator.
    if (getParentFragment() instanceof MoreRecGameCallback) {
      parentListener = (MoreRecGameCallback) getParentFragment();
    }
    // Reported once per fragment creation, not each time the view is rebuilt.
    EventReporter.reportMessageListShow();
  }

  /**
   * Inside a page that provides a scaled display context, the views are built with it.
   */
  private android.content.Context getHostContext() {
    if (getParentFragment() instanceof ContextProvider) {
      return ((ContextProvider) getParentFragment()).getDisplayContext();
    }
    return getActivity();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    // Both the inflater and the adapter use the host context, so the views and MessageAdapter's dp
    // conversions follow the same display context.
    LayoutInflater layoutInflater = LayoutInflater.from(getHostContext());
    View view = layoutInflater.inflate(ResourceHelper.getLayoutId("mpg_common_list"), container, false);
    view.setBackgroundResource(ResourceHelper.getDrawableId("mpg_shape_white_corner_10"));
    loadStatusView = (LoadStatusView) view.findViewById(ResourceHelper.getId("loading_view"));
    titleLayout = (CommonTitleLayout) view.findViewById(ResourceHelper.getId("title_layout"));
    // Both retry paths reload the first page through presenter.refresh.
    setStatusView(loadStatusView, new LoadStatusView.Callback() {
      @Override
      public void onRetry() {
        presenter.refresh();
      }

      @Override
      public void onNetRetry() {
        presenter.refresh();
      }
    });

    titleLayout.setTitle(ResourceHelper.getString("mpg_message_center"));
    titleLayout.setRightBtn(ResourceHelper.getDrawableId("mpg_icon_refresh"));
    // The right button, set to a refresh icon, is delivered through onClose, which logs the click
    // and asks the presenter to reload.
    titleLayout.setActionCallback(new CommonTitleLayout.Callback() {
      @Override
      public void onBack() {
        if (parentListener != null) {
          // Forwards back navigation to the parent with argument 3. Without a parent navigator,
          // the back button does nothing.
          parentListener.pop(3);
        }
      }

      @Override
      public void onClose() {
        EventReporter.reportMessageRefreshClick();
        presenter.reloadOnShow();
      }

    });

    pullRefreshLayout = (PtrClassicFrameLayout) view.findViewById(ResourceHelper.getId("pc_frame"));
    pullRefreshLayout.setFooterView(new LoadMoreFooter());
    // Because checkCanDoRefresh returns false, a pull-down never starts, so onRefreshBegin can
    // stay empty.
    pullRefreshLayout.setPtrHandler(new PtrHandler() {
      @Override
      public void onRefreshBegin(PtrFrameLayout frame) {

      }

      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return false;
      }

    });

    pullRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void loadMore() {
        presenter.loadMore();
      }
    });

    listView = (ListView) view.findViewById(ResourceHelper.getId("list_view"));
    // listWidth has to be read in onCreate before this point, because the adapter keeps the value
    // it is given here.
    adapter = new MessageAdapter(getHostContext(), listWidth);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(itemClickListener);
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The first page is requested only now, after the adapter exists, because showMessages writes
    // straight into it.
    presenter.refresh();
  }

  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
      // Ignores positions outside the adapter's item range.
      if (position >= 0 && position < adapter.getCount()) {
        PlayerMessage item = (PlayerMessage) adapter.getItem(position);
        ((PlayerMessage) adapter.getItem(position)).read = 1;
        adapter.notifyDataSetChanged();
        presenter.openMessage(getActivity(), item);
        EventReporter.reportMessageItemClick(String.valueOf(item.playerMsgId));
        MessageRouter.open(MessageListFragment.this.getActivity(), item, parentListener);
      }

    }
  };


  /**
   * Re-enables load-more and tells the footer whether another page may follow. The null check
   * covers calls that arrive before onCreateView has run.
   */
  private void finishLoading(boolean loadMore) {
    if (pullRefreshLayout != null) {
      pullRefreshLayout.setLoadMoreEnable(true);
      pullRefreshLayout.loadMoreComplete(loadMore);
    }
  }

  @Override
  public void showMessages(List<PlayerMessage> messages, boolean append) {
    // A page of at least 20 messages is taken to mean more may follow. For example, 20 items give
    // true, while 7 items or null give false.
    boolean canLoadMore = messages == null ? false : messages.size() >= 20;
    if (!append) {
      if (messages != null) {
        // A null first page keeps whatever the adapter already shows.
        adapter.setItems(messages);
      }
      finishLoading(canLoadMore);
    } else {
      // An empty or null next page leaves the list unchanged, shows a toast and ends load-more.
      if (messages != null && !messages.isEmpty()) {
        adapter.addItems(messages);
      } else {
        showToast(ResourceHelper.getString("mpg_empty_message"));
      }
      finishLoading(canLoadMore);
    }
  }

  @Override
  public void showRefreshError() {
    titleLayout.startRotation();
  }

  @Override
  public void showLoadMoreError() {
    titleLayout.stopRotation();
  }

  @Override
  public void showLoadMoreFailed() {
    // Passing true leaves load-more available, so the user can try the next page again.
    finishLoading(true);
  }

  @Override
  public String getPageName() {
    return "MessageFragment";
  }

  @Override
  protected MessagePresenterImpl createPresenter() {
    return new MessagePresenterImpl(this);
  }

}
