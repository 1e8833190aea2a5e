/*
 * Builds the home tab. It sizes a status-bar spacer and loads the banner carousel and the app
 * title from two server calls. It also hosts three list fragments in a tabbed ViewPager and shows
 * a flipping strip of up to five notices. Pulling to refresh repeats both calls and asks every
 * child fragment to refresh; the first callback to finish turns off the spinner. Swiping to
 * refresh is allowed only while the app bar is fully expanded. Most shortcut and banner clicks
 * first check whether the user is logged in and start the login flow if not. setNotification needs
 * the hosting activity to be MainActivity.
 */
package com.bellavio.auction.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bellavio.auction.R;
import com.bellavio.auction.base.BaseFragment;
import com.bellavio.auction.bean.User;
import com.bellavio.auction.net.NetHelper;
import com.bellavio.auction.ui.home.BuyingFragment;
import com.bellavio.auction.ui.home.HelpActivity;
import com.bellavio.auction.ui.home.IntegralShopActivity;
import com.bellavio.auction.ui.home.MineBuyingFragment;
import com.bellavio.auction.ui.home.NewsListActivity;
import com.bellavio.auction.ui.home.SignInActivity;
import com.bellavio.auction.ui.mine.BuyActivity;
import com.bellavio.auction.ui.shop.TurntableActivity;
import com.bellavio.auction.utils.CustomToast;
import com.bellavio.auction.utils.DeviceUtils;
import com.bellavio.auction.utils.Utils;
import com.bellavio.auction.widget.CustomTabLayout;
import com.bellavio.auction.widget.FragAdapter;
import com.zhy.autolayout.utils.AutoUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener {

    @BindView(R.id.action_title)
    TextView actionTitle;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.banner)
    ConvenientBanner banner;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    /**
     * Holds the banner records from the last successful response. The banner click handler looks
     * up records here by position, so this array must match the pages currently shown.
     */
    private JSONArray banners;
    private List<String> localImages;
    @BindView(R.id.notify_view)
    View notifyView;
    @BindView(R.id.notify_tv)
    ViewFlipper notifyTv;
    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @BindView(R.id.customTabLayout)
    CustomTabLayout customTabLayout;
    @BindView(R.id.status_tv)
    TextView statusTv;

    /**
     * Holds the rolling list of notice messages, which setNotification caps at five.
     */
    private List<String> notices;
    /**
     * Both fields hold BuyingFragment pages; they differ only in the title given to newInstance.
     */
    private BuyingFragment newHandFragment, buyingFragment;
    private MineBuyingFragment mbFragment;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initViews(View root) {
        // The cast requires the spacer's parent to be a LinearLayout. On KitKat and later the
        // spacer is given the status bar height; on older versions it collapses to zero.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusTv.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusHeight = DeviceUtils.getStatusBarHeight(getActivity());
            layoutParams.height = statusHeight;
        } else {
            layoutParams.height = 0;
        }

        // The capacity of 5 matches the cap that setNotification enforces.
        notices = new ArrayList<>(5);

        appBarLayout.addOnOffsetChangedListener(this);
        // With auto-start on, the flipper begins cycling once attached and shows the next notice
        // every 3000 ms.
        notifyTv.setAutoStart(true);
        notifyTv.setFlipInterval(3000);
        notifyTv.setOutAnimation(mContext, R.anim.push_up_out);
        notifyTv.setInAnimation(mContext, R.anim.push_down_in);

        // The banner request and the config request are started together and neither waits for the
        // other.
        getBanner();
        config();

        // The page order is buying, new-hand, then mine, and the tab layout takes its tabs from
        // the pager.
        List<Fragment> list = new ArrayList<>();
        buyingFragment = BuyingFragment.newInstance("正在竞买");
        newHandFragment = BuyingFragment.newInstance("新手专区");
        mbFragment = MineBuyingFragment.newInstance("buying");
        list.add(buyingFragment);
        list.add(newHandFragment);
        list.add(mbFragment);
        FragAdapter adapter = new FragAdapter(getChildFragmentManager(), list);
        viewpager.setAdapter(adapter);
        customTabLayout.setViewPager(viewpager);

        // A refresh does three things at once. The first network callback to return stops the
        // spinner, possibly before the other request or the child refreshes finish.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getBanner();
                config();
                refresh();
            }
        });
    }

    /**
     * The JSON is passed only to the two BuyingFragment pages. Pages that are not yet added or are
     * detached are skipped.
     */
    public void putMap(JSONObject jsonObject) {
        if(buyingFragment!=null && buyingFragment.isAdded() && !buyingFragment.isDetached())
        buyingFragment.putMap(jsonObject);
        if(newHandFragment!=null &&newHandFragment.isAdded() && !newHandFragment.isDetached())
        newHandFragment.putMap(jsonObject);
    }

    /**
     * The same guard is applied, but here all three child pages are refreshed.
     */
    public void refresh(){
        if(buyingFragment!=null && buyingFragment.isAdded() && !buyingFragment.isDetached())
            buyingFragment.refresh();
        if(newHandFragment!=null && newHandFragment.isAdded() && !newHandFragment.isDetached())
            newHandFragment.refresh();
        if(mbFragment!=null && mbFragment.isAdded() && !mbFragment.isDetached())
            mbFragment.refresh();
    }

    private void config() {
        HashMap<String, String> hashMap=new HashMap<>();
        Call call = NetHelper.rawPost("api/Config/index", hashMap);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    // If there is no success body, the error body is parsed the same way, so a
                    // server error that carries JSON is still read.
                    if(body==null){
                        body=response.errorBody();
                    }
                    if (body != null) {
                        String json = body.string();
                        JSONObject msg = new JSONObject(json);
                        int code = msg.optInt("code");
                        // Only code 1 updates the title. If data or app_name is missing, an
                        // exception is thrown, logged below, and the current title is kept.
                        if (code == 1) {
                            String title = msg.optJSONObject("data").getString("app_name");
                            if(Utils.noEmpty(title)) {
                                actionTitle.setText(title);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs on success and on handled errors alike. The null check covers a
                // callback that arrives after the bound views are gone.
                if(refreshLayout!=null)
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(refreshLayout!=null)
                refreshLayout.setRefreshing(false);

            }
        });
    }

    private void getBanner() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("type", "index");
        Call call = NetHelper.rawPost("api/banner/index", hashMap);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    if(body==null){
                        body = response.errorBody();
                    }
                    if (body != null) {
                        String json = body.string();
                        JSONObject msg = new JSONObject(json);
                        int code = msg.optInt("code");
                        if (code == 1) {
                            // The stored banners are replaced first. setBanner then does nothing
                            // if data is missing or empty.
                            banners = msg.optJSONArray("data");
                            setBanner();

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(refreshLayout!=null)
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Only connection failures show a toast; any other failure just stops the spinner.
                if (t instanceof ConnectException) {
                    CustomToast.showToast(mContext, "网络连接失败");
                }
                if(refreshLayout!=null)
                refreshLayout.setRefreshing(false);
            }
        });
    }

    public void setNotification() {
        // The cast throws if the fragment is hosted by any activity other than MainActivity.
        String msg = ((MainActivity) getActivity()).notifityMsg;
        if (Utils.noEmpty(msg)) {
            if (notices == null)
                notices = new ArrayList<String>(5);
            // Once the list holds five notices, each new message overwrites index 0. For example,
            // after m1 to m5 arrive, m6 gives [m6, m2, m3, m4, m5], and m7 then replaces m6.
            if (notices.size() == 5) {
                notices.set(0, msg);
            } else {
                notices.add(msg);
            }

            // Flipping is stopped and all children are removed before the flipper is rebuilt from
            // the full list.
            notifyView.setVisibility(View.VISIBLE);
            notifyTv.stopFlipping();
            notifyTv.removeAllViews();
            for (int i = 0; i < notices.size(); i++) {
                TextView textView = createNoticeTextView(notices.get(i));
                notifyTv.addView(textView);
            }
            // A single notice stays still; flipping restarts only when there are two or more.
            if (notices.size() > 1) {
                notifyTv.startFlipping();
            }
        }
    }

    private void setBanner() throws Exception {
        if(banners!=null && banners.length()>0) {
            // One URL is built per banner from its img_url and img fields. Keeping list indexes
            // equal to banners indexes is what lets a click position find its record.
            localImages = new ArrayList<>(banners.length());
            for (int i = 0; i < banners.length(); i++) {
                JSONObject banner = banners.optJSONObject(i);
                localImages.add(Utils.getImgUrl(banner.optString("img_url"),banner.optString("img")));
            }
            // The carousel scrolls automatically every 3000 ms.
            banner.startTurning(3000);
            banner.setPages(() -> new LocalImageHolderView(), localImages)
                    .setPageIndicator(new int[]{R.drawable.page_indicator, R.drawable.page_indicator_focused})
                    .setOnItemClickListener(position -> {

                    }).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            // This listener is set after the chained one, so it is the one that handles clicks.
            banner.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    try{
                        JSONObject banner = banners.optJSONObject(position);
                        String url=banner.optString("url");
                        // A URL containing "auction" opens DetailActivity with its second '/'
                        // segment as the id; for example, "auction/57" gives id "57". A URL
                        // containing "securities" opens BuyActivity, and any other URL opens in
                        // the web view. Any exception, such as a URL with no second segment, is
                        // swallowed, so that click does nothing.
                        if(url.contains("auction")){
                            startActivityByClass(DetailActivity.class,url.split("/")[1]);
                        }else if(url.contains("securities")){
                            startActivityByClass(BuyActivity.class);
                        }else {
                            Intent intent=new Intent(mContext,MyWebViewActivity.class);
                            intent.putExtra("url",url);
                            startActivity(intent);
                        }
                    }catch (Exception e){

                    }

                }
            });
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // The offset is 0 when the app bar is fully expanded and negative once it starts to
        // collapse. A pull therefore refreshes only when the bar is fully open.
        if (i >= 0) {
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);

        }
    }


    @OnClick({R.id.bangz_view, R.id.dzp_view, R.id.jfsc_view, R.id.ivnews, R.id.qiand_view, R.id.notify_view, R.id.gouquan_view})
    public void onClick(View view) {
        switch (view.getId()) {
            // The help screen opens without a login check.
            case R.id.bangz_view:
                Intent intent2 = new Intent(mContext, HelpActivity.class);
                startActivity(intent2);
                break;
            case R.id.dzp_view:
                startActivityByClass(TurntableActivity.class);
                break;
            case R.id.gouquan_view:
                startActivityByClass(BuyActivity.class);
                break;
            case R.id.jfsc_view:
                startActivityByClass(IntegralShopActivity.class);
                break;
            case R.id.qiand_view:
                startActivityByClass(SignInActivity.class);
                break;
            // This branch checks login inline, doing the same thing as startActivityByClass.
            case R.id.ivnews:
                if (User.isLogin()) {
                    Intent intent = new Intent(mContext, NewsListActivity.class);
                    startActivity(intent);
                } else {
                    startLogin();
                }
                break;
            case R.id.notify_view:
                ((MainActivity) getActivity()).setCurrentItem(1);
                break;
        }
    }


    /**
     * Opens the given screen for a logged-in user; otherwise it starts login instead.
     */
    private void startActivityByClass(Class activity) {
        if (User.isLogin()) {
            Intent intent = new Intent(mContext, activity);
            startActivity(intent);
        } else {
            startLogin();
        }
    }

    /**
     * Works the same way as the method above, but also passes the id as the "id" extra.
     */
    private void startActivityByClass(Class activity,String id) {
        if (User.isLogin()) {
            Intent intent = new Intent(mContext, activity);
            intent.putExtra("id",id);
            startActivity(intent);
        } else {
            startLogin();
        }
    }

    //跑马灯
    private TextView createNoticeTextView(String text) {
        // Builds one flipper line: a single line that is cut off with an ellipsis at the end and
        // centred vertically. Its text size in pixels is scaled by screen width from a value of
        // 20.
        TextView textView = new TextView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(lp);
        textView.setText(text);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(getResources().getColor(R.color.color_323232));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,AutoUtils.getPercentWidthSize(20));
        return textView;
    }


    /**
     * Renders one carousel page. createView makes a single ImageView that stretches to fill the
     * page, and UpdateUI loads the page's URL into it with Glide. createView must therefore run
     * before UpdateUI on the same holder.
     */
    public class LocalImageHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            return imageView;
        }

        @Override
        public void UpdateUI(Context context, final int position, String s) {
            // The load uses the fragment's mContext rather than the context passed in.
            Glide.with(mContext).load(s).into(imageView);
        }
    }

}
