package app.scanner;

/**
 * What one pipes frame shows, as counted for the scanner stop event. The order is relied on:
 * ScanPresenter.onTargetDetected switches on the ordinal.
 */
public enum TargetClassification {
    NoTarget,
    RebarPipeWire,
    PipeWire,
    WoodenStud,
    CenteredWoodenStud,
    MetalStud,
    CenteredMetalStud,
    Nearby
}
