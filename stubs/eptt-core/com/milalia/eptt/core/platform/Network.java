// Stand-in for the PTT engine's network interface (com.milalia.eptt.core.platform.Network), implemented by RealNetwork.
package com.milalia.eptt.core.platform;

public interface Network {
    interface Listener {
        void networkChanged();
        /** reason: 0 none, 1 voice call on a non-DTM network, 2 airplane mode */
        void lowerLayerDown(int reason);
        void lowerLayerUp();
        void addressForHostname(String host, int type, byte[] address);
    }

    /** A byte buffer that parameters are appended to at len. */
    class Packet {
        public byte[] data;
        public int len;

        public Packet() {
            this(1500);
        }

        public Packet(int size) {
            data = new byte[size];
        }

        public void pack8(int v) {
            data[len++] = (byte) v;
        }

        public void pack32(int v) {
            for (int s = 24; s >= 0; s -= 8) {
                pack8(v >> s);
            }
        }

        public void packData(byte[] src, int off, int n) {
            System.arraycopy(src, off, data, len, n);
            len += n;
        }
    }

    interface Socket {
        interface Listener {
            void asyncStatusInd(int status);
            /** where: 0 connect, 1 write, 2 read */
            void error(int where, String msg);
            void packetInd(Packet packet);
        }
        void registerListener(Listener listener);
        void close();
        boolean sendPacket(Packet packet);
        byte[] getIpAddress();
        int getPort();
    }

    interface UdpSocket extends Socket {
        boolean connect(String host, int port, int addressType, int priority);
        boolean connect(int addressType, byte[] ip, int port, int priority);
    }

    interface TcpSocket extends Socket {
        boolean connect(String host, int port, int priority);
        boolean connect(int addressType, byte[] ip, int port, int priority);
    }

    interface HttpSocket {
        interface Listener {
            /** code: 0 io, 1 ssl, 2 size or empty, 3 cancelled, 4 http status */
            void error(int code, int httpStatus, String msg);
            void dataInd(byte[] data);
        }
        void registerListener(Listener listener);
        boolean startTransaction();
        boolean cancelTransaction();
        String urlEncodePart(String text);
        boolean setUrl(String url);
        /** 1 = POST */
        boolean setRequestMethod(int method);
        boolean setProperty(String name, String value);
        boolean setPostData(byte[] data);
        void setFollowRedirects(boolean follow);
    }

    void registerListener(Listener listener);
    HttpSocket createHttpSocket();
    UdpSocket createUdpSocket();
    TcpSocket createTcpSocket();
    void freeHttpSocket(HttpSocket socket);
    void freeUdpSocket(UdpSocket socket);
    void freeTcpSocket(TcpSocket socket);
    Packet allocatePacket();
    void freePacket(Packet packet);
    boolean isLowerLayerUp(boolean fresh);
    int getInitialResendTimeoutBoost();
    boolean resolveHostname(String host);
    void cancelResolveHostname(String host);
    String[][] getDebugInfo();
    int getNetworkType();
    int getSignalStrength();
}
