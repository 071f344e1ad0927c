/*
 * Shows a list of unfit entries as rows. Each row has a name label, a horizontal strip of tags
 * and, only when the entry has an image list, a horizontal strip of photos. Each bind builds new
 * nested adapters and layout managers for both strips, so a recycled row never keeps another
 * entry's content. A photo tap reaches the OnImageClickListener passed to setListener, carrying
 * the row position and the photo index.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.bean.OrderStatusUnConfirmBean;
import com.alvator.alvator.views.RecyclerViewNoTouch;

import java.util.List;

public class OrderUnFitAdapter extends RecyclerView.Adapter<OrderUnFitAdapter.PhotoViewHolder> {

	private List<OrderStatusUnConfirmBean.DataBean.OrderUnFit> unfits;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Receives photo taps from every row's photo strip. It is set through setListener.
	 */
	private OnImageClickListener listener;

	public OrderUnFitAdapter(List<OrderStatusUnConfirmBean.DataBean.OrderUnFit> unfits, Context context) {

		super();
		this.unfits = unfits;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}


	@Override
	public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View v = inflater.inflate(R.layout.item_goodsphoto_view, parent, false);
		PhotoViewHolder holder = new PhotoViewHolder(v);
		return holder;
	}

	@Override
	public void onBindViewHolder(final PhotoViewHolder holder, final int position) {

		// The tag strip is made visible again on every bind, whatever state the recycled holder
		// was left in.
		holder.tagsView.setVisibility(View.VISIBLE);

		final OrderStatusUnConfirmBean.DataBean.OrderUnFit unfit = unfits.get(position);

		// A colon is appended to the name, so a name X is shown as "X:".
		holder.nameView.setText(unfit.getCname() + ":");

		// A new tag adapter and horizontal layout manager are built on each bind, so a recycled
		// row shows only this entry's tags.
		OrderAttentionAdapter2 orderAttentionAdapter = new OrderAttentionAdapter2(unfit.getTags(), context);
		LinearLayoutManager layoutmanager = new LinearLayoutManager(context);
		layoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
		holder.tagsView.setLayoutManager(layoutmanager);
		holder.tagsView.setAdapter(orderAttentionAdapter);

		// 如果有照片，显示图片组
		if (unfits.get(position).getUnfit_imgs() != null) {
			OrderPhotoAdapter adapter = new OrderPhotoAdapter(unfit.getUnfit_imgs(), context, false);
			adapter.setListener(new OrderPhotoAdapter.OnPhotoActionListener() {

				// Deletion requests from the photo strip are ignored in this list.
				@Override
				public void onPhotoDelete(int index) {

				}

				@Override
				public void onPhotoClick(int index) {

					// position is the row captured when the row was bound, and index is the photo
					// within that row. For example, tapping the third photo of the second row
					// reports (1, 2).
					listener.onImageClick(position, index);
				}

			});

			LinearLayoutManager manager = new LinearLayoutManager(context);
			manager.setOrientation(LinearLayoutManager.HORIZONTAL);
			holder.photosView.setLayoutManager(manager);
			holder.photosView.setAdapter(adapter);
			holder.photosView.setVisibility(View.VISIBLE);
		} else {
			// GONE removes the strip from layout, so a holder reused from a row with photos shows
			// no stale images.
			holder.photosView.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {

		// A null list counts as zero rows.
		return unfits == null ? 0 : unfits.size();
	}

	public void setListener(OnImageClickListener listener) {

		this.listener = listener;
	}

	public interface OnImageClickListener {

		/**
		 * group is the row index and position is the photo index inside that row's images.
		 */
		void onImageClick(int group, int position);
	}

	/**
	 * Finds the row's three views once per inflated item so that binds can reuse them.
	 */
	static class PhotoViewHolder extends RecyclerView.ViewHolder {

		TextView nameView;
		RecyclerView tagsView, photosView;

		public PhotoViewHolder(View itemView) {

			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.goods_photo_name);
			// The tag view is cast to RecyclerViewNoTouch but stored as a plain RecyclerView.
			tagsView = (RecyclerViewNoTouch) itemView.findViewById(R.id.goods_photo_tags);
			photosView = (RecyclerView) itemView.findViewById(R.id.goods_photo_recycler);
		}
	}

}
