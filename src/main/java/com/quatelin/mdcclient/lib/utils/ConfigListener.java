package com.quatelin.mdcclient.lib.utils;

/**
 * System configuration listener
 * 
 *
 */
public interface ConfigListener
{
   /**
    * Called so implementers can react to a changed system configuration.
    */
   public void onConfigChanged();

}
