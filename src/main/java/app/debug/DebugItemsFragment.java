/*
 * Shows the host's debug item names as a list of checkboxes and keeps the checked names as a
 * string set in preferences under CHECKED_DEBUG_ITEMS. onCreateView must run first, because it
 * binds listView. onActivityCreated then loads the item names and the stored set, and it attaches
 * the adapter only when host has been set. Each toggle copies the stored set, adds or removes the
 * item, writes the copy back with apply, stores it in checkedItems and redraws the list.
 */
package app.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import app.base.BaseFragment;
import app.device.CyteriaManager;
import app.device.CyteriaManager2;
import app.settings.prefs.DebugSettings;

import com.cyteria.ixlanor.ai.plumbing.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DebugItemsFragment extends BaseFragment {

	public ListView listView;
	public ArrayList<String> items;
	/**
	 * Mirrors the stored set, and getView reads it to decide each checkbox state; toggles replace
	 * it with a new set rather than changing it.
	 */
	public Set<String> checkedItems;
	public CyteriaManager host;
	public DebugSettings preferences;

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (host != null) {
			// The names are the keys of the host's native debug item map, listed in that map's
			// keySet iteration order. host is cast to its concrete subclass here.
			items = Collections.list(Collections.enumeration(((CyteriaManager2) host).cyteria.getCyteriaAPI().getDebugItemsNative().keySet()));
			checkedItems = preferences.getCheckedDebugItems();
			// The adapter is attached only after items and checkedItems are set, because getCount
			// and getView read both.
			listView.setAdapter(new DebugItemsAdapter());
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.debug_items_fragment, container, false);
		listView = (ListView) rootView.findViewById(R.id.debugItemsListView);
		return rootView;
	}

	public final class DebugItemsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			if (view == null) {
				final LayoutInflater inflater = LayoutInflater.from(getActivity());
				view = inflater.inflate(R.layout.debug_items_list_item, viewGroup, false);
			}
			final CheckBox checkBox = view.findViewById(R.id.checkbox);
			checkBox.setText(items.get(position));
			// The old listener is cleared before setChecked, so a recycled row does not fire the
			// previous position's listener and write a wrong preference.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(checkedItems.contains(items.get(position)));
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
					// if checked true update preferences value to get one more debug item.
					if (isChecked) {
						// position is the one captured when this row was bound, and it is re-bound
						// on every getView.
						final String item = outerFragment().items.get(position);
						Set<String> oldSet = outerFragment().preferences.getCheckedDebugItems();
						Set<String> newSet = new HashSet<>();
						// A missing stored set is treated as empty, so the first check yields a
						// set with one item.
						if (oldSet != null) {
							newSet.addAll(oldSet);
						}
						newSet.add(item);
						outerFragment().preferences.preferences
								.edit()
								.putStringSet("CHECKED_DEBUG_ITEMS", newSet)
								.apply();
						outerFragment().checkedItems = newSet;
					}
					// if checked false remove the item from preferences.
					else {
						final String item = outerFragment().items.get(position);
						Set<String> origCheckedItems = outerFragment().preferences.getCheckedDebugItems();
						// Unchecking a name that is not stored writes nothing; the list is still
						// redrawn below.
						if (origCheckedItems != null && origCheckedItems.contains(item)) {
							HashSet<String> temp = new HashSet<>();
							temp.addAll(origCheckedItems);
							temp.remove(item);

							outerFragment().preferences.preferences
									.edit()
									.putStringSet("CHECKED_DEBUG_ITEMS", temp)
									.apply();
							outerFragment().checkedItems = temp;
						}
					}
					// Redrawing makes the rows bind again against the new checkedItems.
					notifyDataSetChanged();
				}
			});

			return view;
		}

		final DebugItemsFragment outerFragment() {
			return DebugItemsFragment.this;
		}
	}
}
