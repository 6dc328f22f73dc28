/*
 * Writes performance monitoring events as CSV lines into a local file and periodically hands
 * finished files to an Observer for upload. Logging happens only while enabled, and the first
 * event opens a file whose first line holds username, hex platform id and software version. Once
 * more than uploadPeriod milliseconds have passed since the current file was opened, event closes
 * it, starts a background Uploader thread for it and opens a fresh file. event, openNewFile,
 * upload and setEnabled are synchronized on the instance, so these calls run one at a time.
 */
package com.milalia.eptt.jcommon;

import com.milalia.eptt.core.common.PerformanceMonitorEvent;
import com.milalia.eptt.core.platform.PerformanceMonitoring;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * {@link RealPerfMon} is the performance monitor the real side of the client.
 */
public class RealPerfMon implements PerformanceMonitoring {
    static private final String TAG = "RPM";
    
    static private final String PM_FILENAME_PREFIX = "debug-pm-";
    static private final String PM_UPLOAD_PATH = "pmUpload.php";
    
    //Default to one hour
    private long uploadPeriod = 60 * 60 * 1000;
    
    /**
     * Time in milliseconds when the current file was opened or logging was last enabled; event
     * compares it with uploadPeriod.
     */
    private long lastUploadTime = 0;
    
    private PrintStream fout;
    
    private String directory;
    private String currentDebugFile;
    private String username;
    private String serverUrl;
    private int platformId;
    private String softwareVersion;
    
    private boolean enabled = false;
    private Observer observer;
    
    // Uploads a finished performance monitoring file in the background
    private class Uploader implements Runnable {
        private String filename;
        
        public Uploader(String filename) {
            this.filename = filename;
        }
        
        @Override
        public void run() {
            // Reads observer and serverUrl when the thread runs, so the values current at upload
            // time are used; the observer strips the configured URL and pmUpload.php is appended.
            String serverAddress = observer.stripServerUrl(serverUrl) + "/" + PM_UPLOAD_PATH;
            observer.upload(serverAddress, new File(filename));
        }
    }
    
    // Observer that handles server URL stripping and the file upload
    public interface Observer {
        public String upload(String url, File file);
        public String stripServerUrl(String serverUrl);
    }
    
    public RealPerfMon(String directory, Observer observer) {
        this.observer = observer;
        
        this.directory = directory;
        // With a null directory the constructor stops early and skips the cleanup below.
        if (directory == null) {
            Debugger.w(TAG, "Fail directory null");
            return;
        }
        File dir = new File(directory);
        dir.mkdirs();
        if (dir.exists()) {
            String[] children = dir.list();
            // Deletes every file in the directory whose name starts with debug-pm-, leaving other
            // files in place.
            for (String s: children) {
                if (s.startsWith(PM_FILENAME_PREFIX)) {
                    new File(dir, s).delete();
                }
            }
        } else {
            Debugger.w(TAG, "Fail invalid directory");
        }
    }
    
    @Override
    public synchronized void event(PerformanceMonitorEvent event) {
        if (!enabled) {
            return;
        }
        if (fout == null) {
            openNewFile();
        }
        
        if (fout != null) {
            String str = event.getCsvString() + "\n";
            try {
                fout.write(str.getBytes());
                fout.flush();
                Debugger.i(TAG, "logged event");
            } catch (IOException e) {
                Debugger.e(TAG, "fout.write failure");
            }
            
            // With the default one hour period, an event logged 3,600,001 ms after the file was
            // opened triggers the upload; that event has already been written to the old file.
            if (System.currentTimeMillis() - lastUploadTime > uploadPeriod) {
                Debugger.i(TAG, "time to upload pm data");
                upload();
            }
        }
    }
    
    private synchronized void openNewFile() {
        Debugger.i(TAG, "openNewFile");
        lastUploadTime = System.currentTimeMillis();
        // The name joins directory, prefix, username and open time, e.g. directory /d, username u1
        // and time 1000 give /d/debug-pm-u1-1000; an unset username appears as the text null.
        currentDebugFile = directory + "/" + PM_FILENAME_PREFIX + username + "-" + Long.toString(lastUploadTime);
        File f = new File(currentDebugFile);
        try {
            if (fout != null) {
                fout.close();
            }
            fout = new PrintStream(new FileOutputStream(f, false));
            
            String str = username + "," + Integer.toHexString(platformId) + "," + softwareVersion + "\n";
            fout.write(str.getBytes());
        } catch (FileNotFoundException e) {
            Debugger.e(TAG, "FAILURE OPENING NEW FILE: " + f);
        } catch (IOException e) {
            Debugger.e(TAG, "fout.write failure");
        }
        
    }
    
    private synchronized void upload() {
        // The file is closed before the Uploader thread starts, so the uploaded file is complete;
        // openNewFile then restarts the timer.
        fout.close();
        fout = null;
        
        new Thread(new Uploader(currentDebugFile)).start();
        openNewFile();
    }

    public void setUsername(String username) {
        this.username = username;
    }
    
    public String getUsername() {
        return username;
    }

    public void setUploadPeriod(long uploadPeriod) {
        this.uploadPeriod = uploadPeriod;
    }
    
    public long getUploadPeriod() {
        return uploadPeriod;
    }

    public synchronized void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            // Enabling restarts the upload timer; disabling closes the open file without uploading
            // it, and the next event after re-enabling opens a new file.
            if (enabled) {
                lastUploadTime = System.currentTimeMillis();
            } else {
                if (fout != null) {
                    fout.close();
                    fout = null;
                }
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
}
