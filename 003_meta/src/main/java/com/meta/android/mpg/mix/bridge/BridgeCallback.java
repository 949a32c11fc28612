package com.meta.android.mpg.mix.bridge;

import java.util.Map;

/**
 * Receives a bridge call's result as a map of string keys to string values.
 */
public interface BridgeCallback {
	public void onResult(Map<String, String> result);
}
