/*
 * Pushes a progress value into the fragment's bottom layer. The layer's details are shown only
 * while the presenter reports that it is recording.
 */
package app.scanner;

import com.cyteria.ixlanor.ai.plumbing.presentation.scanner.BottomLayerView;

public final class ProgressUpdateTask implements Runnable {
    
    public final ResultsFragment fragment;
    public final double progress;
    
    public ProgressUpdateTask(ResultsFragment fragment, double progress) {
        this.fragment = fragment;
        this.progress = progress;
    }
    
    @Override
    public final void run() {
        if (fragment.getContext() == null) return;
        
        // The double progress is narrowed to float here.
        fragment.bottomLayer.setValue((float) progress);
        
        BottomLayerView view = fragment.bottomLayer;
        // A missing presenter counts as not recording, so the details are hidden.
        boolean isSaving = fragment.presenter != null && fragment.presenter.isRecording();
        view.setDetailsVisible(isSaving);
    }
}
