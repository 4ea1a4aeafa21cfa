/*
 * Shows string key/value pairs in a ListView, one row per map entry, with the key in the
 * item_title view and the value in the item_text view. Entries are copied into a list at
 * construction or by setData, which replaces the list and redraws. Rows are recycled through a
 * holder kept in the view tag, so lookups happen once per inflated row. Five quick taps on the
 * value of the "Lib Version" row call the callback registered through setDebugSettingsCb.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.menu.help;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyteria.ixlanor.ai.plumbing.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InfoAdapter extends BaseAdapter {

    /**
     * Kept in the map's iteration order, so a LinkedHashMap shows rows in insertion order.
     */
    private ArrayList<Map.Entry<String, String>> _data = new ArrayList<>();
    private int _itemLayoutResId;
    /**
     * May stay null, in which case the version taps do nothing.
     */
    private EnableDebugSettingsCallback _debugSettingsCb;

    public interface EnableDebugSettingsCallback {
        void enableDebugSettings();
    }

    private static class ViewHolder {
        TextView _keyTextView;
        TextView _valueTextView;
    }

    public InfoAdapter(Map<String, String> data, int itemLayoutResId) {
        if (data != null) {
            _data.addAll(data.entrySet());
        }
        _itemLayoutResId = itemLayoutResId;
    }

    public void setDebugSettingsCb(EnableDebugSettingsCallback debugSettingsCb) {
        _debugSettingsCb = debugSettingsCb;
    }

    @Override
    public int getCount() {
        return _data.size();
    }

    @Override
    public Map.Entry<String, String> getItem(int position) {
        return _data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(_itemLayoutResId, parent, false);
            vh = new ViewHolder();
            vh._keyTextView = (TextView) convertView.findViewById(R.id.item_title);
            vh._valueTextView = (TextView) convertView.findViewById(R.id.item_text);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder)convertView.getTag();
        }

        Map.Entry<String, String> entry = getItem(position);
        vh._keyTextView.setText(entry.getKey());
        vh._valueTextView.setText(entry.getValue());
        // Every other key clears the listener, because a recycled row may still carry the tap
        // listener from a version row.
        if (entry.getKey().equals("Lib Version")) {
            vh._valueTextView.setOnClickListener(new View.OnClickListener() {
                private int _clickCount;
                private long _lastClick;
                @Override
                public void onClick(View view) {
                    // Taps more than 700 ms apart restart the count. For example, taps at 0, 300,
                    // 600, 900 and 1200 ms reach 5 and fire, while a 1000 ms gap resets the count
                    // to 1. Only the exact fifth tap fires, so a sixth quick tap does nothing.
                    if (System.currentTimeMillis() - _lastClick > 700)
                        _clickCount = 0;
                    _lastClick = System.currentTimeMillis();
                    if (++_clickCount == 5 && _debugSettingsCb != null)
                        _debugSettingsCb.enableDebugSettings();
                }
            });
        } else {
            vh._valueTextView.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Builds a fresh list instead of clearing the old one, and a null map throws here, unlike in
     * the constructor.
     */
    public void setData(LinkedHashMap<String, String> deviceData) {
        _data = new ArrayList<>();
        _data.addAll(deviceData.entrySet());
        notifyDataSetChanged();
    }
}
