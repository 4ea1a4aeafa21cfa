/*
 * Describes one recorded stream by its path, owning device, parsed tags and a sync status that
 * starts as NOT_SYNCED. Equality and hash use only the path, so two records for the same path
 * match in sets and maps even when their tags or status differ.
 */
package com.cyteria.ixlanor.ai.plumbing.logic.recording;

import com.cyteria.ixlanor.ai.plumbing.logic.recording.catalogentities.CatalogTag;

public class RecorderStreamRecord {

    private String _absolutePath;
    private SignalRecordingRepository.SyncStatus _syncStatus;
    private String _deviceId;
    private CatalogTag _tags;

    public RecorderStreamRecord(String absolutePath, String deviceId, CatalogTag tags) {
        this._absolutePath = absolutePath;
        this._deviceId = deviceId;
        this._tags = tags;
        this._syncStatus = SignalRecordingRepository.SyncStatus.NOT_SYNCED;
    }

    public String getAbsolutePath() {
        return _absolutePath;
    }

    public void setAbsolutePath(String _absolutePath) {
        this._absolutePath = _absolutePath;
    }

    public String getDeviceId() {
        return _deviceId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RecorderStreamRecord) {
            // Throws NullPointerException if this record's path is null. Changing the path through
            // setAbsolutePath also changes hashCode, so do not change a record's path while it is
            // held in a hash set or map.
            return getAbsolutePath().equals(((RecorderStreamRecord) obj).getAbsolutePath());
        }

        return false;
    }

    @Override
    public int hashCode() {
        return getAbsolutePath().hashCode();
    }

    public void setSyncStatus(SignalRecordingRepository.SyncStatus syncStatus) {
        _syncStatus = syncStatus;
    }

    public SignalRecordingRepository.SyncStatus getSyncStatus() {
        return _syncStatus;
    }

    public CatalogTag getTags() {
        return _tags;
    }
}
