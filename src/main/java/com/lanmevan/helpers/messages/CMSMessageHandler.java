/*
 * Keeps observers in registration order and hands each posted message to all of them on the
 * posting thread. register rejects null and skips an observer already present. postNotification
 * copies the list under MUTEX and then calls observers outside the lock, so a callback may
 * register or unregister without affecting the delivery in progress.
 */
package com.lanmevan.helpers.messages;

import java.util.ArrayList;
import java.util.List;

/**
 * Main message holder - keep list of observers and notifies them when robject post notification.
 */
public class CMSMessageHandler implements CMSSubject {
    private final Object MUTEX = new Object();
    private List<CMSObserver> observers = new ArrayList<CMSObserver>();

    public void register(CMSObserver obj) {
        if (obj == null)
            throw new NullPointerException("Null Observer");
        synchronized (MUTEX) {
            if (!observers.contains(obj))
                observers.add(obj);
        }
    }

    public void unregister(CMSObserver obj) {
        synchronized (MUTEX) {
            observers.remove(obj);
        }
    }

    public void postNotification(Object msg) {
        List<CMSObserver> observersLocal = null;
        synchronized (MUTEX) {
            observersLocal = new ArrayList<CMSObserver>(this.observers);
        }
        for (CMSObserver obj : observersLocal) {
            obj.receiveNotification(msg);
        }
    }

}
