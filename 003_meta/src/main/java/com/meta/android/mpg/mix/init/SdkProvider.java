/*
 * Static access to the single MetaSdkImpl instance, through either method.
 */
package com.meta.android.mpg.mix.init;

public class SdkProvider {
	public static MetaSdk getSdk(){
		return MetaSdkImpl.getInstance();
	}

	/**
	 * Same as getSdk.
	 */
	public static MetaSdk getInstance(){
		return getSdk();
	}
}
