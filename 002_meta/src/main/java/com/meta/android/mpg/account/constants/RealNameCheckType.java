/*
 * Maps a type string to a real-name check outcome, and each outcome carries the name of the popup
 * that goes with it.
 */
package com.meta.android.mpg.account.constants;

public enum RealNameCheckType {

    NO_REAL_NAME("no_realname", "no_realname"),
    ADULT_PLAYING("adult_playing", "no_popup"),
    CHILD_LIMIT("child_limit", "child_limit_popup"),
    /**
     * The two child outcomes share one popup string, so the popup alone cannot tell them apart.
     */
    CHILD_PLAYING("child_playing", "child_limit_popup");

    private String type;
    private String popup;

    RealNameCheckType(String type, String popup) {
        this.type = type;
        this.popup = popup;
    }

    /**
     * Scans the values in order and compares type strings. It returns null when nothing matches,
     * including for a null argument.
     */
    public static RealNameCheckType getCheckType(String type) {
        for (RealNameCheckType e : RealNameCheckType.values()) {
            if (e.getType().equals(type)) {
                return e;
            }
        }
        return null;
    }

    public String getType() {
        return type;
    }

    /**
     * Enum constants are single shared instances, so a setter changes the value for every user in
     * the process and also changes what getCheckType matches.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getPopup() {
        return popup;
    }

    public void setPopup(String popup) {
        this.popup = popup;
    }
}
