/*
 * Contract each promotion type implements: count events, then decide whether to show.
 */
package app.promo;

public interface EventTrigger {
    boolean tryShow(String trigger);
    void recordEvent(String trigger);
}
