/*
 * Shows the purchase screen with two swipeable pages and a balance header. Each time the fragment
 * resumes, getText posts the member id to api/Securities/paycenter. On code 1 the reply's data
 * becomes a BuyBean, which fills the coin labels and is handed to the first page, while the second
 * page gets jFtv. The ViewPager, the tab strip and a page listener are then rebuilt, and the
 * listener switches which labels are visible for the selected page.
 */
package com.bellavio.auction.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.bellavio.auction.R;
import com.bellavio.auction.base.BaseFragment;
import com.bellavio.auction.bean.BuyBean;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.ui.shop.ShopNew2Fragment;
import com.bellavio.auction.ui.shop.ShopNewFragment;
import com.bellavio.auction.utils.DeviceUtils;
import com.bellavio.auction.widget.FragAdapter;
import com.bellavio.auction.widget.LoadDialog;
import com.bellavio.auction.widget.ShopingTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShoppingFragment extends BaseFragment {

    @BindView(R.id.status_tv)
    TextView statusTv;
    @BindView(R.id.shop_tab)
    ShopingTabLayout shopTab;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.pb_tv)
    TextView pBtv;
    @BindView(R.id.zb_tv)
    TextView zBtv;
    @BindView(R.id.jf_tv)
    TextView jFtv;
    /**
     * Both page fragments are replaced on every successful load. list is the adapter's backing
     * list and holds exactly those two after each successful load.
     */
    private ShopNew2Fragment shopnew2Fragment;
    private ShopNewFragment shopnewFragment;
    private List<Fragment> list;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_shopping;
    }

    @Override
    public void initViews(View rootView) {
        // The statusTv spacer is sized to the status bar height from KitKat on and collapsed to 0
        // below it.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusTv.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = DeviceUtils.getStatusBarHeight(getActivity());
            layoutParams.height = statusBarHeight;
        } else {
            layoutParams.height = 0;
        }
        list = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so balances and pages are fetched again each time the screen comes
        // back.
        getText();
    }

    private void getText() {
        HashMap<String, String> map = new HashMap<>();
        map.put("member_id", User.getMemberId());
        NetHelper.rawPost("api/Securities/paycenter", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LoadDialog.dismiss(mContext);
                    ResponseBody body = response.body();
                    if (null == body) {
                        body = response.errorBody();
                    }
                    if (null != body) {
                        String str = body.string();
                        JSONObject object = new JSONObject(str);
                        int code = object.optInt("code");
                        if (code == 1) {
                            // optJSONObject returns null when data is missing; data.toString()
                            // then throws, and the outer catch leaves the screen unchanged.
                            JSONObject data = object.optJSONObject("data");
                            Gson gson = new Gson();
                            BuyBean buyBean = gson.fromJson(data.toString(), BuyBean.class);
                            // Each balance label puts the value on the first line and its label on
                            // the second; a coin of 120, for example, gives 120, a newline, then
                            // the label.
                            pBtv.setText(buyBean.getCoin() + "\n竞币");
                            zBtv.setText(buyBean.getFree_coin() + "\n赠币");
                            // Preselects the first money option and the first pay_info option. An
                            // empty or null list throws here and is swallowed, so the page still
                            // gets the bean, with nothing preselected.
                            try {
                                buyBean.getMoney().get(0).setCheck(true);
                                buyBean.getPay_info().get(0).setCheck(true);
                            } catch (Exception e) {

                            }
                            shopnewFragment = new ShopNewFragment();
                            Bundle bundle = new Bundle();
                            // The whole BuyBean goes to the first page through its arguments under
                            // "bean", which requires BuyBean to be Serializable.
                            bundle.putSerializable("bean", buyBean);
                            shopnewFragment.setArguments(bundle);
                            shopnew2Fragment = new ShopNew2Fragment();
                            shopnew2Fragment.setTextview(jFtv);
                            list.clear();
                            list.add(shopnewFragment);
                            list.add(shopnew2Fragment);

                            // A new adapter and new page fragments are created on every successful
                            // load.
                            // The last load's listeners go, the tabs' and the one below.
                            viewpager.clearOnPageChangeListeners();
                            viewpager.setAdapter(new FragAdapter(getChildFragmentManager(), list));
                            shopTab.setViewPager(viewpager);

                            viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int i, float v, int i1) {

                                }

                                @Override
                                public void onPageSelected(int i) {
                                    // Page 0 shows the two coin labels and hides jFtv, and page 1
                                    // does the reverse; any other position changes nothing.
                                    if(i==0){
                                        pBtv.setVisibility(View.VISIBLE);
                                        zBtv.setVisibility(View.VISIBLE);
                                        jFtv.setVisibility(View.GONE);
                                    }else if(i==1){
                                        pBtv.setVisibility(View.GONE);
                                        zBtv.setVisibility(View.GONE);
                                        jFtv.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onPageScrollStateChanged(int i) {

                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

}
