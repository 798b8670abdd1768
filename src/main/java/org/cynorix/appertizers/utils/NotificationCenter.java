package org.cynorix.appertizers.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Runs the Runnables registered under a name when that name is posted, on the posting thread.
 */
public class NotificationCenter {

    private static NotificationCenter mInstance = null;

    private final HashMap<String, List<Runnable>> registeredFunctions = new HashMap<>();

    public static synchronized NotificationCenter defaultCenter() {
        if (mInstance == null) {
            mInstance = new NotificationCenter();
        }
        return mInstance;
    }

    public synchronized void addFucntionForNotification(String notificationName, Runnable r) {
        List<Runnable> list = registeredFunctions.get(notificationName);
        if (list == null) {
            list = new ArrayList<>();
            registeredFunctions.put(notificationName, list);
        }
        list.add(r);
    }

    /**
     * Removes that same Runnable object; one never added is ignored.
     */
    public synchronized void removeFucntionForNotification(String notificationName, Runnable r) {
        List<Runnable> list = registeredFunctions.get(notificationName);
        if (list != null) {
            list.remove(r);
        }
    }

    public void postNotification(String notificationName) {
        List<Runnable> toRun;
        // A copy, so a Runnable may add or remove functions while the others run.
        synchronized (this) {
            List<Runnable> list = registeredFunctions.get(notificationName);
            toRun = list == null ? new ArrayList<Runnable>() : new ArrayList<>(list);
        }
        for (Runnable r : toRun) {
            r.run();
        }
    }
}
