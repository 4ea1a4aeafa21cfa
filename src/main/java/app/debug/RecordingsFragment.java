/*
 * Lists recordings grouped by batch in an expandable list, with upload and delete buttons on each
 * recording and sync-all and refresh buttons. onCreateView must run before reloadRecordings,
 * because that method attaches the adapter to recordingsList. onActivityCreated takes the sync
 * manager from the activity and starts the first reload. A reload shows a loading dialog and
 * submits a ReloadStreamsTask on the manager's executor, passing this fragment as its stream-load
 * callback. Rows in the UPLOADING state register one progress callback per path, which redraws the
 * list and reloads the recordings when the upload ends.
 */
package app.debug;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.base.BaseFragment;
import app.monitor.UploadItem;
import app.monitor.UploadManager;
import app.recording.DeviceLinkManager;
import app.recording.Recording;
import app.recording.RecordingBatch;
import app.recording.ReloadStreamsTask;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.SettingsActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.views.DismissDialogListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class RecordingsFragment extends BaseFragment implements View.OnClickListener, DeviceLinkManager.StreamLoadCallback {
	
	public ExpandableListView recordingsList;
	public DeviceLinkManager syncManager;
	public RecordingsAdapter adapter;
	/**
	 * These are the batches that ConnectedDeviceExpander copies into the adapter. The sync-all
	 * click walks them while holding lock.
	 */
	public List<RecordingBatch> recordings;
	public final Object lock = new Object();

	public View syncButton;
	public View refreshButton;

	/**
	 * Holds at most one progress callback per recording path. A callback removes its own entry
	 * when the upload succeeds or fails, so a later upload of the same path can register again.
	 */
	public final HashMap<String, UploadManager.UploadProgressCallback> uploadCallbacks = new HashMap<>();

	public static final int defaultPosition = 0;

	/**
	 * Returns false when there is no connectivity service or no active network. It needs an
	 * attached activity.
	 */
	public final boolean isNetworkConnected(){
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
		return activeNetwork != null && activeNetwork.isConnected();
	}

	public final void showNoNetworkDialog(){
		Context context = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.no_network);
		builder.setMessage(R.string.no_network_msg);
		builder.setNegativeButton(context.getString(R.string.cancel),
				new DismissDialogListener());
		builder.show();
	}

	public final class RecordingsAdapter extends BaseExpandableListAdapter {
		/**
		 * The list is never null; ConnectedDeviceExpander clears it and refills it on each load.
		 */
		public ArrayList<RecordingBatch> groups = new ArrayList<RecordingBatch>();

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, which shift when a reload changes the groups, so they are
			// not stable.
			return false;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groups.get(groupPosition).recordings.size();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groups.get(groupPosition).recordings.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			final RecordingBatch device = groups.get(groupPosition);

			View item = convertView;
			if(item == null) {
				final LayoutInflater inflater = LayoutInflater.from(getActivity());
				item = inflater.inflate(R.layout.recording_item_header, parent, false);
			}
			
			TextView name = (TextView)item.findViewById(R.id.name);
			name.setText(device.name);

			return item;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			final Recording recording = groups.get(groupPosition).recordings.get(childPosition);
			View item = convertView; 
			if(item == null) {
				final LayoutInflater inflater = LayoutInflater.from(RecordingsFragment.this.getActivity());
				item = inflater.inflate(R.layout.recording_item, parent, false);
			}

			File f = new File(recording.path);

			TextView name = (TextView)item.findViewById(R.id.name);
			name.setText(f.getName());

			TextView size = (TextView)item.findViewById(R.id.size);
			long recordingSize;
			// listFiles() gives null for a plain file, and then only the file's own length is
			// used.
			if(f.listFiles() == null) {
				recordingSize = f.length();
			} else {
				recordingSize = directorySize(f);
			}
			// Bytes are divided by 1024 as a float, so 2048 bytes shows as "2.0KB" and 1536 as
			// "1.5KB".
			size.setText((recordingSize / 1024f) + "KB");

			DeviceLinkManager.SyncState syncState = recording.syncState;
			// Rows without a sync state return before progress is wired, with the recycled
			// upload and delete listeners cleared.
			if(syncState == null) {
				item.findViewById(R.id.deleteBtn).setOnClickListener(null);
				item.findViewById(R.id.uploadBtn).setOnClickListener(null);
				return item;
			}

			// Only NOT_SYNCED rows show the upload button; the switch below sets each case
			// explicitly.
			item.findViewById(R.id.uploadBtn).setVisibility(syncState.equals(DeviceLinkManager.SyncState.NOT_SYNCED) ? View.VISIBLE : View.GONE);
			TextView progressView = item.findViewById(R.id.progressTextView);
			// RecordingUploadCallback compares this tag with an upload's path to decide whether
			// this view still shows that recording.
			progressView.setTag(recording.path);
			progressView.setText("");
			switch (syncState) {
				case NOT_SYNCED: {
					item.findViewById(R.id.uploadBtn).setVisibility(View.VISIBLE);
					break;
				}
				case SYNCED: {
					item.findViewById(R.id.uploadBtn).setVisibility(View.GONE);
					break;
				}
				case UPLOADING: {
					item.findViewById(R.id.uploadBtn).setVisibility(View.GONE);
					StringBuilder progressText = new StringBuilder();
					// inProgress is looked up by recording; when nothing is found, the row shows
					// 0%.
					UploadItem uploadItem = (UploadItem) syncManager.inProgress.get(recording);
					progressView.setText(progressText.append(uploadItem != null ? uploadItem.getProgress() : 0).append("%").toString());
					if(!uploadCallbacks.containsKey(recording.path)){
						UploadManager.UploadProgressCallback uploadProgressCallback = new UploadManager.UploadProgressCallback() {
							@Override
							public void onProgress(int progress, String path) {
								RecordingsAdapter.this.notifyDataSetChanged();
							}

							@Override
							public void onFailure(String path, Exception e) {
								reloadRecordings();
								uploadCallbacks.remove(path);
							}

							@Override
							public void onSuccess(String path) {
								reloadRecordings();
								uploadCallbacks.remove(path);
							}
						};
						uploadCallbacks.put(recording.path, uploadProgressCallback);
						// Only attach to an upload that is still running
						if ((UploadItem) syncManager.inProgress.get(recording) != null) {
							// If the manager has no callback set for this recording, the callback
							// is only recorded in uploadCallbacks and receives no events.
							Set callbacks = (Set) syncManager.callbacks.get(recording);
							if (callbacks != null) {
								callbacks.add(uploadProgressCallback);
							}
						}
					}

					break;
				}
				case NO_NETWORK: {
					item.findViewById(R.id.uploadBtn).setVisibility(View.GONE);
					progressView.setText("Network Not available");
					break;
				}
			}

			// New listeners are made on every bind, so a recycled row's buttons act on the
			// recording it shows now.
			item.findViewById(R.id.deleteBtn).setOnClickListener(new DeleteClickListener(this, recording));
			item.findViewById(R.id.uploadBtn).setOnClickListener(new UploadClickListener(this, recording, progressView));
			return item;
		}
		
		final RecordingsFragment outerFragment() {
			return RecordingsFragment.this;
		}

    /**
     * Adds up File.length() in bytes for every file beneath file, recursing into subdirectories; a
     * path with no listing returns its own length. For example, files of 1000 and 24 bytes plus a
     * subdirectory holding 1024 bytes give 2048.
     */
    public static long directorySize(File file){
      long sizeInKB = 0;
      File[] files = file.listFiles();
      if(files == null)
        return file.length();
      for(File file1 : files){
        if (file1.isFile())
          sizeInKB += file1.length();
        else
          sizeInKB += directorySize(file1);
      }
      return sizeInKB;
    }
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The activity must be a SettingsActivity. syncManager has to be set before
		// reloadRecordings, which submits work to its executor.
		syncManager = ((SettingsActivity) getActivity()).component.deviceLink;
		reloadRecordings();
	}

	@Override
	public final void onClick(View v) {
		final int id = v.getId();
		if(id == R.id.syncButton) {
			if(isNetworkConnected()){
				// Uploads are queued for every recording with no callback while recordings is not
				// walked elsewhere under lock, and then a reload shows the new sync states.
				synchronized (lock) {
					for(RecordingBatch batch : recordings) {
						for(Recording r : batch.recordings) {
						  syncManager.upload(r, null);
						}
					}
					reloadRecordings();
				}
			} else {
				showNoNetworkDialog();
			}
		} else if(id == R.id.refreshButton) {
			reloadRecordings();
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.recordings_fragment, container, false);
		recordingsList = (ExpandableListView)rootView.findViewById(R.id.recListView);

		syncButton = rootView.findViewById(R.id.syncButton);
		refreshButton = rootView.findViewById(R.id.refreshButton);

		syncButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		return rootView;
	}

	public final void reloadRecordings() {
		// Show "Loading" dialog
		if(getActivity() != null) {
			SettingsActivity activity = (SettingsActivity) getActivity();
			synchronized (activity) {
				activity.showProgressDialog(
						activity.getString(R.string.loading),
						activity.getString(R.string.please_wait));
			}
		}
		// The adapter is created once, on the first reload, and later reloads reuse it;
		// recordingsList must already be bound at that point.
		if(adapter == null) {
			adapter = new RecordingsAdapter();
			recordingsList.setAdapter(adapter);
		}
		DeviceLinkManager manager = syncManager;
		// The loading runs on the manager's executor, and this fragment is passed to the task as
		// the StreamLoadCallback it implements.
		manager.executor.submit(new ReloadStreamsTask(manager, this));
	}
}
