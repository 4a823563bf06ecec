/*
 * Lets the user reset their login password by phone: a captcha button requests an SMS code and
 * starts a 60-second countdown, and a confirm button checks the form and posts the new password.
 * RegisterCodeTimer drives the countdown and reports each tick to mCodeHandler. The handler
 * relabels the captcha button and, at the end, re-enables it and sets the shared "time" preference
 * to -1. processLogic reads that preference, so a reopened screen can resume a countdown. Both
 * network calls run on the IO scheduler and deliver their results on the main thread, where they
 * dismiss the progress dialog.
 */
package com.evlalin.user.personal.setting;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.MD5;
import com.evlalin.user.util.RegisterCodeTimer;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PassModActivity extends BaseActivity{
	private LinearLayout modify_back;
	private EditText modify_phone_input;
	private EditText modify_captcha_input;
	private Button modify_captcha_btn;
	private EditText modify_password_input;
	private EditText modify_password_sure;
	private Button modify_sure_btn;
	/**
	 * Timer for the current countdown. A new one is created for each code request, and it is
	 * cancelled when that request fails, so the button is freed at once.
	 */
	private RegisterCodeTimer mCodeTimer;
	//MyContext在各个Activity间进行共享
	private SharedPreferences sharedPreferences=MyContext.getInstance().getSharedPreferences();
	//用Handler来实现验证码定时触发器
	@SuppressLint("HandlerLeak")
	Handler mCodeHandler = new Handler(){
				// Runs on the main thread. For each tick, IN_RUNNING carries the button label in
				// msg.obj; END_RUNNING carries the final label.
				@Override
				public void handleMessage(Message msg) {
				if(msg.what == RegisterCodeTimer.IN_RUNNING){
					modify_captcha_btn.setText(msg.obj.toString());
				}else if(msg.what == RegisterCodeTimer.END_RUNNING){
					// Re-enabling the button here is what allows another code request once the
					// countdown ends. Writing -1 to "time" marks that no countdown is pending.
					modify_captcha_btn.setEnabled(true);
					modify_captcha_btn.setText(msg.obj.toString());
					//重新设置剩余时间
					sharedPreferences.edit().putInt("time", -1).commit();
				}
			}
	};
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_password_modify);
		modify_back = (LinearLayout) findViewById(R.id.modify_back);
		modify_phone_input = (EditText) findViewById(R.id.modify_phone_input);
		modify_captcha_input = (EditText) findViewById(R.id.modify_captcha_input);
		modify_captcha_btn = (Button) findViewById(R.id.modify_captcha_btn);
		modify_password_input = (EditText) findViewById(R.id.modify_password_input);
		modify_password_sure = (EditText) findViewById(R.id.modify_password_sure);
		modify_sure_btn = (Button) findViewById(R.id.modify_btn);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		//设置默认值
		modify_phone_input.setText(sharedPreferences.getString("phone", ""));
		//设置验证码剩余时间
		int time = sharedPreferences.getInt("time", -1);
		// -1 is the default for a missing "time" key, so no countdown resumes. Any other value is
		// taken as seconds left, and 1 becomes a full 60, e.g. a stored 1 gives a 60000 ms timer
		// with 1000 ms ticks.
		if(time != -1){
			if (time == 1) {
				time = 60;
			}
			// The button stays disabled until the handler receives END_RUNNING.
			modify_captcha_btn.setEnabled(false);
			mCodeTimer = new RegisterCodeTimer(time*1000, 1000L, mCodeHandler);
			mCodeTimer.start();
		}
	}

	@Override
	protected void setListener() {
		modify_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		modify_captcha_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The phone must be non-empty and exactly 11 characters after trimming. For
				// example, ten characters shows the format toast and sends no request.
				if (modify_phone_input.getText().toString().trim().equals("")) {
					showToast("手机号不能为空");
				}else if (modify_phone_input.getText().toString().trim().length()!=11) {
					showToast("手机号格式不正确");
				}else {
					// The countdown starts before the request, so the button stays locked while
					// the call is in flight; onError undoes this if the call fails.
					modify_captcha_btn.setEnabled(false);
					mCodeTimer = new RegisterCodeTimer(60000L, 1000L, mCodeHandler);
					mCodeTimer.start();
					getVerifyCode();
					// The dialog is shown after the request is issued. This still works because
					// results are posted to the main thread and run only after this click handler
					// returns.
					showProcessDialog();
				}
				
			}
		});
		modify_sure_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is sent unless every field check passes; isInputCorrect shows its own
				// toast for the first check that fails.
				if (isInputCorrect()) {
					passwordModify();
					showProcessDialog();
				}
				
			}
		});
	}
	//获取验证码
		private void getVerifyCode() {
			String mobile = modify_phone_input.getText().toString().trim();
			// Sends the trimmed phone number, the same value the click handler just checked.
			RetrofitManager.getInstance().createReq(ApiServer.class).getVerifyCode(mobile,"1").subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Subscriber<BaseResponse>() {
				@Override
				public void onCompleted() {
					
					
				}

				@Override
				public void onError(Throwable e) {
					// On a transport failure the countdown is cancelled, the "time" preference is
					// reset and the button label and state are restored, so the user can ask again
					// at once.
					dismissProcessDialog();
					if (mCodeTimer != null) {
						mCodeTimer.cancel();
					}
					sharedPreferences.edit().putInt("time", -1).commit();
					modify_captcha_btn.setText("获取验证码");
					modify_captcha_btn.setEnabled(true);
					showToast("获取验证码失败，请检查网络");
				}

				@Override
				public void onNext(BaseResponse response) {
					dismissProcessDialog();
					// A non-success status carries a string code in data: "401" maps to the
					// phone-format toast and any other code to the generic one. On success only
					// the dialog closes, and the countdown keeps running.
					boolean success=response.getStatus().equals("success");
					if (!success) {
						String data=(String) response.getData();
						if (data.equals("401")) {
							showToast("手机号格式不正确");
						} else {
							showToast("验证码错误");
						}
					}
				}
			});
		}
		
		/**
		 * 向服务器提交用户信息
		 */
		private void passwordModify() {
			// The checked exceptions come from MD5.getMD5. If hashing throws, no request is sent
			// and only the stack trace is printed.
			try{
				String password = modify_password_input.getText().toString();
				//用HashMap来存储账号和密码
				Map<String, String> map=new HashMap<String, String>();
				//调用MD5类中的getMD5加密方法
				map.put("u_mobile", modify_phone_input.getText().toString());
				// Only the MD5 hash of the password is sent. The captcha is trimmed, the phone is
				// taken as typed, and user id and token fall back to "" when not stored.
				map.put("u_password", MD5.getMD5(password));
				map.put("msg", modify_captcha_input.getText().toString().trim());
				map.put("u_id",sharedPreferences.getString("user_id", ""));
				map.put("token", sharedPreferences.getString("user_token", ""));
		 
				RetrofitManager.getInstance().createReq(ApiServer.class).passwordModify(map).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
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
						//判断修改密码是否成功
						boolean success=response.getStatus().equals("success");
						// Success shows a toast and closes the screen. A failure with data "403"
						// means the SMS code was wrong or expired; other failure codes show
						// nothing.
						if (success) {
							showToast("密码修改成功");
							finish();
						}else if (((String) response.getData()).equals("403")) {
							showToast("验证码错误或已过期");
						} 
						// The dialog is dismissed after every branch, including after finish().
						dismissProcessDialog();
					}
				});
			 }catch (InvalidKeyException e) {
					e.printStackTrace();
				}catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}		
		}

		/**
		 * 对用户输入的信息格式进行正确性验证
		 */
		private boolean isInputCorrect() {
			// Checks run in order and stop at the first failure, each with its own toast; the
			// result is true only when all of them pass.
			boolean result=false;
			if (modify_phone_input.getText().toString().trim().equals("")) {
				showToast("手机号不能为空");
			}else if (modify_phone_input.getText().toString().trim().length()!=11) {
				showToast("手机号不正确");
			}else if (modify_captcha_input.getText().toString().trim().equals("")) {
				showToast("验证码不能为空");
			}else{
				// Passwords are compared after trimming, and both must be at least 6 characters.
				// For example, "abc123" and "abc124" pass the length checks but fail the match.
				String pass1 = modify_password_input.getText().toString().trim();
				String pass2 = modify_password_sure.getText().toString().trim();
				if(pass1.equals("")){
					showToast("密码不能为空");
				}else if (pass1.length()<6) {
					showToast("密码的位数不能少于6位");
				}else if (pass2.equals("")) {
					showToast("请确认密码");
				}else if (pass2.length()<6) {
					showToast("密码的位数不能少于6位");
				}else if (!pass1.equals(pass2)) {
					showToast("两次密码不一致，请检测");
				}else {
					result=true;
				}
			}
			return result;
		}
}
