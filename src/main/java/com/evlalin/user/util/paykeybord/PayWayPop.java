/*
 * Singleton PopupWindow at the bottom of the screen that lets the user pick one of three payment
 * options and confirm. with(activity, hasYuePay) drops the old popup and clears the selection;
 * showPayPop builds the popup if needed, dims the window and shows it. Each row's click handler
 * shows its check image and stores the matching mWays entry in mWay. Confirm reports mWay through
 * OnPayWayClick, or shows a toast if nothing is chosen.
 */
package com.evlalin.user.util.paykeybord;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.evlalin.user.R;
import com.evlalin.user.util.ToastUtil;

public class PayWayPop {
	private static PayWayPop popPay;
	Activity activity;
	PopupWindow popPayWay;
	OnPayWayClick onClick;
	/**
	 * Index i of mLayoutIds, mImgIds and mWays refers to the same option, so the three orders must
	 * match.
	 */
	int[] mLayoutIds = { R.id.pay_ye_layout, R.id.pay_zf_layout, R.id.pay_wx_layout };
	LinearLayout[] mLayouts = new LinearLayout[mLayoutIds.length];
	int[] mImgIds = { R.id.pay_ye, R.id.pay_zf, R.id.pay_wx };
	ImageView[] mImgs = new ImageView[mImgIds.length];
	/**
	 * May use the constants declared below because they are compile-time constant strings.
	 */
	String[] mWays = { PAY_YE, PAY_ZF, PAY_WX };

	/**
	 * An empty string means no option is chosen.
	 */
	String mWay = "";
	boolean hasYuePay = true; // 是否有余额支付

	public static final String PAY_YE = "yue";
	public static final String PAY_ZF = "zhifu";
	public static final String PAY_WX = "weixin";

	/**
	 * 获取单例
	 */
	public static synchronized PayWayPop getInstance() {
		if (popPay == null) {
			popPay = new PayWayPop();
		}
		return popPay;
	}

	public PayWayPop with(Activity activity, boolean hasYuePay) {
		// Dropping the popup forces a rebuild, so the new hasYuePay and a blank selection take
		// effect.
		popPayWay = null;
		this.activity = activity;
		this.hasYuePay = hasYuePay;
		mWay = "";
		return popPay;
	}

	/**
	 * 显示支付方式选择界面
	 */
	public PopupWindow showPayPop(View v, OnPayWayClick onClick) {
		this.onClick = onClick;
		if (popPayWay == null) {
			initPayWayPop();
		}
		backgroundAlpha(0.5f);
		popPayWay.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		return popPayWay;

	}

	/**
	 * 初始化支付方式选择popwindow界面
	 */
	private void initPayWayPop() {
		final View view = LayoutInflater.from(activity).inflate(R.layout.pop_pay_way, null);
		popPayWay = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popPayWay.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popPayWay.setAnimationStyle(R.anim.down_in);

		FrameLayout pay_sure = (FrameLayout) view.findViewById(R.id.pay_sure);

		for (int i = 0; i < mLayoutIds.length; i++) {
			mLayouts[i] = (LinearLayout) view.findViewById(mLayoutIds[i]);
			mLayouts[i].setOnClickListener(new myPayWayClick(i));
			mImgs[i] = (ImageView) view.findViewById(mImgIds[i]);
			// Every check image starts hidden, matching the empty mWay.
			mImgs[i].setVisibility(View.INVISIBLE);
		}
		popPayWay.setFocusable(true);
		popPayWay.setOutsideTouchable(true);
		popPayWay.update();
		backgroundAlpha(0.5f);

		// With no balance payment, row 0 is hidden, so its option cannot be picked.
		if (hasYuePay) {
			mLayouts[0].setVisibility(View.VISIBLE);
		} else {
			mLayouts[0].setVisibility(View.GONE);
		}

		pay_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing chosen, the popup stays open and a toast is shown.
				if (mWay.equals("")) {
					ToastUtil.show("请先选择支付方式");
				} else {
					popPayWay.dismiss();
					if (onClick != null) {
						onClick.sureOnClick(mWay);
					}
				}
			}
		});

		popPayWay.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * Bound to one option index; index 2 shows mImgs[2], hides the others and sets mWay to
	 * "weixin".
	 */
	private class myPayWayClick implements OnClickListener {
		int index;

		public myPayWayClick(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			for (int i = 0; i < mLayoutIds.length; i++) {
				if (i == index) {
					mImgs[i].setVisibility(View.VISIBLE);
					mWay = mWays[i];
				} else {
					mImgs[i].setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
