/*
 * A bottom popup with three linked wheels for province, city and district, backed by the area list
 * loaded through GetDistrict. Provinces are areas whose parent id is 0. Changing the province
 * refills the cities and then the districts; changing the city refills only the districts. The
 * popup is built on the first showPopw for a context and then reused, and the host Activity's
 * window is dimmed while it shows.
 */
package com.evlalin.user.util.area;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlalin.user.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Province, city and district wheels over assets/district.xml. Call getInstance(context) before
 * showPopw.
 */
public class AreaWheelPop {

    private Context mContext;
    private PopupWindow mPop;
    private AreaWheel mProvinceWheel, mCityWheel, mDistrictWheel;
    private AreaWheelPopOnClick mOnClick;

    private final List<AreaDistrict> mProvinces = new ArrayList<>();
    private final List<AreaDistrict> mCities = new ArrayList<>();
    private final List<AreaDistrict> mDistricts = new ArrayList<>();
    private List<AreaDistrict> mAll = new ArrayList<>();

    /**
     * This returns this same object. A different context drops the built popup, so the next
     * showPopw inflates it again against that context.
     */
    public AreaWheelPop getInstance(Context context) {
        if (mContext != context) {
            mContext = context;
            mPop = null;
        }
        return this;
    }

    /**
     * The callback is replaced on every call, so the buttons of a reused popup report to the
     * latest caller.
     */
    public void showPopw(View anchor, AreaWheelPopOnClick onClick) {
        mOnClick = onClick;
        if (mPop == null) {
            initPop();
        }
        backgroundAlpha(0.5f);
        mPop.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private void initPop() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_area_wheel, null);
        mPop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPop.setAnimationStyle(R.anim.down_in);
        mPop.setFocusable(true);
        mPop.setOutsideTouchable(true);
        mProvinceWheel = (AreaWheel) view.findViewById(R.id.area_province);
        mCityWheel = (AreaWheel) view.findViewById(R.id.area_city);
        mDistrictWheel = (AreaWheel) view.findViewById(R.id.area_district);
        TextView cancel = (TextView) view.findViewById(R.id.area_cancel);
        TextView sure = (TextView) view.findViewById(R.id.area_sure);

        // The full list is loaded once per popup build and then filtered in memory for each level.
        mAll = new GetDistrict().getDistrict(mContext);
        fill(mProvinces, 0);
        mProvinceWheel.setViewAdapter(new ArrayWheelAdapter(mContext, names(mProvinces)));
        updateCities();

        // Only the province and city wheels get this listener; a district change needs no
        // follow-up.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(AreaWheel wheel, int oldValue, int newValue) {
                if (wheel == mProvinceWheel) {
                    updateCities();
                } else if (wheel == mCityWheel) {
                    updateDistricts();
                }
            }
        };
        mProvinceWheel.addChangingListener(listener);
        mCityWheel.addChangingListener(listener);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPop.dismiss();
                if (mOnClick != null) {
                    mOnClick.cancelOnClick();
                }
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing fires onDismiss, which restores the window alpha. A level with no
                // entries reports id 0 and an empty name.
                mPop.dismiss();
                if (mOnClick != null) {
                    AreaDistrict province = pick(mProvinces, mProvinceWheel);
                    AreaDistrict city = pick(mCities, mCityWheel);
                    AreaDistrict district = pick(mDistricts, mDistrictWheel);
                    mOnClick.sureOnClick(id(province), id(city), id(district),
                            name(province), name(city), name(district));
                }
            }
        });
        mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * With no provinces, the filter uses parent id -1 instead of a real id.
     */
    private void updateCities() {
        AreaDistrict province = pick(mProvinces, mProvinceWheel);
        fill(mCities, province == null ? -1 : province.getDistrictId());
        // The new adapter resets the city wheel to its first entry without firing its listener, so
        // the districts are refreshed explicitly next.
        mCityWheel.setViewAdapter(new ArrayWheelAdapter(mContext, names(mCities)));
        updateDistricts();
    }

    private void updateDistricts() {
        AreaDistrict city = pick(mCities, mCityWheel);
        fill(mDistricts, city == null ? -1 : city.getDistrictId());
        mDistrictWheel.setViewAdapter(new ArrayWheelAdapter(mContext, names(mDistricts)));
    }

    private void fill(List<AreaDistrict> list, int parentId) {
        list.clear();
        for (AreaDistrict area : mAll) {
            if (area.getParentid() == parentId) {
                list.add(area);
            }
        }
    }

    private static List<String> names(List<AreaDistrict> list) {
        List<String> names = new ArrayList<>();
        for (AreaDistrict area : list) {
            names.add(area.getDistrictName());
        }
        return names;
    }

    private static AreaDistrict pick(List<AreaDistrict> list, AreaWheel wheel) {
        // This relies on the wheel's index being in range for this list. Each list and its wheel
        // are refilled together in updateCities and updateDistricts.
        return list.isEmpty() ? null : list.get(wheel.getCurrentItem());
    }

    private static int id(AreaDistrict area) {
        return area == null ? 0 : area.getDistrictId();
    }

    private static String name(AreaDistrict area) {
        return area == null ? "" : area.getDistrictName();
    }

    private void backgroundAlpha(float bgAlpha) {
        // Dimming needs an Activity window; with any other context the popup shows undimmed.
        if (mContext instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
            lp.alpha = bgAlpha;
            ((Activity) mContext).getWindow().setAttributes(lp);
        }
    }
}
