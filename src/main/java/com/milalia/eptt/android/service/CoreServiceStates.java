package com.milalia.eptt.android.service;

/**
 * Process-wide state of CoreService, read by receivers that may run without it.
 */
public class CoreServiceStates {
    /** True from CoreService.onCreate until onDestroy. */
    public static boolean running = false;
}
