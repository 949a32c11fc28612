/*
 * Adapter that shows user center menu entries, each a title with an icon above it and an optional
 * red badge dot; it starts with an empty item list.
 */
package com.meta.android.mpg.mix.menu;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceIds;
import com.meta.android.mpg.mix.adapter.SingleTypeAdapter;
import com.meta.android.mpg.mix.adapter.ViewHolder;

import java.util.ArrayList;

public class UserCenterItemAdapter extends SingleTypeAdapter<UserCenterPresenter.MenuItem> {

    public UserCenterItemAdapter(Context context) {
        super(context, ResourceIds.getLayoutId("mpg_account_user_center_item"), new ArrayList<>());
    }

    protected void bind(ViewHolder vh, UserCenterPresenter.MenuItem item, int pos) {
        TextView tv = (TextView) vh.findView(ResourceIds.getId("tv_title"));
        tv.setText(item.title);
        // The icon is placed above the text, and the zeros leave the other sides without a
        // drawable.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);

        View redDot = vh.findView(ResourceIds.getId("iv_red_dot"));
        // GONE rather than INVISIBLE, so a hidden dot takes no layout space.
        redDot.setVisibility(item.badgeVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void convert(ViewHolder holder, UserCenterPresenter.MenuItem item, int position) {
        // Forwards the adapter hook to bind with the same arguments.
        bind(holder, item, position);
    }
}
