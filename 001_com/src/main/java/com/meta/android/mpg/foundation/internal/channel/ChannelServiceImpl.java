/*
 * A singleton ChannelService that passes each call on to ChannelChecker, ChannelPackageResolver or
 * MetaAppJumper and keeps no state of its own. init runs ChannelChecker.check and then
 * ChannelPackageResolver.resolve, and the getters below read from those same classes.
 */
package com.meta.android.mpg.foundation.internal.channel;

import android.app.Activity;
import android.content.Context;

/**
 * Default {@link ChannelService}, backed by the package matcher, the channel resolver and {@link MetaAppJumper}.
 */
final class ChannelServiceImpl implements ChannelService {

  private static class InstanceHolder {
    private static final ChannelServiceImpl instance = new ChannelServiceImpl();
  }

  public static ChannelServiceImpl getInstance() {
    return InstanceHolder.instance;
  }

  @Override
  public void init(Context context) {
    ChannelChecker.check(context);
    ChannelPackageResolver.resolve(context);
  }

  @Override
  public boolean isInCacheDir() {
    return ChannelPackageResolver.getInCacheDir();
  }

  @Override
  public String getChannel() {
    return ChannelPackageResolver.getChannelPackage();
  }

  @Override
  public boolean isXyxChannel() {
    // True only when both hold: the cache-dir check passes and the channel equals "com.meta.xyx"
    // exactly. equals is called on the literal, so a null channel gives false.
    return isInCacheDir() && "com.meta.xyx".equals(getChannel());
  }

  @Override
  public boolean isInstalled() {
    return ChannelChecker.isFound();
  }

  @Override
  public void openPage(Activity activity) {
    ChannelChecker.openPage(activity);
  }

  @Override
  public boolean launchMetaApp(Activity activity) {
    return MetaAppJumper.jump(activity);
  }

  @Override
  public boolean launchMetaApp(Activity activity, String type, String extra) {
    return MetaAppJumper.jump(activity, type, extra);
  }

}
