/*
 * Backs one RecyclerView section of the add-clone dialog. setData replaces the shown list, and
 * onBindViewHolder fills a Holder with the entry's icon and name. A tap calls the
 * AddCloneInterface given at construction and passes the isAdd flag, which is fixed for the whole
 * adapter, so the dialog can tell which section the pick came from.
 */
package com.tools.clone.dual.accounts.common.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.clone.dual.accounts.R;
import com.tools.clone.dual.accounts.common.db.Clone;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of the add-clone dialog: each entry shows an app's icon and name, and tapping it
 * hands the clone to the listener with this section's isAdd.
 */
public class ShowCloneAdapter extends RecyclerView.Adapter<ShowCloneAdapter.Holder> {

    public interface AddCloneInterface {
        void addClone(Clone clone, boolean isAdd);
    }

    private final Context context;
    private final AddCloneInterface listener;
    private final boolean isAdd;
    private final List<Clone> clones = new ArrayList<>();

    public ShowCloneAdapter(Context context, AddCloneInterface listener, boolean isAdd) {
        this.context = context;
        this.listener = listener;
        this.isAdd = isAdd;
    }

    public void setData(List<Clone> data) {
        // Copies the entries into the adapter's own list, so later changes to the caller's list do
        // not show until setData is called again.
        clones.clear();
        clones.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_clone, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Clone clone = clones.get(position);
        holder.icon.setImageDrawable(clone.getIconDrawable());
        holder.name.setText(clone.getName());
        // Set on every bind, so a recycled view always reports the entry that is now at its
        // position.
        holder.itemView.setOnClickListener(v -> listener.addClone(clone, isAdd));
    }

    @Override
    public int getItemCount() {
        return clones.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        /**
         * Finds the two views once per holder instead of on every bind.
         */
        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
        }
    }
}
