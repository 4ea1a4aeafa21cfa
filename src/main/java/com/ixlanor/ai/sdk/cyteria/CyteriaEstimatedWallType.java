/*
 * Holds a wall-type estimate as an int code from 0 to 4 plus three double readings, all filled
 * through setters, and checks the estimate against a configured WallTypes value.
 * getEstimatedWallStr maps each code to its constant's name and returns null for any other int.
 */
package com.ixlanor.ai.sdk.cyteria;

import androidx.annotation.IntDef;

import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CyteriaEstimatedWallType
{

	public static final int WALL_TYPE_NOT_READY = 0;
	public static final int WALL_TYPE_DRYWALL = 1;
	public static final int WALL_TYPE_NON_DRYWALL = 2;
	public static final int WALL_TYPE_UNKNOWN = 3;
	public static final int WALL_TYPE_NOT_SUPPORTED = 4;

	private int _wallType;
	private double _eps;
	private double _pl;
	private double _airCounter;


	/**
	 * Returns true when there is no estimate to compare (NOT_READY or NOT_SUPPORTED), when
	 * CONCRETE meets NON_DRYWALL or UNKNOWN, or when DRY_WALL or LATH_AND_PLASTER meets DRYWALL.
	 * For example, code 3 with CONCRETE gives true, but code 3 with DRY_WALL gives false. A null
	 * config matches only codes 0 and 4.
	 */
	public boolean isMatching(WallTypes configWallType) {

		return (_wallType == WALL_TYPE_NOT_READY || _wallType == WALL_TYPE_NOT_SUPPORTED
				|| (configWallType == WallTypes.CONCRETE && (_wallType == WALL_TYPE_NON_DRYWALL || _wallType == WALL_TYPE_UNKNOWN))
				|| ((configWallType == WallTypes.DRY_WALL || configWallType == WallTypes.LATH_AND_PLASTER)
					&& _wallType == WALL_TYPE_DRYWALL));
	}

	public double getAirCounter()
	{
		return _airCounter;
	}

	public double getEps() {
		return _eps;
	}

	public String getEstimatedWallStr()
	{
		switch (_wallType)
		{
			case CyteriaEstimatedWallType.WALL_TYPE_DRYWALL:
				return "DRYWALL";

			case CyteriaEstimatedWallType.WALL_TYPE_NON_DRYWALL:
				return "NON_DRYWALL";

			case CyteriaEstimatedWallType.WALL_TYPE_NOT_READY:
				return "NOT_READY";

			case CyteriaEstimatedWallType.WALL_TYPE_NOT_SUPPORTED:
				return "NOT_SUPPORTED";

			case CyteriaEstimatedWallType.WALL_TYPE_UNKNOWN:
				return "UNKNOWN";
		}

		return null;
	}

	public double getPl() {
		return _pl;
	}

	public int getWallType()
	{
		return _wallType;
	}

	public void setAirCounter(double airCounter)
	{
		_airCounter = airCounter;
	}

	public void setEps(double eps)
	{
		_eps = eps;
	}

	public void setPl(double pl)
	{
		_pl = pl;
	}

	public void setWallType(int wallType)
	{
		_wallType = wallType;
	}

	@IntDef({WALL_TYPE_DRYWALL, WALL_TYPE_NON_DRYWALL, WALL_TYPE_NOT_READY, WALL_TYPE_UNKNOWN, WALL_TYPE_NOT_SUPPORTED})
	@Retention(RetentionPolicy.SOURCE)
	public @interface EstimatedWallTypeCode
	{
	}
}
