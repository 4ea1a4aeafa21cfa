/*
 * Lists recorded streams grouped by device in an expandable list, shows each stream's size and
 * sync state, and lets the user upload, delete or sync them. fetchRecordings shows a progress
 * dialog and asks the repository for every record. The answer comes back through onGotRecordings,
 * which passes it to the adapter on the main thread and may expand the group of the device named
 * in the fragment's arguments. Uploads, deletes and the sync button end by fetching again, so the
 * list redraws from a fresh result. Rows in the SYNCING state register one progress callback per
 * path, kept in _filesCallbacksMap until that upload ends.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.debug;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ai.tom.appframework.ui.fragments.BaseFragment;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.logic.RemoteStorage;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.OperationCallback;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.RecorderStreamRecord;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.RecordingCatalogRecord;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.SignalRecordingRepository;
import com.cyteria.ixlanor.ai.plumbing.presentation.SettingsActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.NoNetworkDialogDisplayer;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.RotatableDialog;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Displays recording by device id
 */

public class RecordingFragment extends BaseFragment implements View.OnClickListener, SignalRecordingRepository.FetchRecordsCallback {

    /**
     * Argument key for a device id; when present, that device's group is expanded once after the
     * first result arrives.
     */
    public static final String EXTRA_CONNECTED_DEVICE = "CONNECTED_DEVICE";
    private ExpandableListView _listView;
    private View _syncButton;
    private View _refreshButton;
    private SignalRecordingRepository _debugRecordingRepository;
    /**
     * Last list delivered by the repository; the sync button iterates over it.
     */
    private List<RecordingCatalogRecord> _fileSyncMap;
    private RecordingAdapter _recordingAdapter;
    /**
     * Lock held while the sync button queues its uploads and refetches.
     */
    private final Object _syncObject = new Object();
    /**
     * Upload callbacks registered for SYNCING rows, keyed by stream absolute path, so each path
     * gets one callback until its upload succeeds or fails.
     */
    private HashMap<String, RemoteStorage.UploadCallback> _filesCallbacksMap = new HashMap<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recordings_fragment, container, false);
        _listView = (ExpandableListView) view.findViewById(R.id.recListView);
        _syncButton = view.findViewById(R.id.syncButton);
        _refreshButton = view.findViewById(R.id.refreshButton);
        // Both buttons are handled in onClick, which switches on the view id.
        _syncButton.setOnClickListener(this);
        _refreshButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The old activity's module provider built the repository the same way, on the app's executor.
        _debugRecordingRepository = new SignalRecordingRepository(new RemoteStorage(), ((SettingsActivity) getActivity()).component.executor);
        // Loads the first list as soon as the repository exists, since fetchRecordings calls into
        // it.
        fetchRecordings();
    }

    /**
     * Shows the progress dialog only while attached to an activity and creates and attaches the
     * adapter only on the first call. It then asks the repository for all records with this
     * fragment as the callback, so the result lands in onGotRecordings.
     */
    private void fetchRecordings() {
        if (getActivity() != null) {
            ((SettingsActivity) getActivity()).showProgressDialog(getString(R.string.loading), getString(R.string.please_wait));
        }
        if (_recordingAdapter == null) {
            _recordingAdapter = new RecordingAdapter();
            _listView.setAdapter(_recordingAdapter);
        }

        _debugRecordingRepository.getAllRecordedStreams(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refreshButton:
                fetchRecordings();
                break;
            case R.id.syncButton:
                // Sync uploads every stream of every record in the last result, with no per-upload
                // callback, then refetches; without a network only the dialog is shown.
                if (isNetworkAvailable()) {
                    synchronized (_syncObject) {
                        for (RecordingCatalogRecord record : _fileSyncMap) {
                            for (RecorderStreamRecord streamRecord : record.getStreams()) {
                                _debugRecordingRepository.uploadStreamDataToStorage(streamRecord, null);
                            }
                        }
                        // Refetching lets rows that now report SYNCING register their progress
                        // callbacks in getChildView.
                        fetchRecordings();
                    }
                } else {
                    showNoNetworkDialog();
                }

                break;
        }
    }

    private void showNoNetworkDialog() {
        new NoNetworkDialogDisplayer().show(getActivity());
    }

    /**
     * Returns false when there is no ConnectivityManager, no active network, or the active network
     * is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (manager != null) {
            info = manager.getActiveNetworkInfo();
        }
        return info != null && info.isConnected();
    }



    /**
     * Groups are catalog records shown by device id, and children are their streams, each shown
     * with name, size, sync state, and upload and delete buttons. Ids are positions, and
     * hasStableIds reports false.
     */
    class RecordingAdapter extends BaseExpandableListAdapter {

        /**
         * The adapter's own list of records; addAll copies the references, so the record objects
         * are shared with the repository result.
         */
        private List<RecordingCatalogRecord> _list = new ArrayList<>();

        /**
         * Sums file lengths recursively, and a path that is not a listable directory returns its
         * own length. For example, a folder holding a 100-byte file and a subfolder with a 50-byte
         * file gives 150.
         */
        private long folderSize(File directory) {
            long length = 0;
            if (directory.listFiles() == null) {
                return directory.length();
            }
            for (File file : directory.listFiles()) {
                if (file.isFile())
                    length += file.length();
                else
                    length += folderSize(file);
            }
            return length;
        }


        /**
         * Replaces the contents of _list with the given records, sorts each record's own stream
         * list in place, then redraws.
         */
        public void setList(List<RecordingCatalogRecord> catalogRecordList) {
            if (_list == null) {
                _list = new ArrayList<>();
            } else {
                _list.clear();
            }
            _list.addAll(catalogRecordList);
            for (RecordingCatalogRecord recordingCatalogRecord : _list) {
                Collections.sort(recordingCatalogRecord.getStreams(), new Comparator<RecorderStreamRecord>() {
                    @Override
                    public int compare(RecorderStreamRecord leftRecordedStreamRecord, RecorderStreamRecord rightRecordedStreamRecord) {

                        // Compares right to left, so streams end up in descending order of
                        // absolute path; for example, .../b comes before .../a.
                        return rightRecordedStreamRecord.getAbsolutePath().compareTo(leftRecordedStreamRecord.getAbsolutePath());
                    }
                });
            }
            notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            return _list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return _list.get(groupPosition).getStreams().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return _list.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return _list.get(groupPosition).getStreams().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Reuses the recycled header view when one is given and only sets its device id text.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final RecordingCatalogRecord record = _list.get(groupPosition);
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.recording_item_header, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.name)).setText(record.getDeviceId());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final RecorderStreamRecord recordedStreamRecord = _list.get(groupPosition).getStreams().get(childPosition);
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.recording_item, parent, false);
            }

            // A stream path may be a single file or a folder; a folder's size is the sum of all
            // files under it.
            File file = new File(recordedStreamRecord.getAbsolutePath());
            ((TextView) convertView.findViewById(R.id.name)).setText(file.getName());
            long length = 0;
            if (file.listFiles() == null) {
                length = file.length();
            } else {
                length = folderSize(file);
            }

            ((TextView) convertView.findViewById(R.id.size)).setText((length / (float) 1024) + "KB");

            SignalRecordingRepository.SyncStatus syncStatus = recordedStreamRecord.getSyncStatus();
            if (syncStatus != null) {
                // The upload button shows only for NOT_SYNCED, and the progress text is cleared so
                // a recycled view does not keep another row's text.
                convertView.findViewById(R.id.uploadBtn).setVisibility(syncStatus.equals(SignalRecordingRepository.SyncStatus.NOT_SYNCED) ? View.VISIBLE : View.GONE);
                final TextView progressTextView = (TextView) convertView.findViewById(R.id.progressTextView);
                // The tag records which stream this recycled text view now belongs to, so upload
                // progress for a path is only written while the view still shows that path.
                progressTextView.setTag(recordedStreamRecord.getAbsolutePath());
                progressTextView.setText("");
                switch (syncStatus) {
                    case UNAVAILABLE:
                        convertView.findViewById(R.id.uploadBtn).setVisibility(View.GONE);
                        progressTextView.setText("Network Not available");
                        break;
                    case SYNCED:
                        convertView.findViewById(R.id.uploadBtn).setVisibility(View.GONE);
                        break;
                    case NOT_SYNCED:
                        convertView.findViewById(R.id.uploadBtn).setVisibility(View.VISIBLE);
                        break;
                    case SYNCING:
                        convertView.findViewById(R.id.uploadBtn).setVisibility(View.GONE);
                        // Shows the repository's current percentage; later updates arrive through
                        // the callback registered below, whose onProgress redraws the list.
                        progressTextView.setText(_debugRecordingRepository.getUploadProgress(recordedStreamRecord) + "%");
                        // Registers at most one callback per path, since getChildView runs again
                        // on every redraw. The entry is dropped on success or failure, so a later
                        // upload of the same path can register again.
                        if (!_filesCallbacksMap.containsKey(recordedStreamRecord.getAbsolutePath())) {
                            RemoteStorage.UploadCallback uploadCallback = new RemoteStorage.UploadCallback() {

                                @Override
                                public void onProgress(String path, int progress) {
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onSuccess(String path) {
                                    // Refetches so the row shows its final status, then forgets
                                    // the callback kept for this path.
                                    fetchRecordings();
                                    _filesCallbacksMap.remove(path);
                                }

                                @Override
                                public void onFailed(String path, Exception e) {
                                    fetchRecordings();
                                    _filesCallbacksMap.remove(path);
                                }
                            };
                            _filesCallbacksMap.put(recordedStreamRecord.getAbsolutePath(), uploadCallback);
                            _debugRecordingRepository.registerUploadCallback(recordedStreamRecord, uploadCallback);
                        }

                        break;
                }
                // Delete asks for confirmation in a full-screen dialog that only the yes and no
                // buttons close.
                convertView.findViewById(R.id.deleteBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View alertView = inflater.inflate(R.layout.popup_exit, null);
                        ((TextView) alertView.findViewById(R.id.message)).setText(R.string.delete_file_msg);

                        final RotatableDialog dialog = new RotatableDialog(getActivity(), alertView, R.style.InfoDialog);

                        alertView.findViewById(R.id.noButton).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        alertView.findViewById(R.id.yesButton).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Dismisses first, then deletes; the list is refetched whether the
                                // deletion succeeds or fails.
                                dialog.dismiss();
                                _debugRecordingRepository.deleteRecordedStream(recordedStreamRecord, new OperationCallback<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        fetchRecordings();
                                    }

                                    @Override
                                    public void onError(Exception error) {
                                        fetchRecordings();
                                    }
                                });
                            }
                        });

                        dialog.setCancelable(false);
                        dialog.show();

                        // The dialog's current window attributes are copied, set to match parent
                        // in both directions, and applied back after show.
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(dialog.getWindow().getAttributes());
                        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        dialog.getWindow().setAttributes(lp);
                    }
                });

                convertView.findViewById(R.id.uploadBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isNetworkAvailable()) {
                            // Uploads this stream with a callback that redraws on each progress
                            // step and writes the percentage straight into the text view while its
                            // tag still matches the path.
                            _debugRecordingRepository.uploadStreamDataToStorage(recordedStreamRecord, new RemoteStorage.UploadCallback() {
                                @Override
                                public void onProgress(String path, int progress) {
                                    notifyDataSetChanged();

                                    if (progressTextView.getTag() != null && progressTextView.getTag().equals(path)) {
                                        progressTextView.setText(progress + "%");
                                    }
                                }

                                @Override
                                public void onSuccess(String path) {
                                    fetchRecordings();
                                }

                                @Override
                                public void onFailed(String path, Exception e) {
                                    // On failure the list is refetched and, when the fragment is
                                    // still attached, the full stack trace is shown in an alert
                                    // dialog.
                                    fetchRecordings();
                                    final Context context = getActivity();
                                    if (context != null) {
                                        StringWriter sw = new StringWriter();
                                        PrintWriter pw = new PrintWriter(sw);
                                        e.printStackTrace(pw);
                                        pw.flush();
                                        String exceptionDetails = sw.toString();
                                        pw.close();
                                        new AlertDialog.Builder(context)
                                                .setTitle("Error uploading to firebase")
                                                .setMessage("Details: " + exceptionDetails)
                                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).show();

                                    }
                                }
                            });
                        } else {
                            showNoNetworkDialog();
                        }
                    }
                });
            } else {
                // Without a sync status the row gets no delete or upload actions; clearing the
                // listeners keeps a recycled view from acting on the stream it showed before.
                convertView.findViewById(R.id.deleteBtn).setOnClickListener(null);
                convertView.findViewById(R.id.uploadBtn).setOnClickListener(null);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    @Override
    public void onGotRecordings(List<RecordingCatalogRecord> list) {
        // Stores the result for the sync button and dismisses the loading dialog; nothing else
        // happens while detached.
        _fileSyncMap = list;
        final SettingsActivity activity = (SettingsActivity) getActivity();
        if (activity != null) {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            // View.post queues the adapter update on the main thread, whichever thread the
            // repository delivers the result on.
            _listView.post(new Runnable() {
                @Override
                public void run() {
                    _recordingAdapter.setList(_fileSyncMap);
                    Bundle args = getArgs();
                    if (args != null && args.containsKey(EXTRA_CONNECTED_DEVICE)) {
                        final String dev = args.getString(EXTRA_CONNECTED_DEVICE);
                        // Removing the key means only the first result after the arguments are set
                        // expands a group; later refreshes leave the groups as the user set them.
                        args.remove(EXTRA_CONNECTED_DEVICE);
                        if (dev != null) {
                            // Waits for the next layout pass after setList so the new groups exist
                            // before expanding. The listener removes itself so it runs once, and
                            // only the first group with a matching device id is expanded.
                            _listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    _listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    for(int i = 0; i < _recordingAdapter._list.size(); i++) {
                                        if(dev.equals(_recordingAdapter._list.get(i).getDeviceId())) {
                                            _listView.expandGroup(i);
                                            break;
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }
}
