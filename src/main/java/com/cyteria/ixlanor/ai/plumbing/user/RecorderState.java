/*
 * Mutable holder for the recorder claim parsed from an ID token.
 */
package com.cyteria.ixlanor.ai.plumbing.user;

public final class RecorderState {

    public boolean isRecorder;
}
