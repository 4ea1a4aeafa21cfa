/*
 * Fills the recordings adapter from the fragment's recording batches, sorts each batch's
 * recordings by path in descending order and refreshes the list. If the fragment's extras hold a
 * CONNECTED_DEVICE name, it expands the group with that name once the list has been laid out.
 */
package app.debug;

import android.os.Bundle;
import android.view.ViewTreeObserver;

import app.recording.RecordingBatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ConnectedDeviceExpander implements Runnable
{
	public final RecordingsFragment fragment;

	public ConnectedDeviceExpander(RecordingsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void run()
	{
		RecordingsFragment.RecordingsAdapter recordingsAdapter = fragment.adapter;
		List<RecordingBatch> devices = fragment.recordings;
		if (recordingsAdapter.groups == null)
			recordingsAdapter.groups = new ArrayList<RecordingBatch>();
		else
			recordingsAdapter.groups.clear();

		recordingsAdapter.groups.addAll(devices);
		// The sort changes each batch's own recordings list in place, so the fragment's recordings
		// are reordered too.
		for (RecordingBatch b : recordingsAdapter.groups)
		{
			Collections.sort(b.recordings, new RecordingNameComparator());
		}
		recordingsAdapter.notifyDataSetChanged();

		final Bundle extras = fragment.extras;
		if (extras != null && extras.containsKey("CONNECTED_DEVICE"))
		{
			final String connectedDevice = extras.getString("CONNECTED_DEVICE");
			// The key is removed as soon as it is read, so later runs, such as after a reload, do
			// not expand the group again.
			extras.remove("CONNECTED_DEVICE");
			if (connectedDevice != null)
			{
				// Expansion waits for the next global layout, which comes after
				// notifyDataSetChanged has applied the new groups to the list.
				fragment.recordingsList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						// This disables this listener to avoid calling it again each time the layout will be drawn
						fragment.recordingsList.getViewTreeObserver().removeOnGlobalLayoutListener(this);

						int pos = 0;
						for (; pos < fragment.adapter.groups.size(); ++pos)
						{
							RecordingBatch batch = fragment.adapter.groups.get(pos);
							if (connectedDevice.equals(batch.name))
								break;
						}
						// When no batch name matches, the loop ends with pos equal to the size and
						// nothing is expanded.
						if (pos >= fragment.adapter.groups.size())
							return;

						fragment.recordingsList.expandGroup(pos);
					}
				});
			}
		}
	}
}
