/*
 * Robolectric tests that drive the album picker and the photo detail screen against a device image
 * store held in an in-memory SQLite table. Before each test, putImages registers MediaProvider
 * under the MediaStore authority, writes four small PNG files into the cache directory and inserts
 * one row per file with a chosen MIME type and modification time. The helpers launch the picker
 * through its own start methods and wait until the grid shows the camera tile plus three images.
 * They read the activity's private image list by reflection and tap tile views by adapter
 * position. The tests then check folder grouping, the selection limit, returned picks, camera
 * capture, head upload and detail paging.
 */
package com.alvator.alvator.photopicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alvator.alvator.R;
import com.alvator.alvator.TestBackend;
import com.alvator.alvator.prefs.UserSession;
import com.alvator.alvator.views.RoundImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendState;
import backend.User;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {
    /** The device's image store: one table that MediaStore.Images queries and inserts reach. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Passing null to SQLiteDatabase.create makes an in-memory database, so the rows exist
         * only as long as this provider instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names match the MediaStore.Images.Media constants that image() fills, and
            // _id as INTEGER PRIMARY KEY gets its value assigned on insert.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI is ignored and grouping and having are null, so whatever selection,
            // arguments and sort order the picker sends run directly against the one table.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new row id, or -1 if it fails, and that id is appended to the
            // caller's URI; the first insert, for example, yields EXTERNAL_CONTENT_URI/1.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report zero rows, so the table only grows while
            // the provider lives.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Context context;
    /**
     * These hold the paths the grid is expected to list; the gif's path is not kept because the
     * picker is expected to leave it out.
     */
    private String a1, a2, b1;

    @Before
    public void putImages() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // This has to come before image() runs, because each insert is resolved through
        // MediaStore.AUTHORITY.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The modification times are a1 300, b1 200, a2 100 and gif 400; Camera holds a1, a2 and
        // the gif, and Screenshots holds b1.
        a1 = image("Camera/a1.jpg", "image/jpeg", 300);
        b1 = image("Screenshots/b1.png", "image/png", 200);
        a2 = image("Camera/a2.png", "image/png", 100);
        image("Camera/anim.gif", "image/gif", 400);
    }

    private String image(String name, String mime, long modified) throws Exception {
        File f = new File(context.getCacheDir(), name);
        f.getParentFile().mkdirs();
        // Every file is an 8x8 PNG whatever its extension says, so only the mime_type column marks
        // the gif apart.
        javax.imageio.ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, f.getPath());
        v.put(MediaStore.Images.Media.MIME_TYPE, mime);
        v.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f.getPath();
    }

    private static AlbmActivity open(Intent intent) {
        final AlbmActivity albm = Robolectric.buildActivity(AlbmActivity.class, intent).setup().get();
        final RecyclerView grid = albm.findViewById(R.id.albm_recycler);
        // The wait is for four adapter items (the camera tile plus three images) and four laid-out
        // children, so later taps find bound view holders.
        TestBackend.idleUntil(() -> grid.getAdapter().getItemCount() == 4 && grid.getChildCount() == 4);
        return albm;
    }

    private static List<ImgBean> grid(AlbmActivity albm) {
        return ReflectionHelpers.getField(albm, "imageList");
    }

    /** Taps the tile's mark (or its picture) at this grid position. */
    private static void tap(AlbmActivity albm, int position, int view) {
        RecyclerView grid = albm.findViewById(R.id.albm_recycler);
        // Idling first lets pending layout and binding finish; findViewHolderForAdapterPosition
        // returns null for a position that is not yet bound.
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(view).performClick();
    }

    private static List<String> paths(List<ImgBean> list) {
        List<String> out = new ArrayList<>();
        for (ImgBean b : list) {
            out.add(b.getFilePath());
        }
        return out;
    }

    private static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent pickIntent(int max, List<ImgBean> already) {
        Activity caller = caller();
        // The picker is started from a throwaway activity; the shadow captures the launch intent
        // instead of running it, and open() builds the picker from that intent.
        AlbmActivity.startForResult(caller, max, already, AlbmActivity.REQUEST_CODE_PICK);
        return shadowOf(caller).getNextStartedActivityForResult().intent;
    }

    @Test
    public void listsDeviceImagesGroupedByFolderAfterCameraTile() {
        AlbmActivity albm = open(pickIntent(9, null));
        List<ImgBean> grid = grid(albm);
        // Position 0 is the camera tile, marked by isFirst, and the images follow it.
        assertTrue(grid.get(0).isFirst());
        List<String> shown = paths(grid.subList(1, 4));
        // The gif is left out; each folder's images stay together, oldest first.
        assertTrue(shown.equals(Arrays.asList(a2, a1, b1)) || shown.equals(Arrays.asList(b1, a2, a1)));
        RoundImageView camera = ((RecyclerView) albm.findViewById(R.id.albm_recycler)).getChildAt(0).findViewById(R.id.image);
        // Drawing onto a bitmap of the tile's own size makes the view compute its bitmap and
        // matrix, which are then read by reflection.
        camera.draw(new Canvas(Bitmap.createBitmap(camera.getWidth(), camera.getHeight(), Bitmap.Config.ARGB_8888)));
        Bitmap icon = ReflectionHelpers.getField(camera, "bitmap");
        RectF drawn = new RectF(0, 0, icon.getWidth(), icon.getHeight());
        ReflectionHelpers.<Matrix>getField(camera, "matrix").mapRect(drawn);
        // Mapping the icon's bounds through the matrix gives the drawn rectangle; its shorter side
        // matches the tile width within one pixel, so the icon covers the round tile, and the next
        // line checks that it is centred horizontally.
        assertEquals(camera.getWidth(), Math.min(drawn.width(), drawn.height()), 1);
        assertEquals(camera.getWidth() / 2f, drawn.centerX(), 1);
        // b1 is selected in the all-images view so that the folder switch below can show the
        // selection carrying over.
        tap(albm, paths(grid).indexOf(b1), R.id.select);

        albm.findViewById(R.id.albm_folder).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView folders = (ListView) popup.getContentView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            names.add((String) folders.getAdapter().getItem(i));
        }
        // Exactly two names are listed, one per folder holding a listed image, even though the gif
        // also sits in Camera.
        assertEquals(2, names.size());
        assertTrue(popup.isShowing() && names.containsAll(Arrays.asList("Camera", "Screenshots")));
        int screenshots = names.indexOf("Screenshots");
        // The item is clicked with both its position and its id set to the folder's index.
        folders.performItemClick(null, screenshots, screenshots);
        // After Screenshots is chosen, the grid holds the camera tile, whose path is empty,
        // followed by b1 only.
        assertEquals(Arrays.asList("", b1), paths(grid(albm)));
        assertTrue(grid(albm).get(1).isSelectFlag());
        assertFalse(popup.isShowing());
    }

    @Test
    public void pickingPastTheMaximumIsRefusedUntilOneIsDropped() {
        // With a maximum of two, the third pick is refused with a toast and stays unselected until
        // an earlier pick is undone.
        AlbmActivity albm = open(pickIntent(2, null));
        tap(albm, 1, R.id.select);
        // Tapping the picture rather than the mark also selects, since this tap counts toward the
        // limit that makes the next tap fail.
        tap(albm, 2, R.id.image);
        tap(albm, 3, R.id.select);
        assertEquals("您最多可以选择2张照片", ShadowToast.getTextOfLatestToast());
        assertFalse(grid(albm).get(3).isSelectFlag());
        tap(albm, 1, R.id.select);
        assertFalse(grid(albm).get(1).isSelectFlag());
        tap(albm, 3, R.id.select);
        assertTrue(grid(albm).get(3).isSelectFlag());
    }

    @Test
    public void picksComeBackToTheCallerWithItsEarlierOnes() {
        ImgBean earlier = new ImgBean();
        earlier.setFilePath(a1);
        // The earlier picks go in a mutable list; the picker matches them against the grid by file
        // path.
        AlbmActivity albm = open(pickIntent(3, new ArrayList<>(Arrays.asList(earlier))));
        int a1At = paths(grid(albm)).indexOf(a1);
        int b1At = paths(grid(albm)).indexOf(b1);
        assertTrue(grid(albm).get(a1At).isSelectFlag());
        tap(albm, b1At, R.id.select);
        // Saving puts the picks in selectPhotoListExtra, sets RESULT_OK and finishes.
        albm.findViewById(R.id.title_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(albm).getResultCode());
        List<ImgBean> picks = (List<ImgBean>) shadowOf(albm).getResultIntent()
                .getSerializableExtra(AlbmActivity.selectPhotoListExtra);
        // The earlier pick comes first and the new one is appended after it.
        assertEquals(Arrays.asList(a1, b1), paths(picks));
        assertTrue(albm.isFinishing());
    }

    @Test
    public void cameraTileShootsThroughTheFileProviderAndListsThePhotoFirst() {
        // With both permissions granted, tapping the camera tile launches the capture intent
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        AlbmActivity albm = open(pickIntent(9, null));
        String picked = grid(albm).get(1).getFilePath();
        tap(albm, 1, R.id.select);
        tap(albm, 0, R.id.image);
        ShadowActivity.IntentForResult shot = shadowOf(albm).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture writes to a URI from the app's FileProvider authority rather than to a file
        // URI.
        assertEquals("com.alvator.alvator.fileprovider", out.getAuthority());
        // The result carries no data intent, so the picker has to rely on the output location it
        // chose itself.
        shadowOf(albm).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // The new photo is inserted right after the camera tile, which grows the grid to five
        // entries and moves the earlier images down by one.
        assertEquals(5, grid(albm).size());
        // The grid entry's file path ends with the URI's last segment, so the content URI and the
        // file on disk name the same photo.
        assertTrue(grid(albm).get(1).getFilePath().endsWith("/" + out.getLastPathSegment()));
        tap(albm, 2, R.id.select);
        albm.findViewById(R.id.title_save).performClick();
        // The result holds only the path picked before the shot.
        assertEquals(Arrays.asList(picked), paths((List<ImgBean>) shadowOf(albm).getResultIntent()
                .getSerializableExtra(AlbmActivity.selectPhotoListExtra)));
    }

    @Test
    public void directUploadMakesThePickedImageTheHead() throws Exception {
        // The backend state is kept so the uploaded image can be looked up by id at the end.
        BackendState state = TestBackend.get().state();
        User user = TestBackend.signIn(context, "13800005555", "pw123456");
        Activity mine = caller();
        // The picker opens in the mode where saving uploads the single pick as the user's head
        // image, with a maximum of one.
        AlbmActivity.start(mine, true, 1);
        AlbmActivity albm = open(shadowOf(mine).getNextStartedActivity());
        albm.findViewById(R.id.title_save).performClick();
        // Saving with nothing selected only shows this toast and does not finish the screen.
        assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());
        int b1At = paths(grid(albm)).indexOf(b1);
        tap(albm, b1At, R.id.select);
        albm.findViewById(R.id.title_save).performClick();
        // The upload is asynchronous, so the test waits for the picker to finish before it checks
        // the user.
        TestBackend.idleUntil(albm::isFinishing);
        assertTrue(user.head.startsWith(state.baseUrl + "img/"));
        assertEquals(user.head, UserSession.getInstance(context).head);
        // The stored image equals the file's bytes, so the picked file is uploaded unchanged.
        assertArrayEquals(Files.readAllBytes(new File(b1).toPath()), state.image(state.imageId(user.head)).bytes);
    }

    @Test
    public void photoDetailOpensOnTheTappedPhotoAndPagesOn() {
        Activity order = caller();
        // The detail screen gets three paths and starting index 1.
        PhotoDetail.start(false, order, new ArrayList<>(Arrays.asList(a1, a2, b1)), 1);
        ActivityController<PhotoDetail> shown = Robolectric.buildActivity(PhotoDetail.class,
                shadowOf(order).getNextStartedActivity()).setup();
        PhotoDetail detail = shown.get();
        // Advancing the clock 100 ms runs the posted work that positions the pager and the dots.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewPager pager = detail.findViewById(R.id.photo_detail_vp);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertDot(detail, 1);
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
        assertDot(detail, 2);
        // A drag at the fitted scale keeps that scale.
        ZoomView zoom = ReflectionHelpers.<List<ZoomView>>getField(detail, "zoomViews").get(2);
        float[] fit = new float[9], dragged = new float[9];
        zoom.getImageMatrix().getValues(fit);
        zoom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // A single pointer goes down at (100,100) and moves 60 px right 10 ms later, which is a
        // pure drag with no pinch.
        zoom.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 160, 100, 0));
        zoom.getImageMatrix().getValues(dragged);
        // The X scale is unchanged within 0.001 after the drag.
        assertEquals(fit[Matrix.MSCALE_X], dragged[Matrix.MSCALE_X], 0.001f);
        // Pausing and resuming must keep the current page and its dot.
        shown.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, pager.getCurrentItem());
        assertDot(detail, 2);
    }

    /**
     * Checks that only the dot at the selected index uses icon_indicater_select, comparing the
     * resource id the shadow records for each dot's drawable.
     */
    private static void assertDot(Activity detail, int selected) {
        RecyclerView dots = detail.findViewById(R.id.photo_detail_indicater);
        shadowOf(Looper.getMainLooper()).idle();
        // The count of three matches the three-photo list that the detail test opens.
        for (int i = 0; i < 3; i++) {
            ImageView dot = dots.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.indicater_img);
            int res = shadowOf(dot.getDrawable()).getCreatedFromResId();
            assertEquals(i == selected ? R.drawable.icon_indicater_select : R.drawable.icon_indicater, res);
        }
    }
}
