/*
 * Shows one red packet's detail: the sender's avatar, name, greeting, claim counts and the list of
 * people who claimed it. The intent supplies the packet id and a source value, and the source
 * decides whether the record entry is shown. One request fetches the detail. On success it fills
 * the header and appends the claim entries to mLists, the list the adapter renders. Tapping the
 * sender's or a claimer's avatar opens their profile unless it is the current user.
 */
package com.evlalin.user.nearby.redpacket;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.nearby.person.PersonInfoActivity;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.view.MyListView;
import com.evlalin.user.util.view.RoundImageView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RPDetailActivity extends BaseActivity {

    /**
     * KEY_SOURCE takes SOURCE_TASK or SOURCE_RECORD; only SOURCE_TASK shows the record entry.
     */
    public static final String KEY_RP_ID = "id";
    public static final String KEY_SOURCE = "source";
    public static final String SOURCE_TASK = "task";
    public static final String SOURCE_RECORD = "record";

    private LinearLayout rp_back;
    private FrameLayout rp_record;
    private RoundImageView rp_portrait;
    private TextView rp_name;
    private TextView rp_remark;
    private TextView rp_prompt;
    private MyListView rp_list;
    private RPListAdapter mAdapter;

    private Intent inputIntent;
    private String mPersonId;
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    /**
     * The same list object is passed to the adapter in initView. It must be changed in place and
     * followed by notifyDataSetChanged, because assigning a new list would leave the adapter on
     * the old one.
     */
    private List<RPEntity.RPDetail.RPList> mLists = new ArrayList<RPEntity.RPDetail.RPList>();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rp_detail);
        // The translucent status and navigation flags exist from KITKAT (API 19) onward; older
        // devices keep the default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        inputIntent = getIntent();
        rp_back = (LinearLayout) findViewById(R.id.rp_back);
        rp_record = (FrameLayout) findViewById(R.id.rp_record);
        rp_portrait = (RoundImageView) findViewById(R.id.rp_headimg);
        rp_name = (TextView) findViewById(R.id.rp_nickname);
        rp_remark = (TextView) findViewById(R.id.rp_remark);
        rp_prompt = (TextView) findViewById(R.id.rp_prompt);
        rp_list = (MyListView) findViewById(R.id.rp_list);
        mAdapter = new RPListAdapter(RPDetailActivity.this, mLists);
        rp_list.setAdapter(mAdapter);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // KEY_SOURCE must be supplied. Any value besides the two known ones leaves rp_record at
        // its layout visibility.
        if (inputIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_TASK)) {
            rp_record.setVisibility(View.VISIBLE);
        } else if (inputIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_RECORD)) {
            rp_record.setVisibility(View.GONE);
        }
        // As on the remark screen, the dialog shown after the call is dismissed only on the main
        // thread, so the show always comes first.
        queryRPDetail();
        showProcessDialog();
    }

    @Override
    protected void setListener() {
        rp_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rp_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the record screen with no extras.
                startActivity(new Intent(RPDetailActivity.this, RPRecordActivity.class));
            }
        });
        rp_portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mPersonId stays null until the detail request has answered
                if (mPersonId != null && !mPersonId.equals("")
                        && !mPersonId.equals(sharedPreferences.getString("user_id", ""))) {
                    Intent intent = new Intent(RPDetailActivity.this, PersonInfoActivity.class);
                    intent.putExtra("id", mPersonId);
                    startActivity(intent);
                }
            }
        });
        mAdapter.setOnPortraitClickListener(new RPListAdapter.PortraitClickListener() {
            @Override
            public void onClick(View view, int position) {
                // position indexes mLists directly, which matches the rows because the adapter
                // shows that same list. The current user's own row does nothing.
                if (!mLists.get(position).getU_id().equals(sharedPreferences.getString("user_id", ""))) {
                    Intent intent = new Intent(RPDetailActivity.this, PersonInfoActivity.class);
                    intent.putExtra("id", mLists.get(position).getU_id());
                    startActivity(intent);
                }
            }
        });
    }

    private void queryRPDetail() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        // mo_id is the packet id passed in through KEY_RP_ID.
        map.put("mo_id", inputIntent.getStringExtra(KEY_RP_ID));

        RetrofitManager.getInstance().createReq(ApiServer.class)
                .rpDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<RPEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(RPEntity response) {
                        // Only a success status fills the header and list. Otherwise the screen
                        // stays empty apart from the record entry, and the dialog still closes.
                        if (response.getStatus().equals("success")) {
                            showPersonInfo(response.getData().getHost());
                            showRPList(response.getData().getList());
                        }
                        dismissProcessDialog();
                    }
                });
    }

    private void showPersonInfo(RPEntity.RPDetail.Person p) {
        // Setting mPersonId here is what turns on the sender avatar's click to open a profile.
        mPersonId = p.getU_id();
        // Glide loads the avatar only when Validator.isStringNULL returns false for the URL;
        // otherwise the view keeps its layout image.
        if (!Validator.isStringNULL(p.getU_headimg())) {
            Glide.with(RPDetailActivity.this)
                    .load(p.getU_headimg())
                    .crossFade()
                    .into(rp_portrait);
        }
        rp_name.setText(p.getU_name());
        // A null or empty greeting falls back to a fixed default message.
        if (p.getRemarks() == null || p.getRemarks().equals("")) {
            rp_remark.setText("恭喜发财，大吉大利");
        } else {
            rp_remark.setText(p.getRemarks());
        }

        // The sender also sees amounts. With taken 3, total 10, takenMoney 5.00 and totalMoney 20
        // the text is "已领取3/10个，已抢5.00/20元", while anyone else sees only "已领取3/10个".
        if (p.getU_id().equals(sharedPreferences.getString("user_id", ""))) {
            String sl1 = "已领取" + p.getTaken() + "/" + p.getTotal();
            String sl2 = "个，已抢" + p.getTakenMoney() + "/" + p.getTotalMoney() + "元";
            rp_prompt.setText(sl1 + sl2);
        } else {
            rp_prompt.setText("已领取" + p.getTaken() + "/" + p.getTotal() + "个");
        }
    }

    private void showRPList(List<RPEntity.RPDetail.RPList> data) {
        // Appends to, rather than replaces, the current entries, then tells the adapter to redraw.
        mLists.addAll(data);
        mAdapter.notifyDataSetChanged();
    }
}
