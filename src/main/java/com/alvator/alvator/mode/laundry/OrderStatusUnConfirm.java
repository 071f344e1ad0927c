/*
 * Loads one order by id with the user's token, then fills the header texts and the goods list. It
 * keeps the attention rows in step with the server. Each attention change, whether an album upload
 * or a photo delete, goes through sendAttentionRequest, and its reply replaces the whole attention
 * list. Adding a photo is split over two callbacks: onAddClick saves the row's category in addCid
 * and opens the album, and onActivityResult later builds the upload with that category. Every list
 * change clears and refills the backing list, then calls notifyDataSetChanged.
 */
package com.alvator.alvator.mode.laundry;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvator.alvator.AppUtils;
import com.alvator.alvator.R;
import com.alvator.alvator.adapter.OrderAttentionAdapter;
import com.alvator.alvator.adapter.OrderGoodsAdapter;
import com.alvator.alvator.bean.OrderAttention;
import com.alvator.alvator.bean.OrderGoodsBean;
import com.alvator.alvator.bean.OrderImgBean;
import com.alvator.alvator.bean.OrderStatusUnConfirmBean;
import com.alvator.alvator.bean.UserChangeImgBean;
import com.alvator.alvator.mvpbase.BaseActivity;
import com.alvator.alvator.network.ApiService;
import com.alvator.alvator.network.RequestExecutor;
import com.alvator.alvator.network.RetrofitClient;
import com.alvator.alvator.photopicker.AlbmActivity;
import com.alvator.alvator.photopicker.ImgBean;
import com.alvator.alvator.photopicker.PhotoDetail;
import com.alvator.alvator.prefs.UserSession;
import com.alvator.alvator.util.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import rx.Observable;

/**
 * An order not yet confirmed (to pay, or under check): its status, goods and attention photos,
 * which can still be added (from the album) and removed.
 */
