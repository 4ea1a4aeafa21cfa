/*
 * Queues log messages, which come from UDP data callbacks or from direct calls, and writes them in
 * batches to files under the app's external files directory. Each message becomes a LogEntry
 * stamped on arrival. addToLogQueue schedules a flush on a one-thread executor, and that flush
 * writes the whole queue at most once every 30 seconds under _synObj. Before each write the
 * current file is rotated once it reaches the size limit: it is zipped and deleted, and the oldest
 * files are pruned. start registers for UDP data; cleanup unregisters and flushes what is left.
 * Without mounted external storage no executor exists, so queued messages are never written.
 */
package com.ixlanor.ai.sdk.cyteria.wireless;

import android.content.Context;
import android.net.Network;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ESPLoggerImpl implements IESPLogger, UDPClientImpl.UDPClientCallback
{
	/**
	 * The timestamp is taken when the message is queued, not when the batch is written.
	 */
	public class LogEntry
    {
        private long _timeStamp;
        private String _logMsg;

        public LogEntry(String logMsg)
        {
            _logMsg = logMsg;
            _timeStamp = System.currentTimeMillis();
        }
    }
	
	private static final String TAG = ESPLoggerImpl.class.getSimpleName();
    public static final String LOG_FILE_DIR_NAME = "espLogs";
    /**
     * This is the minimum gap in milliseconds between two batch writes.
     */
    private static final long LOG_SEND_INTERVAL_MILLIS = 30000;

    private IUDPClient _udpClient;

    private String _logDirPath;
    private String _currentLogFilePath;
    /**
     * The size is only checked before a batch write, so a file can pass this limit by up to one
     * batch.
     */
    private int _maxLogFileSize = 100 * 1024 * 1024; // default max file size is 100MB
    /**
     * Zipped and plain files in the log directory all count toward this limit.
     */
    private int _maxLogFiles = 10; // default is 10 log files
    private WifiManager.MulticastLock _multicastLock;
    private DateFormat _dateFormat;
    private ScheduledExecutorService _executor;
    /**
     * Guards the queue and the flush done inside executor tasks.
     */
    final private Object _synObj = new Object();
    private List<LogEntry> _queuedLogs;
    /**
     * Starting at 0 means the first message is due at once, because now minus 0 already exceeds
     * 30000.
     */
    private long _lastSentTime;
    
    public ESPLoggerImpl(Context context, IUDPClient udpClient)
    {
        if (isExternalStorageWritable())
        {
            File externalStorageDir = context.getExternalFilesDir(null);
            if (externalStorageDir != null)
            {
                _logDirPath = externalStorageDir.toString() + File.separator + LOG_FILE_DIR_NAME;
                File logDir = new File(_logDirPath);
                if (!logDir.exists())
                {
                    logDir.mkdirs();
                }
                _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                // A single thread runs every flush and rotation, so file writes never overlap.
                _executor = Executors.newScheduledThreadPool(1);
                // This must come after the executor is created. No path is set yet, so this first
                // rotation only picks a fresh file name and prunes old files.
                createNewLogFile();

                _queuedLogs = new ArrayList<LogEntry>();
                _lastSentTime = 0;
                _udpClient = udpClient;
            }
        }
    }

    private void addToLogQueue(String logMsg)
    {
    	LogEntry logEntry = new LogEntry(logMsg);
    	synchronized (_synObj)
    	{
	    	// The queue is null when the constructor skipped setup for lack of storage.
	    	if (_queuedLogs == null)
	    	{
	    		_queuedLogs = new ArrayList<LogEntry>();
	    	}
	    	_queuedLogs.add(logEntry);
    	}
    	
    	long now = System.currentTimeMillis();
    	// Example: if the last flush was 10 s ago, the delay is 30000 - 10000 = 20000 ms; if it
    	// was 45 s ago, the value is negative and is reset to 0 below.
    	int sendInMillis = (int)(LOG_SEND_INTERVAL_MILLIS - (now - _lastSentTime));
    	if ((now - _lastSentTime) >= LOG_SEND_INTERVAL_MILLIS)
    	{
    		sendInMillis = 0;
    	}

		if (_executor != null && !_executor.isShutdown() && !_executor.isTerminated())
		{
			// schedule can reject the task if the executor shuts down after the check above; the
			// message then remains in the queue.
			try
			{
				// Every message schedules its own task. Whichever task first runs after the
				// interval flushes the whole batch, and later tasks find the queue empty or the
				// interval not yet elapsed.
				_executor.schedule(new Runnable()
				{
					@Override
					public void run()
					{
						synchronized (_synObj)
						{
							if ((_queuedLogs != null) && !_queuedLogs.isEmpty() && ((System.currentTimeMillis() - _lastSentTime) >= LOG_SEND_INTERVAL_MILLIS ))
							{
			        			// The queue is copied to an array before clearing, so writeToFile
			        			// works on a fixed batch.
			        			writeToFile(_queuedLogs.toArray(new LogEntry[_queuedLogs.size()]));
			        			_queuedLogs.clear();
			        			_lastSentTime = System.currentTimeMillis();
							}
						}
					}
				}, (sendInMillis), TimeUnit.MILLISECONDS);
			}
			catch (Exception e)
			{
				// IGNORE
			}
		}
    }

    private void cleanUDPClient()
    {
    	Log.d(TAG, "cleanUDPClient");
    	if (_udpClient != null)
    	{
    		_udpClient.removeUdpListener(this);
    	}
		if (_multicastLock != null) {
			_multicastLock.release();
            // Nulling the lock keeps a second cleanup from releasing it twice.
            _multicastLock = null;
		}
    }

    @Override
    public void cleanup()
    {
        cleanUDPClient();
        // Without external storage no executor was made and there is no log file to write to.
        if (_executor == null) return;
        // write any leftover logs to file
        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (_synObj)
                {	
	                if (_queuedLogs != null && !_queuedLogs.isEmpty())
	                {
	                	writeToFile(_queuedLogs.toArray(new LogEntry[_queuedLogs.size()]));
	                }
	                // Clearing happens even when nothing was written, so the same entries cannot
	                // be written twice.
	                _queuedLogs.clear();
                }
                // shutdownNow also drops any flush tasks still waiting on their delay.
                _executor.shutdownNow();
                _executor = null;
            }
        });
    }

    @Override
    public File[] getLogFiles()
    {
        return new File(_logDirPath).listFiles();
    }

    /** Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable()
    {
        String state = Environment.getExternalStorageState();
        // Only a mounted, writable state counts; read-only media returns false.
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            return true;
        }
        return false;
    }

    @Override
    public void onDataReceived(final byte[] byteData, final int length, final boolean writeToLog)
    {
        if (writeToLog && (length > 0))
        {
            // Only the first length bytes are decoded, using the platform default charset.
            addToLogQueue(new String(byteData, 0, length));
        }
    }

    @Override
    public void setCurrentLogFilePath(String logDirPath)
    {
        _logDirPath = logDirPath;
        File logDir = new File(_logDirPath);
        if (!logDir.exists())
        {
            logDir.mkdirs();
        }
        // The new file is named after the current epoch millis with no extension, the form
        // rotateLogFile later parses back into a timestamp.
        _currentLogFilePath = _logDirPath + File.separator + System.currentTimeMillis();
    }

    @Override
    public void start(Context context, Network network)
    {
    	Log.d(TAG, "start");
    	if (_udpClient != null)
    	{
	        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	        // The lock lets UDP multicast packets reach the app while it is held; cleanUDPClient
	        // releases it.
	        _multicastLock = wifi.createMulticastLock("UDP_CLIENT");
	        _multicastLock.acquire();
	        _udpClient.addUDPListener(this);
    	}
    }

    @Override
    public void writeMessageToLog(String message, boolean writeToLog)
    {
        // Messages are dropped when writeToLog is false or the text is empty.
        if (writeToLog && (message.length() > 0))
        {
            addToLogQueue(new String(message.getBytes(), 0 , message.length()));
        }
    }

    @Override
    public void setMaxLogFileSize(int maxLogFileSize)
    {
        _maxLogFileSize = maxLogFileSize;
    }

    @Override
    public void setMaxLogFiles(int maxLogFiles)
    {
        _maxLogFiles = maxLogFiles;
    }

    private void createNewLogFile()
    {
        // Rotation is handed to the executor so it never overlaps a batch write.
        _executor.submit(new Runnable()
        {

            @Override
            public void run()
            {
                rotateLogFile();
            }
        });
    }

    private void rotateLogFile()
    {
        String currentLogFilePath = _currentLogFilePath;
        // The next file gets a fresh millis name; the old file, say "5000", becomes "5000.zip" and
        // the plain file is deleted.
        _currentLogFilePath = _logDirPath + File.separator + System.currentTimeMillis();
        try
        {
            // The path is empty only before the first file exists, so there is nothing to zip
            // then.
            if (!TextUtils.isEmpty(currentLogFilePath))
            {
                // zip the current log file
                zipFiles(new File[] { new File(currentLogFilePath) }, currentLogFilePath + ".zip");
                // remove the current log file
                new File(currentLogFilePath).delete();
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // delete older files if total exceeded max log files
        File[] logFiles = getLogFiles();
        if ((logFiles != null) && (logFiles.length >= _maxLogFiles))
        {
            List<Date> logFileTimeStamps = new ArrayList<Date>();
            Map<Date, File> logFileMap = new HashMap<Date, File>();
            for (File logFile : logFiles)
            {
                String fileName = logFile.getName();
                if ((fileName != null) && (fileName.length() > 0))
                {
                    // Removing ".zip" lets plain and zipped files both sort by the millis in their
                    // names.
                    Date fileCreatedDate = new Date(Long.parseLong(fileName.replace(".zip", "")));
                    logFileTimeStamps.add(fileCreatedDate);
                    logFileMap.put(fileCreatedDate, logFile);
                }
            }

            Collections.sort(logFileTimeStamps);
            // Example: with a limit of 10 and 12 files, indices 0 to 2 are deleted, leaving 9 so
            // that the new file brings the total to 10.
            for (int i = 0; i <= (logFileTimeStamps.size() - _maxLogFiles); i++)
            {
                logFileMap.get(logFileTimeStamps.get(i)).delete();
            }
        }       
    }

    private boolean shouldRotateLogFile()
    {
        File currentLogFile = new File(_currentLogFilePath);
        // A file not yet created means nothing has been written, so there is no rotation.
        if (currentLogFile.exists())
        {
            if (currentLogFile.length() >= _maxLogFileSize)
            {
                return true;
            }
        }
        return false;
    }

    private void writeToFile(LogEntry... logEntries)
    {
        if (shouldRotateLogFile())
        {
            rotateLogFile();
        }
        // Opening in append mode creates the file on first use and otherwise adds to it.
        try (FileWriter fw = new FileWriter(_currentLogFilePath, true);
             BufferedWriter bw = new BufferedWriter(fw))
        {
            for (LogEntry logEntry : logEntries)
            {
                // Each entry is written as "yyyy-MM-dd HH:mm:ss.SSS:" followed by the message; no
                // line break is added, so any break comes from the message itself.
                bw.write(_dateFormat.format(logEntry._timeStamp));
                bw.write(":");
                bw.write(logEntry._logMsg);
            }
            bw.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private File zipFiles(File[] files, String zipPath) throws IOException
    {
        // The parent directory is created so FileOutputStream can open the archive path.
        File parentDir = new File(zipPath).getParentFile();
        if (!parentDir.exists())
        {
            parentDir.mkdirs();
        }

        try
        {
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath));
            for (File file : files)
            {
                // Each file becomes one entry named by its bare file name, so directory structure
                // is not kept.
                ZipEntry ze = new ZipEntry(file.getName());
                FileInputStream fis = new FileInputStream(file);
                try
                {
                    zos.putNextEntry(ze);
                    byte[] buffer = new byte[10240];
                    int len;
                    do
                    {
                        // read returns -1 at end of file, which ends the loop.
                        len = fis.read(buffer);
                        if (len > 0)
                        {
                            zos.write(buffer, 0, len);
                        }
                    }
                    while (len > 0);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    fis.close();
                }
                zos.closeEntry();
            }
            zos.close();
        }
        catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
        }
        // A File for the path is returned even when the archive could not be opened.
        return new File(zipPath);
    }

}
