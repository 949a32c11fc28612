package com.meta.android.mpg.foundation.internal;

/**
 * Another name of ResourceUtils: looks up resources by name.
 */
public final class ResourceHelper extends ResourceUtils {
}
