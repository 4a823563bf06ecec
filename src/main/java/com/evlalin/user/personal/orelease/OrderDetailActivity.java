/*
 * Shows one order, chosen by the id passed in the launching intent, and lets the current user act
 * on it. processLogic starts loadOrderDetail, whose result goes to showOrderDetail; that method
 * fills the views, lights the progress steps through setOrderStatus and sets the action button
 * labels and the chat partner fields. The click listeners read those labels back to choose which
 * request to send: orderAccept, orderHandle, sureOrder, or evaluateOrder through the rating popup.
 * Every request sends the stored user id and token with the order id, and on success toasts and
 * finishes the activity.
 */
package com.evlalin.user.personal.orelease;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.nearby.task.TaskDetailEntity;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.ToastUtil;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
import com.evlalin.user.util.imgbrowser.ImageBrowserActivity;
import com.evlalin.user.util.view.RoundImageView;
import com.evlalin.user.util.view.StarBar;
import com.bumptech.glide.Glide;

import io.rong.imkit.RongIM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Every server call here runs its response callbacks on the main thread, and each one dismisses
 * the progress dialog that the caller shows right after subscribing.
 */
public class OrderDetailActivity extends BaseActivity {
  /**
   * Intent extra key holding the order id; loadOrderDetail and every action request send its value
   * as "mo_id".
   */
  public static final String KEY_ORDER_ID = "id";

  private LinearLayout task_back;

  /**
   * Five step icons, four dividers between them and five step captions form the progress bar that
   * setOrderStatus colours; the view arrays are filled by index in initView, so each array must
   * keep the length of its id array.
   */
  private int[] mImgIds = { R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5 };
  private ImageView[] mImgs = new ImageView[mImgIds.length];
  private int[] mDivideIds = { R.id.divide1, R.id.divide2, R.id.divide3, R.id.divide4 };
  private ImageView[] mDivides = new ImageView[mDivideIds.length];
  private int[] mTxtIds = { R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5 };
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
   * Three picture slots, so showPics can place at most three images; a fourth entry would index
   * past mPicImage.
   */
  private int[] mPicIds = { R.id.task_pic1, R.id.task_pic2, R.id.task_pic3 };
  private RoundImageView[] mPicImage = new RoundImageView[mPicIds.length];
  private FrameLayout info_acceptor_layout;
  private LinearLayout acceptor_layout;
  private RoundImageView acceptor_portrait;
  private TextView acceptor_nickname;
  private LinearLayout acceptor_sex_layout;
  private ImageView acceptor_sex_symbol;
  private TextView acceptor_age;
  private LinearLayout acceptor_grade_layout;
  private TextView acceptor_grade;
  private Button interactBtn;
  private Button handleBtn;
  private Button chatBtn1;
  private Button chatBtn2;
  private TextView task_location;
  private TextView task_start_time;
  private TextView task_order_number;
  private TextView task_create_time;
  private TextView task_pay_time;
  private TextView task_finish_time;

  /**
   * Read at field initialisation, so MyContext must already hold its preferences when this
   * activity is created; "user_id" and "user_token" from it go into every request body.
   */
  private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
  private Intent orderIntent;
  /**
   * Full-size picture URLs collected by showPics and handed to the image browser.
   */
  private List<String> mPics = new ArrayList<>();
  private PopupWindow popEvaluate;
  /**
   * Rating picked in the evaluation popup; reset to 0 each time the popup opens and sent as text,
   * so 3.5 is posted as "3.5".
   */
  private float mEvaluateMark = 0.0f;
  /**
   * Chat partner id and name; they stay empty until showOrderDetail fills them, and the chat
   * buttons ignore taps while either is empty.
   */
  private String mPersonId = "";
  private String mPersonName = "";

