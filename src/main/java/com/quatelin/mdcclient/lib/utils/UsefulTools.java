/*
 * A static helper class collecting unrelated conversions and UI builders: checked casting, hex
 * text to and from bytes and ints, byte-array joining and Java serialization, LWUIT table
 * constraints and two-part containers, currency text to cents, a point-in-circle test, stack-trace
 * text and Android toast messages. The class holds no fields and no shared state, so each method
 * depends only on its arguments, except the toast helpers, which read the activity from the
 * anchor. Methods may be called in any order, and the only calls between them are the createPair
 * overloads that delegate to their padded forms.
 */
package com.quatelin.mdcclient.lib.utils;

import android.content.Context;
import android.widget.Toast;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.anchor.RMMobileActivity;
import com.quatelin.mdcclient.ui.components.labels.MediumLabel;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.table.TableLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.PrintWriter;
import java.io.StreamCorruptedException;
import java.io.StringWriter;

public class UsefulTools {

    /*
     * This is a simple reinforced cast
     * Especially to convert Object handlers into known objects
     */
    @SuppressWarnings("unchecked")
    public static <T> T as(Class<T> type, Object obj) {
        // A null obj fails isInstance, so null comes back both for null input and for a wrong
        // type; callers must null-check the result.
        return type.isInstance(obj) ? (T) obj : null;
    }

