/*
 * Enumerates where a real-name verification was started, pairing each integer code with a
 * description; getRightEnumType turns a code back into its constant.
 */
package com.meta.android.mpg.account.model;

/**
 * 实名认证的来源
 */
public enum RealNameAuthFrom {
    FROM_LOGIN(0,"登录流程实名认证"),
    FROM_BOX_MAIN(1,"来自悬浮球主页面顶部的实名认证"),
    FROM_BOX_WEB(2,"来自WEB页面的实名认证"),
    FROM_PAY(3,"支付"),
    FROM_GAME(4,"游戏打开"),
    FROM_JOIN_WELFARE(5,"领取福利"),
    FROM_FLOATING_USER_CENTER(6, "悬浮球菜单的用户中心");

    private final int from;
    private final String desc;

    RealNameAuthFrom(int from, String desc){
        this.from = from;
        this.desc = desc;
    }

    public int getFrom() {
        return from;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Scans values() in order; an unknown code such as 9 matches nothing and returns FROM_LOGIN
     * instead of null.
     */
    public static RealNameAuthFrom getRightEnumType(int realNameAuthFrom) {
        RealNameAuthFrom aFrom = RealNameAuthFrom.FROM_LOGIN;
        for (RealNameAuthFrom from : RealNameAuthFrom.values()) {
            if (from.getFrom() == realNameAuthFrom) {
                aFrom = from;
                break;
            }
        }
        return aFrom;
    }
}
