/*
 * Process-wide singleton that shows PayInputView in a PopupWindow at the bottom of the screen and
 * dims the activity window while it is open. Callers chain
 * getInstance().with(activity).showPayPop(anchor, callback). with drops any earlier popup, so the
 * next show builds a new one for that activity. Finishing the password or tapping cancel reports
 * to the callback and dismisses the popup, and dismissal restores full window alpha.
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
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.evlalin.user.R;

public class PayPassPop {
	private static PayPassPop popPay;
	Activity activity;
	PopupWindow popPayInput;
	OnPayKeyClick onClick;

	/**
	 * 获取单例
	 */
	public static synchronized PayPassPop getInstance() {
		if (popPay == null) {
			popPay = new PayPassPop();
		}
		return popPay;
	}

	public PayPassPop with(Activity activity) {
		this.activity = activity;
		popPayInput = null;
		// Returns the singleton so calls can be chained.
		return popPay;
	}

	/**
	 * 显示支付密码输入界面
	 */
	public PopupWindow showPayPop(View v, OnPayKeyClick onClick) {
		// Kept in a field, so listeners built once by initPayInputPop always call the latest
		// callback.
		this.onClick = onClick;
		if (popPayInput == null) {
			initPayInputPop();
		}
		// Halves the activity window's alpha before showing.
		backgroundAlpha(0.5f);
		popPayInput.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		return popPayInput;

	}

	/**
	 * 初始化输入密码popwindow界面
	 */
	private void initPayInputPop() {
		final View view = LayoutInflater.from(activity).inflate(R.layout.pop_pay_input, null);
		popPayInput = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popPayInput.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popPayInput.setAnimationStyle(R.anim.down_in);
		final PayInputView pop_pay_input = (PayInputView) view.findViewById(R.id.pop_pay_input_view);

		popPayInput.setFocusable(true);
		popPayInput.setOutsideTouchable(true);
		popPayInput.update();
		backgroundAlpha(0.5f);

		// 密码输完触发
		pop_pay_input.setOnFinishInput(new OnPasswordInputFinish() {
			@Override
			public void inputFinish() {
				if (onClick != null) {
					// The callback runs before the popup is dismissed.
					onClick.sureOnClick(pop_pay_input.getStrPassword().toString());
				}
				popPayInput.dismiss();
			}
		});

		// 右上角取消点击
		pop_pay_input.getCancelLayout().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClick != null) {
					onClick.cancelOnClick();
				}
				popPayInput.dismiss();
			}

		});

		popPayInput.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	/**
	 * Sets the alpha of the whole activity window; 1f restores it.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

}
