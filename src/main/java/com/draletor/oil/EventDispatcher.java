/*
 * Process-wide publish/subscribe hub: one eagerly created instance keeps listeners in registration
 * order. dispatchEvent calls every non-null listener with the event and ignores their boolean
 * results.
 */
package com.draletor.oil;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {
    private static EventDispatcher ourInstance = new EventDispatcher();
    public interface OnEventListener {
        boolean onEventOccur(Object event);
    }

    private List<OnEventListener> mListeners;
    public static EventDispatcher getInstance() {
        return ourInstance;
    }
    private EventDispatcher() {
        mListeners = new ArrayList<>();
    }

    public void registerOnEventListener(OnEventListener l) {
        // Duplicates are allowed, so a listener added twice is called twice.
        mListeners.add(l);
    }

    public void unregisterOnEventListener(OnEventListener l) {
        mListeners.remove(l);
    }

    public void dispatchEvent(Object event) {
        for (OnEventListener l: mListeners) {
            if (null != l)
                l.onEventOccur(event);
        }
    }
}