  @Override
  protected void initView(Bundle savedInstanceState) {
    setContentView(R.layout.activity_order_detail);

    // Kept so that every request can read the order id extra later.
    orderIntent = getIntent();

    task_back = (LinearLayout) findViewById(R.id.task_back);
    // Each loop fills the view array at the same index as its id array, which is the order
    // setOrderStatus relies on.
    for (int i = 0; i < mImgIds.length; i++) mImgs[i] = (ImageView) findViewById(mImgIds[i]);
    for (int i = 0; i < mDivideIds.length; i++) mDivides[i] = (ImageView) findViewById(mDivideIds[i]);
    for (int i = 0; i < mTxtIds.length; i++) mTxts[i] = (TextView) findViewById(mTxtIds[i]);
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
    for (int i = 0; i < mPicIds.length; i++) mPicImage[i] = (RoundImageView) findViewById(mPicIds[i]);
    info_acceptor_layout = (FrameLayout) findViewById(R.id.info_acceptor_layout);
    acceptor_layout = (LinearLayout) findViewById(R.id.acceptor_layout);
    acceptor_portrait = (RoundImageView) findViewById(R.id.acceptor_portrait);
    acceptor_nickname = (TextView) findViewById(R.id.acceptor_nickname);
    acceptor_sex_layout = (LinearLayout) findViewById(R.id.acceptor_sex_layout);
    acceptor_sex_symbol = (ImageView) findViewById(R.id.acceptor_sex_symbol);
    acceptor_age = (TextView) findViewById(R.id.acceptor_age);
    acceptor_grade_layout = (LinearLayout) findViewById(R.id.acceptor_grade_layout);
    acceptor_grade = (TextView) findViewById(R.id.acceptor_grade);
    interactBtn = (Button) findViewById(R.id.task_interact_btn);
    handleBtn = (Button) findViewById(R.id.task_handle_btn);
    chatBtn1 = (Button) findViewById(R.id.task_chat_btn1);
    chatBtn2 = (Button) findViewById(R.id.task_chat_btn2);
    task_location = (TextView) findViewById(R.id.task_location);
    task_start_time = (TextView) findViewById(R.id.task_start_time);
    task_order_number = (TextView) findViewById(R.id.task_order_number);
    task_create_time = (TextView) findViewById(R.id.task_create_time);
    task_pay_time = (TextView) findViewById(R.id.task_pay_time);
    task_finish_time = (TextView) findViewById(R.id.task_finish_time);
  }

  /**
   * The request is asynchronous and its callbacks are delivered on the main thread after this
   * method returns, so the dialog is shown before any callback can dismiss it.
   */
  @Override
  protected void processLogic(Bundle savedInstanceState) {
    loadOrderDetail();
    showProcessDialog();
  }

