package app.scanner;

/**
 * Purchase menu settings as read from remote config by ScanPresenter.getPurchaseMenuConfig.
 */
public final class PurchaseMenuConfig {
    /**
     * R.drawable.purchase_selector_dollar or R.drawable.purchase_selector_plus.
     */
    public final int iconRes;
    /**
     * "Banner", "Expand" or "Static".
     */
    public final String animation;
    /**
     * "AutoOpen" or "ManualOpen".
     */
    public final String autoOpen;
    /**
     * Presses of the first mode after which the menu opens by itself.
     */
    public final int autoOpenClicks;
    /**
     * Minutes after the guidance ends before the menu animation is offered.
     */
    public final double occurrenceTimerMinutes;
    public final int occurrencesPerDay;

    public PurchaseMenuConfig(int iconRes, String animation, String autoOpen, int autoOpenClicks,
            double occurrenceTimerMinutes, int occurrencesPerDay) {
        this.iconRes = iconRes;
        this.animation = animation;
        this.autoOpen = autoOpen;
        this.autoOpenClicks = autoOpenClicks;
        this.occurrenceTimerMinutes = occurrenceTimerMinutes;
        this.occurrencesPerDay = occurrencesPerDay;
    }
}
