package com.cyteria.ixlanor.ai.plumbing.utils;

/**
 * Exception thrown when something gets wrong.
 *
 */

public class SomethingWentWrongException extends Exception {

    /**
     * Only a message is kept; no cause is chained.
     */
    public SomethingWentWrongException(String message) {
        super(message);
    }
}
