/*
 * Orders recordings by path in descending string order, because right is compared to left.
 */
package app.debug;

import app.recording.Recording;

import java.util.Comparator;

public final class RecordingNameComparator implements Comparator<Recording>
{
	@Override
	public final int compare(Recording left, Recording right)
	{
		return right.path.compareTo(left.path);
	}
}
