/*
 * Backs a ListView of support entries. Each Map.Entry in items becomes one support_list_item row,
 * with the key as the title and the value as the text, and rows are recycled through a ViewHolder
 * stored in the view tag.
 */
package app.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyteria.ixlanor.ai.plumbing.R;

import java.util.ArrayList;
import java.util.Map;

public final class EntryListAdapter extends BaseAdapter {
    /**
     * Raw list that starts empty; each element must be a Map.Entry with a CharSequence key and
     * value, or the casts in getView fail.
     */
    public ArrayList items;
    public final int itemLayout;

    public static final class ViewHolder {
        public TextView textView;
        public TextView titleView;
    }

    public EntryListAdapter() {
        this.items = new ArrayList<>();
        this.itemLayout = R.layout.support_list_item;
    }

    @Override
    public final Object getItem(int position) {
        return (Map.Entry) this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated without being attached to the parent, and its TextViews are cached
        // in the tag; a recycled row reuses that holder.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(this.itemLayout, viewGroup, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.item_title);
            holder.textView = (TextView) view.findViewById(R.id.item_text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Map.Entry entry = (Map.Entry) this.items.get(position);
        holder.titleView.setText((CharSequence) entry.getKey());
        holder.textView.setText((CharSequence) entry.getValue());
        return view;
    }
}
