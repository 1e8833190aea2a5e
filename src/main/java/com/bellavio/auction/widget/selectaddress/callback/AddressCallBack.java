/*
 * Callback for picking an address step by step, receiving the chosen province, city or district
 * entry.
 */
package com.bellavio.auction.widget.selectaddress.callback;

import com.bellavio.auction.widget.selectaddress.manager.AddressManager;

public interface AddressCallBack {
    void selectProvince(AddressManager.Province data);

    void selectCity(AddressManager.City data);

    void selectDistrict(AddressManager.District data);
}
