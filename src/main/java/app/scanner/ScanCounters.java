package app.scanner;

/**
 * Per-session frame counters by target classification, sent with the scanner stop event and
 * zeroed after it. Centered studs are also counted in their plain stud counter.
 */
public final class ScanCounters {
    public int rebarPipeWire;
    public int pipeWire;
    public int woodenStud;
    public int centeredWoodenStud;
    public int metalStud;
    public int centeredMetalStud;
    public int nearby;
    public int noTarget;
}
