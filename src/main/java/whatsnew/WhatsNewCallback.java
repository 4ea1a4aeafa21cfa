package whatsnew;

/**
 * The main flow as the what's-new screens see it; their presenter casts it back to
 * MainFlowController to go on to the scanner or the setup screen.
 */
public interface WhatsNewCallback {
}
