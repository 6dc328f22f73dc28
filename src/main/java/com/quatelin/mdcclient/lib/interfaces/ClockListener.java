package com.quatelin.mdcclient.lib.interfaces;

import java.util.Date;

/**
 * Told by ClockManager each time the clock moves on.
 */
public interface ClockListener {

	public void onClockUpdate(Date now);
}
