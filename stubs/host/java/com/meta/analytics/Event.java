/*
 * Stand-in for the platform app's analytics event, not the real class. A game's 006 analytics SDK
 * builds it by reflection through the host's class loader while the game runs inside the platform app.
 */
package com.meta.analytics;

public class Event {

    final String kind;
    final String desc;

    public Event(String kind, String desc) {
        this.kind = kind;
        this.desc = desc;
    }
}
