package com.quatelin.mdcclient.ui;

// Constants we would like to have available without including Android build dependencies
public class AndroidSpecific {
 // key code for the back key
 public static final int DROID_IMPL_KEY_BACK = -23452;
}
