/*
 * Shows one task's details loaded from the server and lets another user accept the task or open a
 * private chat with its poster. initView binds the views, processLogic starts the detail request
 * and shows the progress dialog, and setListener wires the back, accept, chat and picture
 * controls. showTaskDetail fills the views from the response. It also stores the poster's id and
 * name and the full image URLs, which the chat button and the picture browser read later. Both the
 * detail and accept requests send the stored user id and token together with the task id taken
 * from the launching intent under KEY_TASK_ID.
 */
package com.evlalin.user.nearby.task;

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
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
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

/**
 * 任务详情
 */
public class TaskDetailActivity extends BaseActivity{

    /**
     * Intent extra key under which the caller passes the task id; loadTaskDetail and taskAccept
     * both send it as the mo_id parameter.
     */
    public static final String KEY_TASK_ID = "id";

    /**
     * Holds the logged-in user's id and token under "user_id" and "user_token"; the id also
     * decides whether the accept and chat buttons are shown.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    private Intent mIntent;

    private LinearLayout task_back,task_sex_layout,task_grade_layout,task_btn_layout,task_pic_layout;
    private RoundImageView task_portrait;
    private TextView task_nickname,task_age,task_grade,task_title,task_content,task_pay_cost,task_commission
            ,task_total_cost,task_location,task_start_time,task_order_number,task_create_time,task_pay_time,task_finish_time;
    private ImageView task_sex_symbol;
    private Button task_accept_bt,task_chat_btn;
    private FrameLayout info_pic_layout;
    /**
     * Three fixed picture slots; showPics puts the i-th image path into mPicImage[i], the view
     * bound from mPicIds[i].
     */
    private int[] mPicIds = new int[]{R.id.task_pic1,R.id.task_pic2,R.id.task_pic3};
    private RoundImageView[] mPicImage = new RoundImageView[mPicIds.length];
    /**
     * Full-size picture URLs collected by showPics and handed to the image browser as its album
     * list.
     */
    private List<String> mPics = new ArrayList<>();
    /**
     * Poster's id and name from the detail response; they stay null until showTaskDetail runs and
     * are used by openRongCloudChat.
     */
    private String mPersonId,mPersonName;
    /**
     * Kept so onDestroy can unsubscribe the detail request and stop its callbacks from touching
     * the views of a destroyed screen.
     */
    private Subscription mDetailSubscription;

    @Override
    protected void onDestroy() {
        // Null when the activity is destroyed before processLogic started the detail request.
        if(mDetailSubscription != null){
            mDetailSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_task_detail);

        // Kept as a field because loadTaskDetail and taskAccept both read the task id from it.
        mIntent = getIntent();

        /* 标题 */
        task_back = (LinearLayout) findViewById(R.id.task_back);

        /* 头部信息 */
        task_portrait = (RoundImageView) findViewById(R.id.task_portrait);
        task_nickname = (TextView) findViewById(R.id.task_nickname);
        task_sex_layout = (LinearLayout) findViewById(R.id.task_sex_layout);
        task_sex_symbol = (ImageView) findViewById(R.id.task_sex_symbol);
        task_age = (TextView) findViewById(R.id.task_age);
        task_grade_layout = (LinearLayout) findViewById(R.id.task_grade_layout);
        task_grade = (TextView) findViewById(R.id.task_grade);
        task_btn_layout = (LinearLayout) findViewById(R.id.task_btn_layout);
        task_accept_bt = (Button) findViewById(R.id.task_accept_btn);
        task_chat_btn = (Button) findViewById(R.id.task_chat_btn);

        /* 任务信息 */
        task_title = (TextView) findViewById(R.id.task_title);
        task_content = (TextView) findViewById(R.id.task_content);
        task_pay_cost = (TextView) findViewById(R.id.task_pay_cost);
        task_commission = (TextView) findViewById(R.id.task_commission);
        task_total_cost = (TextView) findViewById(R.id.task_total_cost);
        info_pic_layout = (FrameLayout) findViewById(R.id.info_pic_layout);
        task_pic_layout = (LinearLayout) findViewById(R.id.task_pic_layout);
        // Binds each id in mPicIds to the same index of mPicImage, so picture i of the task always
        // lands in slot i.
        for(int i = 0;i < mPicIds.length;i++){
            mPicImage[i] = (RoundImageView) findViewById(mPicIds[i]);
        }
        task_location = (TextView) findViewById(R.id.task_location);
        task_start_time = (TextView) findViewById(R.id.task_start_time);

        /* 订单信息 */
        task_order_number = (TextView) findViewById(R.id.task_order_number);
        task_create_time = (TextView) findViewById(R.id.task_create_time);
        task_pay_time = (TextView) findViewById(R.id.task_pay_time);
        task_finish_time = (TextView) findViewById(R.id.task_finish_time);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Results are delivered on the main thread, which this method runs on, so the callback
        // that dismisses the dialog cannot run before the dialog shown on the next line is up.
        loadTaskDetail();
        showProcessDialog();
    }

