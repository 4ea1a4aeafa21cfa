/*
 * Opens the tutorial video for one list row when it is clicked. If the adapter has a callback, the
 * listener casts it to the pager adapter, gets the fragment's presenter from it, and passes that
 * presenter the link and title of the item at the stored position.
 */
package app.tutorials;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    private final VideoListAdapter adapter;
    /**
     * The row index is fixed when the listener is created and is looked up in adapter.items again
     * on each click.
     */
    private final int position;

    public ItemClickListener(VideoListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            // The callback is always the pager adapter that built this list
            ((TutorialsFragment.TutorialsPagerAdapter) adapter.listener).getFragment().presenter.openVideo(
                    adapter.items.get(position).link,
                    adapter.items.get(position).titleRes);
        }
    }
}
