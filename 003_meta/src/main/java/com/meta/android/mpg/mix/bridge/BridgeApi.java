package com.meta.android.mpg.mix.bridge;

public interface BridgeApi {
	/**
	 * Pay bridge of one payment: prepareOrder asks for the signed order of a product, and
	 * onPayResult reports the payment's final status code.
	 */
	public void prepareOrder(String productName,String productCode,int num,int price,int payType,String couponId, PrepareCallback callback);
	
	public void onPayResult(int statusCode, String message);
	
	
}
