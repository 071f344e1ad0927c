/*
 * Lists site addresses from SiteInfoBean in a RecyclerView, one adapter_laundry_type row each, and
 * reports taps on a row's phone icon through LaundryTypeListener. Creation and binding go through
 * createView and bindView, and the holder keeps the two child views.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.bean.SiteInfoBean;

import java.util.List;

public class LaundryTypeAdapter extends RecyclerView.Adapter<LaundryTypeAdapter.LaundryTypeHolder> {

    private Context context;

    private List<SiteInfoBean> sites;

    private LayoutInflater inflater;

    private LaundryTypeListener listener;

    public LaundryTypeAdapter(List<SiteInfoBean> sites, Context context) {
        this.sites = sites;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public LaundryTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LaundryTypeHolder holder = createView(parent, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(LaundryTypeHolder holder, int position) {
        bindView(holder, position);
    }

    public LaundryTypeHolder createView(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_laundry_type, parent, false);
        LaundryTypeHolder holder = new LaundryTypeHolder(v);
        return holder;
    }

    /**
     * Fills the address from getDetail, and wires the phone icon to report the bound position. The
     * listener is called without a null check, so setListener must come before any tap.
     */
    public void bindView(LaundryTypeHolder holder, final int position) {
        holder.addressText.setText(this.sites.get(position).getDetail());
        holder.phoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null site list is treated as empty.
        return this.sites == null ? 0 : this.sites.size();
    }

    public void setListener(LaundryTypeListener listener) {
        this.listener = listener;
    }

    public interface LaundryTypeListener {
        void onItemClick(int position);
    }

    /**
     * Keeps the address text and the phone icon of one row, found once by id.
     */
    static class LaundryTypeHolder extends RecyclerView.ViewHolder {

        private TextView addressText;

        private ImageView phoneIcon;

        public LaundryTypeHolder(View itemView) {
            super(itemView);
            addressText = (TextView) itemView.findViewById(R.id.laundry_address);
            phoneIcon = (ImageView) itemView.findViewById(R.id.laundry_phone);
        }
    }
}
