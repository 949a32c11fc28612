package com.meta.android.sdk.analytics;

/**
 * 统计事件: kind 与 desc. Two events with the same kind and desc are equal, so the failed-send
 * cache keeps one entry for them.
 */
public class Event {

    private final String kind;

    private final String desc;

    public Event(String kind, String desc) {
        this.kind = kind;
        this.desc = desc;
    }

    public String getKind() {
        return kind;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Event)) {
            return false;
        }
        Event other = (Event) o;
        return (kind == null ? other.kind == null : kind.equals(other.kind))
                && (desc == null ? other.desc == null : desc.equals(other.desc));
    }

    @Override
    public int hashCode() {
        int result = kind != null ? kind.hashCode() : 0;
        return 31 * result + (desc != null ? desc.hashCode() : 0);
    }
}
