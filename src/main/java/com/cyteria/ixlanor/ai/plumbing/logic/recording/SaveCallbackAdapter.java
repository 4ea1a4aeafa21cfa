/*
 * Carries the saver dialog so that a finished WallImageSaveTask can post its result through that
 * dialog's views.
 */
package com.cyteria.ixlanor.ai.plumbing.logic.recording;

public final class SaveCallbackAdapter implements BackgroundSaver.SaveCallback
{
    public final RecordingSaverDialog dialog;

    public SaveCallbackAdapter(RecordingSaverDialog dialog)
    {
        this.dialog = dialog;
    }

}
