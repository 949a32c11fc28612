/*
 * Shows a paged grid of recommended games inside a parent fragment, with a title bar, a load
 * status view and a load-more container. onViewCreated asks the presenter for the first page.
 * Results come back through showGames, which replaces or extends the adapter's list and then tells
 * the container whether more pages follow. Reaching the end of the list calls presenter.loadMore,
 * the status-view retries call presenter.refresh, and tapping an item reports a click and opens
 * that game.
 */
package com.meta.android.mpg.mix.ffgg44s;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bumptech.glide.Glide;
import com.meta.android.mpg.assistant.model.GameItem;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.mvp.BaseMvpFragment;
import com.meta.android.mpg.foundation.view.CommonTitleLayout;
import com.meta.android.mpg.foundation.view.LoadStatusView;
import com.meta.android.mpg.foundation.view.pullrefresh.PtrClassicFrameLayout;
import com.meta.android.mpg.foundation.view.pullrefresh.PtrFrameLayout;
import com.meta.android.mpg.foundation.view.pullrefresh.PtrHandler;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.LoadMoreFooter;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.OnLoadMoreListener;
import com.meta.android.mpg.foundation.view.pullrefresh.loadmore.OnOutScrollChangeListener;
import com.meta.android.mpg.mix.floatingball.MoreRecGameCallback;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.AppJumpUtil;
import com.meta.android.mpg.mix.util3.LogUtils;

import java.util.List;

public class MoreRecGameFragment extends BaseMvpFragment<MoreRecGamePresenter> implements
        MoreRecGameView {
    private CommonTitleLayout titleLayout;
    private PtrClassicFrameLayout refreshLayout;
    private GridView gridView;
    private LoadStatusView loadStatusView;
    private MoreRecGameAdapter adapter;

    /**
     * Set in onCreate only when the parent fragment implements MoreRecGameCallback; it stays null
     * otherwise, and the back button then does nothing.
     */
    private MoreRecGameCallback parentCallback;

    public static MoreRecGameFragment newInstance() {
        return new MoreRecGameFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // framework adds the returned view itself.
        View rootView = inflater.inflate(ResourceHelper.getLayoutId("mpg_common_grid_list"),
                container,
                false);
        rootView.setBackgroundResource(ResourceHelper.getDrawableId("mpg_shape_white_corner_14"));

        // 加载界面和刷新相关
        loadStatusView = (LoadStatusView) rootView.findViewById(ResourceHelper.getId("loading_view"));
        titleLayout = (CommonTitleLayout) rootView.findViewById(ResourceHelper.getId("title_layout"));
        titleLayout.setIvBackRes(ResourceHelper.getDrawableId("mpg_icon_back_arrow"));
        // Both the general retry and the network retry start over from the first page through
        // presenter.refresh, which also resets the paging cursor.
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

        titleLayout.setTitle(ResourceHelper.getString("mpg_more_recommend"));
        titleLayout.setActionCallback(new CommonTitleLayout.Callback() {

            @Override
            public void onBack() {
                // With no parent callback the back action is ignored; the constant passed to pop
                // is forwarded unchanged.
                if (parentCallback != null) {
                    parentCallback.pop(5);
                }
            }

            @Override
            public void onClose() {

            }
        });

        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(ResourceHelper.getId("pc_frame"));
        refreshLayout.setFooterView(new LoadMoreFooter());
        // checkCanDoRefresh always returns false, so pulling down never starts a refresh and the
        // container serves only its load-more footer.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {

            }
        });

        // Called by the footer when the grid reaches its end; the presenter fetches the page that
        // follows the last loaded game.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                presenter.loadMore();
            }
        });

        refreshLayout.setOnOutScrollChangeListener(new OnOutScrollChangeListener() {
            @Override
            public void onScrollStart() {
            }

            // The values 0 and 2 match AbsListView's idle and fling states. Image requests pause
            // during a fling and resume once scrolling stops, while touch scrolling (1) leaves
            // them as they are. The getActivity check skips the Glide calls while the fragment has
            // no activity.
            @Override
            public void onScrollStateChange(AbsListView view, int scrollState) {
                LogUtils.i("onScrollStateChange: " + scrollState);
                if (getActivity() != null) {
                    if (scrollState == 0) {
                        if (Glide.with(MoreRecGameFragment.this).isPaused()) {
                            Glide.with(MoreRecGameFragment.this).resumeRequests();
                        }
                    } else if (scrollState == 2) {
                        Glide.with(MoreRecGameFragment.this).pauseRequests();
                    }
                }
            }
        });

        // 列表
        gridView = (GridView) rootView.findViewById(ResourceHelper.getId("list_view"));
        // The adapter starts empty and is filled only through showGames; the click listener reads
        // its items by position.
        adapter = new MoreRecGameAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);

        return rootView;
    }

    /**
     * Ignores positions outside the adapter's current items. A null packageName is sent as an
     * empty string, and the game id is reported as text before the game is opened.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position < 0 || position >= adapter.getCount()) {
                return;
            }
            GameItem gameItem = (GameItem) adapter.getItem(position);
            EventReporter.reportMoreRecommendClick(String.valueOf(gameItem.gameId));
            AppJumpUtil.openGame(getActivity(), gameItem.gameId,
                    gameItem.packageName != null ? gameItem.packageName : "", 9002);
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The first page is requested only after the view exists, because showGames and the status
        // view both depend on views created in onCreateView.
        super.onViewCreated(view, savedInstanceState);
        //加载一下初始数据
        presenter.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The show event is reported once per fragment creation, whether or not a parent callback
        // is found.
        if (getParentFragment() instanceof MoreRecGameCallback) {
            parentCallback = (MoreRecGameCallback) getParentFragment();
        }
        EventReporter.reportMoreRecommendShow();
    }

    @Override
    protected MoreRecGamePresenter createPresenter() {
        return new MoreRecGamePresenter(this);
    }

    @Override
    public String getPageName() {
        return "MoreRecGameFragment";
    }

    /**
     * A load-more result appends any games and always updates the footer, even for an empty page.
     * For example, an empty page with hasMore false stops further loads. A first page with no
     * games shows an empty-state message and leaves the footer untouched.
     */
    @Override
    public void showGames(List<GameItem> games, boolean hasMore, boolean isLoadMore) {
        if (isLoadMore) {
            if (games != null) {
                adapter.addItems(games);
            }
            updateLoadMoreState(hasMore);
        } else {
            if (games == null || games.isEmpty()) {
                showStatusMessage("暂无推荐游戏");
            } else {
                adapter.setItems(games);
                updateLoadMoreState(hasMore);
            }
        }
    }

    /**
     * Load-more is re-enabled before the load is completed, so the footer works from the first
     * page on. The null check skips this step when the view has not been created.
     */
    private void updateLoadMoreState(boolean hasMore) {
        if (refreshLayout != null) {
            // 确保加载更多功能已启用
            refreshLayout.setLoadMoreEnable(true);
            // 通知框架加载完成并更新状态
            refreshLayout.loadMoreComplete(hasMore);
        }
    }
}
