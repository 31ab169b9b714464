/*
 * Feeds a RecyclerView a fixed number of rows that cycle through a string list, so a short list
 * repeats far past its own length. Each row inflates item2 and its holder keeps the item_tview
 * reference, so binding only sets text.
 */
package com.velronor;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class SampleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves the inflated row detached, because the
        // RecyclerView adds it to the parent itself.
        return new ItemViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item2, parent, false));
    }

    private List<String> items;

    public SampleAdapter(List<String> items){
        this.items=items;
    }

    /**
     * The position wraps with modulo, so with three items position 7 shows items.get(1); the list
     * must hold at least one item or the modulo divides by zero.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemViewHolder)holder).textView.setText(items.get(position%items.size()));
    }

    @Override
    public int getItemCount() {
        // 11 * 512 = 5632 rows, whatever the list's size.
        return 11*512;
    }

    protected class ItemViewHolder extends RecyclerView.ViewHolder{
        protected TextView textView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            // Looked up once here so each bind reuses the reference instead of searching the row
            // again.
            textView = itemView.findViewById(R.id.item_tview);
        }
    }
}
