/*
 * Lays out items in one horizontal row, lets LinearSnapHelper settle a fling on the item nearest
 * the middle, and reports that item's adapter position once scrolling stops.
 */
package com.velronor;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal list that snaps the item nearest its centre into place and tells its listener the
 * adapter position of that item. Padding of half the list less half an item lets any item reach
 * the centre.
 */
public class SnappingRecyclerView extends RecyclerView {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private OnItemSelectedListener listener;

    public SnappingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Without this the side padding would clip the neighbouring items instead of showing them
        // beside the centred one.
        setClipToPadding(false);
        snapHelper.attachToRecyclerView(this);
    }

    public LinearLayoutManager getLinearLayoutManager() {
        return (LinearLayoutManager) getLayoutManager();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For a width of 1080 px and a 200 px item, side is 440, so the first item spans 440 to
        // 640 and its centre lands at 540, the middle.
        int side = (w - getResources().getDimensionPixelSize(R.dimen.mode_item_width)) / 2;
        setPadding(side, 0, side, 0);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only the idle state counts, so the listener fires once after the snap ends, not on every
        // frame; findSnapView gives null while there are no children.
        View centred = state == SCROLL_STATE_IDLE ? snapHelper.findSnapView(getLayoutManager()) : null;
        if (centred != null && listener != null) {
            listener.onItemSelected(getChildAdapterPosition(centred));
        }
    }
}