public class OrderStatusUnConfirm extends BaseActivity implements View.OnClickListener, OrderAttentionAdapter.AttentionListener {
    private static final String EXTRA_ORDER_ID = "order_id";
    /**
     * Marks the album's answer in onActivityResult; results under any other code are ignored
     * there.
     */
    private static final int REQUEST_PHOTOS = 1;
    /**
     * Read once from the launching intent; it is 0 if the extra is missing.
     */
    private int orderId;
    /** Category of the attention row whose add button opened the album. */
    private int addCid;
    /**
     * Encoded once in onCreate and reused by every request this screen sends.
     */
    private String token;
    private TextView statusView, orderSnView, pickTimeView, moneyView;
    /**
     * Backing lists handed to the two adapters; they are cleared and refilled in place, never
     * replaced.
     */
    private List<OrderGoodsBean> goodsList = new ArrayList<>();
    private List<OrderAttention> attentionList = new ArrayList<>();
    private OrderGoodsAdapter goodsAdapter;
    private OrderAttentionAdapter attentionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_unconfirm);
        orderId = getIntent().getIntExtra(EXTRA_ORDER_ID, 0);
        token = AppUtils.encodeToken(UserSession.getInstance(this).token);
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.title_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title_name);
        title.setVisibility(View.VISIBLE);
        title.setText("订单详情");
        statusView = (TextView) findViewById(R.id.unconfirm_status);
        orderSnView = (TextView) findViewById(R.id.unconfirm_order);
        pickTimeView = (TextView) findViewById(R.id.unconfirm_pick_time);
        moneyView = (TextView) findViewById(R.id.unconfirm_money);
        RecyclerView goodsRecycler = (RecyclerView) findViewById(R.id.unconfirm_goods);
        goodsRecycler.setLayoutManager(new LinearLayoutManager(this));
        goodsAdapter = new OrderGoodsAdapter(goodsList, this);
        goodsRecycler.setAdapter(goodsAdapter);
        RecyclerView attentionRecycler = (RecyclerView) findViewById(R.id.unconfirm_attention);
        attentionRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The listener set here sends add, photo tap and photo delete on attention rows back to
        // onAddClick, onPhotoSelected and onPhotoDeleted.
        attentionAdapter = new OrderAttentionAdapter(attentionList, this, 1);
        attentionAdapter.setListener(this);
        attentionRecycler.setAdapter(attentionAdapter);
        Observable<OrderStatusUnConfirmBean> observable = RetrofitClient.getInstance().create(ApiService.class)
                .queryOrderStatus(token, orderId);
        // The true flag asks the executor to show its loading popup while the order loads.
        new RequestExecutor<OrderStatusUnConfirmBean>().requestWithLoading(true, this, observable, new RequestExecutor.ResultListener() {
            @Override
            public void onSuccess(Object o) {
                OrderStatusUnConfirmBean bean = (OrderStatusUnConfirmBean) o;
                // A non-zero code means the server refused; its message is shown and the texts and
                // lists stay empty.
                if (bean.getCode() != 0) {
                    UiUtils.showToast(getApplicationContext(), bean.getMsg());
                    return;
                }
                OrderStatusUnConfirmBean.DataBean.OrderInfoBean info = bean.getData().getOrder_info();
                // Status 10 shows the waiting text; any other status shows the checking text.
                statusView.setText(info.getStatus() == 10 ? R.string.status_wait : R.string.status_check);
                orderSnView.setText("订单编号：" + info.getOrder_sn());
                pickTimeView.setText("取件时间：" + info.getPickup_section());
                moneyView.setText("￥" + info.getPrice());
                goodsList.clear();
                goodsList.addAll(bean.getData().getGoods());
                goodsAdapter.notifyDataSetChanged();
                // The first load and later attention replies both go through showAttentions, so
                // the list is refilled the same way each time.
                showAttentions(bean.getData().getOrder_attentions());
            }

            @Override
            public void onError(Throwable e) {
                UiUtils.showToastResource(getApplicationContext(), R.string.request_error);
            }
        });
    }

    private void showAttentions(List<OrderAttention> attentions) {
        attentionList.clear();
        attentionList.addAll(attentions);
        attentionAdapter.notifyDataSetChanged();
    }

    /** Both attention requests answer with the order's attention photos as they now are. */
    private void sendAttentionRequest(Observable<UserChangeImgBean> observable) {
        // On code 0 the reply's data becomes the attention list, so nothing is added or removed
        // locally. A refused request keeps the list as it was and shows the server's message.
        new RequestExecutor<UserChangeImgBean>().requestWithLoading(true, this, observable, new RequestExecutor.ResultListener() {
            @Override
            public void onSuccess(Object o) {
                UserChangeImgBean bean = (UserChangeImgBean) o;
                if (bean.getCode() == 0) {
                    showAttentions(bean.getData());
                } else {
                    UiUtils.showToast(getApplicationContext(), bean.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                // A network failure shows the upload error text for deletes as well, since both
                // requests share this listener.
                UiUtils.showToastResource(getApplicationContext(), R.string.upload_error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is given this listener, so any click that arrives here closes the
        // screen.
        finish();
    }

    @Override
    public void onAddClick(int position) {
        // The category is saved now because the picked photos only come back later, in
        // onActivityResult, which has no row position.
        addCid = attentionList.get(position).getCid();
        checkPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new PermissionCallback() {
            @Override
            public void onAllGranted() {
                // Opens the album with no photos preselected; its answer arrives in
                // onActivityResult under REQUEST_PHOTOS.
                AlbmActivity.startForResult(OrderStatusUnConfirm.this, 9, new ArrayList<ImgBean>(), REQUEST_PHOTOS);
            }

            @Override
            public void onRationaleRequired(List<String> permissions) {
            }

            // A denial shows the permission dialog. onRationaleRequired is empty, so in that case
            // the album simply does not open.
            @Override
            public void onPermissionsDenied(List<String> permissions) {
                showPermissionDialog(OrderStatusUnConfirm.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled album, another request code or a missing intent sends nothing and leaves the
        // attentions untouched.
        if (requestCode != REQUEST_PHOTOS || resultCode != RESULT_OK || data == null) {
            return;
        }
        // Multipart fields keyed by part name: the token and the order id as text, then one part
        // for each picked image.
        Map<String, RequestBody> body = new HashMap<>();
        body.put("token", AppUtils.toTextBody(token));
        body.put("order_id", AppUtils.toTextBody(String.valueOf(orderId)));
        // The album returns its selection as a serializable list of ImgBean under
        // selectPhotoListExtra.
        for (ImgBean img : (List<ImgBean>) data.getSerializableExtra(AlbmActivity.selectPhotoListExtra)) {
            File file = new File(img.getFilePath());
            // The key ends the part name and adds a filename: c_, then the saved category, then
            // _a, then the file's own name. For example, category 5 and IMG_1.jpg give
            // c_5_aIMG_1.jpg. Two picked files with the same name produce the same key, so the
            // later one replaces the earlier one in the map.
            body.put("attention_imgs[]\"; filename=\"c_" + addCid + "_a" + file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        }
        sendAttentionRequest(RetrofitClient.getInstance().create(ApiService.class).uploadAttention(body));
    }

    /** The adapter reports a photo's delete icon here. */
    @Override
    public void onPhotoDeleted(int position, int photoPosition) {
        // A photo is deleted by its server image id, looked up from the row and the photo's index
        // in it; the reply then refreshes the list.
        int imgId = attentionList.get(position).getAttention_img().get(photoPosition).getImg_id();
        sendAttentionRequest(RetrofitClient.getInstance().create(ApiService.class).deleteAttention(token, imgId, orderId));
    }

    /** The adapter reports a tap on a photo here. */
    @Override
    public void onPhotoSelected(int position, int photoPosition) {
        // The viewer gets every photo URL of the tapped row, in row order, plus the tapped photo's
        // index among them.
        ArrayList<String> urls = new ArrayList<>();
        for (OrderImgBean img : attentionList.get(position).getAttention_img()) {
            urls.add(img.getImg_url());
        }
        PhotoDetail.start(true, this, urls, photoPosition);
    }

    /**
     * Puts the order id under the key that onCreate reads back.
     */
    public static void start(Context context, int orderId) {
        Intent intent = new Intent(context, OrderStatusUnConfirm.class);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        context.startActivity(intent);
    }
}
