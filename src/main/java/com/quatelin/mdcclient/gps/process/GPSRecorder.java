package com.quatelin.mdcclient.gps.process;

import com.quatelin.mdcclient.anchor.MainAnchorPoint;
import com.quatelin.mdcclient.debug.RMLogger;
import com.quatelin.mdcclient.lib.utils.CalendarHelpers;
import com.quatelin.mdcclient.lib.utils.UsefulTools;
import com.quatelin.mdcclient.permanentstorage.device.GPSRecordStoreHelper;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * GPS tracking debugger: writes every dispatched GPS fix to a new CSV file in
 * MainAnchorPoint.EXTERNAL_LOG_GPS (header from GPSRecordStoreHelper), which GPSRecordReadHelper
 * can play back. Fixes are queued on the dispatching thread and written on this thread.
 */
public class GPSRecorder extends Thread implements GPSEventListener
{
    private final LinkedBlockingQueue<String> m_Lines = new LinkedBlockingQueue<String>();

    public GPSRecorder()
    {
        super("GPSRecorder");
        setDaemon(true);
    }

    @Override
    public void handleGPSEvent(GPSEvent event)
    {
        // Formatted at once, because the GPS keeps reusing its GPSInfo object.
        if (event.getGPSInfo() != null)
            m_Lines.offer(event.getGPSInfo().formatProtocolSectionCSV());
    }

    @Override
    public void run()
    {
        String fileName = CalendarHelpers.getDateTimeStringFromLong(System.currentTimeMillis()) + ".csv";
        try
        {
            new File(MainAnchorPoint.EXTERNAL_LOG_GPS).mkdirs();
            GPSRecordStoreHelper.getInstance().writeHeader(fileName);
            GPSEventDispatcher.getInstance().addGPSEventListener(this);
            while (true)
                GPSRecordStoreHelper.getInstance().append(m_Lines.take(), fileName);
        }
        catch (InterruptedException e)
        {
            // stopped
        }
        catch (Exception e)
        {
            RMLogger.getInstance().e(this, "GPS recording stopped: " + UsefulTools.getExceptionStackTrace(e));
        }
        GPSEventDispatcher.getInstance().removeGPSEventListener(this);
    }
}
