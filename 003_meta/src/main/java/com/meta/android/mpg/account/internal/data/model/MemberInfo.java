package com.meta.android.mpg.account.internal.data.model;

/**
 * One entry of the member-info list (member/v2/member/infos). It is fetched after each account
 * change and saved per uuid by MemberInfoSaver; no field of it is read inside the SDK.
 */
public class MemberInfo {
}
