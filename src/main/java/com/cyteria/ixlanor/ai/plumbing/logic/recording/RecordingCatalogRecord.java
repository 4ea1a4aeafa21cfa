/*
 * Groups a device id with a list of its stream records. The one-argument constructor starts with
 * an empty list. The two-argument one keeps the caller's list, so addStream adds to that same
 * list.
 */
package com.cyteria.ixlanor.ai.plumbing.logic.recording;

import java.util.ArrayList;
import java.util.List;

public class RecordingCatalogRecord {

    private String _deviceId;

    private List<RecorderStreamRecord> _streams;

    public RecordingCatalogRecord(String deviceId) {
        this._deviceId = deviceId;
        this._streams = new ArrayList<RecorderStreamRecord>();
    }

    public RecordingCatalogRecord(String deviceId, List<RecorderStreamRecord> streams) {
        this._deviceId = deviceId;
        this._streams = streams;
    }

    public String getDeviceId() {
        return _deviceId;
    }

    public List<RecorderStreamRecord> getStreams() {
        return _streams;
    }

    public void addStream(RecorderStreamRecord streamRecord) {
        _streams.add(streamRecord);
    }
}
