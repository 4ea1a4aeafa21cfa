/*
 * Contract for a logger that can start receiving data, write messages, set a log directory, cap
 * file size and count, list its files, and clean up.
 */
package com.ixlanor.ai.sdk.cyteria.wireless;

import android.content.Context;
import android.net.Network;

import java.io.File;

public interface IESPLogger {
    public void cleanup();

    public File[] getLogFiles();

    public void setCurrentLogFilePath(String logDirPath);

    public void setMaxLogFileSize(int maxLogFileSize);

    public void setMaxLogFiles(int maxLogFiles);
    
    public void start(Context context, Network network);

    void writeMessageToLog(String message, boolean writeToLog);
}
