package com.quatelin.mdcclient.ui.screens;

/**
 * Thrown when TabScreen has no tab for the index or pane asked for.
 */
public class TabNotFoundException extends Exception {
}
