/*
 * Lists previously used accounts in a single row layout, showing the avatar, the nickname, a tag
 * for commonly used accounts and a delete icon whose visibility is toggled for the whole list at
 * once. Taps on the delete icon go to an OnDeleteListener along with the row's account and
 * position.
 */
package com.meta.android.mpg.mix.historylogin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.data.model.AccountInfo2;
import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.adapter.SingleTypeAdapter;
import com.meta.android.mpg.mix.adapter.ViewHolder;
import com.meta.android.mpg.mix.util3.ImageLoader;

import java.util.ArrayList;

public class AccountHistoryAdapter extends SingleTypeAdapter<AccountInfo2> {

    public interface OnDeleteListener {

        void onDelete(View view, AccountInfo2 accountInfo, int position);
    }

    private boolean deleteVisible = false;

    private OnDeleteListener deleteListener;

    public AccountHistoryAdapter(Context context) {
        super(context, ResUtils.getLayoutId("mpg_view_history_account_item"),
                new ArrayList<AccountInfo2>());
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Refreshes the list so that every visible row rebinds and picks up the new delete-icon state.
     */
    public void setDeleteVisible(boolean visible) {
        this.deleteVisible = visible;
        notifyDataSetChanged();
    }

    public boolean isDeleteVisible() {
        return deleteVisible;
    }

    @Override
    protected void convert(ViewHolder helper, AccountInfo2 accountInfo, int position) {
        ImageView icon = helper.findView(ResUtils.getId("iv_avatar"));
        ImageLoader.load(icon, accountInfo.avatar);
        TextView nickName = helper.findView(ResUtils.getId("tv_nick_name"));
        nickName.setText(accountInfo.nickName);
        ImageView delete = helper.findView(ResUtils.getId("iv_delete"));
        delete.setImageResource(ResUtils.getDrawableId("mpg_icon_delete_account"));
        // The account goes on the delete icon's tag, not the row's, because the row's tag holds
        // its ViewHolder.
        delete.setTag(accountInfo);
        // A new listener is set on every bind. It captures this row's account and position and
        // replaces any listener left over from a reused row.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDelete(v, accountInfo, position);
                }
            }
        });
        View division = helper.findView(ResUtils.getId("view_line"));
        // The divider is hidden only under the last row, so with three items, position 2 has no
        // line.
        boolean lastPosition = position == getCount() - 1;
        division.setVisibility(lastPosition ? View.GONE : View.VISIBLE);

        Drawable start = null;
        Drawable top = null;
        Drawable end = null;
        Drawable bottom = null;
        if (accountInfo.commonUsed) {
            end = ResUtils.getDrawable("mpg_icon_common_used_tag");
        }
        // Passing all nulls for ordinary accounts clears a tag left on a reused row.
        nickName.setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom);

        if (deleteVisible) {
            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
        }
    }
}
