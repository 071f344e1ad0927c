/*
 * Fills a form from the address passed under ADDRESS_KEY, or leaves it empty for a new one, and
 * sends it as an add or an edit. The school, building and floor ids are held in fields. They are
 * taken from the passed address and replaced whenever the picker answers in onActivityResult.
 * Tapping the school label first fetches the schools, then opens the picker with the current ids.
 * save shows the server's message either way and finishes with RESULT_OK only on code 0, which
 * makes Address reload.
 */
package com.alvator.alvator.mode.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alvator.alvator.AppUtils;
import com.alvator.alvator.R;
import com.alvator.alvator.bean.AddressDataBean;
import com.alvator.alvator.bean.AddressResultBean;
import com.alvator.alvator.bean.BaseBean;
import com.alvator.alvator.bean.SchoolBean;
import com.alvator.alvator.mvpbase.BaseActivity;
import com.alvator.alvator.network.ApiService;
import com.alvator.alvator.network.RequestExecutor;
import com.alvator.alvator.network.RetrofitClient;
import com.alvator.alvator.prefs.UserSession;
import com.alvator.alvator.util.UiUtils;

import rx.Observable;

/**
 * The address form behind add and edit: edits the address under ADDRESS_KEY, or adds one when
 * there is none. School, building and floor come from AddressThreeMove; the server checks the
 * fields and its message is shown. Finishes with RESULT_OK once saved.
 */
public class AddressEdit extends BaseActivity implements View.OnClickListener
{
    /**
     * Address puts the tapped row's address under this key, or null when the add button was used.
     */
    public static final String ADDRESS_KEY = "address_bean";

    private EditText nameEdit, mobileEdit, roomEdit;
    private RadioButton femaleButton;
    private TextView schoolText;
    private CheckBox defaultCheck;

    /**
     * Null means add mode; it decides the title, whether the form is prefilled and which request
     * save sends.
     */
    private AddressDataBean address;
    /**
     * For a new address these stay 0 until the picker answers; in edit mode they start from the
     * address's own ids.
     */
    private int schoolId, buildingId, floorId;
    private ApiService service;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);
        service = RetrofitClient.getInstance().create(ApiService.class);
        findViewById(R.id.title_back).setOnClickListener(this);
        nameEdit = findViewById(R.id.edit_linkman);
        mobileEdit = findViewById(R.id.edit_mobile);
        roomEdit = findViewById(R.id.edit_room);
        femaleButton = findViewById(R.id.edit_female);
        schoolText = findViewById(R.id.edit_school);
        schoolText.setOnClickListener(this);
        defaultCheck = findViewById(R.id.edit_default);
        findViewById(R.id.edit_save).setOnClickListener(this);

        address = (AddressDataBean) getIntent().getSerializableExtra(ADDRESS_KEY);
        ((TextView) findViewById(R.id.title_name)).setText(address == null ? "新增地址" : "编辑地址");
        if (address != null)
        {
            nameEdit.setText(address.getLinkman());
            mobileEdit.setText(address.getMobile());
            // Gender is stored as a string: 2 ticks the female button, and any other value leaves
            // the buttons as the layout sets them.
            femaleButton.setChecked("2".equals(address.getGender()));
            // The label shows the address's detail, the same text that Address shows in front of
            // the room.
            schoolText.setText(address.getDetail());
            roomEdit.setText(address.getAddress());
            defaultCheck.setChecked("1".equals(address.getIsdefault()));
            // The ids arrive as strings and are parsed here, so the picker can restore the current
            // choice and an unchanged save sends them back.
            schoolId = Integer.parseInt(address.getSchool_id());
            buildingId = Integer.parseInt(address.getBuilding_id());
            floorId = Integer.parseInt(address.getFloor_id());
        }
    }

    private String token()
    {
        return AppUtils.encodeToken(UserSession.getInstance(this).token);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.title_back:
                finish();
                break;
            case R.id.edit_school:
                loadSchools();
                break;
            case R.id.edit_save:
                String name = nameEdit.getText().toString();
                String mobile = mobileEdit.getText().toString();
                // Female is sent as 2 and anything else as 1, matching how onCreate reads gender.
                String gender = femaleButton.isChecked() ? "2" : "1";
                String room = roomEdit.getText().toString();
                // Default is sent as 1 or 0; Address treats the string 1 as the default.
                int isdefault = defaultCheck.isChecked() ? 1 : 0;
                if (address == null)
                    save(service.addAddress(token(), name, mobile, gender, schoolId, buildingId, floorId, room, isdefault));
                else
                    save(service.editAddress(token(), Integer.parseInt(address.getId()), name, mobile, gender, schoolId, buildingId, floorId, room, isdefault));
                break;
        }
    }

    /**
     * Opens the picker on the schools, with the current choice to restore.
     */
    private void loadSchools()
    {
        new RequestExecutor<SchoolBean>().requestWithLoading(true, this, service.querySchools(token()), new RequestExecutor.ResultListener()
        {
            @Override
            public void onSuccess(Object o)
            {
                SchoolBean bean = (SchoolBean) o;
                // The picker gets the full school data plus the current ids; a refused query only
                // shows the message.
                if (bean.getCode() == 0)
                    AddressThreeMove.start(AddressEdit.this, bean, schoolId, buildingId, floorId);
                else
                    UiUtils.showToast(AddressEdit.this, bean.getMsg());
            }

            @Override
            public void onError(Throwable e)
            {
                UiUtils.showToastResource(getApplicationContext(), R.string.request_error);
            }
        });
    }

    private <T> void save(Observable<T> call)
    {
        new RequestExecutor<T>().requestWithLoading(true, this, call, new RequestExecutor.ResultListener()
        {
            @Override
            public void onSuccess(Object o)
            {
                BaseBean bean = (BaseBean) o;
                // The message is shown on success too, just before the form closes.
                UiUtils.showToast(AddressEdit.this, bean.getMsg());
                // On failure the form stays open with the user's input kept, so the user can try
                // again.
                if (bean.getCode() == 0)
                {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onError(Throwable e)
            {
                UiUtils.showToastResource(getApplicationContext(), R.string.request_error);
            }
        });
    }

    /**
     * AddressThreeMove answers with request code 22.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is expected to carry an AddressResultBean under result_address_bean; other
        // results leave the ids and label unchanged.
        if (requestCode == 22 && resultCode == RESULT_OK)
        {
            AddressResultBean result = (AddressResultBean) data.getSerializableExtra("result_address_bean");
            schoolId = result.getSchool_id();
            buildingId = result.getBuilding_id();
            floorId = result.getFloor_id();
            // The label joins the school, building and floor names with no separator.
            schoolText.setText(result.getSchool() + result.getBuilding() + result.getFloor());
        }
    }
}
