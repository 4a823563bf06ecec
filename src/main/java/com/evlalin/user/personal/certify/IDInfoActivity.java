/*
 * Uploads the saved ID-card photo, shows the fields the server reads from it, and lets the user
 * correct the name and ID number before moving on to IDPictureActivity. processLogic starts the
 * upload. The Rx callbacks, or handler messages carrying a JSON string, fill the views and the
 * shared CollectInfoInstance. The text of mBtnNext is the screen's state: "下一步" validates and
 * continues, "重新获取" resets the collected info and closes the screen, and any other label uploads
 * again. A progress dialog covers each upload and is dismissed on every reply path.
 */
package com.evlalin.user.personal.certify;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.facefr.DisplayUtil;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class IDInfoActivity extends BaseActivity {
  private static final String TAG = IDInfoActivity.class.getSimpleName();
  private static final int WHAT_INFO_CHECK = 0;

  /**
   * Supplies the user_id and user_token values sent as the u_id and token form fields of each
   * upload.
   */
  private SharedPreferences sharedPreferences =
      MyContext.getInstance().getSharedPreferences();

  private LinearLayout idcard_back;
  private EditText mPersonNameET;
  private EditText mPersonIDET;
  private TextView mSexTV;
  private TextView mBirthTV;
  private TextView mAddressTV;
  private TextView mForkTV;
  private TextView mRePictureTV;
  private Button mBtnNext;

  @Override
  protected void initView(Bundle savedInstanceState) {
    setContentView(R.layout.facefr_idcard_info);
    idcard_back = (LinearLayout) findViewById(R.id.idcard_back);
    mPersonNameET = (EditText) findViewById(R.id.edit_name);
    mPersonIDET = (EditText) findViewById(R.id.edit_idcard);
    mRePictureTV = (TextView) findViewById(R.id.rePictureTV);
    mSexTV = (TextView) findViewById(R.id.sex_value);
    mBirthTV = (TextView) findViewById(R.id.birthday_value);
    mAddressTV = (TextView) findViewById(R.id.address_value);
    mForkTV = (TextView) findViewById(R.id.fork_value);

    mBtnNext = (Button) findViewById(R.id.btn_next);
    // Until an upload succeeds, the label is "重新获取", and a press resets the collected info and
    // closes the screen; after a failed request it is "重新上传", and a press uploads again.
    mBtnNext.setText("重新获取");
  }

  @Override
  protected void processLogic(Bundle savedInstanceState) {
    // From Lollipop on, the status bar is drawn by the app and coloured with ocr_info.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(getResources().getColor(R.color.ocr_info));
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // Only KitKat itself gets a translucent status bar, because Lollipop and later colour it
      // instead; the navigation bar is translucent on both.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }
    // The upload result is observed on the main thread, so its callbacks cannot run before this
    // synchronous call returns; the dialog is therefore always shown before any callback dismisses
    // it.
    uploadIDCardInfo();
    showProcessDialog();
  }

  @Override
  protected void setListener() {
    idcard_back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    mRePictureTV.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getApplicationContext(), IDScanActivity.class);
        // If IDScanActivity is already in the task, the activities above it are finished, so the
        // user returns to that scanner to take a new picture.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      }
    });
    mBtnNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // These literals must match the labels set elsewhere in this class. Any other label, such
        // as "重新上传" from onError or idcardInfoCheckResponse, makes a press re-run the upload.
        if (mBtnNext.getText().toString().equals("下一步")) {
          _OnNextBtnClick();
        } else if (mBtnNext.getText().toString().equals("重新获取")) {
          // Init clears the collected data before the screen closes; the null check skips the
          // reset when no instance is returned.
          if (CollectInfoInstance.getInstance() != null) {
            CollectInfoInstance.getInstance().Init();
          }
          finish();
        } else {
          uploadIDCardInfo();
          showProcessDialog();
        }
      }
    });
  }

  private void uploadIDCardInfo() {
    // Reads the photo that SaveTestPhotoInstance wrote under its directory with the fixed name
    // android.jpg.
    String path = SaveTestPhotoInstance.getInstance().getDir() + "android.jpg";
    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
    builder.addFormDataPart("u_id", sharedPreferences.getString("user_id", ""));
    builder.addFormDataPart("token", sharedPreferences.getString("user_token", ""));
    File file = new File(path);
    // The file is streamed as the request body with the image/png media type; a missing file only
    // fails when the request is sent, which reaches onError.
    RequestBody imageBody = RequestBody.create(MediaType.parse("image/png"), file);
    builder.addFormDataPart("front_photo", file.getName(), imageBody);

    // Only the parts are passed on, because the ApiServer method takes a list of parts rather than
    // the built body.
    List<MultipartBody.Part> parts = builder.build().parts();
    RetrofitManager.getInstance().createReq(ApiServer.class).uploadIDCardInfo(parts)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
        .subscribe(new Subscriber<IDCardEntity>() {
          @Override public void onCompleted() {

          }

          // The label switches to "重新上传", so the next press repeats the upload.
          @Override public void onError(Throwable e) {
            Log.e(TAG, "uploadIDCardInfo failed", e);
            showToast("网络信号较弱，请重新上传");
            mBtnNext.setText("重新上传");
            dismissProcessDialog();
          }

          @Override public void onNext(IDCardEntity response) {
            // Only the status string "success" counts as success; any other status keeps "重新获取",
            // so the next press closes the screen instead of retrying.
            if (response.getStatus().equals("success")) {
              IDCardEntity.IDCard.Info data = response.getData().getData();
              mPersonNameET.setText(data.getName());
              mPersonIDET.setText(data.getCertid());
              mSexTV.setText(data.getSex());
              mBirthTV.setText(data.getBirthday());
              mAddressTV.setText(data.getAddress());
              // The suffix is added for display only; CollectInfoInstance gets the bare fork value
              // below.
              mForkTV.setText(data.getFork() + "族");

              // OCR results are copied into the shared CollectInfoInstance, where later screens
              // read them; name and ID may be overwritten again in _OnNextBtnClick.
              CollectInfoInstance.getInstance().setFrontUri(response.getData().getFront_photo());
              CollectInfoInstance.getInstance().setName(data.getName());
              CollectInfoInstance.getInstance().setIdcard(data.getCertid());
              CollectInfoInstance.getInstance().getOcrInfo().setSex(data.getSex());
              CollectInfoInstance.getInstance().getOcrInfo().setBirthday(data.getBirthday());
              CollectInfoInstance.getInstance().getOcrInfo().setAddress(data.getAddress());
              CollectInfoInstance.getInstance().getOcrInfo().setFork(data.getFork());
              mBtnNext.setText("下一步");
            } else {
              showToast("上传失败");
              mBtnNext.setText("重新获取");
            }
            dismissProcessDialog();
          }
        });
  }

  /**
   * Returns true only when both fields pass and IDPictureActivity has been started; every failure
   * shows a toast and focuses the failing field.
   */
  private boolean _OnNextBtnClick() {
    boolean bResult = false;
    String loginAccount = mPersonNameET.getText().toString();
    String loginId = mPersonIDET.getText().toString();

    // Hides the keyboard first so the toast and focus change are not covered by it.
    DisplayUtil.hideKeyboard(mPersonIDET);
    DisplayUtil.hideKeyboard(mPersonNameET);

    // Checks run in a fixed order: empty name, name format, empty ID, ID format; only the first
    // failure is reported.
    if (Validator.isStringNULL(loginAccount)) {
      showToast(getString(R.string.toast_null_name));
      mPersonNameET.requestFocus();
    } else {
      // Trimming happens after the empty check, so "  Li  " is validated and stored as "Li".
      loginAccount = loginAccount.trim();
      if (!Validator.isPersonName(loginAccount)) {
        showToast(getString(R.string.toast_invalid_name));
        mPersonNameET.requestFocus();
      } else {
        if (Validator.isStringNULL(loginId)) {
          showToast(getString(R.string.toast_null_idcard));
          mPersonIDET.requestFocus();
        } else {
          loginId = loginId.trim();
          if (!Validator.isPersonNO(loginId)) {
            showToast(getString(R.string.toast_invalid_idcard));
            mPersonIDET.requestFocus();
          } else {
            mPersonNameET.clearFocus();
            mPersonIDET.clearFocus();

            // The edited and trimmed values replace the OCR name and ID, so corrections made by
            // the user are what later steps use.
            CollectInfoInstance.getInstance().setName(loginAccount);
            CollectInfoInstance.getInstance().setIdcard(loginId);

            Intent intent = new Intent(getApplicationContext(), IDPictureActivity.class);
            startActivity(intent);
            bResult = true;
          }
        }
      }
    }
    return bResult;
  }

  /**
   * Handles WHAT_INFO_CHECK messages whose obj holds the raw JSON text of an upload reply, and
   * passes that text to idcardInfoCheckResponse.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      switch (msg.what) {
        case WHAT_INFO_CHECK: {
          String response = msg.obj.toString();
          idcardInfoCheckResponse(response);
        }
        break;
      }
    }
  };

  /**
   * Parses the reply as JSON; a success fills the same views and CollectInfoInstance fields as
   * onNext, except that fork is not read here.
   */
  private void idcardInfoCheckResponse(String response) {
    if (!response.equals("")) {
      try {
        JSONObject object = new JSONObject(response);
        // A non-success reply carries an error code or message as a string in data instead of an
        // object.
        if (object.getString("status").equals("success")) {
          JSONObject outerData = object.getJSONObject("data");
          CollectInfoInstance.getInstance().setFrontUri(outerData.getString("front_photo"));
          JSONObject data = outerData.getJSONObject("data");
          mPersonNameET.setText(data.getString("name"));
          mPersonIDET.setText(data.getString("certid"));
          mSexTV.setText(data.getString("sex"));
          mBirthTV.setText(data.getString("birthday"));
          mAddressTV.setText(data.getString("address"));

          CollectInfoInstance.getInstance().setName(data.getString("name"));
          CollectInfoInstance.getInstance().setIdcard(data.getString("certid"));
          CollectInfoInstance.getInstance().getOcrInfo().setSex(data.getString("sex"));
          CollectInfoInstance.getInstance().getOcrInfo().setBirthday(data.getString("birthday"));
          CollectInfoInstance.getInstance().getOcrInfo().setAddress(data.getString("address"));

          mBtnNext.setText("下一步");
        } else {
          // Code "403" means the photo was rejected, so the user must start over; "410" is treated
          // as a network problem and allows a retry; any other value is shown to the user as text.
          if (object.getString("data").equals("403")) {
            showToast("照片上传失败");
            mBtnNext.setText("重新获取");
          } else if (object.getString("data").equals("410")) {
            showToast("网络信号较弱，请重新上传");
            mBtnNext.setText("重新上传");
          } else {
            showToast(object.getString("data"));
            mBtnNext.setText("重新获取");
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {
      Log.e(TAG, "返回内容为空");
    }
    // Runs on every path, including an empty reply or a parse error, so the progress dialog never
    // stays open.
    dismissProcessDialog();
  }
}
