/*
 * Builds view intents that take the user from the game to the platform app: a game detail jump,
 * web and community deep links, a chat link and the launcher. openGame and openUri first ask
 * SdkLocator, and when the platform app is enabled but not installed they show a toast and open a
 * store page instead. Most URI paths end in startUriIntent, which adds return-to-game extras when
 * SdkLocator asks for them.
 */
package com.meta.android.mpg.mix.util3;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.metabox.SdkManager;

import java.util.List;

public class AppJumpUtil {

    public static void openGameInMetaBox(Context context, long gameId, String packageName,
            int cate) {
        Intent metaBoxIntent = new Intent("android.intent.action.VIEW", Uri.parse("metaapp://233xyx"));
        metaBoxIntent.setPackage("com.meta.box");
        metaBoxIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        metaBoxIntent.putExtra("KEY_JUMP_ACTION", 11);
        metaBoxIntent.putExtra("KEY_GAME_ID", gameId);
        metaBoxIntent.putExtra("KEY_GAME_PACKAGE_NAME", packageName);
        metaBoxIntent.putExtra("KEY_CATEGORY_ID", cate);
        metaBoxIntent.putExtra("KEY_FROM_GAME_PACKAGE_NAME",
                SdkCore.getInstance().getPackageName());
        // The activity starts only when something matches, so a missing platform app makes this a
        // silent no-op instead of an ActivityNotFoundException; the lookup uses AppContext while
        // the start uses the caller's context.
        List<ResolveInfo> resolves = AppContext.getContext().getPackageManager()
                .queryIntentActivities(metaBoxIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolves != null && !resolves.isEmpty()) {
            context.startActivity(metaBoxIntent);
        }
    }

    public static void openGame(Context context, long gameId, String packageName, int id) {
        // Unlike openUri, this branch has no try/catch, so a failure to start the store intent
        // throws to the caller.
        if (SdkLocator.getInstance().isLeyuanEnabled() && !SdkLocator.getInstance().isLeyuanInstalled()) {
            Uri uri = Uri.parse("https://www.appstore.example?source=sdk");
            Toast.makeText(context, "你没有安装233乐园", Toast.LENGTH_SHORT).show();
            startUriIntent(context, uri);
        } else {
            openGameInMetaBox(context, gameId, packageName, id);
        }
    }

    public static void openWebPage(Context context, String url) {
        // Uri.encode escapes the target url so its own ?, = and & do not split the outer query;
        // for example a?b=1&c=2 is sent as a%3Fb%3D1%26c%3D2.
        openUri(context, Uri.parse(String.format("metaapp://233xyx/web/web?key_game_pkg=%s&url=%s", new Object[]{SdkCore.getInstance().getPackageName(), Uri.encode(url)})));
    }

    public static void openCommunity(Context context) {
        openUri(context, Uri.parse(String.format("metaapp://233xyx/community/game/main?key_game_pkg=%s&key_game_id=%s", new Object[]{SdkCore.getInstance().getPackageName(), SdkCore.getInstance().getInitConfig().gameId})));
    }

    /**
     * Moves the game's task back in front of other apps (needs REORDER_TASKS).
     */
    public static void bringToFront(Activity activity) {
        if (activity == null) {
            return;
        }
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            manager.moveTaskToFront(activity.getTaskId(), 0);
        }
    }

    /**
     * Leaves the game for the platform app's home page.
     */
    public static void logout() {
        SdkManager.getApi().goHome();
    }

    public static void openLauncher() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Targets whatever package SdkLocator reports for the platform app, not the fixed package
        // used by openGameInMetaBox.
        intent.setPackage(SdkLocator.getInstance().getBoxPackageName());
        List<ResolveInfo> resolverList = AppContext.getContext().getPackageManager()
                .queryIntentActivities(intent, 0);
        if (resolverList != null && !resolverList.isEmpty()) {
            // Only the first matching launcher activity is used, and its explicit class name means
            // no chooser is involved.
            ResolveInfo info = resolverList.get(0);
            ActivityInfo activityInfo = info.activityInfo;
            Intent i = new Intent();
            i.setClassName(activityInfo.packageName, activityInfo.name);
            // NEW_TASK is needed because the start goes through the application context, not an
            // Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(i);

        }

    }

    public static void openUri(Context context, Uri uri) {
        try {
            if (SdkLocator.getInstance().isLeyuanEnabled() && !SdkLocator.getInstance().isLeyuanInstalled()) {
                uri = Uri.parse("https://www.appstore.example?source=sdk");
                Toast.makeText(context, "你没有安装233乐园", Toast.LENGTH_SHORT).show();
            }
            startUriIntent(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openQqChat(Context context, String key) {
        try {
            // The key is appended unencoded; if no app handles this scheme, startActivity throws
            // and the catch shows a toast instead.
            Uri uri = Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + key);
            startUriIntent(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("您还没有安装QQ");
        }
    }

    public static void startUriIntent(Context context, Uri uri) {
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // These extras go only to URI intents; openGameInMetaBox sets its own from-package extra
        // unconditionally.
        if (SdkLocator.getInstance().isNeedBackGame()) {
            intent.putExtra("KEY_NEED_BACK_GAME", true);
            intent.putExtra("KEY_FROM_GAME_PACKAGE_NAME", SdkCore.getInstance().getPackageName());
        }
        intent.addFlags(268435456);
        // No try/catch here: callers decide how a failure to start is handled, as openUri and
        // openQqChat do.
        context.startActivity(intent);
    }
}