    @Override
    protected void setListener() {
        /* 回退 */
        task_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /* 接单 */
        task_accept_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acceptance starts only after the user confirms; the confirm listener sends the
                // request and then shows the progress dialog that the accept callbacks dismiss.
                Dialog.showDialog(TaskDetailActivity.this, "是否接这笔订单",null, new iDialogConfirmListener() {
                    @Override
                    public void onClick() {
                        taskAccept();
                        showProcessDialog();
                    }
                });
            }
        });

        /* 聊天 */
        task_chat_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRongCloudChat();
            }
        });

        /* 查看说明配图 */
        task_pic_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The browser opens only when showTaskDetail collected at least one picture; it
                // starts at the first image and gets the whole URL list with "source" set to
                // "network".
                if(mPics.size() > 0){
                    Intent intent = new Intent(TaskDetailActivity.this, ImageBrowserActivity.class);
                    intent.putExtra("position", 0);
                    intent.putExtra("albums", (Serializable) mPics);
                    intent.putExtra("source", "network");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_enter,0);
                }
            }
        });
    }

    /**
     * 任务详情
     */
    private void loadTaskDetail(){
        // Missing preference values are sent as empty strings instead of being left out.
        Map<String,String> map = new HashMap<>();
        map.put("u_id",sharedPreferences.getString("user_id",""));
        map.put("token",sharedPreferences.getString("user_token",""));
        map.put("mo_id",mIntent.getStringExtra(KEY_TASK_ID));

        // The request runs on an IO thread and results come back on the main thread, so onNext can
        // update views directly.
        mDetailSubscription = RetrofitManager.getInstance().createReq(ApiServer.class)
                .loadTaskDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<TaskDetailEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network or parse failure only the dialog is closed; the views keep
                        // their layout defaults.
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(TaskDetailEntity response) {
                        // Only a "success" status fills the views; the dialog is dismissed in both
                        // cases.
                        if(response.getStatus().equals("success")){
                            showTaskDetail(response.getData());
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * Runs on the main thread with the response payload and fills the header, task and order
     * sections; it must run before the chat button is used, since it sets mPersonId and
     * mPersonName.
     */
    private void showTaskDetail(TaskDetailEntity.TaskDetail data){
        mPersonId = data.getU_id();
        mPersonName = data.getUsername();

        /* 头像 */
        if(!Validator.isStringNULL(data.getHeadimg())){
            // The portrait is loaded only when a head-image URL is present; otherwise the layout's
            // default image stays.
            Glide.with(this)
                    .load(data.getHeadimg())
                    .crossFade()
                    .into(task_portrait);
        }
        /* 昵称 */
        task_nickname.setText(data.getUsername());
        /* 年龄与性别 */
        if(data.getU_sex().equals("1")){
            // u_sex "1" selects the male style and "2" the female style; any other value leaves
            // the layout's default background and symbol.
            task_sex_layout.setBackgroundResource(R.drawable.bg_sex_male);
            task_sex_symbol.setImageResource(R.drawable.sex_male_white);
        }else if(data.getU_sex().equals("2")){
            task_sex_layout.setBackgroundResource(R.drawable.bg_sex_female);
            task_sex_symbol.setImageResource(R.drawable.sex_female_white);
        }
        // The birth value is shown unchanged in the age field.
        task_age.setText(data.getU_birth());
        /* 积分 */
        task_grade_layout.setBackgroundResource(R.drawable.bg_grade);
        task_grade.setText(data.getU_score());
        // Hides the accept and chat buttons when the poster is the logged-in user, so users cannot
        // accept their own task or chat with themselves.
        if(mPersonId.equals(sharedPreferences.getString("user_id",""))){
            task_btn_layout.setVisibility(View.GONE);
        }else{
            task_btn_layout.setVisibility(View.VISIBLE);
        }
        /* 任务标题 */
        task_title.setText(data.getCate_title());
        /* 任务说明 */
        task_content.setText(data.getMo_detail());
        /* 商品费用 */
        task_pay_cost.setText(data.getMo_cost());
        /* 佣金 */
        task_commission.setText(data.getMo_commision());
        /* 总费用 */
        task_total_cost.setText(data.getMoney());
        /* 说明配图 */
        if(!Validator.isStringNULL(data.getMo_img())){
            // mo_img holds paths separated by "|", which is escaped because split takes a regex;
            // "a_thumb.jpg|b_thumb.jpg" yields two entries.
            String[] urls = data.getMo_img().split("\\|");
            showPics(urls);
            info_pic_layout.setVisibility(View.VISIBLE);
            task_pic_layout.setVisibility(View.VISIBLE);
        }else{
            info_pic_layout.setVisibility(View.GONE);
            task_pic_layout.setVisibility(View.GONE);
        }
        /* 地址 */
        task_location.setText(data.getMo_area());
        /* 期望时间 */
        task_start_time.setText(data.getMo_gmt_start().substring(5,16));

        /* 订单编号 */
        task_order_number.setText(data.getMo_sn());
        /* 下单时间 */
        task_create_time.setText(data.getMo_gmt_create());
        /* 支付时间 */
        task_pay_time.setText(data.getMo_gmt_accept());
        /* 完成时间 */
        task_finish_time.setText(data.getMo_gmt_complete());
    }

    /**
     * For each non-empty path, removes "_thumb", adds the image host prefix, loads the result into
     * the slot with the same index and appends it to mPics. An empty entry still uses up its
     * index: for "|x.jpg", slot 0 stays blank and slot 1 shows x.jpg.
     */
    private void showPics(String[] data){
        for(int i = 0;i < data.length;i++){
            if(!data[i].equals("")){
                String url = "http://images.example" + data[i].replace("_thumb","");
                Glide.with(this)
                        .load(url)
                        .crossFade()
                        .into(mPicImage[i]);

                mPics.add(url);
            }
        }
    }

    /**
     * 接单
     */
    private void taskAccept(){
        // Sends the same user id, token and task id parameters as loadTaskDetail.
        Map<String,String> map = new HashMap<>();
        map.put("u_id",sharedPreferences.getString("user_id",""));
        map.put("token",sharedPreferences.getString("user_token",""));
        map.put("mo_id",mIntent.getStringExtra(KEY_TASK_ID));

        RetrofitManager.getInstance().createReq(ApiServer.class)
                .taskAccept(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // Success shows a toast and closes the screen. Otherwise data is cast to
                        // String, and "403" shows a task-not-found toast; any other failure shows
                        // nothing but still closes the dialog.
                        if(response.getStatus().equals("success")){
                            showToast("接单成功");
                            finish();
                        }else if(((String) response.getData()).equals("403")){
                            showToast("任务不存在");
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * 进入融云聊天室
     */
    private void openRongCloudChat(){
        // Opens a private chat with the poster by id and name; an ActivityNotFoundException is
        // caught and logged, so the detail screen stays open.
        try {
            RongIM.getInstance().startPrivateChat(this,mPersonId,mPersonName);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
