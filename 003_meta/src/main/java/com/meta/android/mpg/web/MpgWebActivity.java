/*
 * Starts a full-screen WebFragment page from a URL or inline content and keeps one fragment across
 * recreation. The static start forms build the intent; onCreate makes a FrameLayout container
 * whose id is saved in the instance state, so a fragment restored by the FragmentManager is found
 * again by its tag "web" instead of being added twice. Back presses go to the fragment first.
 */
package com.meta.android.mpg.web;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.meta.android.mpg.mix.tracking.EventReporter;

/**
 * Full-screen page of the SDK that shows a web page, or inline HTML content, in a WebFragment.
 */
public class MpgWebActivity extends Activity {

    /**
     * Intent extra keys: start writes them and onCreate reads them back.
     */
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_CONTENT = "extra_content";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String STATE_CONTAINER_ID = "state_container_id";

    /**
     * The customer service center page.
     */
    private static final String CUSTOMER_SERVICE_URL = "https://app-v6.portal.example/customerservice.html";

    private WebFragment webFragment;

    /**
     * Stays NO_ID until onCreate sets it, from saved state or a freshly generated id.
     */
    private int containerId = View.NO_ID;

    public static void start(Context context, String url, String title) {
        start(context, url, null, title);
    }

    public static void start(Context context, String url, String content, String title) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MpgWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // A link is loaded in place of the content that comes with it (a message's text).
        intent.putExtra(EXTRA_CONTENT, TextUtils.isEmpty(url) ? content : null);
        intent.putExtra(EXTRA_TITLE, title);
        // Starting an activity from a context that is not an Activity needs NEW_TASK, since there
        // is no task to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the customer service center.
     */
    public static void start(Context context) {
        // The show event is reported before start runs, even when a null context means nothing
        // opens.
        EventReporter.reportCustomerServiceCenterShow();
        start(context, CUSTOMER_SERVICE_URL, null, "客服中心");
    }

    public static void openService(Context context) {
        start(context);
    }

    public static void openCustomerService(Context context) {
        start(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout container = new FrameLayout(this);
        if (savedInstanceState != null) {
            containerId = savedInstanceState.getInt(STATE_CONTAINER_ID, View.NO_ID);
        }
        // The saved id must be reused: restored fragments return to the container id they had, so
        // a new id would leave them without a view.
        if (containerId == View.NO_ID) {
            containerId = View.generateViewId();
        }
        container.setId(containerId);
        setContentView(container);
        // After recreation the FragmentManager has already restored the fragment, so it is looked
        // up here rather than created again.
        Fragment existing = getFragmentManager().findFragmentByTag("web");
        if (existing instanceof WebFragment) {
            webFragment = (WebFragment) existing;
            return;
        }
        Intent intent = getIntent();
        // Source 2: the full-screen page, title bar shown, no rounded corners.
        webFragment = WebFragment.newInstance(intent.getStringExtra(EXTRA_URL),
                intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_TITLE), 2);
        // webFragment is set before this asynchronous commit runs, so onBackPressed can use it at
        // once.
        getFragmentManager().beginTransaction().add(container.getId(), webFragment, "web").commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CONTAINER_ID, containerId);
    }

    @Override
    public void onBackPressed() {
        // true from the fragment means it used the press; otherwise the activity handles back as
        // usual.
        if (webFragment != null && webFragment.goBackIfPossible()) {
            return;
        }
        super.onBackPressed();
    }
}