    public static String ByteArrayToHexString(byte[] buf) {
        /**
         * Takes a byte array and converts it to a ascii hex represented string.
         */
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] cBuffer = new char[buf.length * 2];
        for (int iCntr = 0; iCntr < buf.length ; iCntr++) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes 255 and prints as "FF"
            // rather than indexing out of the table.
            int v = buf[iCntr] & 0xFF;
            cBuffer[iCntr * 2] = hexArray[v >>> 4];
            cBuffer[iCntr * 2 + 1] = hexArray[v & 0x0F];
        }
        // Output is uppercase and exactly twice the input length, for example {0x0A, -1} gives
        // "0AFF"; an empty array gives an empty string.
        return new String(cBuffer);
    }


    public static byte[] HexStringToByteArray(String s) {
        /**
         * Takes a hex-string and creates a byte array
         */
        int len = s.length();
        // Expects an even-length string; with odd length the last pass reads charAt(i+1) past the
        // end and throws StringIndexOutOfBoundsException.
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // The first character of each pair is the high nibble: "FF" gives (15 << 4) + 15 =
            // 255, which the byte cast stores as -1.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                                 + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }


    public static TableLayout.Constraint createSpanHorizontalConstraint(TableLayout tl, int span) {
        TableLayout.Constraint constraint = tl.createConstraint();
        constraint.setHorizontalSpan(span);
        return constraint;
    }

    public static TableLayout.Constraint createRightConstraint(TableLayout tl) {
        TableLayout.Constraint constraint = tl.createConstraint();
        constraint.setHorizontalAlign(Component.RIGHT);
        return constraint;
    }

    public static TableLayout.Constraint createEndRowConstraint(TableLayout tl, int row, int col) {
        TableLayout.Constraint constraint = tl.createConstraint();
        // The span is col minus row, so row 1 and col 4 give a span of 3.
        constraint.setHorizontalSpan(col-row);
        return constraint;
    }

    public static int parseHexStringAsInt(String in) throws NumberFormatException {
        // Parsing as long lets unsigned 32-bit values through, and a leading minus sign is
        // accepted; more than fifteen hex digits after the sign overflow a long and throw
        // NumberFormatException here.
        long result = Long.parseLong(in, 16);
        if (result < Integer.MIN_VALUE) {
            throw new NumberFormatException("'" + in + "' is valid hex, but out of negative range for a int.");
        }
        if (result > 0xFFFFFFFFl) {
            throw new NumberFormatException("'" + in + "' is valid hex, but out of positve range for a int.");
        }

        // Values above Integer.MAX_VALUE wrap, so "FFFFFFFF" gives 4294967295 and then -1, keeping
        // the 32-bit pattern.
        return (int)result;
    }

    public static String convertIntToPaddedHexString(int in) {
        // toHexString gives lowercase unsigned digits without leading zeros; prefixing eight zeros
        // and keeping the last eight makes 255 "000000ff" and -1 "ffffffff".
        String str = "00000000" + Integer.toHexString(in);
        return str.substring(str.length() - 8, str.length());
    }

    public static String convertLongToPaddedHexString(long in) {
        // Same padding as the int form but to sixteen digits, so 1 becomes "0000000000000001".
        String str = "0000000000000000" + Long.toHexString(in);
        return str.substring(str.length() - 16, str.length());
    }


    public static byte[] concatenateBuffer(byte[] a, byte[] b){
        // The result holds all of a followed by all of b; either may be empty.
        byte[] buff = new byte[a.length + b.length];
        System.arraycopy(a, 0, buff, 0         , a.length);
        System.arraycopy(b, 0, buff, a.length, b.length);
        return buff;
    }

    /**
     * The label keeps its natural width, unlike createPair, which can widen it to a padding value.
     */
    public static Container createPairScaled(String s1, Component comp) {
        Container cont = new Container(new BorderLayout());
        MediumLabel s1Label = new MediumLabel(s1);
        cont.addComponent(BorderLayout.WEST, s1Label);
        cont.addComponent(BorderLayout.EAST, comp);
        return cont;
    }

    public static Container createPair(String s1, Component comp, int padding) {
        Container cont = new Container(new BorderLayout());
        MediumLabel s1Label = new MediumLabel(s1);
        Dimension dim = s1Label.getPreferredSize();
        // The label is widened to at least padding but never shrunk: preferred width 40 with
        // padding 100 gives 100, and padding 0 keeps 40.
        dim.setWidth(Math.max(dim.getWidth(), padding));
        s1Label.setPreferredSize(dim);
        cont.addComponent(BorderLayout.WEST, s1Label);
        cont.addComponent(BorderLayout.EAST, comp);
        return cont;
    }

    public static Container createPair(String s1, Component comp) {
        return createPair(s1, comp, 0);
    }

    public static int convertCurrencyStringToCents(String value) {
        // keep at most two digits after the decimal point
        int offset = (value.contains(".")) ? Math.min(value.indexOf(".") + 3, value.length()) : value.length();
        // Cutting here truncates rather than rounds extra digits, so "1.239" becomes "1.23" and
        // yields 123 cents.
        value = value.substring(0, offset);
        // Rounding to the nearest cent absorbs binary imprecision, so "5.5" gives 550 and "0.15" gives 15.
        return (int) Math.round(Double.valueOf(value) * 100);
    }

    public static Container createPair(Component c1, Component c2) {
        Container cont = new Container(new BorderLayout());
        cont.addComponent(BorderLayout.WEST, c1);
        cont.addComponent(BorderLayout.EAST, c2);
        return cont;
    }

    public static Container createPair(String s1, String s2, int padding) {
        Container cont = new Container(new BorderLayout());
        MediumLabel s1Label = new MediumLabel(s1);
        Dimension dim = s1Label.getPreferredSize();
        // Both labels get the same minimum width, so with padding 80 each side takes at least 80
        // wide.
        dim.setWidth(Math.max(dim.getWidth(), padding));
        s1Label.setPreferredSize(dim);
        MediumLabel s2Label = new MediumLabel(s2);
        dim = s2Label.getPreferredSize();
        dim.setWidth(Math.max(dim.getWidth(), padding));
        s2Label.setPreferredSize(dim);
        cont.addComponent(BorderLayout.WEST, s1Label);
        cont.addComponent(BorderLayout.EAST, s2Label);
        return cont;
    }

    public static Container createPair(String s1, String s2) {
        return createPair(s1, s2, 0);
    }

    /**
     * Uses Java serialization, so obj must be Serializable or writeObject throws
     * NotSerializableException, an IOException; byteArrayToObject reverses the result.
     */
    public static byte[] objectToByteArray(Object obj) throws IOException {
        ObjectOutputStream oos = null;
        ByteArrayOutputStream bos = null;
        byte[] out = null;
        try {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            // Flushing before toByteArray pushes the stream's buffered block data into bos,
            // without which the bytes could be incomplete.
            oos.flush();
            out = bos.toByteArray();
        } finally {
            if (oos != null) {
                oos.close();
            }
            if (bos != null) {
                bos.close();
            }
        }
        return out;
    }

    public static Object byteArrayToObject(byte[] input) throws StreamCorruptedException, IOException, OptionalDataException, ClassNotFoundException {
        Object out = null;
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;
        try {
            bis = new ByteArrayInputStream(input);
            // The ObjectInputStream constructor already reads the stream header, so an empty or
            // non-serialized array fails here before readObject.
            ois = new ObjectInputStream(bis);
            out = ois.readObject();
        } finally {
            if (bis != null) {
                bis.close();
            }
            if (ois != null) {
                ois.close();
            }
        }
        return out;
    }

    public static boolean checkPointIsInCircle(double x1, double y1, double radius, double x2, double y2){
        boolean rslt = false;

        double d = Math.sqrt( Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2) );
        // The comparison is strict, so a point exactly on the edge is outside: centre (0,0),
        // radius 5 and point (3,4) give d = 5 and false.
        if(d < radius) {
            rslt = true;
        }

        return rslt;
    }

    public static String getThrowableStackTrace(Throwable ex) {
        if(ex == null) {
            // A null argument yields the text "null" instead of throwing.
            return "null";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        return writer.toString();
    }

    public static String getExceptionStackTrace(Exception ex) {
        if(ex == null) {
            return "null";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        return writer.toString();
    }

    public static String getStackTrace() {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // The trace is taken at the call itself, with no exception needed; each frame is written
        // on its own tab-indented line.
        StackTraceElement[] els = Thread.currentThread().getStackTrace();
        for(int iCntr = 0, size = els.length; iCntr < size; iCntr++) {
            printWriter.write("\t"+els[iCntr].toString()+"\n");
        }
        return writer.toString();
    }

    public static void showShortToastMessage(final String message) {
        // The activity from the anchor serves both as the toast's Context and as the target of
        // runOnUiThread.
        final Context context = (Context) MainAnchorPoint.getAnchor().getRMMobileActivity();
        ((RMMobileActivity) context).runOnUiThread(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }

    public static void showLongToastMessage(final String message) {
        // Posting through runOnUiThread lets callers on any thread show the toast, since Android
        // toasts are created on the UI thread.
        final Context context = (Context) MainAnchorPoint.getAnchor().getRMMobileActivity();
        ((RMMobileActivity) context).runOnUiThread(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }

  public static int countNewLines(String in) {
    int rslt = 0;
    for (int i = 0; i < in.length(); i++) {
      Character c = in.charAt(i);
      // Only '\n' counts, so "a\r\nb" gives 1 and a lone '\r' gives 0; a null argument throws
      // NullPointerException.
      if (c == '\n') rslt++;
    }
    return rslt;
  }

}
