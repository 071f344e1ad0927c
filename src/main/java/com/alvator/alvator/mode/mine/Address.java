/*
 * Lists the user's addresses as inflated rows and handles taps on them. Loading starts once the
 * window is attached. loadAddresses refills the addresses list, and showAddresses redraws every
 * row from it. Add and edit open AddressEdit for a result and reload if it reports RESULT_OK.
 * Default and delete go through change, which reloads on success and otherwise redraws the rows.
 * showAddresses and onAddressClick are protected hooks; SelectAddress overrides both to set its
 * result and return the tapped address.
 */
package com.alvator.alvator.mode.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvator.alvator.AppUtils;
import com.alvator.alvator.R;
import com.alvator.alvator.bean.AddressBean;
import com.alvator.alvator.bean.AddressDataBean;
import com.alvator.alvator.bean.BaseBean;
import com.alvator.alvator.mvpbase.BaseActivity;
import com.alvator.alvator.network.ApiService;
import com.alvator.alvator.network.RequestExecutor;
import com.alvator.alvator.network.RetrofitClient;
import com.alvator.alvator.prefs.UserSession;
import com.alvator.alvator.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * The user's addresses, opened from Mine: add and edit through AddressEdit, delete after a
 * confirmation, and tick one as the default. SelectAddress shows the same list and hands a tapped
 * address back to its caller.
 */
public class Address extends BaseActivity implements View.OnClickListener
{
    /**
     * Shared by add and edit, so onActivityResult reloads after either one once the form reports a
     * save.
     */
    private static final int FORM_REQUEST_CODE = 1;

    /**
     * Protected so a subclass can read the loaded list, as SelectAddress does to test whether it
     * is empty; the list is refilled in place on each load.
     */
    protected final List<AddressDataBean> addresses = new ArrayList<>();
    private LinearLayout listLayout;
    private ApiService service;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        // One service instance serves every request this screen sends.
        service = RetrofitClient.getInstance().create(ApiService.class);
        ((TextView) findViewById(R.id.title_name)).setText("收货地址");
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.address_add).setOnClickListener(this);
        listLayout = findViewById(R.id.address_list);
    }

    /**
     * Loading starts once the window is attached, so the loading popup has a window to show in.
     */
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        loadAddresses();
    }

    private String token()
    {
        return AppUtils.encodeToken(UserSession.getInstance(this).token);
    }

    private void loadAddresses()
    {
        new RequestExecutor<AddressBean>().requestWithLoading(true, this, service.queryAddresses(token()), new RequestExecutor.ResultListener()
        {
            @Override
            public void onSuccess(Object o)
            {
                AddressBean bean = (AddressBean) o;
                // If the load is refused, the previous list and rows stay as they were.
                if (bean.getCode() != 0)
                {
                    UiUtils.showToast(Address.this, bean.getMsg());
                    return;
                }
                addresses.clear();
                // A null data field counts as no addresses: the list is emptied and showAddresses
                // draws no rows.
                if (bean.getData() != null)
                    addresses.addAll(bean.getData());
                showAddresses();
            }

            @Override
            public void onError(Throwable e)
            {
                UiUtils.showToastResource(getApplicationContext(), R.string.request_error);
            }
        });
    }

    /**
     * One row per address; each clickable view carries its address as the tag.
     */
    protected void showAddresses()
    {
        // Rows are rebuilt from scratch each time, which also resets every checkbox to the state
        // stored in its address.
        listLayout.removeAllViews();
        for (AddressDataBean address : addresses)
        {
            View row = getLayoutInflater().inflate(R.layout.item_address, listLayout, false);
            ((TextView) row.findViewById(R.id.address_name)).setText(address.getLinkman());
            ((TextView) row.findViewById(R.id.address_phone)).setText(address.getMobile());
            ((TextView) row.findViewById(R.id.address_detail)).setText(address.getDetail() + address.getAddress());
            CheckBox defaultCheck = row.findViewById(R.id.address_default);
            // Only the string 1 marks the default; any other value, null included, leaves the box
            // unticked.
            defaultCheck.setChecked("1".equals(address.getIsdefault()));
            int[] clickable = {R.id.address_item, R.id.address_default, R.id.address_edit, R.id.address_delete};
            for (int id : clickable)
            {
                // The tag lets onClick find the address without knowing the row's position.
                row.findViewById(id).setTag(address);
                row.findViewById(id).setOnClickListener(this);
            }
            listLayout.addView(row);
        }
    }

    /**
     * A tap on a row; the list itself does nothing with it.
     */
    protected void onAddressClick(AddressDataBean address)
    {
    }

    @Override
    public void onClick(View v)
    {
        // Views without a tag, such as the back arrow and the add button, give null here. For add,
        // that null goes to AddressEdit as the extra, which opens an empty form.
        final AddressDataBean address = (AddressDataBean) v.getTag();
        switch (v.getId())
        {
            case R.id.title_back:
                finish();
                break;
            case R.id.address_add:
            case R.id.address_edit:
                Intent intent = new Intent(this, AddressEdit.class);
                intent.putExtra(AddressEdit.ADDRESS_KEY, address);
                startActivityForResult(intent, FORM_REQUEST_CODE);
                break;
            case R.id.address_item:
                // Address itself does nothing with the tap; SelectAddress returns the address to
                // its caller.
                onAddressClick(address);
                break;
            // The tap has already toggled the box. For the current default it is ticked again at
            // once. For another address, a failed request redraws the rows, which unticks it
            // again.
            case R.id.address_default:
                // Ticking the default again keeps it; another address becomes the only default.
                if ("1".equals(address.getIsdefault()))
                    ((CheckBox) v).setChecked(true);
                else
                    change(service.queryAddressDetail(token(), Integer.parseInt(address.getId()), 1));
                break;
            case R.id.address_delete:
                new AlertDialog.Builder(this)
                        .setMessage("确定删除该地址吗？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("删除", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The request is sent only from the dialog's delete button; cancel
                                // just closes the dialog.
                                change(service.deleteAddress(token(), Integer.parseInt(address.getId())));
                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * Sends a change (default or delete); the list is reloaded once it is made, else shown again
     * as it was.
     */
    private <T> void change(Observable<T> call)
    {
        // Only the code and message of the reply are read, so any call whose reply is a BaseBean
        // fits here.
        new RequestExecutor<T>().requestWithLoading(true, this, call, new RequestExecutor.ResultListener()
        {
            @Override
            public void onSuccess(Object o)
            {
                BaseBean bean = (BaseBean) o;
                if (bean.getCode() == 0)
                {
                    loadAddresses();
                } else
                {
                    UiUtils.showToast(Address.this, bean.getMsg());
                    // Redrawing resets a checkbox that the tap had already toggled, so the rows
                    // match the unchanged list.
                    showAddresses();
                }
            }

            @Override
            public void onError(Throwable e)
            {
                UiUtils.showToastResource(getApplicationContext(), R.string.request_error);
                // A network failure gets the same redraw.
                showAddresses();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // AddressEdit reports RESULT_OK only after a successful save, so leaving the form by back
        // does not reload the list.
        if (requestCode == FORM_REQUEST_CODE && resultCode == RESULT_OK)
            loadAddresses();
    }
}
