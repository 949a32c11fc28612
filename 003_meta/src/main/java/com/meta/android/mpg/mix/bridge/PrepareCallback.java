package com.meta.android.mpg.mix.bridge;

import java.util.Map;

/**
 * Receives the signed order of prepareOrder as a map of string keys to string values.
 */
public interface PrepareCallback {
	public void onSuccess(Map<String, String> result);
}