  @Override
  protected void setListener() {
    task_back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    // The button label, set by showOrderDetail from the order status, is the only state that picks
    // the action: "接单" sends orderAccept, "同意" sends orderHandle("1"), "确认" sends sureOrder, and
    // "评价" opens the rating popup. A label changed in showOrderDetail must be changed here too.
    interactBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String btnText = interactBtn.getText().toString();
        if (btnText.equals("接单")) {
          Dialog.showDialog(OrderDetailActivity.this,
              "是否接这笔订单",
              null,
              new iDialogConfirmListener() {
                @Override
                public void onClick() {
                  orderAccept();
                  // Shown after the request is subscribed; the request callback dismisses it.
                  showProcessDialog();
                }
              });
        }
        if (btnText.equals("同意")) {
          Dialog.showDialog(OrderDetailActivity.this,
              "同意TA接单吗？",
              null,
              new iDialogConfirmListener() {
                @Override
                public void onClick() {
                  orderHandle("1");
                  showProcessDialog();
                }
              });
        }
        if (btnText.equals("确认")) {
          Dialog.showDialog(OrderDetailActivity.this,
              "订单是否已完成？",
              null,
              new iDialogConfirmListener() {
                @Override
                public void onClick() {
                  sureOrder();
                  showProcessDialog();
                }
              });
        }
        if (btnText.equals("评价")) {
          // Cleared first so a rating from an earlier popup is not sent again.
          mEvaluateMark = 0.0f;
          // A fresh popup is inflated on every tap; it dims the window as it is built and restores
          // it when dismissed.
          initEvaluatePop();
          popEvaluate.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
      }
    });
    // Same label dispatch as interactBtn: "取消" sends orderHandle("3") and "拒绝" sends
    // orderHandle("2").
    handleBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (handleBtn.getText().toString().equals("取消")) {
          Dialog.showDialog(OrderDetailActivity.this,
              "确定取消该则订单吗？",
              null,
              new iDialogConfirmListener() {
                @Override
                public void onClick() {
                  orderHandle("3");
                  showProcessDialog();
                }
              });
        }
        if (handleBtn.getText().toString().equals("拒绝")) {
          Dialog.showDialog(OrderDetailActivity.this,
              "拒绝TA接单吗？",
              null,
              new iDialogConfirmListener() {
                @Override
                public void onClick() {
                  orderHandle("2");
                  showProcessDialog();
                }
              });
        }
      }
    });
    // Two chat buttons share one handler; showOrderDetail shows chatBtn1 to the viewer who is not
    // the publisher and chatBtn2 to the publisher.
    chatBtn1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!mPersonId.equals("") && !mPersonName.equals("")) {
          openRongCloudChat();
        }
      }
    });
    chatBtn2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!mPersonId.equals("") && !mPersonName.equals("")) {
          openRongCloudChat();
        }
      }
    });
    // Opens the browser at the first picture with the whole URL list; nothing happens while no
    // picture has loaded.
    task_pic_layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mPics.size() > 0) {
          Intent intent = new Intent(OrderDetailActivity.this, ImageBrowserActivity.class);
          intent.putExtra("position", 0);
          // The list is passed as Serializable, so the browser receives it through the intent
          // extras.
          intent.putExtra("albums", (Serializable) mPics);
          intent.putExtra("source", "network");
          startActivity(intent);
          overridePendingTransition(R.anim.zoom_enter, 0);
        }
      }
    });
  }

  /**
   * 加载订单详情
   */
  private void loadOrderDetail() {
    Map<String, String> body = new HashMap<>();
    body.put("u_id", sharedPreferences.getString("user_id", ""));
    body.put("token", sharedPreferences.getString("user_token", ""));
    body.put("mo_id", orderIntent.getStringExtra(KEY_ORDER_ID));
    RetrofitManager.getInstance().createReq(ApiServer.class)
        .loadTaskDetail(body)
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
            // On any other status nothing is rendered and the layout keeps its defaults.
            if (response.getStatus().equals("success")) showOrderDetail(response.getData());
            dismissProcessDialog();
          }
        });
  }

  /**
   * 显示订单详情
   *
   * @param item TaskDetails
   */
  private void showOrderDetail(TaskDetailEntity.TaskDetail item) {
    if (!Validator.isStringNULL(item.getHeadimg()))
      Glide.with(this).load(item.getHeadimg()).crossFade().into(task_portrait);
    task_nickname.setText(item.getUsername());
    // Only "1" and "2" change the gender badge; any other value leaves the layout default.
    if (item.getU_sex().equals("1")) {
      task_sex_layout.setBackgroundResource(R.drawable.bg_sex_male);
      task_sex_symbol.setImageResource(R.drawable.sex_male_white);
    } else if (item.getU_sex().equals("2")) {
      task_sex_layout.setBackgroundResource(R.drawable.bg_sex_female);
      task_sex_symbol.setImageResource(R.drawable.sex_female_white);
    }
    task_age.setText(item.getU_birth());
    task_grade_layout.setBackgroundResource(R.drawable.bg_grade);
    task_grade.setText(item.getU_score());
    if (item.getU_id().equals(sharedPreferences.getString("user_id", ""))) {
      // Integer.valueOf throws NumberFormatException if the status is not a number.
      setOrderStatus(Integer.valueOf(item.getMo_status()), "release");
      chatBtn1.setVisibility(View.GONE);
      chatBtn2.setVisibility(View.VISIBLE);
      if (item.getMo_status().equals("1")) {
        interactBtn.setVisibility(View.GONE);
        handleBtn.setVisibility(View.VISIBLE);
        handleBtn.setText("取消");
        info_acceptor_layout.setVisibility(View.GONE);
        acceptor_layout.setVisibility(View.GONE);
      } else {
        info_acceptor_layout.setVisibility(View.VISIBLE);
        acceptor_layout.setVisibility(View.VISIBLE);
        if (item.getMo_status().equals("2")) {
          interactBtn.setVisibility(View.VISIBLE);
          interactBtn.setText("同意");
          handleBtn.setVisibility(View.VISIBLE);
          handleBtn.setText("拒绝");
        } else if (item.getMo_status().equals("3")) {
          interactBtn.setVisibility(View.VISIBLE);
          interactBtn.setText("确认");
          handleBtn.setVisibility(View.GONE);
        } else if (item.getMo_status().equals("4")) {
          interactBtn.setVisibility(View.VISIBLE);
          interactBtn.setText("评价");
          handleBtn.setVisibility(View.GONE);
        } else if (item.getMo_status().equals("5")) {
          interactBtn.setVisibility(View.GONE);
          handleBtn.setVisibility(View.GONE);
        }
        // The publisher's chat partner is the acceptor; these are the fields the chat buttons
        // check.
        mPersonId = item.getAccu_id();
        mPersonName = item.getAccu_name();
        if (!Validator.isStringNULL(item.getAccu_headimg()))
          Glide.with(this).load(item.getAccu_headimg()).crossFade().into(acceptor_portrait);
        acceptor_nickname.setText(item.getAccu_name());
        if (item.getAccu_sex().equals("1")) {
          acceptor_sex_layout.setBackgroundResource(R.drawable.bg_sex_male);
          acceptor_sex_symbol.setImageResource(R.drawable.sex_male_white);
        } else if (item.getAccu_sex().equals("2")) {
          acceptor_sex_layout.setBackgroundResource(R.drawable.bg_sex_female);
          acceptor_sex_symbol.setImageResource(R.drawable.sex_female_white);
        }
        acceptor_age.setText(item.getAccu_birth());
        acceptor_grade_layout.setBackgroundResource(R.drawable.bg_grade);
        acceptor_grade.setText(item.getAccu_score());
      }
    } else {
      // The "accept" type lets setOrderStatus light the last step once the order reaches status 4.
      setOrderStatus(Integer.valueOf(item.getMo_status()), "accept");
      // A non-publisher chats with the publisher.
      mPersonId = item.getU_id();
      mPersonName = item.getUsername();
      chatBtn1.setVisibility(View.VISIBLE);
      chatBtn2.setVisibility(View.GONE);
      handleBtn.setVisibility(View.GONE);
      if (item.getMo_status().equals("1")) {
        interactBtn.setVisibility(View.VISIBLE);
        interactBtn.setText("接单");
        info_acceptor_layout.setVisibility(View.GONE);
        acceptor_layout.setVisibility(View.GONE);
      } else {
        interactBtn.setVisibility(View.GONE);
        info_acceptor_layout.setVisibility(View.VISIBLE);
        acceptor_layout.setVisibility(View.VISIBLE);
        if (!Validator.isStringNULL(item.getAccu_headimg()))
          Glide.with(this).load(item.getAccu_headimg()).crossFade().into(acceptor_portrait);
        acceptor_nickname.setText(item.getAccu_name());
        if (item.getAccu_sex().equals("1")) {
          acceptor_sex_layout.setBackgroundResource(R.drawable.bg_sex_male);
          acceptor_sex_symbol.setImageResource(R.drawable.sex_male_white);
        } else if (item.getAccu_sex().equals("2")) {
          acceptor_sex_layout.setBackgroundResource(R.drawable.bg_sex_female);
          acceptor_sex_symbol.setImageResource(R.drawable.sex_female_white);
        }
        acceptor_age.setText(item.getAccu_birth());
        acceptor_grade_layout.setBackgroundResource(R.drawable.bg_grade);
        acceptor_grade.setText(item.getAccu_score());
      }
    }
    task_title.setText(item.getCate_title());
    task_content.setText(item.getMo_detail());
    task_pay_cost.setText(item.getMo_cost());
    task_commission.setText(item.getMo_commision());
    task_total_cost.setText(item.getMoney());
    if (!Validator.isStringNULL(item.getMo_img())) {
      // The image field holds paths joined by "|"; the bar is escaped because split takes a
      // regular expression.
      showPics(item.getMo_img().split("\\|"));
      info_pic_layout.setVisibility(View.VISIBLE);
      task_pic_layout.setVisibility(View.VISIBLE);
    } else {
      info_pic_layout.setVisibility(View.GONE);
      task_pic_layout.setVisibility(View.GONE);
    }
    task_location.setText(item.getMo_area());
    // Shows the characters at indices 5 to 15 of the start time, eleven in all; a value shorter
    // than 16 characters throws StringIndexOutOfBoundsException.
    task_start_time.setText(item.getMo_gmt_start().substring(5, 16));
    task_order_number.setText(item.getMo_sn());
    task_create_time.setText(item.getMo_gmt_create());
    task_pay_time.setText(item.getMo_gmt_accept());
    task_finish_time.setText(item.getMo_gmt_complete());
  }

  /**
   * 显示图片
   *
   * @param picArr 图片路径数组
   */
  private void showPics(String[] picArr) {
    for (int i = 0; i < picArr.length; i++) {
      if (!picArr[i].equals("")) {
        String url = "http://images.example" + picArr[i].replace("_thumb", "");
        Glide.with(this).load(url).crossFade().into(mPicImage[i]);
        mPics.add(url);
      }
    }
  }

  /**
   * 设置订单状态
   *
   * @param status 订单状态
   * @param type   类别
   */
  private void setOrderStatus(int status, String type) {
    if (type.equals("accept") && status == 4) status = 5;
    for (int i = 0; i < mImgIds.length; i++) if (i <= status - 1) mImgs[i].setImageResource(R.drawable.green_select);
    for (int i = 0; i < mDivideIds.length; i++)
      if (i <= status - 2) mDivides[i].setImageResource(R.color.green_select);
    for (int i = 0; i < mTxtIds.length; i++)
      if (i <= status - 1) mTxts[i].setTextColor(getResources().getColor(R.color.green_select));
  }

  /**
   * 接单
   */
  private void orderAccept() {
    Map<String, String> body = new HashMap<>();
    body.put("u_id", sharedPreferences.getString("user_id", ""));
    body.put("token", sharedPreferences.getString("user_token", ""));
    body.put("mo_id", orderIntent.getStringExtra(KEY_ORDER_ID));
    RetrofitManager.getInstance().createReq(ApiServer.class)
        .taskAccept(body)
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
            if (response.getStatus().equals("success")) {
              showToast("接单成功");
              finish();
            } else if (((String) response.getData()).equals("403")) {
              showToast("任务不存在");
            }
            dismissProcessDialog();
          }
        });
  }

  /**
   * 同意、拒绝接单、取消
   *
   * @param accept 接受方式 1 同意 2 拒绝 3 取消
   */
  private void orderHandle(String accept) {
    Map<String, String> body = new HashMap<>();
    body.put("u_id", sharedPreferences.getString("user_id", ""));
    body.put("token", sharedPreferences.getString("user_token", ""));
    body.put("mo_id", orderIntent.getStringExtra(KEY_ORDER_ID));
    body.put("accept", accept);
    RetrofitManager.getInstance().createReq(ApiServer.class)
        .handleOrder(body)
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
            if (response.getStatus().equals("success")) {
              if (accept.equals("1")) {
                ToastUtil.show("订单已同意");
              }
              if (accept.equals("2")) {
                ToastUtil.show("订单已拒绝");
              }
              if (accept.equals("3")) {
                ToastUtil.show("取消成功");
              }
              finish();
            } else {
              String code = (String) response.getData();
              if (code.equals("403")) ToastUtil.show("订单不存在");
              if (code.equals("404")) ToastUtil.show("非法操作");
            }
            dismissProcessDialog();
          }
        });
  }

  /**
   * 确认完成
   */
  private void sureOrder() {
    Map<String, String> body = new HashMap<>();
    body.put("u_id", sharedPreferences.getString("user_id", ""));
    body.put("token", sharedPreferences.getString("user_token", ""));
    body.put("mo_id", orderIntent.getStringExtra(KEY_ORDER_ID));
    RetrofitManager.getInstance().createReq(ApiServer.class)
        .sureOrder(body)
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
            if (response.getStatus().equals("success")) {
              ToastUtil.show("确认成功");
              finish();
            } else if (((String) response.getData()).equals("403")) {
              ToastUtil.show("订单不存在");
            }
            dismissProcessDialog();
          }
        });
  }

  /**
   * 评价订单
   */
  private void evaluateOrder() {
    Map<String, String> body = new HashMap<>();
    body.put("u_id", sharedPreferences.getString("user_id", ""));
    body.put("token", sharedPreferences.getString("user_token", ""));
    body.put("mo_id", orderIntent.getStringExtra(KEY_ORDER_ID));
    body.put("star", mEvaluateMark + "");
    RetrofitManager.getInstance().createReq(ApiServer.class)
        .evaluateOrder(body)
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
            if (response.getStatus().equals("success")) {
              ToastUtil.show("评价成功");
              finish();
            } else {
              String code = (String) response.getData();
              if (code.equals("403")) ToastUtil.show("订单不存在");
              // Code "40006" is reported as a rating error.
              if (code.equals("40006")) ToastUtil.show("评分出错");
            }
            popEvaluate.dismiss();
            dismissProcessDialog();
          }
        });
  }

  /**
   * 进入聊天界面
   */
  private void openRongCloudChat() {
    try {
      RongIM.getInstance().startPrivateChat(this, mPersonId, mPersonName);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * 初始化评价弹出框
   */
  private void initEvaluatePop() {
    View view = LayoutInflater.from(this).inflate(R.layout.pop_order_evaluate, null);
    popEvaluate = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // The transparent background lets the focusable, outside-touchable popup be dismissed by
    // touches outside it.
    popEvaluate.setBackgroundDrawable(new ColorDrawable(0));
    final StarBar pop_star = (StarBar) view.findViewById(R.id.pop_evaluate_star);
    final TextView pop_txt = (TextView) view.findViewById(R.id.pop_evaluate_value);
    final Button pop_btn = (Button) view.findViewById(R.id.pop_evaluate_btn);
    pop_btn.setTag("do not");
    popEvaluate.setFocusable(true);
    popEvaluate.setOutsideTouchable(true);
    popEvaluate.update();
    // The window is dimmed here, before showAtLocation, and brought back to full alpha by the
    // dismiss listener.
    backgroundAlpha(0.5f);
    // Allows fractional marks such as 3.5.
    pop_star.setIntegerMark(false);
    pop_star.setIsTouch(true);
    pop_star.setOnStarChangeListener(new StarBar.OnStarChangeListener() {
      @Override
      public void onStarChange(float mark) {
        if (mark > 0) {
          mEvaluateMark = mark;
          pop_txt.setText("当前评分：" + mark);
          pop_btn.setBackgroundResource(R.drawable.bg_rourec_main);
          pop_btn.setTag("do");
        } else {
          pop_btn.setBackgroundResource(R.drawable.bg_rourec_graye2);
          pop_btn.setTag("do not");
        }
      }
    });
    pop_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (pop_btn.getTag().equals("do")) {
          evaluateOrder();
          showProcessDialog();
        }
      }
    });
    popEvaluate.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        backgroundAlpha(1f);
      }
    });
  }

  /**
   * 设置添加屏幕的背景透明度
   *
   * @param bgAlpha 透明度
   */
  public void backgroundAlpha(float bgAlpha) {
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.alpha =
        bgAlpha; // 0.0-1.0
    getWindow().setAttributes(lp);
  }

}
