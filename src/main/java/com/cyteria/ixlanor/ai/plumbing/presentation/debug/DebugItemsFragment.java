/*
 * Shows the keys of the wrapper's debug item map as a list of checkboxes and saves which ones are
 * checked in DebugSettings. setDebugSettings has to be called before the list is built, because
 * building reads the stored checked set. The adapter is built once both the list view exists and a
 * wrapper has been given. Each checkbox toggle writes a new set to the settings, mirrors it into
 * _checkedItems, and redraws the list so rows read the stored state.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.debug;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.ai.tom.appframework.ui.fragments.BaseFragment;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.settings.DebugSettings;
import com.cyteria.ixlanor.ai.plumbing.cyteria.ICyteriaWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Purpose of this class is to get debug to show
 * it receives ICyteriaWrapper and shows its debug items, whose checked state is kept in DebugSettings
 */

public class DebugItemsFragment extends BaseFragment {

    private ListView _debugItemsListView;
    /**
     * Keys of the wrapper's debug item map, in the map's key iteration order; row positions index
     * into this list.
     */
    private ArrayList<String> _items;
    private DebugSettings _debugSettings;
    private ICyteriaWrapper _cyteriaWrapper;
    /**
     * Last known set of checked item names; getView reads it to set each checkbox.
     */
    private Set<String> _checkedItems;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.debug_items_fragment, container, false);

        _debugItemsListView = (ListView) view.findViewById(R.id.debugItemsListView);
        return view;
    }

    private Set<String> getCheckedDebugItems(){
        return _debugSettings.getCheckedDebugItems();
    }

    /**
     * Copies the stored set into a new HashSet, adds item, saves that set, and keeps the same set
     * in _checkedItems. A null stored set counts as empty, and adding a name that is already there
     * leaves the set unchanged.
     */
    private void addCheckedDebugItem(String item){
            Set<String> namesSet = _debugSettings.getCheckedDebugItems();
            Set<String> temp = new HashSet<>();
            if(namesSet != null) {
                temp.addAll(namesSet);
            }
            temp.add(item);
            _debugSettings.setCheckedDebugItem(temp);
            _checkedItems = temp;
    }

    /**
     * Does nothing when no set is stored or the item is not in it; otherwise saves a copy without
     * the item and mirrors that copy into _checkedItems.
     */
    private void removeCheckedDebugItem(String item){
        Set<String> namesSet = _debugSettings.getCheckedDebugItems();
        if(namesSet != null) {
            if (namesSet.contains(item)) {
                Set<String> temp = new HashSet<>();
                temp.addAll(namesSet);
                temp.remove(item);
                _debugSettings.setCheckedDebugItem(temp);
                _checkedItems = temp;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both the wrapper and the list view are needed. Whichever of this method and
        // setCyteriaWrapper runs second builds the adapter.
        if(_cyteriaWrapper != null) {
            // Collections.enumeration followed by Collections.list copies the key set into a new
            // ArrayList; for example, keys {a, b} become [a, b] in the set's iteration order.
            _items = Collections.list(Collections.enumeration(_cyteriaWrapper.getDebugItems().keySet()));
            _checkedItems = getCheckedDebugItems();
            _debugItemsListView.setAdapter(new DebugItemsAdapter());
        }
    }

    public void setCyteriaWrapper(ICyteriaWrapper cyteriaWrapper){
        _cyteriaWrapper = cyteriaWrapper;
        if(_debugItemsListView != null){
            _items = Collections.list(Collections.enumeration(_cyteriaWrapper.getDebugItems().keySet()));
            _checkedItems = getCheckedDebugItems();
            _debugItemsListView.setAdapter(new DebugItemsAdapter());
        }
    }

    public void setDebugSettings(DebugSettings debugSettings){
        _debugSettings = debugSettings;
    }


    /**
     * Each row is a checkbox labelled with the item name at that position; row ids are the
     * positions themselves.
     */
    public class DebugItemsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return _items.size();
        }

        @Override
        public Object getItem(int position) {
            return _items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.debug_items_list_item, parent, false);
            }

            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            checkBox.setText(_items.get(position));
            // Clears the listener of a recycled view first, so setting its checked state for this
            // row does not fire the previous row's listener and write the wrong item to the
            // settings.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(_checkedItems.contains(_items.get(position)));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        addCheckedDebugItem(_items.get(position));
                    }
                    else {
                        removeCheckedDebugItem(_items.get(position));
                    }

                    // Redraws the rows so they reflect _checkedItems, which the add or remove call
                    // has just replaced.
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }
}
