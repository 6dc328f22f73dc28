/*
 * Provides Util timers that fire through two paths: a 6-thread scheduled pool, and one RTC_WAKEUP
 * alarm set to the earliest expiry in rtcTimerMap. Every timer has an InternalTimerTask that is
 * both a pool job and a value in rtcTimerMap, which is keyed by its expiry time. Pool runs and
 * handleAlarmIntent remove expired entries and call the observer's timerExpired. All shared state
 * is guarded by locking rtcTimerMap. A watchdog timer reschedules itself every 60 s, so an alarm
 * is normally pending.
 */
package com.milalia.eptt.android.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.milalia.eptt.core.platform.Util;
import com.milalia.eptt.jcommon.Debugger;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * RealUtil implements Util timers with a scheduled thread pool, backed by RTC alarms.
 *
 */
public class RealUtil implements Util {
    /**
     * getTimeMs subtracts this from the wall clock.
     */
    private static final long LEAP_MILLISECONDS = 26000;
    private static final String TAG = "RU";

    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    private Observer observer = null;
    private ScheduledThreadPoolExecutor pool;

    /**
     * Maps each task to its pool future so it can be cancelled on reschedule, cancel, alarm expiry
     * or stopAllTimers.
     */
    private HashMap<InternalTimerTask, ScheduledFuture<InternalTimerTask>> activeTimers;
    // Timers ordered by expiration time; the earliest one sets the RTC alarm
    private SortedMap<Long, InternalTimerTask> rtcTimerMap;

    private WatchdogTimer watchdogTimer;

    /**
     * The watchdog is scheduled before the constructor returns, so an alarm is set from
     * construction on.
     */
    public RealUtil(Context context, Class<?> alarmReceiverClass) {
        activeTimers = new HashMap<InternalTimerTask, ScheduledFuture<InternalTimerTask>>(12);
        rtcTimerMap = new TreeMap<Long, InternalTimerTask>();

        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, alarmReceiverClass);
        // One PendingIntent is reused for every set and cancel, so each alarmManager.set replaces
        // the alarm set before it.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        int corePoolSize = 6;
        pool = new ScheduledThreadPoolExecutor(corePoolSize);

