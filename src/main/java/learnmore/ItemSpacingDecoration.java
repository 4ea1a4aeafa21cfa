package learnmore;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    public final SnapController controller;
    public final int itemWidth;
    public final int spacing;

    public ItemSpacingDecoration(SnapController snapController, int i, int i2) {
        this.controller = snapController;
        this.itemWidth = i;
        this.spacing = i2;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        super.getItemOffsets(rect, view, recyclerView, state);
        int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
        int width = this.itemWidth;
        SnapController snapController = this.controller;
        int i = this.spacing;
        // The first item gets left padding of half the leftover screen width so it can sit
        // centered, e.g. a 1080 px screen and a 600 px item give 240 px. The item at state.getItemCount() - 1
        // mirrors this on the right. A lone item takes only the first branch.
        if (childAdapterPosition == 0) {
            rect.left = (int) (((float) (snapController.recyclerView.getContext().getResources().getDisplayMetrics().widthPixels - width)) / 2.0f);
            rect.right = i;
        } else if (childAdapterPosition == state.getItemCount() - 1) {
            rect.left = i;
            rect.right = (int) (((float) (snapController.recyclerView.getContext().getResources().getDisplayMetrics().widthPixels - width)) / 2.0f);
        } else {
            rect.left = i;
            rect.right = i;
        }
    }
}
