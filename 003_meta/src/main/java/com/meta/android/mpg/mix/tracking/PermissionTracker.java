/*
 * Sends screen-casting permission analytics events, each a fixed-name event with no fields.
 */
package com.meta.android.mpg.mix.tracking;

public class PermissionTracker {
	
	/**
	 * 录屏权限弹窗提示exposure事件
	 */
	public static void trackPermissionShow(){
		 Events.create("event_intermodal_sdk_eg_screen_casting_permission_show")
	                .send();
	}
	
	public static void trackPermissionRequest(){
		// Sends the same show event as trackPermissionShow.
		trackPermissionShow();
	}

	public static void trackPermissionSuccess(){
		Events.create("event_intermodal_sdk_eg_screen_casting_permission_success")
                .send();
	}
}
