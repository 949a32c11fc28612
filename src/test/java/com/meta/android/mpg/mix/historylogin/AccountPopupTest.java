package com.meta.android.mpg.mix.historylogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.Await;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.mix.account.LoginStateStore;
import com.meta.android.mpg.mix.accountdb.AccountDao;
import com.meta.android.mpg.account.internal.data.model.AccountInfo2;
import com.meta.android.mpg.mix.limit.LoginManagerProvider;
import com.meta.android.mpg.mix.limit.LoginManagerProviderTest;
import com.meta.android.mpg.stubs.PlatformServer;
import com.meta.android.mpg.mix.init.MetaSdkInitTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.util.Map;

/** The history panel's account list (AccountPopup): a saved login record is deleted after a confirmation. */
@RunWith(RobolectricTestRunner.class)
public class AccountPopupTest {

    private PlatformServer server;
    private Application app;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PlatformServer.start();
        game = MetaSdkInitTest.initGame("key-h10", "4010", "History demo");
        // The server runs on for the whole class: no code or request of a test before.
        server.smsCodes.clear();
        server.requests.clear();
        Map<String, String> account = server.addAccount("u-1", "s-1", "Ann");
        account.put("combineToken", "t-s-1");
        account.put("account", "ann01");
    }

    @After
    public void tearDown() {
        for (android.app.Fragment open : game.getFragmentManager().getFragments()) {
            if (open instanceof android.app.DialogFragment) {
                ((android.app.DialogFragment) open).dismissAllowingStateLoss();
            }
        }
        com.meta.android.mpg.mix.user.AccountManager.getInstance().logout();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowChoreographer.setPaused(false);
    }


    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** A login of the account kept by the SDK (its game token, then the account), as a login before left it. */
    private void savedSession(String uuid, String name) {
        server.addAccount(uuid, "s-" + uuid, name).put("combineToken", "t-s-" + uuid);
        LoginManagerProviderTest.savedSession(uuid, "s-" + uuid, name);
    }

    /** Two accounts that earlier logins left on the device, and no one logged in. */
    private void twoSavedAccounts(String uuid1, String name1, String uuid2, String name2) throws Exception {
        // Panels are driven without drawing frames (LoginDialog resizes its window on every pass).
        ShadowChoreographer.setPaused(true);
        AccountDao dao = AccountDao.getInstance(app);
        savedSession(uuid1, name1);
        Await.idleUntil(() -> dao.countAccounts() == 1);
        savedSession(uuid2, name2);
        Await.idleUntil(() -> dao.countAccounts() == 2);
        com.meta.android.mpg.mix.user.AccountManager.getInstance().logout();
    }

    /** The history panel that the login opened, once its view is up. */
    private HistoryLoginDialogFragment historyPanel() throws Exception {
        Await.idleUntil(() -> game.getFragmentManager().findFragmentByTag("HistoryLoginDialogFragment") != null
                && game.getFragmentManager().findFragmentByTag("HistoryLoginDialogFragment").getView() != null);
        return (HistoryLoginDialogFragment) game.getFragmentManager().findFragmentByTag("HistoryLoginDialogFragment");
    }

    /** Drops down the panel's account list. */
    private AccountPopup openAccountList(HistoryLoginDialogFragment panel) throws Exception {
        panel.getView().findViewById(id("ll_history_account")).performClick();
        Field field = HistoryLoginDialogFragment.class.getDeclaredField("accountPopup");
        field.setAccessible(true);
        return (AccountPopup) field.get(panel);
    }

    /** Taps the delete icon of a row in delete mode and returns the confirmation dialog's view. */
    private View askToDelete(AccountPopup popup, int position) throws Exception {
        View row = popup.adapter.getView(position, null, (android.view.ViewGroup) popup.getContentView().findViewById(id("list_history_account")));
        assertEquals(View.VISIBLE, row.findViewById(id("iv_delete")).getVisibility());
        row.findViewById(id("iv_delete")).performClick();
        Await.idleUntil(() -> game.getFragmentManager().findFragmentByTag("CommonDialogFragment") != null
                && game.getFragmentManager().findFragmentByTag("CommonDialogFragment").getView() != null);
        return game.getFragmentManager().findFragmentByTag("CommonDialogFragment").getView();
    }

    @Test
    public void aHistoryRecordIsDeletedAfterTheConfirmation() throws Exception {
        twoSavedAccounts("u-1", "Ann", "u-2", "Bob");
        AccountDao dao = AccountDao.getInstance(app);

        LoginManagerProvider.getAccountManager().login(game, new LoginResultCallback() {
            @Override
            public void loginSuccess(UserInfo user) {
            }

            @Override
            public void loginFail(int code, String message) {
            }
        });
        HistoryLoginDialogFragment panel = historyPanel();
        AccountPopup popup = openAccountList(panel);
        assertTrue(popup.isShowing());
        assertEquals(2, popup.adapter.getCount());

        // Delete mode: the rows show their delete icon; a tap asks first.
        popup.getContentView().findViewById(id("btn_delete_record")).performClick();
        assertTrue(popup.adapter.isDeleteVisible());
        AccountInfo2 doomed = (AccountInfo2) popup.adapter.getItem(1);
        AccountInfo2 kept = (AccountInfo2) popup.adapter.getItem(0);
        View confirm = askToDelete(popup, 1);
        assertEquals("确定要删除该账号的登录记录吗?", ((TextView) confirm.findViewById(id("tv_dlg_message"))).getText().toString());
        assertEquals(2, dao.countAccounts());

        Thread.sleep(310); // past the SDK's 300 ms window between taps (on the wall clock)
        confirm.findViewById(id("btn_dlg_positive")).performClick();
        Await.idleUntil(() -> popup.adapter.getCount() == 1);
        assertEquals(1, dao.countAccounts());
        assertEquals(kept.uuid, dao.listAccounts().get(0).uuid);
        assertNull(LoginStateStore.getInstance().getGameToken(doomed.uuid));
        assertEquals(kept.uuid, ((AccountInfo2) popup.adapter.getItem(0)).uuid);
        assertEquals(kept.nickName, ((TextView) panel.getView().findViewById(id("tv_nick_name"))).getText().toString());
    }

    @Test
    public void afterTheShownAccountIsDeletedLoginUsesTheNextOne() throws Exception {
        // A fresh account database and login panel manager, as LoginManagerProviderTest starts from.
        MetaSdkInitTest.setStatic("com.meta.android.mpg.mix.accountdb.AccountDao", "instance", null);
        MetaSdkInitTest.setStatic("com.meta.android.mpg.account.internal.feature.login.LoginPanelManager", "INSTANCE", null);
        twoSavedAccounts("u-3", "Cid", "u-4", "Dan");

        java.util.concurrent.atomic.AtomicReference<String> result = LoginManagerProviderTest.login(game);
        HistoryLoginDialogFragment panel = historyPanel();
        AccountPopup popup = openAccountList(panel);
        popup.getContentView().findViewById(id("btn_delete_record")).performClick();
        // The first row is the account that the panel shows and would log in.
        AccountInfo2 doomed = (AccountInfo2) popup.adapter.getItem(0);
        AccountInfo2 kept = (AccountInfo2) popup.adapter.getItem(1);
        assertEquals(doomed.nickName, ((TextView) panel.getView().findViewById(id("tv_nick_name"))).getText().toString());
        View confirm = askToDelete(popup, 0);
        Thread.sleep(310); // past the SDK's 300 ms window between taps (on the wall clock)
        confirm.findViewById(id("btn_dlg_positive")).performClick();
        Await.idleUntil(() -> popup.adapter.getCount() == 1);
        assertEquals(kept.nickName, ((TextView) panel.getView().findViewById(id("tv_nick_name"))).getText().toString());

        Thread.sleep(310);
        panel.getView().findViewById(id("btn_login")).performClick();
        assertEquals(kept.uuid + "/" + kept.nickName, LoginManagerProviderTest.await(result));
        MetaSdkInitTest.setStatic("com.meta.android.mpg.mix.accountdb.AccountDao", "instance", null);
        MetaSdkInitTest.setStatic("com.meta.android.mpg.account.internal.feature.login.LoginPanelManager", "INSTANCE", null);
    }
}
