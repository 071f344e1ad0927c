package com.alvator.alvator.mode.laundry;

import android.content.Intent;

import com.alvator.alvator.bean.AddressDataBean;
import com.alvator.alvator.mode.mine.Address;

/**
 * The address list that TakeOrder opens for a result (request code 2): a tapped address goes back
 * under TakeOrder's ADDRESS_BEAN_KEY ("address_bean") with HAS_ADDRESS_KEY ("is_has_address")
 * true. While no address is left, leaving reports none.
 */
public class SelectAddress extends Address
{
    @Override
    protected void showAddresses()
    {
        super.showAddresses();
        setResult(addresses.isEmpty() ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra(TakeOrder.HAS_ADDRESS_KEY, false));
    }

    @Override
    protected void onAddressClick(AddressDataBean address)
    {
        Intent intent = new Intent();
        intent.putExtra(TakeOrder.HAS_ADDRESS_KEY, true);
        intent.putExtra(TakeOrder.ADDRESS_BEAN_KEY, address);
        setResult(RESULT_OK, intent);
        finish();
    }
}
