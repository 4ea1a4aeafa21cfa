package com.cyteria.ixlanor.ai.plumbing.cyteria;

import com.ixlanor.ai.sdk.cyteria.ICyteriaTask;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.scan.CyteriaScannerCallback;

/**
 * Empty generic scanner callback for any result type T; scan start, stop, errors and results are
 * ignored unless a subclass overrides them.
 */
public class SimpleScannerCallback<T> implements CyteriaScannerCallback<T> {
    @Override
    public void onScanStarted(ICyteriaTask task) {

    }

    @Override
    public void onScanStopped(ICyteriaTask task) {

    }

    @Override
    public void onError(CyteriaConnectionError error) {

    }
    @Override
    public void onGotResults(T t) {

    }
}
