/*
 * Shows one accepted order in detail. initView binds the views, and processLogic starts
 * loadOrderDetail and shows a progress dialog. When the server answers with status "success",
 * showOrderDetail fills in the poster's profile, the task text and costs, up to three pictures,
 * the acceptor's profile and the order times. setOrderStatus lights a three-step progress bar from
 * the numeric order status. showOrderDetail also stores the poster's id and name and the picture
 * URLs, which the chat button and the picture strip read when tapped, and the request's
 * subscription is kept so onDestroy can cancel it.
 */
package com.evlalin.user.personal.oaccept;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.nearby.task.TaskDetailEntity;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.imgbrowser.ImageBrowserActivity;
import com.evlalin.user.util.view.RoundImageView;
import com.bumptech.glide.Glide;

import io.rong.imkit.RongIM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OAcceptDetailActivity extends BaseActivity {
    /**
     * Intent extra holding the order id; loadOrderDetail sends its value as the mo_id request
     * parameter.
     */
    public static final String KEY_ORDER_ID = "id";

    /**
     * Source of the stored user_id and user_token that the detail request sends; a missing key is
     * sent as an empty string.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private Intent mIntent;

    private LinearLayout task_back;

    /**
     * Progress bar parts: three step icons, their three labels in mTxtIds, and the two dividers
     * between the steps. setOrderStatus treats index i of each array as step or divider i, so the
     * id order here sets which part lights first.
     */
    private int[] mImgIds = {R.id.img1, R.id.img2, R.id.img3};
    private ImageView[] mImgs = new ImageView[mImgIds.length];
    private int[] mDivideIds = {R.id.divide1, R.id.divide2};
    private ImageView[] mDivides = new ImageView[mDivideIds.length];
    private int[] mTxtIds = {R.id.txt1, R.id.txt2, R.id.txt3};
    private TextView[] mTxts = new TextView[mTxtIds.length];

    private RoundImageView task_portrait;
    private TextView task_nickname;
    private LinearLayout task_sex_layout;
    private ImageView task_sex_symbol;
    private TextView task_age;
    private LinearLayout task_grade_layout;
    private TextView task_grade;
    private TextView task_title;
    private TextView task_content;
    private TextView task_pay_cost;
    private TextView task_commission;
    private TextView task_total_cost;

    private FrameLayout info_pic_layout;
    private LinearLayout task_pic_layout;
    /**
     * There are three picture slots. showPics fills slot i from the i-th split path, and paths
     * beyond the third are not shown.
     */
    private int[] mPicIds ={R.id.task_pic1,R.id.task_pic2,R.id.task_pic3};
    /**
     * Stays in step with mPicIds: showPics loads picture i into mPicImage[i].
     */
    private RoundImageView[] mPicImage =new RoundImageView[mPicIds.length];
    /**
     * Full URLs of the pictures that showPics actually loaded, in slot order; the picture strip's
     * click handler passes this whole list to the image browser.
     */
    private List<String> mPics = new ArrayList<>();

    private FrameLayout info_acceptor_layout;
    private LinearLayout acceptor_layout;
    private RoundImageView acceptor_portrait;
    private TextView acceptor_nickname;
    private LinearLayout acceptor_sex_layout;
    private ImageView acceptor_sex_symbol;
    private TextView acceptor_age;
    private LinearLayout acceptor_grade_layout;
    private TextView acceptor_grade;
    private Button chatBtn;

    private TextView task_location;
    private TextView task_start_time;
    private TextView task_order_number;
    private TextView task_create_time;
    private TextView task_pay_time;
    private TextView task_finish_time;

    /**
     * Poster's user id and name from the loaded detail, used by openRongCloudChat; both are null
     * until showOrderDetail has run.
     */
    private String mPersonId;
    private String mPersonName;

    /**
     * Kept so onDestroy can cancel a request still in flight and stop its callbacks from touching
     * the views of a destroyed activity.
     */
    private Subscription mSubscription;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_accept_detail);
        mIntent = getIntent();

        task_back = (LinearLayout) findViewById(R.id.task_back);

        for (int i = 0; i < mImgIds.length; i++) {
            mImgs[i] = (ImageView) findViewById(mImgIds[i]);
        }
        for (int i = 0; i < mDivideIds.length; i++) {
            mDivides[i] = (ImageView) findViewById(mDivideIds[i]);
        }
        for (int i = 0; i < mTxtIds.length; i++) {
            mTxts[i] = (TextView) findViewById(mTxtIds[i]);
        }

        task_portrait = (RoundImageView) findViewById(R.id.task_portrait);
        task_nickname = (TextView) findViewById(R.id.task_nickname);
        task_sex_layout = (LinearLayout) findViewById(R.id.task_sex_layout);
        task_sex_symbol = (ImageView) findViewById(R.id.task_sex_symbol);
        task_age = (TextView) findViewById(R.id.task_age);
        task_grade_layout = (LinearLayout) findViewById(R.id.task_grade_layout);
        task_grade = (TextView) findViewById(R.id.task_grade);
        task_title = (TextView) findViewById(R.id.task_title);
        task_content = (TextView) findViewById(R.id.task_content);
        task_pay_cost = (TextView) findViewById(R.id.task_pay_cost);
        task_commission = (TextView) findViewById(R.id.task_commission);
        task_total_cost = (TextView) findViewById(R.id.task_total_cost);

        info_pic_layout = (FrameLayout) findViewById(R.id.info_pic_layout);
        task_pic_layout = (LinearLayout) findViewById(R.id.task_pic_layout);
        for (int i = 0;i < mPicIds.length;i++){
            mPicImage[i] =(RoundImageView)findViewById(mPicIds[i]);
        }

        info_acceptor_layout = (FrameLayout) findViewById(R.id.info_acceptor_layout);
        acceptor_layout = (LinearLayout) findViewById(R.id.acceptor_layout);
        acceptor_portrait = (RoundImageView) findViewById(R.id.acceptor_portrait);
        acceptor_nickname = (TextView) findViewById(R.id.acceptor_nickname);
        acceptor_sex_layout = (LinearLayout) findViewById(R.id.acceptor_sex_layout);
        acceptor_sex_symbol = (ImageView) findViewById(R.id.acceptor_sex_symbol);
        acceptor_age = (TextView) findViewById(R.id.acceptor_age);
        acceptor_grade_layout = (LinearLayout) findViewById(R.id.acceptor_grade_layout);
        acceptor_grade = (TextView) findViewById(R.id.acceptor_grade);
        chatBtn = (Button) findViewById(R.id.task_chat_btn);

        task_location = (TextView) findViewById(R.id.task_location);
        task_start_time = (TextView) findViewById(R.id.task_start_time);
        task_order_number = (TextView) findViewById(R.id.task_order_number);
        task_create_time = (TextView) findViewById(R.id.task_create_time);
        task_pay_time = (TextView) findViewById(R.id.task_pay_time);
        task_finish_time = (TextView) findViewById(R.id.task_finish_time);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // The subscriber delivers its results on the main thread, so its dismissProcessDialog call
        // cannot run before showProcessDialog below has returned.
        loadOrderDetail();
        showProcessDialog();
    }

    @Override
    protected void setListener() {
        task_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRongCloudChat();
            }
        });
        task_pic_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With at least one loaded picture, the browser opens at the first one with every
                // loaded URL; with none, a tap does nothing.
                if (mPics.size() > 0){
                    Intent intent = new Intent(OAcceptDetailActivity.this, ImageBrowserActivity.class);
                    intent.putExtra("position", 0);
                    intent.putExtra("albums", (Serializable)mPics);
                    intent.putExtra("source", "network");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_enter, 0);
                }
            }
        });
    }

    /**
     * 加载任务详情
     */
    private void loadOrderDetail() {
        // The request carries the stored user id and token plus the order id from the launching
        // intent.
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("mo_id", mIntent.getStringExtra(KEY_ORDER_ID));
        mSubscription = RetrofitManager.getInstance().createReq(ApiServer.class).loadTaskDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<TaskDetailEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(TaskDetailEntity response) {
                        // Any other status leaves the screen unfilled but still closes the dialog;
                        // onError likewise only closes the dialog.
                        if (response.getStatus().equals("success")) {
                            showOrderDetail(response.getData());
                        }
                        dismissProcessDialog();
                    }
                });
    }

    private void showOrderDetail(TaskDetailEntity.TaskDetail data) {
        mPersonId = data.getU_id();
        mPersonName = data.getUsername();
        // mo_status is parsed as a decimal integer; setOrderStatus explains how each value lights
        // the bar.
        setOrderStatus(Integer.valueOf(data.getMo_status()));
        if (!Validator.isStringNULL(data.getHeadimg())) {
            Glide.with(this).load(data.getHeadimg()).crossFade().into(task_portrait);
        }
        task_nickname.setText(data.getUsername());
        // Sex code "1" selects the male badge and "2" the female badge; any other code leaves the
        // badge as the layout defines it.
        if (data.getU_sex().equals("1")) {
            task_sex_layout.setBackgroundResource(R.drawable.bg_sex_male);
            task_sex_symbol.setImageResource(R.drawable.sex_male_white);
        } else if (data.getU_sex().equals("2")) {
            task_sex_layout.setBackgroundResource(R.drawable.bg_sex_female);
            task_sex_symbol.setImageResource(R.drawable.sex_female_white);
        }
        task_age.setText(data.getU_birth());
        task_grade_layout.setBackgroundResource(R.drawable.bg_grade);
        task_grade.setText(data.getU_score());
        task_title.setText(data.getCate_title());
        task_content.setText(data.getMo_detail());
        task_pay_cost.setText(data.getMo_cost());
        task_commission.setText(data.getMo_commision());
        task_total_cost.setText(data.getMoney());
        // mo_img holds '|'-separated picture paths; a blank value hides both picture containers,
        // so the strip cannot be tapped.
        if (!Validator.isStringNULL(data.getMo_img())) {
            showPics(data.getMo_img().split("\\|"));
            info_pic_layout.setVisibility(View.VISIBLE);
            task_pic_layout.setVisibility(View.VISIBLE);
        } else {
            info_pic_layout.setVisibility(View.GONE);
            task_pic_layout.setVisibility(View.GONE);
        }
        if (!Validator.isStringNULL(data.getAccu_headimg())) {
            Glide.with(this).load(data.getAccu_headimg()).crossFade().into(acceptor_portrait);
        }
        acceptor_nickname.setText(data.getAccu_name());
        // Same sex coding as for the poster above, applied to the acceptor's badge.
        if (data.getAccu_sex().equals("1")) {
            acceptor_sex_layout.setBackgroundResource(R.drawable.bg_sex_male);
            acceptor_sex_symbol.setImageResource(R.drawable.sex_male_white);
        } else if (data.getAccu_sex().equals("2")) {
            acceptor_sex_layout.setBackgroundResource(R.drawable.bg_sex_female);
            acceptor_sex_symbol.setImageResource(R.drawable.sex_female_white);
        }
        acceptor_age.setText(data.getAccu_birth());
        acceptor_grade_layout.setBackgroundResource(R.drawable.bg_grade);
        acceptor_grade.setText(data.getAccu_score());
        task_location.setText(data.getMo_area());
        // Shows characters 5 to 15 of the start-time string, so that string must be at least 16
        // characters long or substring throws.
        task_start_time.setText(data.getMo_gmt_start().substring(5,16));
        task_order_number.setText(data.getMo_sn());
        task_create_time.setText(data.getMo_gmt_create());
        task_pay_time.setText(data.getMo_gmt_accept());
        task_finish_time.setText(data.getMo_gmt_complete());
    }

    private void showPics(String[] data){
        // The loop stops at the shorter of the path list and the three slots. For example,
        // "a|b|c|d" fills all three slots and ignores "d", while "|b" leaves slot 0 empty and
        // fills slot 1, because the index still advances past an empty entry.
        for (int i = 0;i < data.length && i < mPicImage.length;i++){
            if (!data[i].equals("")){
                // Removes every "_thumb" from the path and then adds a fixed host prefix; the same
                // URL is both displayed and recorded for the browser.
                String url = "http://tool.example"+data[i].replace("_thumb","");
                Glide.with(this).load(url).crossFade().into(mPicImage[i]);
                mPics.add(url);
            }
        }
    }

    /**
     * 按订单状态点亮进度条
     */
    private void setOrderStatus(int status) {
        //状态5与状态4显示相同
        if (status == 5) {
            status = 4;
        }
        // Step i lights when i <= status - 2, and divider i when i <= status - 3. So status 2
        // lights step 0 only; 3 lights steps 0 and 1 plus divider 0; 4 lights all three steps and
        // both dividers. Status 1 or lower lights nothing, and nothing is ever reset to unlit.
        for (int i = 0; i < mImgIds.length; i++) {
            if (i <= status - 2) {
                mImgs[i].setImageResource(R.drawable.green_select);
            }
        }
        for (int i = 0; i < mDivideIds.length; i++) {
            if (i <= status - 3) {
                mDivides[i].setImageResource(R.color.green_select);
            }
        }
        for (int i = 0; i < mTxtIds.length; i++) {
            if (i <= status - 2) {
                mTxts[i].setTextColor(getResources().getColor(R.color.green_select));
            }
        }
    }

    private void openRongCloudChat() {
        // Opens a private chat with the task poster; if no activity can handle it, the
        // ActivityNotFoundException is only logged and the user stays on this screen.
        try {
            RongIM.getInstance().startPrivateChat(this, mPersonId, mPersonName);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
