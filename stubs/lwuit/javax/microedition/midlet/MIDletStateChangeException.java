// Stand-in for the LWUIT Android port's javax.microedition.midlet.MIDletStateChangeException.
package javax.microedition.midlet;

public class MIDletStateChangeException extends Exception {
}
