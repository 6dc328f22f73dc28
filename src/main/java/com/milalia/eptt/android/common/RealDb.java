/*
 * Keeps app data in the app's private internal storage. A 16-bit token is read and written
 * synchronously. Whole files are loaded or stored on a background thread, and the outcome goes to
 * the registered DB.Observer. loadFile and storeFile use the reader and writer fields as a shared
 * busy flag, so only one load or store runs at a time and a second request gets false until
 * readComplete or writeComplete clears the flag. A SecurityException while writing is also passed
 * to the Listener as ERROR_INSUFFICIENT_PRIVILEGES.
 */
package com.milalia.eptt.android.common;

import android.content.Context;

import com.milalia.eptt.core.platform.DB;
import com.milalia.eptt.core.platform.Debug;
import com.milalia.eptt.jcommon.Debugger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public final class RealDb implements DB {
    private static final String TAG = "RDB";

    /**
     * The token lives in its own file, and reset deletes it, so getToken returns 0 after a reset.
     */
    private static final String TOKEN_FILE = "token-v2.txt";

    private Context ctx;
    /**
     * Receives only insufficient-privilege errors from storeToken and Writer; while null, those
     * failures are only logged.
     */
    private Listener listener = null;

    /**
     * Reader and Writer call this without a null check, so an observer must be registered before
     * loadFile or storeFile is used.
     */
    private DB.Observer observer = null;

    public RealDb(Context context) {
        this.ctx = context;
    }

    public void registerListener(Listener l) {
        listener = l;
    }

    public void reset() {
        DB db = this;
        db.deleteFile(TOKEN_FILE);
        // Remove old url files.
        for (int i = 0; i < 511; i++) {
            // The loop runs i from 0 to 510, so 0.txt through 510.txt are removed; a file that
            // does not exist is fine because deleteFile swallows any failure.
            String urlFile = "" + i + ".txt";
            db.deleteFile(urlFile);
        }

        db.deleteFile("contacts.txt");
        db.deleteFile("groups.txt");
        db.deleteAllFilesWithPrefix("members-");
    }

    /**
     * Non-null while a load thread runs; it is the busy flag checked by loadFile and storeFile
     * together with writer.
     */
    private Reader reader = null;
    public void registerObserver(Observer o) {
        observer = o;
    }

    public int getToken() {
        // Stays 0 when the file is missing or cannot be read, because the exception is caught and
        // only logged.
        int token = 0;
        try {
            FileInputStream fis = ctx.openFileInput(TOKEN_FILE);
            if (fis != null) {
                try {
                    DataInputStream dis = new DataInputStream(fis);
                    // Reads two bytes as an unsigned value, so the result is always in 0..65535.
                    token = dis.readUnsignedShort();
                } finally {
                    fis.close();
                }
            }
        } catch (Exception ex) {
            Debugger.w(TAG, "DB: getToken: " + ex.toString());
        }
        Debugger.i(TAG, "DB: ReadToken: " + Integer.toString(token));

        return token;
    }

    /**
     * Returns false on any failure; MODE_PRIVATE replaces the old contents, and writeShort keeps
     * only the low 16 bits, so storing 70000 reads back as 4464 and storing -1 reads back as
     * 65535.
     */
    public boolean storeToken(int token) {
        boolean isSuccess = true;
        Debugger.i(TAG, "DB: WriteToken: " + Integer.toString(token) + " to " + TOKEN_FILE);
        try {
            FileOutputStream fos = ctx.openFileOutput(TOKEN_FILE, Context.MODE_PRIVATE);
            DataOutputStream dos = new DataOutputStream(fos);
            try {
                dos.writeShort(token);
            } finally {
                dos.close();
            }
        } catch (Exception ex) {
            Debugger.w(TAG, "DB: storeToken: " + ex.toString());
            isSuccess = false;
            Debug.exception(ex);
            // Only a SecurityException reaches the listener; every other failure just returns
            // false.
            if (ex instanceof SecurityException) {
                if (listener != null) {
                    listener.error(Listener.Error.ERROR_INSUFFICIENT_PRIVILEGES, ex.toString());
                }
            }
        }

        return isSuccess;
    }

    /**
     * Returns true once a read thread has started; the bytes arrive later through
     * observer.loadFileComplete, or observer.error with code 2 if opening fails and 0 if reading
     * fails.
     */
    public boolean loadFile(String filename) {
        if (reader == null && writer == null) {
            reader = new Reader(this, filename);
            new Thread(reader).start();
            return true;
        } else {
            // only one load or store at a time
            Debugger.i(TAG, "DB: Busy: " + reader + ", " + writer);
            return false;
        }
    }

    private void readComplete() {
        reader = null;
    }

    private Writer writer = null;

    /**
     * The contents array is kept as given, not copied, so changes made to it before the thread
     * writes are what gets written; the result arrives through observer.storeFileComplete, or
     * observer.error with 0 if opening fails and 1 if writing fails.
     */
    public boolean storeFile(String filename, byte[] contents) {
        if (reader == null && writer == null) {
            writer = new Writer(this, filename, contents);
            new Thread(writer).start();
            return true;
        } else {
            // only one load or store at a time
            Debugger.i(TAG, "DB: Busy: " + reader + ", " + writer);
            return false;
        }
    }

    public void deleteFile(final String filename) {
        try {
            // A failed delete is ignored, so callers such as reset can delete names that may not
            // exist.
            ctx.deleteFile(filename);
        } catch(Exception e) {
            /*
             * ignore exception
             */
        }
    }

    /**
     * Deletes every file in the app's files directory whose name starts with prefix; for example,
     * "members-" matches "members-7.txt". Results of the individual deletes are ignored.
     */
    public void deleteAllFilesWithPrefix(final String prefix) {
        File root = ctx.getFilesDir();
        // List the files using a FilenameFilter
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.startsWith(prefix);
            }
        };
        File[] files = root.listFiles(filter);
        if(null != files) {
            // If the pathname does not denote a directory, then listFiles() returns null.
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                file.delete();
            }
        }
    }

    private void writeComplete() {
       writer = null;
    }

    /**
     * Background task that reads one whole file and reports through the owning RealDb's observer.
     */
    private final class Reader implements Runnable {
        private String filename;
        private RealDb db;

        public Reader(RealDb db, String filename) {
            this.db = db;
            this.filename = filename;
        }

        public void run() {
            FileInputStream fis;
            try {
                fis = ctx.openFileInput(filename);
            } catch (Exception ex) {
                Debugger.w(TAG, "DB: Fail Reader.run: Connector.open: " + ex.toString());
                db.readComplete();
                db.observer.error(2, ex.toString());
                return;
            }

            byte[] file;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Reads one byte per call until read returns -1 at end of file; an empty file
                // yields a zero-length array.
                int b = fis.read();
                while(b >= 0) {
                    baos.write(b);
                    b = fis.read();
                }
                fis.close();
                file = baos.toByteArray();
            } catch (Exception ex) {
                Debugger.w(TAG, "DB: Fail Reader.run: file.read: " + ex.toString());
                Debug.exception(ex);
                try {
                    fis.close();
                } catch(Exception e) {
                    /*
                     * ignore...probably already closed if get exception here
                     */
                }
                db.readComplete();
                db.observer.error(0, ex.toString());
                return;
            }
            // Clears the busy flag before the callback, so the observer can start the next load or
            // store from inside loadFileComplete.
            db.readComplete();
            db.observer.loadFileComplete(file);
        }
    }

    /**
     * Background task that writes one byte array over a private file and reports through the
     * owning RealDb's observer.
     */
    private final class Writer implements Runnable {
        private String filename;
        private RealDb db;
        private byte[] data;

        public Writer(RealDb db, String filename, byte[] data) {
            this.db = db;
            this.filename = filename;
            this.data = data;
        }

        public void run() {
            FileOutputStream fos;
            try {
                // do we forcibly keep permissions private, 0700, until powerdown or what?
                fos = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
            } catch (Exception ex) {
                Debugger.w(TAG, "DB: Writer.run: open: " + filename + ": " + ex.toString());
                Debug.exception(ex);
                // The busy flag is cleared before any callback, in the same way on every path.
                db.writeComplete();
                db.observer.error(0, ex.toString());

                if (ex instanceof SecurityException) {
                    if (listener != null) {
                        db.listener.error(Listener.Error.ERROR_INSUFFICIENT_PRIVILEGES, ex.toString());
                    }
                } else if (ex instanceof IOException) {
                    Debugger.w(TAG, "DB: Writer.run: open: IOException");
                }

                return;
            }
            try {
                // Writes the array in one call; MODE_PRIVATE replaces any previous contents of the
                // file.
                fos.write(data);
                fos.close();
            } catch (Exception ex) {
                Debugger.w(TAG, "DB: Writer.run: write: " + filename + ": " + ex.toString());
                Debug.exception(ex);
                try {
                    fos.close();
                } catch (Exception e) {
                    /*
                     * ignore...probably already closed if get exception here
                     */
                }
                db.writeComplete();
                db.observer.error(1, ex.toString());
                return;
            }

            db.writeComplete();
            db.observer.storeFileComplete();
        }
    }

    /**
     * Callback for errors that go beyond a single load or store; the only code defined is
     * ERROR_INSUFFICIENT_PRIVILEGES (0).
     */
    public interface Listener {
        public static final class Error {
            public static final int ERROR_INSUFFICIENT_PRIVILEGES = 0;
        }

        public void error(int code, String message);
    }
}
