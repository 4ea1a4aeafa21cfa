package com.ai.t.network;

/**
 * Told how many bytes of a request body were written so far, out of the total.
 */
public interface RequestProgressListener
{
	void onProgress(int written, int total);
}
