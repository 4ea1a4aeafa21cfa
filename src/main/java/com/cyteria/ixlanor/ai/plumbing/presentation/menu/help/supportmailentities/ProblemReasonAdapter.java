/*
 * Backs a problem-reason spinner whose list starts with a "select one" placeholder at index 0,
 * ahead of the caller's reasons. When the user picks a real reason, onItemSelected removes the
 * placeholder through toggleEmptyView and reselects the same reason at its shifted index.
 * isEmptyViewShowing reports whether the placeholder is still present.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.supportmailentities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyteria.ixlanor.ai.plumbing.R;

import java.util.ArrayList;
import java.util.List;

public class ProblemReasonAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {

    private List<String> _list;
    private final List<String> _originalList;
    private final Context _context;

    public ProblemReasonAdapter(Context context, List<String> list) {
        _originalList = list;
        // Copies the list so that inserting the placeholder leaves the caller's list untouched;
        // _originalList keeps the caller's reference for size checks and rebuilding.
        _list = new ArrayList<>(list);
        _list.add(0, context.getString(R.string.problem_select_one));
        _context = context;
    }

    @Override
    public int getCount() {
        return _list.size();
    }

    @Override
    public Object getItem(int position) {
        return _list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_problem_spinner, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).toString());

        return convertView;
    }

    /**
     * Adds or removes the empty view.
     * @param show - if true the empty view is shown.
     */
    public void toggleEmptyView(boolean show) {
        // Size alone encodes the state, since the placeholder makes the list one longer than the
        // original; rebuilding only on a mismatch skips needless notifyDataSetChanged calls.
        if (!show && _list.size() != _originalList.size()) {
            _list = new ArrayList<>(_originalList);
            notifyDataSetChanged();
        } else if (show && _list.size() != _originalList.size() + 1) {
            _list = new ArrayList<>(_originalList);
            _list.add(0, _context.getString(R.string.problem_select_one));
            notifyDataSetChanged();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position > 0) {
            // reselect correct position in list
            if (getCount() != _originalList.size()) {
                toggleEmptyView(false);
                // Removing the placeholder shifts every reason up one, so position 3 (the third
                // reason) becomes 2; the reselection is posted to run after this callback instead
                // of inside it.
                final int fixedPosition = position - 1;
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        parent.setSelection(fixedPosition);
                    }
                });
            }
        }
    }

    public boolean isEmptyViewShowing() {
        boolean result = false;
        if (_list.size() != _originalList.size()) {
            result = true;
        }
        return result;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