        // watchdog
        watchdogTimer = new WatchdogTimer();
        watchdogTimer.start();
    }

    /**
     * Starts a timer, or restarts it if it is already known; matching is by object identity. The
     * timer fires after delay ms through the pool, and also through the alarm. Always returns
     * true.
     */
    public boolean scheduleTimer(Timer timer, long delay) {
        synchronized (rtcTimerMap) {
            boolean isSuccessful = true;
            InternalTimerTask task = null;
            InternalTimerTask oldTask = null;
            long expiresAt = System.currentTimeMillis() + delay;

            task = findInternalTimer(timer);
            if (task == null) {  // New request
                task = new InternalTimerTask(timer, expiresAt);
            } else { // Reschedule
                // On a reschedule, the old future is cancelled and the old key removed before the
                // task is given its new expiry.
                removeFromActiveTimers(task);
                rtcTimerMap.remove(task.expiresAt);
                task.expiresAt = expiresAt;
            }
            ScheduledFuture<InternalTimerTask> ft = (ScheduledFuture<InternalTimerTask>) pool.schedule(task, delay, TimeUnit.MILLISECONDS);
            activeTimers.put(task, ft);

            // Creating a new alarm
            do {
                // Keys must be unique. If the slot is taken, the task already in it is pushed 1 ms
                // earlier, and so on down the chain: a new task B at 1000 evicts A, A moves to
                // 999, and if C held 999, C moves to 998.
                oldTask = rtcTimerMap.put(expiresAt, task);
                if (oldTask != null) {
                    // Handling the very rare case of an identical expiration_time
                    --expiresAt;
                    oldTask.expiresAt = expiresAt;
                    task = oldTask;
                }
            } while (oldTask != null);
            // Points the single alarm at the earliest key, which may now be the timer just added.
            setAlarm();
            return isSuccessful;
        }
    }

    private void setAlarm() {
        if (0 < rtcTimerMap.size()) {
            Debugger.i("Util", "SETTING ALARM TIMEOUT FOR: " + rtcTimerMap.firstKey());
            alarmManager.set(AlarmManager.RTC_WAKEUP, rtcTimerMap.firstKey(), pendingIntent);
        }
    }

    private void removeFromActiveTimers(InternalTimerTask task) {
        ScheduledFuture<InternalTimerTask> ft = activeTimers.get(task);
        if (ft != null) {
            ft.cancel(false);
            activeTimers.remove(task);
        }
    }

    public void cancelTimer(Timer timer) {
        synchronized(rtcTimerMap) {
            InternalTimerTask task = findInternalTimer(timer);
            if (task != null) {
                removeFromActiveTimers(task);
                rtcTimerMap.remove(task.expiresAt);
                // With no timers left the alarm is cancelled; otherwise it is pointed at the next
                // earliest expiry.
                if (0 == rtcTimerMap.size()) {
                    Debugger.i("Util", "CANCELING ALARM");
                    alarmManager.cancel(pendingIntent);
                } else {
                    setAlarm();
                }
            }
        }
    }

    /**
     * A timer counts as running only while its task is in rtcTimerMap.
     */
    public boolean isTimerRunning(Timer timer) {
        return findInternalTimer(timer) != null;
    }

    /*
     * Cancels all pending timers without firing them.
     */
    public void stopAllTimers() {
        // This also removes the watchdog, and nothing here schedules it again.
        Debugger.i("Util", "stopAllTimers");
        synchronized(rtcTimerMap) {
            Iterator<InternalTimerTask> it = activeTimers.keySet().iterator();
            while (it.hasNext()) {
                InternalTimerTask t = it.next();
                ScheduledFuture<InternalTimerTask> ft = activeTimers.get(t);
                ft.cancel(false);
                it.remove();
            }

            rtcTimerMap.clear();
            alarmManager.cancel(pendingIntent);
        }
    }

    /*
     * Current time, less LEAP_MILLISECONDS.
     */
    public long getTimeMs() {
        // At wall clock 100000 ms this returns 74000.
        return System.currentTimeMillis() - LEAP_MILLISECONDS;
    }

    public void registerObserver(Observer o) {
        observer = o;
    }

    /**
     * Called when the RTC alarm broadcast arrives. It fires every timer whose key is strictly
     * before now, earliest first, and cancels their pool futures; a key equal to now waits for the
     * next pass. Then it re-arms the alarm for what remains.
     */
    public void handleAlarmIntent(Intent intent) {
        Debugger.i("Util", "handleAlarmIntent");
       synchronized(rtcTimerMap) {
            Long now = System.currentTimeMillis();
            InternalTimerTask task = null;
            while (0 < rtcTimerMap.size()) {
                Long firstExpiration = rtcTimerMap.firstKey();
                if (firstExpiration < now) {
                    task = rtcTimerMap.remove(firstExpiration);
                    removeFromActiveTimers(task);
                    Debugger.i("Util", "expiring timer " + task.timer.toString());
                    observer.timerExpired(task.timer);
                } else {
                    break;
                }
            }
            setAlarm();
        }
    }

    private InternalTimerTask findInternalTimer(Timer pttTimer) {
        synchronized(rtcTimerMap) {
            for(InternalTimerTask internalTimer : rtcTimerMap.values()) {
                // Compares by identity, not equals, and scans all values, so the cost grows with
                // the number of timers; the lock is reentrant for callers that already hold it.
                if (internalTimer.timer == pttTimer) {
                    return internalTimer;
                }
            }
        }

        return null;
    }

    /**
     * Runnable that delegates timer expiry to the observer
     */
    private class InternalTimerTask implements Runnable {
        public Timer timer = null;
        private long expiresAt;

        public InternalTimerTask(Timer t, long expiration) {
            timer = t;
            expiresAt = expiration;
        }

        /**
         * Removes only this task's map key and this task's entry in activeTimers.
         */
        public void run() {
            synchronized (rtcTimerMap) {
                Debugger.i("Util", "expiring timer " + timer.toString());
                // Removes the entry by its current key; since the collision loop in scheduleTimer
                // can shift a task's key, expiresAt is kept up to date there.
                rtcTimerMap.remove(expiresAt);
                activeTimers.remove(this);
                observer.timerExpired(timer);
            }
        }
    }

    /**
     * A timer that restarts itself on expiry, keeping at least one entry in rtcTimerMap.
     */
    private class WatchdogTimer extends Timer {
        private static final long WATCHDOG_TIMEOUT = 60 * 1000;
        public WatchdogTimer() {
            super();
            this.name = "WatchdogTimer";
        }

        public void expired() {
            // Reschedules for another WATCHDOG_TIMEOUT (60000 ms).
            start();
        }

        public void start() {
            scheduleTimer(this, WATCHDOG_TIMEOUT);
        }
    }

    /**
     * Returns null if ctx is null or external storage is not mounted. Otherwise it returns the
     * app's external files directory; on the device matched by the AndroidDevice check, it builds
     * <external root>/Android/data/<package>/files by hand.
     */
    public static File getRootDirectory(Context ctx) {
        File root = null;
        if (ctx == null) {
            Log.w(TAG, "Fail getRootDirectory: null");
        } else if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Log.w(TAG, "Fail getRootDirectory: no writeable external storage");
        } else {
            if (!AndroidDevice.isSonimXP5700()) {
                // getExternalFilesDir(null) is the root of the application's external files.
                root = ctx.getExternalFilesDir(null);
            } else {
                File ext = Environment.getExternalStorageDirectory();
                if (ext != null) {
                    String path = ext.getAbsolutePath();
                    String name = ctx.getPackageName();
                    String where = path + "/Android/data/" + name + "/files";
                    root = new File(where);
                }
            }
            if (root == null) {
                Log.w(TAG, "Fail getRootDirectory: root: " + AndroidDevice.isSonimXP5700());
            }
        }
        return root;
    }

    /**
     * Static and synchronized, so calls lock the class. Returns the root directory's path, or null
     * when getRootDirectory finds none.
     */
    public synchronized static String getDebugDirectoryName(Context ctx) {
        String path = null;
        File root = getRootDirectory(ctx);
        if (root != null) {
            path = root.toString();
            Log.i(TAG, "getDebugDirectoryName:" + path);
        }

        return path;
    }
}
