package com.milalia.eptt.jcommon;

import com.milalia.eptt.core.platform.Pim;

/**
 * 
 * {@link RealPim} is the contact service for the real side of the client. All operations are no-ops.
 */
public final class RealPim implements Pim {

    /**
     * Every method here does nothing, so callers get neither a result nor an error.
     */
    @Override
    public void process() {
    }

    @Override
    public void addContact(String name, String phone, String url, String commands) {
    }

    @Override
    public void removeContact(String contactUri) {
    }
}
