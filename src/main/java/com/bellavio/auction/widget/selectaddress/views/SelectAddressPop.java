/*
 * A bottom dialog that walks the region tree one level at a time. level records which list is
 * showing: 0 for provinces, 1 for the picked province's cities, 2 for the picked city's districts.
 * province and city hold the picks so far, and show builds the list from them. A list tap moves
 * down through selectProvince or selectCity, and a tab tap moves back up. A district tap reports
 * the three codes. setAddress may run before the view exists, and onCreateView then opens at the
 * deepest level it set.
 */
package com.bellavio.auction.widget.selectaddress.views;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellavio.auction.R;
import com.bellavio.auction.widget.selectaddress.callback.AddressCallBack;
import com.bellavio.auction.widget.selectaddress.callback.TabOnClickListener;
import com.bellavio.auction.widget.selectaddress.manager.AddressManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Region picker: a tab for province, city and district above the list of the open level. Picking a
 * district reports the three codes and closes it.
 */
public class SelectAddressPop extends DialogFragment implements AddressCallBack, TabOnClickListener {

    public interface SelectAddresFinish {
        void onFinish(String provinceCode, String cityCode, String areaCode);
    }

    private SelectAddresFinish selectAddresFinish;
    private AddressManager.Province province;
    private AddressManager.City city;
    private TextView[] tabs;
    private ListView list;
    /**
     * The list's tap handler reads this to know what kind of item a position refers to.
     */
    private int level;

    public void setSelectAddresFinish(SelectAddresFinish selectAddresFinish) {
        this.selectAddresFinish = selectAddresFinish;
    }

    /** Preselects the regions of these codes. Touches no view, so it may run off the main thread. */
    public void setAddress(String provinceCode, String cityCode, String areaCode) {
        AddressManager manager = AddressManager.newInstance();
        province = manager.getProvince(provinceCode);
        // An unknown province code leaves city null as well, so the picker opens at the province
        // list.
        city = province == null ? null : manager.getCity(province, cityCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before the view is returned, because a window feature must be set before the
        // dialog gets its content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.dialog_select_address, container, false);
        tabs = new TextView[]{root.findViewById(R.id.tab_province), root.findViewById(R.id.tab_city),
                root.findViewById(R.id.tab_district)};
        for (int i = 0; i < tabs.length; i++) {
            final int position = i;
            tabs[i].setOnClickListener(v -> onClick(v, position));
        }
        list = root.findViewById(R.id.address_list);
        // The position indexes the same source list that show took the names from, so names and
        // data line up by order.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (level == 0) {
                selectProvince(AddressManager.newInstance().getProvinces().get(position));
            } else if (level == 1) {
                selectCity(province.cities.get(position));
            } else {
                selectDistrict(city.districts.get(position));
            }
        });
        // Opens at the deepest preset level: with both province and city set, it lists that city's
        // districts.
        show(city != null ? 2 : province != null ? 1 : 0);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Gravity and size are applied here, once the dialog and its window exist.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** A tab opens its level, once the level above it has been picked. */
    @Override
    public void onClick(View view, int position) {
        // Tab 1 needs a picked province and tab 2 a picked city; a tap on a tab whose level has
        // nothing to list is ignored.
        if (position == 0 || (position == 1 && province != null) || (position == 2 && city != null)) {
            show(position);
        }
    }

    @Override
    public void selectProvince(AddressManager.Province data) {
        province = data;
        // A new province drops the old city, which belonged to another province; this also hides
        // the district tab.
        city = null;
        show(1);
    }

    @Override
    public void selectCity(AddressManager.City data) {
        city = data;
        show(2);
    }

    @Override
    public void selectDistrict(AddressManager.District data) {
        if (selectAddresFinish != null) {
            // province and city are both set by now, since the district list only shows after a
            // city is picked.
            selectAddresFinish.onFinish(province.code, city.code, data.code);
        }
        // Closes even when no listener is set.
        dismiss();
    }

    private void show(int level) {
        this.level = level;
        List<String> names = new ArrayList<>();
        if (level == 0) {
            for (AddressManager.Province item : AddressManager.newInstance().getProvinces()) {
                names.add(item.name);
            }
        } else if (level == 1) {
            for (AddressManager.City item : province.cities) {
                names.add(item.name);
            }
        } else {
            for (AddressManager.District item : city.districts) {
                names.add(item.name);
            }
        }
        // A new adapter each time replaces the whole list.
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        tabs[0].setText(province == null ? "请选择" : province.name);
        tabs[1].setText(city == null ? "请选择" : city.name);
        // A tab appears only once the level above it has a pick. After a province is chosen the
        // city tab shows, but the district tab stays hidden until a city is chosen.
        tabs[1].setVisibility(province == null ? View.GONE : View.VISIBLE);
        // The district tab always shows the prompt, because a district is reported at once rather
        // than kept.
        tabs[2].setText("请选择");
        tabs[2].setVisibility(city == null ? View.GONE : View.VISIBLE);
        for (int i = 0; i < tabs.length; i++) {
            // Only the open level's tab is drawn selected.
            tabs[i].setSelected(i == level);
        }
    }
}
