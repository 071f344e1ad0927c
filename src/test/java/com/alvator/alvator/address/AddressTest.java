/*
 * Tests the address screens end to end against the test backend. Each test signs in a new user. It
 * stores addresses directly in the backend state or adds them through the form and picker. Then it
 * checks the list rows and the stored data. Robolectric only records screens started for a result,
 * so next builds each one from the recorded intent and answer returns its result to the starter.
 */
package com.alvator.alvator.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvator.alvator.R;
import com.alvator.alvator.TestBackend;
import com.alvator.alvator.bean.AddressDataBean;
import com.alvator.alvator.mode.laundry.SelectAddress;
import com.alvator.alvator.mode.mine.Address;
import com.alvator.alvator.mode.mine.AddressEdit;
import com.alvator.alvator.mode.mine.AddressThreeMove;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendState;
import backend.User;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    /**
     * Static, so the counter keeps rising across test methods. The backend lives for the whole
     * JVM, and TestBackend.signIn would find an earlier user again for a reused mobile.
     */
    private static int users;
    private BackendState state;
    private User user;

    @Before
    public void signIn() {
        state = TestBackend.get().state();
        // The pre-increment makes the first test sign in as "1370000" + 1001 = 13700001001.
        user = TestBackend.signIn(RuntimeEnvironment.getApplication(), "1370000" + (1000 + ++users), "abc123");
    }

    /**
     * Stores an address for the signed-in user directly in the backend state. Every seed shares
     * the same place fields and room, so each one yields the same detail text that later asserts
     * expect.
     */
    private backend.Address seed(String linkman) {
        backend.Address a = new backend.Address();
        a.uid = user.uid;
        a.linkman = linkman;
        a.mobile = "13800000000";
        a.gender = "1";
        a.school = 101;
        a.building = 1012;
        a.level = 3;
        a.address = "305室";
        return state.addAddress(a);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume. A null intent uses
        // Robolectric's default launch intent.
        return (intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent)).setup().get();
    }

    /** The list once its rows are shown. */
    private static LinearLayout rows(Address list, int count) {
        LinearLayout rows = list.findViewById(R.id.address_list);
        // Polls until the list holds exactly count rows. If it never does, it fails after 10 s.
        TestBackend.idleUntil(() -> rows.getChildCount() == count);
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The activity that the screen started for a result, once it has. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // peek waits without consuming the recorded start; get then takes it, so the next call
        // sees the following start.
        TestBackend.idleUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building the target from that very intent passes the starter's extras into it.
        return start(type, intent);
    }

    /** Hands the finished activity's result to the screen that started it. */
    private static void answer(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        // Delivers the finished screen's result code and data to the starter's onActivityResult.
        // It is matched by the finished screen's intent, so the request code fits.
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Taps a row of the picker's page of this type. */
    private static void pick(AddressThreeMove picker, Class<? extends Fragment> page, int position) {
        View decor = picker.getWindow().getDecorView();
        // Lays out the window twice at a fixed 480×800 so the page's RecyclerView has bound rows.
        // findViewHolderForAdapterPosition returns null for a position never laid out.
        for (int pass = 0; pass < 2; pass++) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 800);
        }
        // The first fragment of the requested type is used, and a missing page fails the test.
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                RecyclerView recycler = f.getView().findViewById(R.id.address_build_recycler);
                recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /**
     * Runs the whole add flow: open the form, fill the name, phone and room, pick school, building
     * and floor by row position, commit, pass the picker's result to the form, save, wait for the
     * form to finish, and pass its result to the list.
     */
    private static void addThroughForm(Address list, String linkman, int school, int building, int floor) {
        list.findViewById(R.id.address_add).performClick();
        AddressEdit form = next(list, AddressEdit.class);
        ((EditText) form.findViewById(R.id.edit_linkman)).setText(linkman);
        ((EditText) form.findViewById(R.id.edit_mobile)).setText("13912345678");
        ((EditText) form.findViewById(R.id.edit_room)).setText("101室");
        form.findViewById(R.id.edit_school).performClick();
        AddressThreeMove picker = next(form, AddressThreeMove.class);
        pick(picker, com.alvator.alvator.mode.mine.SchoolFragment.class, school);
        pick(picker, com.alvator.alvator.mode.mine.BuildFragment.class, building);
        pick(picker, com.alvator.alvator.mode.mine.FloorFragment.class, floor);
        picker.findViewById(R.id.school_commit).performClick();
        answer(form, picker);
        form.findViewById(R.id.edit_save).performClick();
        // Saving goes through the backend on another thread, so the form's finish is awaited, not
        // checked at once.
        TestBackend.idleUntil(form::isFinishing);
        answer(list, form);
    }

    @Test
    public void addsTwoThroughFormAndPickerFirstIsDefault() {
        Address list = start(Address.class, null);
        addThroughForm(list, "张三", 0, 1, 2);
        addThroughForm(list, "李四", 1, 0, 0);
        LinearLayout rows = rows(list, 2);
        assertEquals("张三", text(rows.getChildAt(0), R.id.address_name));
        assertEquals("北京大学2号宿舍楼3层101室", text(rows.getChildAt(0), R.id.address_detail));
        assertEquals("清华大学紫荆公寓1号楼1层101室", text(rows.getChildAt(1), R.id.address_detail));
        assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.address_default)).isChecked());
        assertFalse(((CheckBox) rows.getChildAt(1).findViewById(R.id.address_default)).isChecked());
    }

    @Test
    public void formShowsTheServersRefusal() {
        AddressEdit form = start(AddressEdit.class, null);
        ((EditText) form.findViewById(R.id.edit_linkman)).setText("张三");
        ((EditText) form.findViewById(R.id.edit_mobile)).setText("13912345678");
        form.findViewById(R.id.edit_save).performClick();
        TestBackend.idleUntil(() -> "请选择学校、楼号和楼层".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertTrue(state.addressesOf(user.uid).isEmpty());
    }

    @Test
    public void makesTheSecondTheDefault() {
        seed("张三");
        backend.Address second = seed("李四");
        Address list = start(Address.class, null);
        rows(list, 2).getChildAt(1).findViewById(R.id.address_default).performClick();
        TestBackend.idleUntil(() -> ((CheckBox) rows(list, 2).getChildAt(1).findViewById(R.id.address_default)).isChecked()
                && !((CheckBox) rows(list, 2).getChildAt(0).findViewById(R.id.address_default)).isChecked());
        assertEquals(second.id, state.defaultAddress(user.uid).id);
    }

    @Test
    public void editsAnAddress() {
        seed("张三");
        Address list = start(Address.class, null);
        rows(list, 1).getChildAt(0).findViewById(R.id.address_edit).performClick();
        AddressEdit form = next(list, AddressEdit.class);
        EditText name = form.findViewById(R.id.edit_linkman);
        assertEquals("张三", name.getText().toString());
        name.setText("王五");
        form.findViewById(R.id.edit_save).performClick();
        TestBackend.idleUntil(form::isFinishing);
        answer(list, form);
        TestBackend.idleUntil(() -> "王五".equals(text(rows(list, 1).getChildAt(0), R.id.address_name)));
        assertEquals("北京大学2号宿舍楼3层305室", text(rows(list, 1).getChildAt(0), R.id.address_detail));
    }

    @Test
    public void deletesAnAddressAfterConfirming() {
        seed("张三");
        seed("李四");
        Address list = start(Address.class, null);
        rows(list, 2).getChildAt(0).findViewById(R.id.address_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("李四", text(rows(list, 1).getChildAt(0), R.id.address_name));
        assertEquals(1, state.addressesOf(user.uid).size());
        assertEquals("李四", state.defaultAddress(user.uid).linkman);
    }

    @Test
    public void pickerAsksForEachMissingLevel() {
        AddressEdit form = start(AddressEdit.class, null);
        form.findViewById(R.id.edit_school).performClick();
        AddressThreeMove picker = next(form, AddressThreeMove.class);
        picker.findViewById(R.id.school_commit).performClick();
        assertEquals("请选择学校", ShadowToast.getTextOfLatestToast());
        pick(picker, com.alvator.alvator.mode.mine.SchoolFragment.class, 0);
        picker.findViewById(R.id.school_commit).performClick();
        assertEquals("请选择楼号", ShadowToast.getTextOfLatestToast());
        pick(picker, com.alvator.alvator.mode.mine.BuildFragment.class, 0);
        picker.findViewById(R.id.school_commit).performClick();
        assertEquals("请选择楼层", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void pickerRestoresTheChoiceOnItsFloorPage() {
        seed("张三");
        Address list = start(Address.class, null);
        rows(list, 1).getChildAt(0).findViewById(R.id.address_edit).performClick();
        AddressEdit form = next(list, AddressEdit.class);
        form.findViewById(R.id.edit_school).performClick();
        AddressThreeMove picker = next(form, AddressThreeMove.class);
        assertEquals(2, ((ViewPager) picker.findViewById(R.id.move_address_vp)).getCurrentItem());
        assertEquals("北京大学", text(picker.getWindow().getDecorView(), R.id.school_school_tv));
        assertEquals("2号宿舍楼", text(picker.getWindow().getDecorView(), R.id.school_building_tv));
        assertEquals("3层", text(picker.getWindow().getDecorView(), R.id.school_floor_tv));
        picker.findViewById(R.id.school_commit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }

    @Test
    public void selectAddressHandsTheChosenAddressBack() {
        seed("张三");
        backend.Address second = seed("李四");
        SelectAddress select = start(SelectAddress.class, new Intent().putExtra("current_address_id", 0));
        rows(select, 2).getChildAt(1).findViewById(R.id.address_item).performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        assertTrue(result.getBooleanExtra("is_has_address", false));
        AddressDataBean chosen = (AddressDataBean) result.getSerializableExtra("address_bean");
        assertEquals(String.valueOf(second.id), chosen.getId());
        assertEquals("北京大学2号宿舍楼3层", chosen.getDetail());
    }
}
