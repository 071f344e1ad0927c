/*
 * Shows a list of strings as rows, one TextView per string, each inflated from
 * item_orderattention_view; the list is read at bind time, so changes to it show once the caller
 * notifies the adapter.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvator.alvator.R;

import java.util.List;

public class OrderAttentionAdapter2 extends RecyclerView.Adapter {
    private List<String> tags;
    private Context context;
    private LayoutInflater inflater;

    public OrderAttentionAdapter2(List<String> tags, Context context) {
        this.tags = tags;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAttentionHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTag((AttentionViewHolder) holder,position);
    }

    public AttentionViewHolder createAttentionHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_orderattention_view, parent, false);
        return new AttentionViewHolder(view);
    }

    public void bindTag(AttentionViewHolder holder, int position) {
        // tags.get is only asked for positions below getItemCount, which reports 0 for a null
        // list, so a null tags list shows no rows instead of failing here.
        holder.tagView.setText(tags.get(position));
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    static class AttentionViewHolder extends RecyclerView.ViewHolder {
        private TextView tagView;

        public AttentionViewHolder(View itemView) {
            super(itemView);

            // The cast assumes tags_tv in the inflated layout is a TextView; the lookup runs once
            // per holder, so binding only sets text.
            tagView = (TextView) itemView.findViewById(R.id.tags_tv);
        }
    }
}
