// Stand-in for the PTT engine's com.milalia.eptt.core.common.PerformanceMonitorEvent: one statistics row.
package com.milalia.eptt.core.common;

public class PerformanceMonitorEvent {
    public long time;
    public String name;
    public int value;

    public String getCsvString() {
        return time + "," + name + "," + value;
    }
}
