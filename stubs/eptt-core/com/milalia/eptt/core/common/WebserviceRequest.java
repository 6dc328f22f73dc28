// Stand-in for the PTT engine's com.milalia.eptt.core.common.WebserviceRequest: a list-sync request sent as JSON.
package com.milalia.eptt.core.common;

public class WebserviceRequest {
    /** The "auth" part of requests and list responses. */
    public static class Authenticator {
        public String username, token;
    }

    public Authenticator auth;
    public String request;
    public List list;
}
