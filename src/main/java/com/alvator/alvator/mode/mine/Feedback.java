/*
 * Collects a feedback text and photos and sends them to the server as one multipart request. The
 * photos list is shared by the grid adapter, the album and the submit step. AlbmActivity receives
 * the current list and its answer replaces it in onActivityResult. A delete tap removes one entry
 * by position. Opening the album first passes through BaseActivity.checkPermissions, and a reply
 * with code 0 closes the screen.
 */
package com.alvator.alvator.mode.mine;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvator.alvator.AppUtils;
import com.alvator.alvator.R;
import com.alvator.alvator.adapter.PhotoRecyclerAdapter;
import com.alvator.alvator.bean.FeedBackBean;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import rx.Observable;

/**
 * Feedback, opened by FeedbackPresenterImpl: a text and up to MAX_PHOTOS photos picked in
 * AlbmActivity, sent together as one multipart request.
 */
public class Feedback extends BaseActivity implements View.OnClickListener, PhotoRecyclerAdapter.PhotoListener {
    /**
     * Serves both as the album's selection limit and as the grid's column count, so a full
     * selection of three photos fills exactly one row.
     */
    private static final int MAX_PHOTOS = 3;
    /**
     * Changed only in place (clear, addAll, remove), and each change is followed by
     * notifyDataSetChanged so the grid redraws.
     */
    private final List<ImgBean> photos = new ArrayList<>();
    private EditText contentEdit;
    private PhotoRecyclerAdapter photoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        View back = findViewById(R.id.title_back);
        TextView title = (TextView) findViewById(R.id.title_name);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.feedback_title);
        back.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.feedback_content);
        RecyclerView photoRecycler = (RecyclerView) findViewById(R.id.feedback_photos);
        // The span equals MAX_PHOTOS, so each photo takes one cell of a single row.
        photoRecycler.setLayoutManager(new GridLayoutManager(this, MAX_PHOTOS));
        photoAdapter = new PhotoRecyclerAdapter(photos, this);
        photoAdapter.setListener(this);
        photoRecycler.setAdapter(photoAdapter);
        findViewById(R.id.feedback_add).setOnClickListener(this);
        findViewById(R.id.feedback_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.feedback_add:
                // As the other callers of the album do: storage and camera first.
                checkPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        new PermissionCallback() {
                            @Override
                            public void onAllGranted() {
                                // The current selection is handed over, and the album's answer
                                // comes back through onActivityResult under REQUEST_CODE_PICK.
                                AlbmActivity.startForResult(Feedback.this, MAX_PHOTOS, photos, AlbmActivity.REQUEST_CODE_PICK);
                            }

                            @Override
                            public void onRationaleRequired(List<String> permissions) {
                            }

                            @Override
                            public void onPermissionsDenied(List<String> permissions) {
                                // The system will no longer ask, so the dialog sends the user to
                                // the app's settings page instead.
                                showPermissionDialog(Feedback.this);
                            }
                        });
                break;
            case R.id.feedback_commit:
                submit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The album answers with the whole selection, the photos handed to it included.
        if (requestCode == AlbmActivity.REQUEST_CODE_PICK && resultCode == RESULT_OK && data != null) {
            // Clearing before adding makes the answer replace the selection: with two photos
            // handed over and one more picked, the list ends with three, not five.
            photos.clear();
            photos.addAll((List<ImgBean>) data.getSerializableExtra(AlbmActivity.selectPhotoListExtra));
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPhotoClick(int position) {
        // Paths are collected in list order, so the tapped position points to the same photo
        // inside PhotoDetail.
        ArrayList<String> paths = new ArrayList<>();
        for (ImgBean photo : photos) {
            paths.add(photo.getFilePath());
        }
        PhotoDetail.start(false, this, paths, position);
    }

    @Override
    public void onDeleteClick(int position) {
        // Later photos shift down one index. For example, deleting position 0 of three moves the
        // old positions 1 and 2 to 0 and 1.
        photos.remove(position);
        photoAdapter.notifyDataSetChanged();
    }

    private void submit() {
        // Insertion order is kept, so the parts go out as token, content, then the photos in list
        // order.
        Map<String, RequestBody> params = new LinkedHashMap<>();
        params.put("token", AppUtils.toTextBody(AppUtils.encodeToken(UserSession.getInstance(this).token)));
        params.put("content", AppUtils.toTextBody(contentEdit.getText().toString()));
        for (int i = 0; i < photos.size(); i++) {
            File file = new File(photos.get(i).getFilePath());
            // The file name goes into the key, which makes the part a file part.
            params.put("imgs[]\"; filename=\"" + i + "_" + file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        }
        Observable<FeedBackBean> call = RetrofitClient.getInstance().create(ApiService.class).submitFeedback(params);
        new RequestExecutor<FeedBackBean>().requestWithLoading(true, this, call, new RequestExecutor.ResultListener() {
            @Override
            public void onSuccess(Object o) {
                FeedBackBean bean = (FeedBackBean) o;
                UiUtils.showToast(Feedback.this, bean.getMsg());
                // The server's message is shown either way, but only code 0 closes the screen;
                // otherwise the text and photos stay for another try.
                if (bean.getCode() == 0) {
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                // On a failed request only a generic message appears and nothing typed or picked
                // is lost.
                UiUtils.showToastResource(Feedback.this, R.string.request_error);
            }
        });
    }
}
