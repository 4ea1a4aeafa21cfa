/*
 * Generic callback that receives either a typed result or an exception.
 */
package com.cyteria.ixlanor.ai.plumbing.logic.recording;

public interface OperationCallback<T> {

    void onSuccess(T result);

    void onError(Exception e);

}
