/*
 * Shows one message's title and HTML body as a page inside a parent fragment's stack. Content and
 * title arrive as arguments and are copied to fields in onCreate. The view is inflated through the
 * parent's display context when the parent is a ContextProvider, and otherwise through a context
 * built and cached here. The back action asks the parent, if it is a MoreRecGameCallback, to pop
 * page id 4.
 */
package com.meta.android.mpg.mix.message;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.view.CommonTitleLayout;
import com.meta.android.mpg.mix.floatingball.MoreRecGameCallback;
import com.meta.android.mpg.mix.display.ContextProvider;
import com.meta.android.mpg.mix.display.InitializingContext;
import com.meta.android.mpg.mix.display.ShortEdgeInitializer;

/**
 * 消息详情展示 Fragment
 * 展示单条消息的标题和正文内容。
 */
public class MessageDetailFragment extends Fragment {

    /** 正文的参数键名 */
    public static final String KEY_CONTENT = "KEY_CONTENT";
    /** 标题的参数键名 */
    public static final String KEY_TITLE = "KEY_TITLE";

    private String content;
    private String title;
    private MoreRecGameCallback actionCallback; // 用于处理返回按钮的点击事件
    /**
     * Caches only the fallback context. The parent's context is fetched on every call and never
     * stored here.
     */
    private Context context;

    /**
     * 如果该 Fragment 嵌入在提供上下文的父级中，使用父级的上下文；否则创建适配后的上下文。
     */
    private Context resolveContext() {
        // The parent is checked first so this page uses the parent's display scaling instead of
        // building its own.
        if (getParentFragment() instanceof ContextProvider) {
            return ((ContextProvider) getParentFragment()).getDisplayContext();
        }
        if (context == null) {
            context = new InitializingContext(getActivity(), new ShortEdgeInitializer(375));
        }
        return context;
    }

    /**
     * 静态构造方法，按要求封装标题和内容到 Bundle 中
     */
    public static MessageDetailFragment newInstance(String content, String title) {
        MessageDetailFragment fragment = new MessageDetailFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CONTENT, content);
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 把通过 newInstance 传入的标题和正文读出
        if (getArguments() != null) {
            // A key absent from the bundle leaves the field null.
            content = getArguments().getString(KEY_CONTENT);
            title = getArguments().getString(KEY_TITLE);
        }
        // Back only works when the parent fragment is a MoreRecGameCallback. Otherwise onBack does
        // nothing and the page stays open.
        if (getParentFragment() instanceof MoreRecGameCallback) {
            // Resolved only once here, so onBack relies on the parent present when the fragment
            // was created.
            actionCallback = (MoreRecGameCallback) getParentFragment();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the resolved context instead of the passed inflater, so resources use that
        // context's display settings.
        LayoutInflater cextInflater = LayoutInflater.from(resolveContext());
        View rootView = cextInflater.inflate(ResourceHelper.getLayoutId("mpg_message_detail"), container, false);

        // 获取顶部标题条，显示标题
        CommonTitleLayout commonTitleLayout = (CommonTitleLayout) rootView.findViewById(ResourceHelper.getId("title_layout"));
        // 获取正文内容容器
        LinearLayout llMsgDetailContent = (LinearLayout) rootView.findViewById(ResourceHelper.getId("ll_msg_detail_content"));

        // A null or empty title is shown as an empty string.
        commonTitleLayout.setTitle(TextUtils.isEmpty(title) ? "" : title);
        commonTitleLayout.setActionCallback(new CommonTitleLayout.Callback() {
            @Override
            public void onClose() {
            }

            @Override
            public void onBack() {
                // 关闭详情页，退回上一层级
                if (actionCallback != null) {
                    // This id must match the one MessageRouter passed to navigate, or a
                    // different page is closed.
                    actionCallback.pop(4);
                }
            }
        });

        // 渲染正文
        HtmlRenderer.render(getActivity(), llMsgDetailContent, content);

        return rootView;
    }
}
