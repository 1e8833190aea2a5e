package com.bellavio.auction.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bellavio.auction.R;
import com.bellavio.auction.base.IBaseActivity;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.widget.FragAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;

/**
 * The launcher: five tab pages (home, auction list, find, shopping, mine) over a bottom bar.
 */
public class MainActivity extends IBaseActivity {

    /** The latest result notice, read by the home tab's notice bar. */
    public String notifityMsg;

    @BindView(R.id.main_pager)
    ViewPager mainPager;
    @BindView(R.id.main_tabs)
    RadioGroup mainTabs;
    private HomeFragment homeFragment;
    private ClassFragment classFragment;
    private MineFragment mineFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tab pages lay out under the status bar; each sizes its own spacer for it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void initData() {
        showActionBar(false);
        List<Fragment> pages = new ArrayList<>();
        homeFragment = new HomeFragment();
        classFragment = new ClassFragment();
        pages.add(homeFragment);
        pages.add(classFragment);
        mineFragment = new MineFragment();
        pages.add(new FindFragment());
        pages.add(new ShoppingFragment());
        pages.add(mineFragment);
        mainPager.setOffscreenPageLimit(pages.size() - 1);
        mainPager.setAdapter(new FragAdapter(getSupportFragmentManager(), pages));
        mainTabs.setOnCheckedChangeListener((group, checkedId) ->
                mainPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)), false));
        mainPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) mainTabs.getChildAt(position)).setChecked(true);
            }
        });
        EventBus.getDefault().register(this);
    }

    /** Every push goes to the live lists; a result (2, 3) also becomes the home tab's latest notice. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JSONObject obj) {
        homeFragment.putMap(obj);
        classFragment.putMap(obj);
        int code = obj.optInt("code");
        if (code == 2 || code == 3) {
            notifityMsg = obj.optString("msg");
            if (homeFragment.isAdded()) {
                homeFragment.setNotification();
            }
        }
    }

    public void setCurrentItem(int item) {
        mainPager.setCurrentItem(item, false);
    }

    /** Logout and "返回首页" come back here with CLEAR_TOP|SINGLE_TOP: the home tab, reloaded. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        setCurrentItem(0);
        homeFragment.refresh();
        if (User.isLogin()) {
            mineFragment.setInfo();
        } else {
            mineFragment.exitResetData();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
