package app.listeners;

/**
 * What the intro screens ask of their router: the welcome screen, and onFinished once the EULA
 * has been accepted.
 */
public interface IntroContract extends Callback
{
    void showTutorial();
}
