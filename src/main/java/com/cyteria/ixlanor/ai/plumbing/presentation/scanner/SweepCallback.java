/*
 * Extends a knock callback with sweep scan events: start, stop, reset, unit change, image save,
 * tooltip toggle and next step.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.scanner;

import com.cyteria.ixlanor.ai.plumbing.settings.Units;

public interface SweepCallback extends app.scanner.KnockKnockCallback
{
	void onStartSweepScan();

	void onStopSweepScan();

	void onResetSweepScan();

	void onUnitsChanged(Units nextUnit);

	void onSaveSweepImage();

	void onTooltipToggled(boolean isOn);

	void onWhatNextClicked();
}
