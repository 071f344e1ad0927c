/*
 * Shows protection groups as rows, each with a name and a three-column grid of price ranges fed by
 * ProtectItemAdapter. A selection inside a grid goes to the optional OnProtectSelectListener as
 * the outer row position plus the range position that the item adapter reports. Each bind creates
 * a new grid layout manager and item adapter, so a recycled row shows only its own group's ranges.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.bean.TakeOrderBean;
import com.alvator.alvator.views.RecyclerViewNoTouch;

import java.util.List;

public class ProtectAdapter extends RecyclerView.Adapter<ProtectAdapter.ProtectViewHolder> {

	private List<TakeOrderBean.DataBean.OrderProtectBean> protectList;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Optional. Selections are dropped while it is null.
	 */
	private OnProtectSelectListener listener;

	public ProtectAdapter(List<TakeOrderBean.DataBean.OrderProtectBean> protectList, Context context) {

		super();
		this.protectList = protectList;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public ProtectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View v = inflater.inflate(R.layout.item_protect_order_view, parent, false);
		ProtectViewHolder holder = new ProtectViewHolder(v);
		return holder;
	}

	@Override
	public void onBindViewHolder(ProtectViewHolder holder, final int position) {

		holder.nameView.setText(protectList.get(position).getCname());

		// Three columns, so a group with seven ranges lays out as rows of 3, 3 and 1.
		GridLayoutManager manager = new GridLayoutManager(context, 3);
		holder.listView.setLayoutManager(manager);

		// Each bind gets a new item adapter over this group's protect list, which replaces
		// whatever the recycled holder was showing.
		ProtectItemAdapter adapter = new ProtectItemAdapter(protectList.get(position).getProtect(), context, 1);
		adapter.setSelectListener(new ProtectItemAdapter.OnProtectSelectListener() {

			@Override
			public void onProtectSelected(int groupIndex, int rangePosition) {

				if (listener != null) {
					// Reports the outer row position with the chosen range position; the inner
					// groupIndex is not passed on.
					listener.onSelect(position, rangePosition);
				}
			}
		});

		holder.listView.setAdapter(adapter);
	}

	@Override
	public int getItemCount() {

		// A null list counts as zero rows.
		return protectList == null ? 0 : protectList.size();
	}

	public void setListener(OnProtectSelectListener listener) {

		this.listener = listener;
	}

	public interface OnProtectSelectListener {

		/**
		 * position is the group row and rangePosition is the index reported by the item adapter
		 * for that group's ranges.
		 */
		void onSelect(int position, int rangePosition);
	}

	static class ProtectViewHolder extends RecyclerView.ViewHolder {

		TextView nameView;
		/**
		 * The grid is kept as RecyclerViewNoTouch, as the row layout declares it.
		 */
		RecyclerViewNoTouch listView;

		public ProtectViewHolder(View itemView) {

			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.protectView_name);
			listView = (RecyclerViewNoTouch) itemView.findViewById(R.id.protectView_list);
		}

	}

}
