/*
 * Lets the user pick device images from a four-column grid headed by a camera tile, either several
 * to return to the caller or one to upload as the user's avatar. An ImageScanTask started in
 * onCreate hands a folder-to-paths map to onScanned, which builds the folder popup and the
 * combined grid; choosing a folder rebuilds the grid from that folder alone. Grid taps reach
 * multi-select or single-select through onSelect or onPreview, and the direct-upload extra chooses
 * which. Selection lives in each ImgBean's flag plus selectedImages and selectedCount in multi
 * mode, or selectedPath in single mode, and every change must keep these in step.
 */
package com.alvator.alvator.photopicker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvator.alvator.AppUtils;
import com.alvator.alvator.R;
import com.alvator.alvator.bean.ChangeHeadBean;
import com.alvator.alvator.network.ApiService;
import com.alvator.alvator.network.RequestExecutor;
import com.alvator.alvator.network.RetrofitClient;
import com.alvator.alvator.prefs.UserSession;
import com.alvator.alvator.util.TempFileUtil;
import com.alvator.alvator.util.Logger;
import com.alvator.alvator.util.UiUtils;
import com.alvator.alvator.mvpbase.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;

public class AlbmActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ImageScanTask.ScanCallback, ImageAdapter.ItemClickListener {
    /**
     * One ImageBean per scanned folder, in the same order as folderNames, so a popup row's
     * position also indexes this list in onItemClick.
     */
    private List<ImageBean> albumList;
    /**
     * The grid adapter holds this list by reference, so it is changed in place and then
     * notifyDataSetChanged is called. Once filled, index 0 is the camera tile, so grid positions
     * sit one ahead of image order.
     */
    private List<ImgBean> imageList;
    private List<String> folderNames;
    private ImageView backButton;
    private TextView titleView, saveButton;
    private TextView folderTitle;
    private RecyclerView recyclerView;
    private ListView folderListView;
    private PopupWindow folderPopup;
    private ImageAdapter imageAdapter;
    private ArrayAdapter<String> folderAdapter;
    private ImageScanTask albumLoader;
    /**
     * The scan result. onScanned reverses each folder's list in place, so onItemClick later shows
     * each folder in that reversed order.
     */
    private Map<String, List<String>> folderImageMap;
    private Uri photoUri;
    private File photoFile;
    /**
     * A compile-time constant, which lets it serve as a case label in onActivityResult.
     */
    private final int cameraRequestCode = 88;
    public static final String selectPhotoListExtra = "select_photo_list", formListExtra = "form_list";
    public static final int REQUEST_CODE_PICK = 11;
    public static final int REQUEST_CODE_PREVIEW = 12;
    /**
     * Path picked in single-select mode, or null; the save button uploads it.
     */
    private String selectedPath = null;
    public static String maxCountExtra = "can_select_photo_nums", directUploadExtra = "is_direct_up_load";
    private boolean directUpload = false;
    /**
     * Limit for multi-select. With the default 0, selectedCount >= maxCount holds from the start,
     * so a tap on any unpicked image only shows the limit toast.
     */
    private int maxCount = 0;
    /**
     * Images picked in multi mode; toggleMultiSelect compares it with maxCount. onScanned sets its
     * starting value from the grid entries that match the caller's list.
     */
    private int selectedCount = 0;
    /**
     * Replaced by the caller's list in readIntentExtras. It gains the grid's own ImgBean objects
     * when images are picked, and it is returned on save.
     */
    private List<ImgBean> selectedImages = new ArrayList<>();
    private boolean selectionChanged = false;
    private UserSession userInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albm);
        albumList = new ArrayList<>();
        imageList = new ArrayList<>();
        folderNames = new ArrayList<>();
        // Extras are read before the scan starts, so onScanned can mark the caller's preselected
        // images.
        readIntentExtras();
        // The views and adapters must exist before the scan starts, since onScanned updates them.
        initViews();
        albumLoader = new ImageScanTask(this);
        albumLoader.execute("");
    }

    private void readIntentExtras() {
        maxCount = getIntent().getIntExtra(maxCountExtra, 0);
        // Unchecked cast of the serializable extra. startForResult stores a list here and start
        // does not, so the start path falls back to an empty list.
        selectedImages = (List<ImgBean>) getIntent().getSerializableExtra(formListExtra);
        if (selectedImages == null) {
            selectedImages = new ArrayList<>();
        }
        // Only start sets this extra, so screens opened with startForResult get multi-select.
        directUpload = getIntent().getBooleanExtra(directUploadExtra, false);
        Logger.info("what", "---------->" + directUpload);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as the scan callback again on every resume.
        albumLoader.setCallback(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onScanned(Map<String, List<String>> imgGroup) {
        folderImageMap = imgGroup;
        Logger.info("TAG", "loadFinish: " + imgGroup.size());
        for (String key : imgGroup.keySet()) {
            ImageBean bean = new ImageBean();
            bean.setFolderName(key);
            bean.setImageCounts(imgGroup.get(key).size());
            // The cover is read before the reversal below, so it is the folder's first scanned
            // path; every folder list must be non-empty here.
            bean.setFirstImagePath(imgGroup.get(key).get(0));
            albumList.add(bean);
            folderNames.add(key);
        }
        List<String> allImage = new ArrayList<>();
        for (int i = 0; i < albumList.size(); i++) {
            List<String> perFolder = imgGroup.get(albumList.get(i).getFolderName());
            // Order trace: folders A=[a1,a2] then B=[b1] become [a2,a1,b1] after each folder is
            // reversed, then [b1,a1,a2] after the final reverse. So folders appear last-first, and
            // each keeps its scanned order.
            Collections.reverse(perFolder);
            allImage.addAll(perFolder);
        }
        Collections.reverse(allImage);
        imageList.clear();
        for (int j = 0; j < allImage.size(); j++) {
            ImgBean bean = new ImgBean();
            bean.setFilePath(allImage.get(j));
            bean.setSelectFlag(false);
            bean.setFirst(false);
            imageList.add(bean);
        }
        // Marks every grid entry whose path matches one of the caller's paths, and adds one to
        // selectedCount for each match.
        if (selectedImages != null) {
            for (int i = 0; i < selectedImages.size(); i++) {
                for (int j = 0; j < imageList.size(); j++) {
                    if (imageList.get(j).getFilePath().equals(selectedImages.get(i).getFilePath())) {
                        imageList.get(j).setSelectFlag(true);
                        selectedCount++;
                    }
                }
            }
        }
        // The camera tile goes in after marking, at index 0, which moves every image down one
        // place.
        addCameraItem();
        imageAdapter.notifyDataSetChanged();
        // Built here rather than in initViews because folder names exist only after the scan.
        folderAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, folderNames);
        folderListView.setAdapter(folderAdapter);
    }


    private void initViews() {
        backButton = (ImageView) findViewById(R.id.title_back);
        saveButton = (TextView) findViewById(R.id.title_save);
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        saveButton.setText("确定");
        titleView.setText("相册");

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.albm_recycler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        imageAdapter = new ImageAdapter(this, imageList);
        imageAdapter.setItemClickListener(this);
        recyclerView.setAdapter(imageAdapter);

        folderTitle = (TextView) findViewById(R.id.albm_folder);
        folderTitle.setOnClickListener(this);
        folderListView = new ListView(this);
        folderListView.setOnItemClickListener(this);
        // Focusable popup holding the folder list; it opens under folderTitle and is dismissed
        // once a folder is chosen.
        folderPopup = new PopupWindow(folderListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes albumList, whose order matches the folderNames shown in the popup.
        ImageBean bean = albumList.get(position);
        List<String> selectFolder = folderImageMap.get(bean.getFolderName());
        imageList.clear();
        for (int i = 0; i < selectFolder.size(); i++) {
            ImgBean imgBean = new ImgBean();
            imgBean.setFilePath(selectFolder.get(i));
            // Images picked earlier, in any folder, stay marked.
            imgBean.setSelectFlag(selectFolder.get(i).equals(selectedPath));
            for (ImgBean picked : selectedImages) {
                if (picked.getFilePath().equals(selectFolder.get(i))) {
                    imgBean.setSelectFlag(true);
                }
            }
            imgBean.setFirst(false);
            imageList.add(imgBean);
        }
        // The camera tile is added again so grid positions keep their one-place offset.
        addCameraItem();
        imageAdapter.notifyDataSetChanged();
        folderPopup.dismiss();
    }

    /**
     * Position is a grid index that counts the camera tile; onPreview routes taps the same way.
     */
    @Override
    public void onSelect(int position) {
        if (directUpload) {
            toggleSingleSelect(position);
        } else {
            toggleMultiSelect(position);
        }
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPreview(int position) {
        if (directUpload) {
            toggleSingleSelect(position);
        } else {
            toggleMultiSelect(position);
        }
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCamera(int position) {
        // 调起相机
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Storage and camera permissions are requested at runtime only from Android 6.0; below
            // that they are granted at install and the camera opens at once. A rationale request
            // does nothing here, and a denial calls showPermissionDialog.
            checkPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA}, new PermissionCallback() {
                @Override
                public void onAllGranted() {
                    launchCamera();
                }

                @Override
                public void onRationaleRequired(List<String> requiredPermissions) {

                }

                @Override
                public void onPermissionsDenied(List<String> leftPermissions) {
                    showPermissionDialog(getApplicationContext());
                }
            });
        } else {
            launchCamera();
        }


    }

    private void launchCamera() {
        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //设置intent对象的action值
        // Named by the current time in milliseconds and kept in a field, so onActivityResult knows
        // where the photo went.
        photoFile = TempFileUtil.getTempFile(String.valueOf(System.currentTimeMillis()), ".jpeg");
        // From Android 7.0 a file URI given to another app throws FileUriExposedException, so a
        // FileProvider content URI is used instead; its authority must match the provider declared
        // in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(getApplicationContext(), "com.alvator.alvator.fileprovider", photoFile);
        } else {
            photoUri = Uri.fromFile(photoFile);
        }
        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri); //设置照片保存的路径
        photoIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);  //设置照片保存的权限
        startActivityForResult(photoIntent, cameraRequestCode);
    }

    /**
     * Marked by isFirst and an empty path; callers always insert it at index 0.
     */
    private void addCameraItem() {
        ImgBean camera = new ImgBean();
        camera.setFirst(true);
        camera.setFilePath("");
        camera.setSelectFlag(false);
        imageList.add(0, camera);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled capture changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case cameraRequestCode:
                    // Asks the media scanner to index the new photo so it shows up in the gallery.
                    // The scanner takes file URIs only, not the file provider's content URI.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(photoFile));
                    sendBroadcast(intent);
                    // The whole selection is cleared: flags, selectedImages, selectedCount and
                    // selectedPath.
                    clearSelection(imageList);
                    selectedImages.clear();
                    selectedCount = 0;
                    selectedPath = null;
                    ImgBean bean = new ImgBean();
                    bean.setFilePath(photoFile.getPath());
                    bean.setFirst(false);
                    bean.setSelectFlag(false);
                    // Index 1 puts the new photo right after the camera tile, unpicked.
                    imageList.add(1, bean);
                    imageAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    private void clearSelection(List<ImgBean> imgBeanList) {
        for (ImgBean bean : imgBeanList) {
            bean.setSelectFlag(false);
        }
    }

    /**
     * Opens the picker with no preselected list; isDirectUpload chooses single-select avatar
     * upload.
     */
    public static void start(Context context, boolean isDirectUpload, int maxCount) {
        Intent intent = new Intent(context, AlbmActivity.class);
        intent.putExtra(maxCountExtra, maxCount);
        intent.putExtra(directUploadExtra, isDirectUpload);
        context.startActivity(intent);
    }

    /**
     * Opens multi-select for a result. The picked list comes back under selectPhotoListExtra with
     * RESULT_OK when the user saves.
     */
    public static void startForResult(Activity context, int maxCount, List<ImgBean> formList, int requestCode) {
        Intent intent = new Intent(context, AlbmActivity.class);
        intent.putExtra(maxCountExtra, maxCount);
        intent.putExtra(formListExtra, (Serializable) formList);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.albm_folder:
                folderPopup.showAsDropDown(folderTitle);
                break;
            case R.id.title_save:
                // Multi mode returns the current selectedImages as the result. Single mode uploads
                // selectedPath and stays open until the upload succeeds, or shows a toast when
                // nothing is picked.
                if (!directUpload) {
                    Intent intent = new Intent();
                    intent.putExtra(selectPhotoListExtra, (Serializable) selectedImages);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Log.e("what", "onClick: " + selectedPath);
                    if (!TextUtils.isEmpty(selectedPath)) {
                        uploadAvatar(selectedPath);
                    } else {
                        UiUtils.showToast(this, "请选择头像");
                        break;
                    }
                }
                break;
        }
    }


    /**
     * At the limit a tap can only undo a pick. For example, with maxCount 3 and selectedCount 3,
     * tapping a picked image removes it and leaves 2, while tapping any other image shows the
     * limit toast. Below the limit, the tapped entry's flag flips, and the count and
     * selectedImages follow it.
     */
    private void toggleMultiSelect(int position) {
        if (selectedCount >= maxCount) {
            String path = imageList.get(position).getFilePath();
            for (int i = 0; i < selectedImages.size(); i++) {
                if (selectedImages.get(i).getFilePath().equals(path)) {
                    imageList.get(position).setSelectFlag(false);
                    selectedCount--;
                    selectedImages.remove(i);
                    selectionChanged = true;
                    return;
                }
            }
            UiUtils.showToast(this, "您最多可以选择" + maxCount + "张照片");
            return;
        }
        for (int i = 0; i < imageList.size(); i++) {
            if (i == position) {
                String path = imageList.get(position).getFilePath();
                if (imageList.get(i).isSelectFlag()) {
                    imageList.get(i).setSelectFlag(false);
                    selectedCount--;
                    for (int n = 0; n < selectedImages.size(); n++) {
                        if (selectedImages.get(n).getFilePath().equals(path)) {
                            // Matched by path, because beans that arrived through the intent extra
                            // are not the grid's own objects; only the first match is removed.
                            selectedImages.remove(n);
                            return;
                        }
                    }
                } else {
                    imageList.get(i).setSelectFlag(true);
                    selectedCount++;
                    selectedImages.add(imageList.get(i));
                }
            }
        }
    }

    /**
     * Only one grid entry can be flagged: every other flag is cleared and the tapped one flips.
     * Tapping the picked image again leaves none picked and selectedPath null.
     */
    private void toggleSingleSelect(int position) {
        for (int i = 0; i < imageList.size(); i++) {
            if (i == position) {
                if (imageList.get(i).isSelectFlag()) {
                    imageList.get(i).setSelectFlag(false);
                } else {
                    imageList.get(i).setSelectFlag(true);
                }
            } else {
                imageList.get(i).setSelectFlag(false);
            }
        }
        if (imageList.get(position).isSelectFlag()) {
            selectedPath = imageList.get(position).getFilePath();
        } else {
            selectedPath = null;
        }
    }

    private void uploadAvatar(String filePath) {
        userInfo = UserSession.getInstance(this);
        ApiService apiService = RetrofitClient.getInstance().create(ApiService.class);
        // The MIME type comes from the text after the last dot; for example, /x/pic.jpeg gives
        // image/jpeg.
        String[] splits = filePath.split("\\.");
        String format = splits[splits.length - 1];
        File file = new File(filePath);
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/" + format), file);
        // Sent as multipart form field "file" under the file's own name; the token is passed
        // through AppUtils.encodeToken.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), fileBody);
        Observable<ChangeHeadBean> changeHead = apiService.uploadAvatar(AppUtils.encodeToken(userInfo.token), filePart);
        new RequestExecutor<ChangeHeadBean>().requestWithLoading(true, this, changeHead, new RequestExecutor.ResultListener() {

            @Override
            public void onSuccess(Object result) {
                ChangeHeadBean data = (ChangeHeadBean) result;
                // Code 0 means success: the returned face value is stored in the session and saved
                // before the screen closes. Any other code shows the upload error toast.
                if (data.getCode() == 0) {
                    userInfo.head = data.getData().getFace();
                    userInfo.save();
                    finish();
                } else {
                    UiUtils.showToastResource(AlbmActivity.this, R.string.upload_error);
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.info("what", e.getMessage());
                UiUtils.showToastResource(AlbmActivity.this, R.string.request_error);
            }
        });
    }

    /**
     * Reads the file and recompresses it in memory to JPEG at quality 70. It then decodes those
     * bytes with inSampleSize 3, which the decoder rounds down to 2, halving each side.
     */
    private void compressImage(File file) {
        try {
            Logger.info("what", "file.length()--------> " + file.length());
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
            bos.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // 设置缩放比例
            options.inSampleSize = 3;
            BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.toByteArray().length, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
