package app.scanner;

/**
 * What KnockKnockModeView reports its sweep presses to; the scanner fragment, which the view casts
 * it to.
 */
public interface KnockKnockCallback {
}
