/*
 * Hosts a stack of child page fragments inside one common container layout. After the view is
 * created it shows the page from getPageType, unless a subclass turns off shouldLoadFirstPage.
 * navigate routes through showPage, which either reuses a child found by tag or builds one with
 * createFragment and adds it to the child back stack that pop unwinds. Layout and children use a
 * display context taken from a ContextProvider parent when one exists; otherwise the page creates
 * its own once. It hands that context on through getDisplayContext.
 */
package com.meta.android.mpg.mix.page;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.display.ContextProvider;
import com.meta.android.mpg.mix.display.InitializingContext;
import com.meta.android.mpg.mix.display.ShortEdgeInitializer;
import com.meta.android.mpg.mix.floatingball.MoreRecGameCallback;
import com.meta.android.mpg.mix.gamemenu.GameMenuDialog;

public abstract class BasePage extends Fragment implements MoreRecGameCallback, ContextProvider {
    private Context containerContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated from the container context rather than the supplied inflater, so
        // its resources and sizing follow the display context.
        return LayoutInflater.from(getContainerContext()).inflate(ResourceHelper.getLayoutId("mpg_common_fl_container"), container, false);
    }

    protected abstract Fragment createFragment(int pageNum, Bundle arguments);

    protected abstract int getPageType();

    protected boolean shouldLoadFirstPage() {
        return true;
    }

    /**
     * A ContextProvider parent is asked again on every call. Only the fallback InitializingContext
     * is created once and kept in containerContext, so later calls reuse the same instance.
     */
    protected Context getContainerContext() {
        if (getParentFragment() instanceof ContextProvider) {
            return ((ContextProvider) getParentFragment()).getDisplayContext();
        } else {
            if (containerContext == null) {
                containerContext = new InitializingContext(getActivity(), new ShortEdgeInitializer(375));
            }
            return containerContext;
        }
    }

    @Override
    public Context getDisplayContext() {
        return getContainerContext();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (shouldLoadFirstPage()) {
            showPage(getPageType(), null);
        }
    }

    protected abstract String getPageName();

    /**
     * For example, a page name of "more" and pageNum 2 give the tag "more2". showPage uses this
     * tag to find a page it added earlier.
     */
    protected String getPageTag(int pageNum) {
        return getPageName() + pageNum;
    }

    protected void showPage(int pageNum, Bundle arguments) {
        String pageTag = getPageTag(pageNum);
        Fragment pageFragment = getChildFragmentManager().findFragmentByTag(pageTag);
        // Only newly added pages get a back stack entry, so pop removes them. An existing page is
        // just shown again, and the arguments passed in are not applied to it.
        // commitAllowingStateLoss lets the transaction commit even after the fragment state has
        // been saved.
        if (pageFragment == null) {
            pageFragment = createFragment(pageNum, arguments);
            getChildFragmentManager().beginTransaction()
                    .add(ResourceHelper.getViewId("fl_container_common"), pageFragment, pageTag)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction()
                    .show(pageFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void navigate(int pageNum, Bundle arguments) {
        showPage(pageNum, arguments);
    }

    @Override
    public void pop(int count) {
        getChildFragmentManager().popBackStack();
    }

    @Override
    public void close() {
        // Without a GameMenuDialog parent, close does nothing.
        if(getParentFragment() instanceof GameMenuDialog) {
            ((GameMenuDialog) getParentFragment()).dismiss();
        }
    }
}
