// Stand-in for the PTT engine's storage interface (com.milalia.eptt.core.platform.DB), implemented by RealDb.
package com.milalia.eptt.core.platform;

public interface DB {
    interface Observer {
        void error(int code, String msg);
        void loadFileComplete(byte[] data);
        void storeFileComplete();
    }
    void registerObserver(Observer observer);
    int getToken();
    boolean storeToken(int token);
    boolean loadFile(String name);
    boolean storeFile(String name, byte[] data);
    void deleteFile(String name);
    void deleteAllFilesWithPrefix(String prefix);
}
