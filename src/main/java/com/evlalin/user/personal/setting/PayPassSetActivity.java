/*
 * Serves two flows on one screen, first-time payment password setup and recovery, chosen by the
 * KEY_SOURCE extra of the launching Intent. processLogic sets the title from that extra, and the
 * confirm click reads it again to call setPayPass or findPayPass. Both methods MD5-hash the new
 * password and its repeat and post them with the stored user id and token; recovery also sends the
 * "code" extra as "msg". Input is checked locally first: both fields must be non-empty, exactly
 * six characters and equal. A successful setup also stores "is_set" as "1" in the shared
 * preferences.
 */
package com.evlalin.user.personal.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.MD5;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PayPassSetActivity extends BaseActivity {
	private LinearLayout zfszBack;
	private EditText paypass_input;
	private EditText paypass_input_again;
	private Button qrszBtn;
	private TextView zfszTitle;
	/**
	 * The Intent that started the screen, kept in a field so the title logic, the click handler
	 * and the recovery request all read the same extras.
	 */
	private Intent intent;
	//MyContext在各个Activity间进行共享
	private SharedPreferences sharedPreferences=MyContext.getInstance().getSharedPreferences();
	/**
	 * The extra key and its two values. A caller must put one of the two values under KEY_SOURCE
	 * to pick the flow and the title.
	 */
	public static final String KEY_SOURCE="source";
	public static final String SOURCE_ZFMM_SET="zfset";
	public static final String SOURCE_ZFMM_FIND="zffind";
	
	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id=v.getId();
			switch (id) {
			case R.id.zfsz_mm_back:
				finish();
				break;
			case R.id.qrsz_btn:
				String pass=paypass_input.getText().toString();
				String passAgain=paypass_input_again.getText().toString();
				if (isInputCorrect(pass,passAgain)) {
					// SOURCE_ZFMM_FIND sends the recovery request and SOURCE_ZFMM_SET the setup
					// request; the progress dialog is shown after either one.
					if (intent.getStringExtra(KEY_SOURCE).equals(SOURCE_ZFMM_FIND)) {
						findPayPass(pass,passAgain);
					} else if(intent.getStringExtra(KEY_SOURCE).equals(SOURCE_ZFMM_SET)) {
						setPayPass(pass,passAgain);
					}
					showProcessDialog();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_paypass_set);
		// Read once here and stored before the views are looked up.
		intent = getIntent();
		initView();
		
	}

	private void initView() {
		zfszBack = (LinearLayout) findViewById(R.id.zfsz_mm_back);
		zfszTitle = (TextView) findViewById(R.id.zfsz_title);
		paypass_input = (EditText) findViewById(R.id.pay_pass_input);
		paypass_input_again = (EditText) findViewById(R.id.pay_pass_input_again);
		qrszBtn = (Button) findViewById(R.id.qrsz_btn);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		if (intent!=null) {
			if (intent.getStringExtra(KEY_SOURCE).equals(SOURCE_ZFMM_FIND)) {
				zfszTitle.setText("找回支付密码");
			} else if(intent.getStringExtra(KEY_SOURCE).equals(SOURCE_ZFMM_SET)) {
				zfszTitle.setText("设置支付密码");
			}
		}
	}

	@Override
	protected void setListener() {
		zfszBack.setOnClickListener(myOnClickListener);
		qrszBtn.setOnClickListener(myOnClickListener);
	}
	/**
	 * Unlike the modify screen, this screen checks the match locally. For example, "123456" and
	 * "123465" pass the empty and length checks, then fail with the confirm toast.
	 */
	private boolean isInputCorrect(String pass,String passAgain) {
		boolean result=false;
		if (pass.equals("")||passAgain.equals("")) {
			showToast("密码不能为空");
		}else if(pass.length()==6&&passAgain.length()==6) {
			if (!pass.equals(passAgain)) {
				showToast("请确认密码是否正确");
			}else {
				result=true;
			}
		}else{
			showToast("密码长度为6");
		}
		return result;
	}
	
	/**
	 * 向服务器提交支付密码设置接口
	 */
	private void setPayPass(String pass,String passAgain) {
		try{
			//用HashMap来存储账号和密码
			Map<String, String> map=new HashMap<String, String>();
			//调用MD5类中的getMD5加密方法
			map.put("u_id", sharedPreferences.getString("user_id", ""));
			map.put("token", sharedPreferences.getString("user_token", ""));
			map.put("u_password", MD5.getMD5(pass));
			map.put("reu_password", MD5.getMD5(passAgain));
	 
			RetrofitManager.getInstance().createReq(ApiServer.class).setPayPass(map).subscribeOn(Schedulers.io())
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
					//判断设置支付密码是否成功
					if (response.getStatus().equals("success")) {
						showToast("密码设置成功");
						// Setting "is_set" to "1" in the shared preferences records on the device
						// that a payment password now exists.
						sharedPreferences.edit().putString("is_set","1").commit();
						finish();
					}else {
						// On failure, "402" means a payment password is already set and "403" that
						// the two entries differed; other codes show no toast.
						String data=(String)response.getData();
						if (data.equals("402")) {
							showToast("支付密码已存在，无需再次设置");
						}
						if (data.equals("403")) {
							showToast("两次输入密码不一致");
						}
					}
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
	 * 向服务器提交支付密码找回接口
	 */
	private void findPayPass(String pass,String passAgain) {
		try{
			//用HashMap来存储账号和密码
			Map<String, String> map=new HashMap<String, String>();
			//调用MD5类中的getMD5加密方法
			map.put("u_id", sharedPreferences.getString("user_id", ""));
			map.put("token", sharedPreferences.getString("user_token", ""));
			map.put("u_password", MD5.getMD5(pass));
			map.put("reu_password", MD5.getMD5(passAgain));
			// Recovery adds the SMS code taken from the "code" extra of the starting Intent.
			map.put("msg", intent.getStringExtra("code"));
	 
			RetrofitManager.getInstance().createReq(ApiServer.class).findPayPass(map).subscribeOn(Schedulers.io())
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
					//判断找回密码是否成功
					if (response.getStatus().equals("success")) {
						showToast("密码成功找回");
						finish();
					}else if (((String) response.getData()).equals("403")) {
						showToast("验证码错误或已过期");
					} 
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
}
