/*
 * Wall materials, each pairing a fixed dielectric constant with a display name; drywall and
 * lath-and-plaster share 1.0, and concrete is highest at 3.5.
 */
package com.ixlanor.ai.sdk.cyteria.configuration;

public enum WallTypes {
    DRY_WALL(1.0,"Drywall"),
    CONCRETE(3.5,"Concrete"),
    BLOCKS(2.0,"Blocks"),
    LATH_AND_PLASTER(1.0,"Plaster");

    private final String _friendlyName;

    private double _dielectricConstant;

    WallTypes(double dielectricConstant, String name)
    {
        _dielectricConstant = dielectricConstant;
        _friendlyName = name;
    }

    public double getDielectricConstant() {
        return _dielectricConstant;
    }

    public String getFriendlyName() {
        return _friendlyName;
    }
}
