/*
 * EventType constant names travel as each event's eventType string; PageType names a source page.
 */
package com.tencent.ysdk.shell.module.stat;

/**
 * Kinds of stat events and the pages they come from.
 */
public final class StatConstants {
    private StatConstants() {
    }

    public enum EventType {
        Default, Click, Show
    }

    public enum PageType {
        FloatWindow
    }
}
