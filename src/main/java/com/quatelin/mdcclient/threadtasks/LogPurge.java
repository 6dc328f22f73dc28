/*
 * Deletes log files older than three days from the anchor's log directory, judging each file's age
 * by a timestamp at the start of its name, not by file metadata. Each name is cut at its last
 * underscore, and the part before the cut is parsed as yyyy-MM-dd_HH-mm-ss. Names that cannot be
 * cut or parsed are skipped. Debug output goes through the anchor and is gated by bits of
 * DebugEnum.DEBUG_FLAG.
 */
package com.quatelin.mdcclient.threadtasks;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.lib.enumerations.DebugEnum;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogPurge extends Thread {

    private MainAnchorPoint m_AnchorPt;

    public LogPurge(MainAnchorPoint anchor) {
        m_AnchorPt = anchor;
        this.setName("LogPurge");
    }

    public void run() {
        File logDirectory = new File(m_AnchorPt.getLogDir());
        String[] fileList = logDirectory.list();
        // File.list returns null when the path is not a directory or cannot be read, so a missing
        // directory simply purges nothing.
        if (fileList != null && fileList.length > 0) {
            if ((DebugEnum.DEBUG_FLAG & 2L) == 2L) {
                m_AnchorPt.logSynchOutput("LogPurge", "There are log files previously saved for RMMobile. Check to see if there are any logs that need to be purged.", 2L);
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            long now = new Date().getTime();
            // 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms.
            long threeDays = 259200000l;
            for (int i = 0; i < fileList.length; i++) {
                String fileName = fileList[i];
                if ((DebugEnum.DEBUG_FLAG & 256L) == 256L) {
                    m_AnchorPt.logSynchOutput("LogPurge", "Saved logs: " + i + " " + fileName, 256L);
                }
                try {
                    // The stamp itself contains an underscore, so the name needs a further
                    // underscore after it. parse reads from the start and ignores trailing text,
                    // so extra underscores in the suffix still work. A name whose only underscore
                    // lies inside the stamp keeps just the date and fails to parse.
                    long log = sdf.parse(fileName.substring(0, fileName.lastIndexOf('_'))).getTime();
                    long diff = now - log;
                    // The comparison is strict, so a file exactly three days old is kept.
                    if (diff > threeDays) {
                        if ((DebugEnum.DEBUG_FLAG & 2L) == 2L) {
                            m_AnchorPt.logSynchOutput("LogPurge", "Log file " + fileName + " is being deleted: time difference is " + diff + " > " + threeDays + "(three days)", 2L);
                        }
                        File deleteFile = new File(m_AnchorPt.getLogDir(), fileName);
                        deleteFile.delete();
                    }
                } catch (ParseException | StringIndexOutOfBoundsException e) {
                    if ((DebugEnum.DEBUG_FLAG & 4L) == 4L) {
                        m_AnchorPt.logSynchOutput("LogPurge", "Failed to parse log \"" + fileName + "\" into milliseconds during log purge. Skipping this log.", 4L);
                    }
                    e.printStackTrace();
                }
            }
        }
    }
}
