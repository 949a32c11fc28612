package com.meta.android.mpg.common.util;

import com.meta.android.mpg.mix.click.ClickThrottle;

/**
 * Repeated taps are filtered by ClickThrottle.
 */
public class ClickFilter extends ClickThrottle {
}
