// Stand-in for the PTT engine's timer interface (com.milalia.eptt.core.platform.Util), implemented by RealUtil.
package com.milalia.eptt.core.platform;

public interface Util {
    /** A timer the platform schedules; the engine's observer calls expired() when it fires. */
    abstract class Timer {
        public String name;

        public abstract void expired();

        public String toString() {
            return name != null ? name : super.toString();
        }
    }

    interface Observer {
        void timerExpired(Timer timer);
    }

    boolean scheduleTimer(Timer timer, long delayMs);
    void cancelTimer(Timer timer);
    boolean isTimerRunning(Timer timer);
    void stopAllTimers();
    long getTimeMs();
    void registerObserver(Observer observer);
}
