// Stand-in for the PTT engine's statistics interface (com.milalia.eptt.core.platform.PerformanceMonitoring), implemented by RealPerfMon.
package com.milalia.eptt.core.platform;

import com.milalia.eptt.core.common.PerformanceMonitorEvent;

public interface PerformanceMonitoring {
    void event(PerformanceMonitorEvent event);
}
