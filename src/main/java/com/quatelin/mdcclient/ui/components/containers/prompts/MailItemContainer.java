/*
 * Empty LWUIT Container subclass that adds no state or behaviour.
 */
package com.quatelin.mdcclient.ui.components.containers.prompts;

import com.sun.lwuit.Container;

public class MailItemContainer extends Container{
}
