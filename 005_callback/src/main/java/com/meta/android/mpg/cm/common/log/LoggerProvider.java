package com.meta.android.mpg.cm.common.log;

import com.meta.android.sdk.analytics.mix.util.Logger;

/**
 * Hands out the logger the ad callback receivers write to. Its lines go to the analytics Logger.
 */
public final class LoggerProvider {

  private static final TagLogger LOGGER = new TagLogger();

  private LoggerProvider() {}

  public static TagLogger getLogger() {
    return LOGGER;
  }

  public static final class TagLogger {

    private TagLogger() {}

    public void log(String tag, Object... args) {
      Logger.logInfo(tag, args);
    }
  }
}
