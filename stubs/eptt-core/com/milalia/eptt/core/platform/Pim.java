// Stand-in for the PTT engine's address book interface (com.milalia.eptt.core.platform.Pim), implemented by RealPim.
package com.milalia.eptt.core.platform;

public interface Pim {
    void process();
    void addContact(String name, String phone, String url, String commands);
    void removeContact(String contactUri);
}
