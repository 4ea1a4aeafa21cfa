/*
 * Holds the scanner screen's current state with no logic of its own: the selected and last used
 * scan and wall types, the supported and available type sets, connection state, units, intensity,
 * arena dimensions and two flags. The presenter and view share it through plain getters and
 * setters, and nothing ties one field to another, so keeping them consistent is the callers' job.
 * The four sets start empty, while object fields start null until set. Getters hand out the stored
 * set references themselves, so a caller that changes a returned set changes the model.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.scanner;

import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.cyteria.ixlanor.ai.plumbing.logic.items.ArenaDimensions;
import com.cyteria.ixlanor.ai.plumbing.logic.items.ConnectionState;
import com.cyteria.ixlanor.ai.plumbing.logic.items.ScanTypes;
import com.cyteria.ixlanor.ai.plumbing.settings.Units;

import java.util.HashSet;
import java.util.Set;

public class ScannerModel
{
	/**
	 * False until a caller turns it on.
	 */
	private boolean          _fakeSelectionsDisplayAllowed = false;

	/**
	 * Current choices; set independently of the last used values below, which this class never
	 * updates on its own.
	 */
	private ScanTypes        _selectedScanType;
	private WallTypes        _selectedWallType;

	private ScanTypes        _lastScanType;
	private WallTypes        _lastWallType;

	/**
	 * Starts as an empty set; the setter stores the given set reference, so passing null makes the
	 * getter return null.
	 */
	private Set<ScanTypes>   _supportedScanTypes = new HashSet<>();

	private Set<WallTypes>   _supportedWallTypes = new HashSet<>();

	/**
	 * Nothing here requires available types to be a subset of the supported ones.
	 */
	private Set<ScanTypes>   _availableScanTypes = new HashSet<>();

	private Set<WallTypes>   _availableWallTypes = new HashSet<>();

	/**
	 * Null until the first setConnectionState call.
	 */
	private ConnectionState  _connectionState;

	private Units            _units;

	/**
	 * Zero by default, stored with no range check.
	 */
	private int     _intensity;

	private ArenaDimensions _arenaDimensions;

	private boolean _enableStuds;

	public ScannerModel() {

	}

	public ScanTypes getSelectedScanType()
	{
		return _selectedScanType;
	}

	public WallTypes getSelectedWallType()
	{
		return _selectedWallType;
	}

	public ScanTypes getLastScanType()
	{
		return _lastScanType;
	}

	public WallTypes getLastWallType()
	{
		return _lastWallType;
	}

	public Set<ScanTypes> getSupportedScanTypes()
	{
		return _supportedScanTypes;
	}

	public Set<WallTypes> getSupportedWallTypes()
	{
		return _supportedWallTypes;
	}

	public Set<ScanTypes> getAvailableScanTypes()
	{
		return _availableScanTypes;
	}

	public Set<WallTypes> getAvailableWallTypes()
	{
		return _availableWallTypes;
	}

	public ConnectionState getConnectionState()
	{
		return _connectionState;
	}

	public Units getUnits()
	{
		return _units;
	}

	public int getIntensity()
	{
		return _intensity;
	}

	public ArenaDimensions getArenaDimensions()
	{
		return _arenaDimensions;
	}

	public boolean isEnableStuds()
	{
		return _enableStuds;
	}

	public void setEnableStuds(boolean enableStuds)
	{
		_enableStuds = enableStuds;
	}

	public void setArenaDimensions(ArenaDimensions arenaDimensions)
	{
		_arenaDimensions = arenaDimensions;
	}

	public void setSelectedWallType(WallTypes newSelectedWallType)
	{
		_selectedWallType = newSelectedWallType;
	}

	public void setSelectedScanType(ScanTypes newSelectedScanType)
	{
		_selectedScanType = newSelectedScanType;
	}

	public void setSupportedScanTypes(Set<ScanTypes> supportedScanTypes)
	{
		_supportedScanTypes = supportedScanTypes;
	}

	public void setAvailableScanTypes(Set<ScanTypes> availableScanTypes)
	{
		_availableScanTypes = availableScanTypes;
	}

	public void setAvailableWallTypes(Set<WallTypes> availableWallTypes)
	{
		_availableWallTypes = availableWallTypes;
	}

	public void setLastWallType(WallTypes lastWallType)
	{
		_lastWallType = lastWallType;
	}

	public void setLastScanType(ScanTypes lastScanType)
	{
		_lastScanType = lastScanType;
	}

	public void setSupportedWallTypes(Set<WallTypes> supportedWallTypes)
	{
		_supportedWallTypes = supportedWallTypes;
	}

	public void setConnectionState(ConnectionState newState)
	{
		_connectionState = newState;
	}

	/**
	 * Replaces the stored units as given, null included.
	 */
	public void setUnits(Units untis)
	{
		_units = untis;
	}

	public void setIntensity(int intensity) {
		_intensity = intensity;
	}

	public boolean isFakeSelectionsDisplayAllowed()
	{
		return _fakeSelectionsDisplayAllowed;
	}

	public void setFakeSelectionsDisplayAllowed(boolean isFakeSelectionsDisplayAllowed)
	{
		_fakeSelectionsDisplayAllowed = isFakeSelectionsDisplayAllowed;
	}
}
