// Stand-in for the PTT engine's com.milalia.eptt.core.common.DndState: do-not-disturb of one contact or group.
package com.milalia.eptt.core.common;

public class DndState {
    public String fqn;
    public boolean dndOn;

    public DndState(String fqn, boolean dndOn) {
        this.fqn = fqn;
        this.dndOn = dndOn;
    }
}
