/*
 * Receives a scan task's start and stop events, its typed results, and errors, including
 * configuration failures reported by CyteriaScanner.
 */
package com.ixlanor.ai.sdk.cyteria.scan;

import com.ixlanor.ai.sdk.cyteria.ICyteriaTask;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;

public interface CyteriaScannerCallback<T>
{
  void onScanStopped(ICyteriaTask wScanner);

  void onScanStarted(ICyteriaTask wScanner);

  void onGotResults(T breathingMonitorResult);

  void onError(CyteriaConnectionError error);
}
