/*
 * Holds either a value or a Throwable. Success means only that the value is non-null, so a Result
 * built from a Throwable reports failure until setResult supplies a value.
 */
package com.ixlanor.ai.sdk.cyteria.wireless;

public class Result<T>
{
    private T _result;
    private Throwable _throwable;

    public Result(T result)
    {
        _result = result;
    }
    public Result(Throwable throwable)
    {
        _throwable = throwable;
    }

    public T getResult()
    {
        return _result;
    }
    public Throwable getThrowable() { return _throwable; }

    public boolean isSuccessful()
    {
        return _result != null;
    }

    public void setResult(T result)
    {
        _result = result;
    }
}
