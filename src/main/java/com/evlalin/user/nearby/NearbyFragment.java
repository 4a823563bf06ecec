/*
 * Hosts two child screens under a two-tab TabLayout: people nearby and tasks. It switches between
 * them by hiding and showing fragments through the activity's support fragment manager.
 * onCreateView calls initView, processLogic and setListener in that order. The tabs must exist
 * before processLogic calls setSelect(0) for the first screen, and the tab listener is attached
 * only after that call. processLogic also asks for storage, location and camera permissions.
 * Choosing the task tab while not logged in opens LoginActivity as well as showing the task
 * screen.
 */
package com.evlalin.user.nearby;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlalin.user.R;
import com.evlalin.user.login.LoginActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.nearby.person.NearbyPersonFragment;
import com.evlalin.user.nearby.task.NearbyTaskFragment;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

/**
 * 附近的人
 */

public class NearbyFragment extends Fragment {

    /**
     * setSelect reads the "is_login" value from these preferences when the task tab is chosen.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private TabLayout nearby_tablayout;
    /**
     * These fields cache the person and task fragments. Each stays null until it is found by tag
     * in the fragment manager or created in setSelect.
     */
    private Fragment mTab01, mTab02;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearby, container, false);
        initView(view);
        processLogic();
        setListener();
        return view;
    }

    protected void initView(View view) {
        nearby_tablayout = (TabLayout) view.findViewById(R.id.nearby_tablayout);
    }

    protected void processLogic() {
        nearby_tablayout.addTab(nearby_tablayout.newTab().setText("附近的人"));
        nearby_tablayout.addTab(nearby_tablayout.newTab().setText("任务"));
        // Index 0 shows the person screen right away, since selection changes only reach setSelect
        // once setListener has run.
        setSelect(0);
        checkPermission();
    }

    protected void setListener() {
        nearby_tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setSelect(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Shows the child for tab index i, where 0 is the person screen and 1 is the task screen, in a
     * single transaction. Each cached field is first filled from the fragment manager by tag. This
     * lets a fragment the manager already holds be shown again instead of a duplicate being added.
     * A new fragment is created and added under its tag only when the lookup finds none. Any index
     * other than 0 or 1 just hides both.
     */
    private void setSelect(int i) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (mTab01 == null) {
            mTab01 = fm.findFragmentByTag("nearby_person");
        }
        if (mTab02 == null) {
            mTab02 = fm.findFragmentByTag("nearby_task");
        }
        FragmentTransaction transaction = fm.beginTransaction();
        // Both existing children are hidden before one is shown, so at most one is visible after
        // the commit.
        hideFragment(transaction);
        switch (i) {
            case 0:
                if (mTab01 == null) {
                    mTab01 = new NearbyPersonFragment();
                    transaction.add(R.id.nearby_container, mTab01, "nearby_person");
                } else {
                    transaction.show(mTab01);
                }
                break;
            case 1:
                // A missing "is_login" key reads as "", which counts as not logged in and starts
                // LoginActivity with an empty source. Execution then carries on, so the task
                // fragment is still added or shown behind the login screen.
                if (!sharedPreferences.getString("is_login", "").equals("logined")) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("source", "");
                    startActivity(intent);
                }
                if (mTab02 == null) {
                    mTab02 = new NearbyTaskFragment();
                    transaction.add(R.id.nearby_container, mTab02, "nearby_task");
                } else {
                    transaction.show(mTab02);
                }
                break;
        }
        transaction.commit();
    }

    /**
     * A child that is still null has never been added, so there is nothing to hide and it is
     * skipped.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (mTab01 != null) {
            transaction.hide(mTab01);
        }
        if (mTab02 != null) {
            transaction.hide(mTab02);
        }
    }

    /**
     * Requests write-storage, fine-location and camera permissions in one HiPermission dialog,
     * with a themed icon tint, title, message and style. All four callbacks are empty, so the
     * fragment behaves the same whether the user grants, denies or closes the dialog.
     */
    private void checkPermission() {
        List<PermissionItem> permissionItems = new ArrayList<>();
        permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储", R.drawable.permission_ic_storage));
        permissionItems.add(new PermissionItem(Manifest.permission.ACCESS_FINE_LOCATION, "定位", R.drawable.permission_ic_location));
        permissionItems.add(new PermissionItem(Manifest.permission.CAMERA, "照相机", R.drawable.permission_ic_camera));
        HiPermission.create(getActivity())
                .title("开启对应权限")
                .permissions(permissionItems)
                .filterColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, getActivity().getTheme()))//图标的颜色
                .msg("为了您能正常使用星河，需要以下权限")
                .style(R.style.PermissionDefaultNormalStyle)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onDeny(String permission, int position) {

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {

                    }
                });
    }

}
