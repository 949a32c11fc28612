/*
 * Shows the saved login accounts in a popup list placed over a login layout, and reports each
 * choice to an AccountPopupListener. The constructor inflates the views, wires the buttons and the
 * list to an AccountHistoryAdapter, and then configures the window. show and updateAccounts fill
 * the list. The delete and finish buttons switch a delete mode on the adapter. In that mode row
 * taps are ignored, and row deletes go through AccountPopupDeleteListener, which reads adapter,
 * activity and listener from this popup.
 */
package com.meta.android.mpg.mix.historylogin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.data.model.AccountInfo2;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.ScreenUtils;

import java.util.List;

public class AccountPopup extends PopupWindow {
    /**
     * Package-private so the delete confirmation path can read the row's account from it. It is
     * created once in initViews and never reassigned.
     */
    AccountHistoryAdapter adapter;
    final Activity activity;
    private final int popupHeight;
    private final int popupWidth;
    AccountPopupListener listener;
    private View popupView;

    private TextView deleteButton;
    private TextView finishButton;
    private TextView addButton;
    private View actionLayout;
    private ListView historyList;

    /**
     * Callbacks the host implements. The popup dismisses itself after an add or a select, but not
     * after a delete.
     */
    public interface AccountPopupListener {
        void onAddAccount();

        void onAccountSelected(AccountInfo2 account);

        void onAccountDelete(AccountInfo2 accountInfo2);
    }

    /**
     * The sizes are stored before initViews and setupPopup run, because setupPopup applies them to
     * the window.
     */
    public AccountPopup(Activity activity, int width, int height) {
        super(activity);
        this.popupWidth = width;
        this.popupHeight = height;
        this.activity = activity;
        initViews(activity);
        setupPopup();
    }

    private void initViews(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        popupView = inflater
                .inflate(ResourceHelper.getLayoutId("mpg_popup_login_history"), null);



        historyList = popupView.findViewById(ResourceHelper.getId("list_history_account"));
        addButton =  popupView.findViewById(ResourceHelper.getId("btn_add_account"));
        deleteButton =  popupView.findViewById(ResourceHelper.getId("btn_delete_record"));
        finishButton =  popupView.findViewById(ResourceHelper.getId("btn_finish"));
        actionLayout =  popupView.findViewById(ResourceHelper.getId("rl_action_layout"));

        addButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (listener != null) {
                    listener.onAddAccount();
                }
                dismiss();
            }
        });

        // Turns on the adapter's delete flag and swaps the action layout for the finish button.
        // The finish button below reverses both.
        deleteButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (adapter != null) {
                    adapter.setDeleteVisible(true);
                }
                hideActionLayout();
            }
        });

        finishButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (adapter != null) {
                    adapter.setDeleteVisible(false);
                }
                showActionLayout();
            }
        });

        adapter = new AccountHistoryAdapter(context);
        adapter.setDeleteListener(new AccountPopupDeleteListener(this));


        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In delete mode a row tap does nothing. Positions outside the adapter's item list
                // are skipped, so getItem is only called for a real account.
                if (adapter != null && !adapter.isDeleteVisible()) {
                    if (position >= 0 && position < adapter.getItems().size()) {
                        AccountInfo2 account = (AccountInfo2) adapter.getItem(position);
                        if (listener != null) {
                            listener.onAccountSelected(account);
                        }
                        dismiss();
                    }
                }
            }
        });

        historyList.setAdapter(adapter);
    }


    private void setupPopup() {
        setContentView(popupView);
        setWidth(popupWidth);
        setHeight(popupHeight);
        setFocusable(true);
        // A non-null background together with focusable and outside-touchable lets a tap outside
        // the window dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        update();
    }

    private void showActionLayout() {
        actionLayout.setVisibility(View.VISIBLE);
        finishButton.setVisibility(View.GONE);
    }

    private void hideActionLayout() {
        actionLayout.setVisibility(View.GONE);
        finishButton.setVisibility(View.VISIBLE);
    }

    /**
     * Caps the list height when the rows would not fit. At 2 px per dp with a 400 px popup, the
     * target is 400 - 70 = 330 px. Three accounts need 3 x 124 = 372 px, so the list is set to 330
     * px. Two accounts need 248 px and keep their layout height. A null list counts as zero rows.
     * The cast requires the list's parent to be a LinearLayout.
     */
    private void adjustListHeight(List<AccountInfo2> accounts) {
        int count = 0;

        if (accounts != null) {
            count = accounts.size();
        }

        // 列表超出可用高度时限制其高度
        int targetHeight = popupHeight - ScreenUtils.dpToPx(AppContext.AppContext(), 35.0F);

        int fullHeight = ScreenUtils.dpToPx(AppContext.AppContext(), 62.0F) * count;
        if (targetHeight < fullHeight && historyList != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) historyList.getLayoutParams();
            layoutParams.height = targetHeight;
            historyList.setLayoutParams(layoutParams);
        }
    }

    public void setListener(AccountPopupListener l) {
        this.listener = l;
    }

    public void showAccounts(List<AccountInfo2> accounts) {
        updateAccounts(accounts);
    }

    public void updateAccounts(List<AccountInfo2> accounts) {
        // The height is adjusted before the items are set, so the list lays out the new rows at
        // the capped size.
        if (adapter != null) {
            adjustListHeight(accounts);
            adapter.setItems(accounts);
        }
    }

    /**
     * The x offset is a fixed 17 dp. The y offset is the anchor's getY, which is measured from the
     * anchor's parent, not from the screen.
     */
    public void show(View anchor, List<AccountInfo2> accounts) {
        showAccounts(accounts);
        int yoff = (int) anchor.getY();
        showAtLocation(anchor, Gravity.NO_GRAVITY, ScreenUtils.dpToPx(activity, 17.0F), yoff);
    }

}
