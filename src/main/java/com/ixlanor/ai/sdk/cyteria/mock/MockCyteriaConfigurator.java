/*
 * Holds one ScanConfig in memory: both setConfiguration overloads store it without invoking any
 * callback, getCurrentConfiguration returns it, setThreshold changes its initial threshold and
 * cleanup sets it back to null.
 */
package com.ixlanor.ai.sdk.cyteria.mock;

import com.ixlanor.ai.sdk.cyteria.ICyteriaConfigurator;
import com.ixlanor.ai.sdk.cyteria.CyteriaDeviceTaskCallback;
import com.ixlanor.ai.sdk.cyteria.configuration.ScanConfig;

public class MockCyteriaConfigurator implements ICyteriaConfigurator {
	
	private ScanConfig _scanConfig;
	
	@Override
	public void setConfiguration(ScanConfig args, CyteriaDeviceTaskCallback callback) {
		_scanConfig = args;
	}
	
	@Override
	public void setConfiguration(ScanConfig args, boolean callback, CyteriaDeviceTaskCallback callback2) {
		setConfiguration(args, callback2);
	}
	
	@Override
	public void setThreshold(double threshold, int start, int end) {
		// Needs a configuration stored first; start and end are not used.
		_scanConfig.setInitalThreshold(threshold);
	}

	@Override
	public void cleanup() {
		_scanConfig = null;
	}
	
	@Override
	public ScanConfig getCurrentConfiguration() {
		return _scanConfig;
	}

}
