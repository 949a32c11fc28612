package com.meta.android.mpg.mix.bridge;

public interface BridgeApi {
	/**
	 * Forwards one module API call, and fail reports an error for the given callbackId.
	 */
	public void call(String moduleName,String apiName,int type,int callbackId,int response,String data, BridgeCallback callback);
	
	public void fail(int callbackId, String errorMsg);
	
	
}
