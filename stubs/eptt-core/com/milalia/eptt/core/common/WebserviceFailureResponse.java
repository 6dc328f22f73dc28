// Stand-in for the PTT engine's com.milalia.eptt.core.common.WebserviceFailureResponse: the "failure" part of a web service answer.
package com.milalia.eptt.core.common;

public class WebserviceFailureResponse {
    public static class Details {
        public String key, value;

        public Details(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public static class Failure {
        /** 0 = none, 32767 = generic failure */
        public int code;
        public String details;

        public void reset() {
            set(0, null);
        }

        public void set(int code, Details d) {
            this.code = code;
            this.details = d != null ? d.value : null;
        }
    }

    public Failure failure;
}
