/*
 * Shared base for the scan-mode carousels. It owns the item list, item width, selected position
 * and anchor view, and binds each row from the list. Subclasses decide how positions map to items,
 * where the centre is and how selection scrolls. The base's scrollPrevious and scrollNext simply
 * smooth-scroll by one item width.
 */
package app.scanner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyteria.ixlanor.ai.plumbing.R;

import java.util.ArrayList;

import app.scan.ScanMode2;

public abstract class ScanModeAdapter extends RecyclerView.Adapter {

    public final ArrayList<ScanMode2> items = new ArrayList<>();
    /**
     * Held as a plain scroll listener so that subclasses can report the idle state to it after
     * programmatic scrolls.
     */
    public final RecyclerView.OnScrollListener scrollListener;
    public final View anchorView;
    public int itemWidth;
    /**
     * Adapter position shown as selected; -1 means nothing is selected.
     */
    public int selectedIndex = -1;
    public final RecyclerView recyclerView;

    public ScanModeAdapter(
            RecyclerView recyclerView,
            View view,
            ScrollStateListener scrollStateListener
    ) {
        super();
        this.recyclerView = recyclerView;
        this.scrollListener = scrollStateListener;
        this.anchorView = view;
    }

    /**
     * Hook for a newly reported position; it does nothing here.
     */
    public void onPositionChanged(int i) {
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ScanModeViewHolder holder2 = (ScanModeViewHolder) holder;
        // Every row is forced to itemWidth, so setItems must have set it before binding.
        holder2.itemView.getLayoutParams().width = this.itemWidth;
        ArrayList<ScanMode2> list = this.items;
        // The modulo lets repeated lists reuse the same items. The list cannot be empty here,
        // because the item count would then be 0 and nothing would be bound.
        ScanMode2 item = list.get(i % list.size());
        TextView titleTextView = holder2.title;
        ImageView imageView = holder2.icon;
        if (item == null) {
            // A null entry blanks both the icon and the title.
            imageView.setImageBitmap(new android.graphics.drawable.BitmapDrawable().getBitmap());
            titleTextView.setText("");
        } else {
            imageView.setImageResource(item.iconRes);
            titleTextView.setText(item.nameResId);
        }
        // Selection compares the raw adapter position, so in a repeated list only one copy is
        // highlighted.
        holder2.itemView.setSelected(i == selectedIndex);
    }

    public boolean isSelectable(int position) {
        return true;
    }

    public abstract int findCenterPosition();

    public abstract int indexOfItem(ScanMode2 scanMode);

    public abstract ScanMode2 itemAt(int position);

    public abstract void resetSelection();

    public abstract void scrollTo(ScanMode2 scanMode);

    public abstract void selectItem(ScanMode2 scanMode);

    public abstract void setItems(java.util.Set set);

    public void scrollPrevious() {
        RecyclerView recyclerView = this.recyclerView;
        int i = itemWidth;
        recyclerView.smoothScrollBy(-i, 0);
    }

    public void scrollNext() {
        RecyclerView recyclerView = this.recyclerView;
        int i = itemWidth;
        recyclerView.smoothScrollBy(i, 0);
    }

    public int getItemCount() {
        return this.items.size();
    }

    public final class ScanModeViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;

        public ScanModeViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.img);
            this.title = view.findViewById(R.id.title);
        }
    }
}
