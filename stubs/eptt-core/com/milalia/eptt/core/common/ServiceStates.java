// Stand-in for the PTT engine's com.milalia.eptt.core.common.ServiceStates: DnD, duty and location states the engine reports.
package com.milalia.eptt.core.common;

public class ServiceStates {
    public boolean dndMode, silentMode;
    /** dutyMode 1 = on duty; location 0/1 */
    public int dutyMode, location;
}
