/*
 * Shows a player message in a popup pinned near the top of the screen for a fixed time, and
 * reports that it was shown. Tapping the detail view marks the message read through the message
 * manager and syncs read messages. It then reports the click with the message's config id and
 * opens a web activity with the message's link, content and title. The message is stored on the
 * panel before it is shown, so the click handler can read it later.
 */
package com.meta.android.mpg.mix.panel;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.data.model.PlayerMessage;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.popup.BasePopup;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.message2.MessageManager;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.ScreenUtils;
import com.meta.android.mpg.web.MpgWebActivity;

public class RemindPanel extends BasePopup {

    private final MessageManager fetcher = new MessageManager();

    private TextView messageView;
    private TextView detailView;

    private PlayerMessage message;

    public static void show(Activity activity, PlayerMessage message) {
        RemindPanel panel = new RemindPanel(activity);
        panel.message = message;
        // messageView is only assigned in initView, so the title is set after showFor on the
        // assumption that the view exists by then; 5000 is the display duration passed to the base
        // popup.
        panel.showFor(5000);
        panel.messageView.setText(message.title);

        EventReporter.reportMessagePanelShow();
    }

    public RemindPanel(Activity activity) {
        super(activity);
    }

    @Override
    public int getGravity() {
        return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    }

    @Override
    public int getY() {
        // With TOP gravity this is the offset from the top edge, converted from 54 dp to pixels
        // for the current screen.
        return ScreenUtils.dpToPx(context, 54.0F);
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutId("mpg_panel_message_remind");
    }

    @Override
    public void initView() {
        messageView = (TextView) contentView.findViewById(ResourceUtils.getId("tv_message"));
        detailView = (TextView) contentView.findViewById(ResourceUtils.getId("tv_see_detail"));
        detailView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The click is ignored when no message was set or the activity is gone, so no
                // read-marking, report or navigation happens.
                if (message != null && getActivity() != null) {
                    // The message is marked read locally before the sync, so the sync can include
                    // it.
                    fetcher.markRead(getActivity(), message);
                    fetcher.syncReadMessages();

                    EventReporter.reportMessagePanelClick(String.valueOf(message.msgConfigId));
                    MpgWebActivity.start(getActivity(), message.linkUrl, message.content, message.title);
                }
            }
        });
    }
}
