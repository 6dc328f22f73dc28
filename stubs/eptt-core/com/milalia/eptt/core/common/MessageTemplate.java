// Stand-in for the PTT engine's com.milalia.eptt.core.common.MessageTemplate: a message form and its variable kinds.
package com.milalia.eptt.core.common;

public class MessageTemplate {
    public static class Variable {
        public String name;
        public int type;
    }
    public static class StringVariable extends Variable {
        public String value;
    }
    public static class IntegerVariable extends Variable {
        public int value;
    }
    public static class DecimalVariable extends Variable {
        public double value;
    }
    public static class EnumerationVariable extends Variable {
        public String[] values;
    }
    public static class DateVariable extends Variable {
        public String value;
    }
    public static class TimeVariable extends Variable {
        public String value;
    }

    public String name;
    public Variable[] variables;
}
