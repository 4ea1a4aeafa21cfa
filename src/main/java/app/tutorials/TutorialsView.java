/*
 * Defines both sides of the tutorials contract. The presenter side offers openVideo, and the
 * nested listener that the fragment implements receives the three video lists through
 * showTutorials.
 */
package app.tutorials;

import java.util.ArrayList;

import app.base.MvpView;
import app.base.Presenter;

public interface TutorialsView extends Presenter<TutorialsView.TutorialsListener> {
    void openVideo(String videoId, int name);

    interface TutorialsListener extends MvpView<TutorialsView> {
        void showTutorials(ArrayList<TutorialVideo> howToVideos,
                           ArrayList<TutorialVideo> viewModesVideos,
                           ArrayList<TutorialVideo> calibrationVideos);
    }
}
