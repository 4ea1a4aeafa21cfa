package com.cyteria.ixlanor.ai.plumbing.cyteria;

import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;

/**
 * A no-op adapter, so subclasses override only the state callbacks they need.
 */
public class SimpleCyteriaStateListener implements CyteriaStateListener {
    @Override
    public void onCyteriaConnecting() {

    }

    @Override
    public void onCyteriaConnected() {

    }

    @Override
    public void onCyteriaDisconnected() {

    }

    @Override
    public void onCyteriaConnectionFailed(CyteriaConnectionError cyteriaConnectionError) {

    }

    @Override
    public void onCyteriaDestroyed() {

    }
}
