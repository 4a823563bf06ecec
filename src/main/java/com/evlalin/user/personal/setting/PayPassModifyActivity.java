/*
 * Changes the six-character payment password. The user types the old password, a new one and its
 * repeat; the form is checked locally, then all three are MD5-hashed and posted with the stored
 * user id and token. The SMS code is not typed here but taken from the "code" extra of the
 * launching Intent and sent as "msg". One click listener serves both the back area and the confirm
 * button by switching on the view id. The reply closes the screen on success or maps known failure
 * codes to toasts.
 */
package com.evlalin.user.personal.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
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

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PayPassModifyActivity extends BaseActivity {
	private LinearLayout zfszBack;
	private EditText paypass_old;
	private EditText paypass_input;
	private EditText paypass_input_again;
	private Button qrszBtn;
	//MyContext在各个Activity间进行共享
	private SharedPreferences sharedPreferences=MyContext.getInstance().getSharedPreferences();
	/**
	 * Shared by the back area and the confirm button; views with any other id fall through to the
	 * no-op default.
	 */
	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id=v.getId();
			switch (id) {
			case R.id.zfsz_mm_back:
				finish();
				break;
			case R.id.qrsz_btn:
				// The values are read again after validation and passed as typed, without
				// trimming.
				if (isInputCorrect()) {
					String oldPass=paypass_old.getText().toString();
					String pass=paypass_input.getText().toString();
					String passAgain=paypass_input_again.getText().toString();
					modifyPayPass(oldPass,pass,passAgain);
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
		setContentView(R.layout.activity_paypass_modify);
		// Delegates to the no-argument overload, which looks up the views. It must run after
		// setContentView, because the views are looked up in that layout.
		initView();
		
	}
	private void initView(){
		zfszBack = (LinearLayout) findViewById(R.id.zfsz_mm_back);
		paypass_old = (EditText) findViewById(R.id.pay_pass_old);
		paypass_input = (EditText) findViewById(R.id.pay_pass_input);
		paypass_input_again = (EditText) findViewById(R.id.pay_pass_input_again);
		qrszBtn = (Button) findViewById(R.id.qrsz_btn);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		
	}

	@Override
	protected void setListener() {
		zfszBack.setOnClickListener(myOnClickListener);
		qrszBtn.setOnClickListener(myOnClickListener);
	}
	/**
	 * All three fields must be non-empty and exactly 6 characters; for example, 5 characters in
	 * any one of them shows the length toast. The new and repeated passwords are not compared
	 * here; the server reports a mismatch as "404".
	 */
	private boolean isInputCorrect() {
		boolean result=false;
		String oldPass=paypass_old.getText().toString();
		String pass=paypass_input.getText().toString();
		String passAgain=paypass_input_again.getText().toString();
		if (pass.equals("")||passAgain.equals("")||oldPass.equals("")) {
			showToast("密码不能为空");
		}else if(pass.length()==6&&passAgain.length()==6&&oldPass.length()==6) {
			result=true;
		}else{
			showToast("密码长度为6");
		}
		return result;
	}
	
	/**
	 * 向服务器提交支付密码修改接口
	 */
	private void modifyPayPass(String oldPass,String pass,String passAgain) {
		try{
			//用HashMap来存储账号和密码
			Map<String, String> map=new HashMap<String, String>();
			//调用MD5类中的getMD5加密方法
			map.put("u_id", sharedPreferences.getString("user_id", ""));
			map.put("token", sharedPreferences.getString("user_token", ""));
			map.put("old_password", MD5.getMD5(oldPass));
			map.put("u_password", MD5.getMD5(pass));
			map.put("reu_password", MD5.getMD5(passAgain));
			// The code comes from the starting Intent, not from any field on this screen.
			map.put("msg", getIntent().getStringExtra("code"));
	 
			RetrofitManager.getInstance().createReq(ApiServer.class).modifyPayPass(map).subscribeOn(Schedulers.io())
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
					//判断修改支付密码是否成功
					if (response.getStatus().equals("success")) {
						showToast("支付密码修改成功");
						finish();
					}else {
						// The two checks are independent, so any data code other than "403" or
						// "404" shows no toast; either way the dialog is then dismissed.
						String data=(String)response.getData();
						if (data.equals("403")) {
							showToast("验证码错误或已过期");
						}
						if (data.equals("404")) {
							showToast("两次密码输入不一致");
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
}
