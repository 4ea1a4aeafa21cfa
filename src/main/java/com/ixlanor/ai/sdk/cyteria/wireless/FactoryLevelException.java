/*
 * Checked exception holding two integer levels, one labelled Cyteria and one labelled app; both
 * are fixed at construction, read by getters, and it sets no message.
 */
package com.ixlanor.ai.sdk.cyteria.wireless;

public class FactoryLevelException extends Exception
{
    private final int _cyteriaFactoryLevel;
    private final int _appFactoryLevel;

    public FactoryLevelException(int cyteriaFactoryLevel, int appFactoryLevel)
    {
        _cyteriaFactoryLevel = cyteriaFactoryLevel;
        _appFactoryLevel = appFactoryLevel;
    }

    public int getAppFactoryLevel()
    {
        return _appFactoryLevel;
    }

    public int getCyteriaFactoryLevel()
    {
        return _cyteriaFactoryLevel;
    }
}
