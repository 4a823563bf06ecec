/*
 * Builds a discovery screen from three parts: a banner carousel loaded from a remote service, a
 * tab strip bound to a pager of four child fragments, and a release button whose action follows
 * the selected tab. onCreateView wires them in a fixed order: it finds the views, builds the pager
 * and starts the banner request, then attaches the listeners. Tab selection writes releaseType and
 * dyAnonymous, which the release button and both popups read. The love popup sets dyAnonymous and
 * then opens the diary popup, so the chosen value reaches the launched activity as the "anonymous"
 * extra. Each popup dims the host window while shown and restores it on dismissal.
 */
package com.evlalin.user.discover;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.discover.banner.BannerDetailActivity;
import com.evlalin.user.discover.banner.BannerEntity;
import com.evlalin.user.discover.banner.EnrollActivity;
import com.evlalin.user.discover.banner.GlideImageLoader;
import com.evlalin.user.discover.diary.DiaryConcernedFragment;
import com.evlalin.user.discover.diary.DiaryFragment;
import com.evlalin.user.discover.love.LoveFragment;
import com.evlalin.user.discover.notify.SystemNotifyFragment;
import com.evlalin.user.discover.release.AlbumSelectActivity;
import com.evlalin.user.discover.release.DiaryTxtActivity;
import com.evlalin.user.discover.release.VideoRecordActivity;
import com.evlalin.user.event.Event;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.RetrofitManager;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DiscoverFragment extends Fragment {

    private Banner discover_banner;
    private FrameLayout discover_release;
    private TabLayout discover_tablayout;
    private ViewPager discover_viewpager;
    /**
     * Pager pages in tab order; indexes here match titles and the positions tested in
     * onTabSelected.
     */
    private List<Fragment> list;
    private MyAdapter adapter;
    /**
     * Banner records from the last successful response; the click handler indexes into it by
     * carousel position, so its order must match mPicList.
     */
    private List<BannerEntity.Banner> mBannerList = new ArrayList<>();
    /**
     * Image addresses handed to the carousel, one per banner record.
     */
    private List<String> mPicList = new ArrayList<>();
    /**
     * Tab labels read by getPageTitle; there are four, one for each fragment in list.
     */
    private String[] titles = {"全部", "日记", "表白", "系统公告"};
    /**
     * Both popups are rebuilt from scratch every time they are opened, by initDiaryReleasePop and
     * initLoveReleasePop.
     */
    private PopupWindow popDiaryRelease;
    private PopupWindow popLoveRelease;
    /**
     * Release mode, compared by string in the release button handler; it starts in diary mode to
     * match tab 0, which is selected first.
     */
    private String releaseType = "发布日记";
    /**
     * Sent as the "anonymous" extra by every diary popup option; diary tabs reset it to "0" and
     * the love popup options set it to "1", "3" or "2".
     */
    private String dyAnonymous = "0";
    /**
     * Kept so onDestroyView can cancel the banner request.
     */
    private Subscription bannerSubscription;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        // Registration here is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        initView(view);
        // processLogic needs the pager and tab fields that initView assigns, so the order of these
        // calls matters.
        processLogic();
        setListener();
        return view;
    }


    protected void initView(View view) {
        discover_banner = (Banner) view.findViewById(R.id.discover_banner);
        discover_release = (FrameLayout) view.findViewById(R.id.discover_release);
        discover_tablayout = (TabLayout) view.findViewById(R.id.discover_tabLayout);
        discover_viewpager = (ViewPager) view.findViewById(R.id.discover_viewPager);
    }

    protected void processLogic() {
        list = new ArrayList<>();
        list.add(new DiaryFragment());
        list.add(new DiaryConcernedFragment());
        list.add(new LoveFragment());
        list.add(new SystemNotifyFragment());
        // The child fragment manager makes the pages belong to this fragment, so they follow its
        // lifecycle rather than the activity's.
        adapter = new MyAdapter(getChildFragmentManager());
        discover_viewpager.setAdapter(adapter);
        // setupWithViewPager creates one tab per adapter page, using getPageTitle for the labels.
        discover_tablayout.setupWithViewPager(discover_viewpager);
        loadBanners();
    }

    protected void setListener() {
        discover_banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Types "2" and "3" open a detail page with the banner url, and type "4" opens
                // enrollment with the id and two fee values; any other type does nothing.
                String type = mBannerList.get(position).getB_type();
                if (type.equals("2") || type.equals("3")) {
                    Intent intent = new Intent(getActivity(), BannerDetailActivity.class);
                    intent.putExtra("url", mBannerList.get(position).getB_url());
                    startActivity(intent);
                }
                if (type.equals("4")) {
                    Intent intent = new Intent(getActivity(), EnrollActivity.class);
                    intent.putExtra("id", mBannerList.get(position).getB_id());
                    intent.putExtra("boy", mBannerList.get(position).getB_bfee());
                    intent.putExtra("girl", mBannerList.get(position).getB_gfee());
                    startActivity(intent);
                }
            }
        });
        discover_tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 3 hides the release button, so neither popup can open there. Tabs 0 and 1
                // switch to diary mode and reset dyAnonymous to "0". Tab 2 switches to love mode
                // but leaves dyAnonymous unchanged.
                if (tab.getPosition() == 3) {
                    discover_release.setVisibility(View.GONE);
                } else {
                    discover_release.setVisibility(View.VISIBLE);
                    if (tab.getPosition() == 0 || tab
                            .getPosition() == 1) {
                        releaseType = "发布日记";
                        dyAnonymous = "0";
                    } else if (tab.getPosition() == 2) {
                        releaseType = "发布表白";
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        discover_release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Diary mode shows the diary popup centred; love mode shows the love popup at the
                // bottom. Either popup is rebuilt on each click.
                if (releaseType.equals("发布日记")) {
                    initDiaryReleasePop();
                    popDiaryRelease.showAtLocation(v, Gravity.CENTER, 0, 0);
                } else if (releaseType.equals("发布表白")) {
                    initLoveReleasePop();
                    popLoveRelease.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
            }
        });

    }


    /**
     * These annotated methods give the fragment subscriber methods, which EventBus requires when
     * register is called on it in onCreateView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDiaryDeleteEvent(Event.DiaryDeleteEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoveDeleteEvent(Event.LoveDeleteEvent event) {
    }

    /**
     * Serves the prebuilt fragments from list and the labels from titles, so both arrays must stay
     * the same length.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance created in processLogic rather than building a new one.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    private void loadBanners() {
        // The request runs on the io scheduler and delivers its results on the main thread, so
        // onNext may touch the carousel view.
        bannerSubscription = RetrofitManager.getInstance().createReq(ApiServer.class).loadBanners().
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).subscribe(new Subscriber<BannerEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(BannerEntity response) {
                // A response updates the screen only when its status is "success". mBannerList is
                // cleared before it is refilled, so click positions line up with the new data.
                if (response.getStatus().equals("success")) {
                    mBannerList.clear();
                    mBannerList.addAll(response.getData());
                    setBanner(response.getData());
                }
            }
        });
    }


    private void setBanner(List<BannerEntity.Banner> data) {
        for (int i = 0; i < data.size(); i++) {
            // Builds each image address by prefixing the banner's b_pic path with a fixed base, in
            // the same order as mBannerList.
            mPicList.add("http://images.example" + data.get(i).getB_pic());
        }
        discover_banner.setImages(mPicList).setImageLoader(new GlideImageLoader()).start();
        discover_banner.setIndicatorGravity(6);
    }

    //发布日记
    private void initDiaryReleasePop() {
        // Inflated with no parent because the popup provides its own window.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_diary_release, null);
        popDiaryRelease = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gives the popup a fully transparent background drawable.
        popDiaryRelease.setBackgroundDrawable(new ColorDrawable(0));

        FrameLayout pop_diary_camera = (FrameLayout) view.findViewById(R.id.pop_diary_camera);
        FrameLayout pop_diary_album = (FrameLayout) view.findViewById(R.id.pop_diary_album);
        FrameLayout pop_diary_txt = (FrameLayout) view.findViewById(R.id.pop_diary_txt);

        // Focus lets the popup take touches and the back key; outside touches dismiss it.
        popDiaryRelease.setFocusable(true);
        popDiaryRelease.setOutsideTouchable(true);
        popDiaryRelease.update();
        // Dims the whole activity window to half opacity; the dismiss listener below restores it
        // to 1.
        backgroundAlpha(0.5f);

        pop_diary_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VideoRecordActivity.class);
                // Each option forwards the current dyAnonymous and then dismisses the popup. The
                // dismissal fires the listener that restores the window alpha.
                intent.putExtra("anonymous", dyAnonymous);
                startActivity(intent);
                popDiaryRelease.dismiss();
            }
        });

        pop_diary_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DiaryTxtActivity.class);
                intent.putExtra("anonymous", dyAnonymous);
                startActivity(intent);
                popDiaryRelease.dismiss();
            }
        });

        pop_diary_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AlbumSelectActivity.class);
                intent.putExtra("anonymous", dyAnonymous);
                startActivity(intent);
                popDiaryRelease.dismiss();
            }
        });

        popDiaryRelease.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    //发布表白
    private void initLoveReleasePop() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_love_release, null);
        popLoveRelease = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popLoveRelease.setBackgroundDrawable(new ColorDrawable(0));

        TextView pop_release_ni = (TextView) view.findViewById(R.id.pop_release_ni);
        TextView pop_release_noni = (TextView) view.findViewById(R.id.pop_release_noni);
        TextView pop_release_dai = (TextView) view.findViewById(R.id.pop_release_dai);
        LinearLayout pop_cancel = (LinearLayout) view.findViewById(R.id.pop_cancel);

        popLoveRelease.setFocusable(true);
        popLoveRelease.setOutsideTouchable(true);
        popLoveRelease.update();
        backgroundAlpha(0.5f);

        pop_release_ni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The love popup is dismissed first, so its listener restores the alpha before the
                // diary popup dims the window again. The diary popup is anchored to
                // discover_release because the clicked view belongs to the popup that was just
                // dismissed.
                popLoveRelease.dismiss();

                dyAnonymous = "1";

                initDiaryReleasePop();
                popDiaryRelease.showAtLocation(discover_release, Gravity.CENTER, 0, 0);

            }
        });

        pop_release_noni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popLoveRelease.dismiss();

                // Same flow as above, but it marks the release with "3".
                dyAnonymous = "3";

                initDiaryReleasePop();
                popDiaryRelease.showAtLocation(discover_release, Gravity.CENTER, 0, 0);

            }
        });

        pop_release_dai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popLoveRelease.dismiss();

                // Same flow again, marking the release with "2".
                dyAnonymous = "2";

                initDiaryReleasePop();
                popDiaryRelease.showAtLocation(discover_release, Gravity.CENTER, 0, 0);

            }
        });


        // Closes the popup without changing dyAnonymous or opening the diary popup.
        pop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popLoveRelease.dismiss();
            }
        });

        popLoveRelease.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Changes the alpha attribute of the host activity's window, which affects everything in the
     * window, not just this fragment. It relies on getActivity, so it is only called while
     * attached.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops a late onNext from updating a carousel whose view has been
        // destroyed.
        if (bannerSubscription != null) {
            bannerSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered here rather than in onDestroyView, so the fragment keeps receiving events
        // while its view is gone.
        EventBus.getDefault().unregister(this);
    }
}
