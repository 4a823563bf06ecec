/*
 * Shows the outcome of ID-card certification and sends the collected data to the server for
 * checking as soon as the screen is set up. checkOcrResult converts each face frame held by the
 * native InvokeSoLib into a rotated, downscaled JPEG and writes it back. It then builds a form
 * from the shared CollectInfoInstance (name, ID number, front photo URI, sex code, normalised
 * birthday and derived star sign) plus a Base64 data blob from the native library, and posts it
 * with RxJava. A "403" failure offers phoneVerify, which resends the same form without the live
 * photo. Both buttons reset the shared collection state before leaving.
 */
package com.evlalin.user.personal.certify;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.personal.setting.SettingActivity;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
import com.evlalin.user.util.facefr.Base64ImgUtil;
import com.evlalin.user.util.facefr.BmpUtil;
import com.evlalin.user.util.struct.NV21PhotoBufParam;
import com.evlalin.user.util.struct.OFDataParam;
import com.facefr.so.InvokeSoLib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class IDResultActivity extends BaseActivity {
    private static final String TAG = IDResultActivity.class.getSimpleName();
    /**
     * Shared collection state read throughout; both buttons call Init() on it before navigating
     * away.
     */
    private CollectInfoInstance mInfoInstance;
    private TextView mResult;
    private static final int WHAT_OCR_RESULT = 0;
    private static final int WHAT_PHONE_VERIFY = 1;

    /**
     * Scratch objects used only inside the per-frame conversion; its finally block closes or
     * clears them after every frame.
     */
    private Bitmap mBMPTemp = null;
    private YuvImage mYuvImg = null;
    private ByteArrayOutputStream mOutStream;

    private Button mBtnAct;  // 控制按钮
    private Button mBtnEnd;

    /**
     * Row i holds the two signs that meet in month i+1: index 0 before the boundary day in date,
     * index 1 on or after it.
     */
    private String[][] constellations = {
            {"摩羯座", "水瓶座"},
            {"水瓶座", "双鱼座"},
            {"双鱼座", "白羊座"},
            {"白羊座", "金牛座"},
            {"金牛座", "双子座"},
            {"双子座", "巨蟹座"},
            {"巨蟹座", "狮子座"},
            {"狮子座", "处女座"},
            {"处女座", "天秤座"},
            {"天秤座", "天蝎座"},
            {"天蝎座", "射手座"},
            {"射手座", "摩羯座"}
    };
    //每个月星座交界的日期
    private int[] date = {0x14, 0x13, 0x15, 0x14, 0x15, 0x16, 0x17, 0x17, 0x17, 0x18, 0x17, 0x16};

    /**
     * Read when the activity is constructed; supplies "user_id" and "user_token" (empty string
     * when absent) and receives "status" = "1" after a successful check.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.facefr_idcard_result);
        mInfoInstance = CollectInfoInstance.getInstance();
        mResult = (TextView) findViewById(R.id.result);
        mBtnAct = (Button) findViewById(R.id.re_action);
        mBtnEnd = (Button) findViewById(R.id.re_end);
    }

    @Override
    protected void setListener() {
        //重新开始检测
        mBtnAct.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mInfoInstance != null)
                    mInfoInstance.Init();
                Intent intent = new Intent(getApplicationContext(), IDScanActivity.class);
                // CLEAR_TOP finishes the activities stacked above an existing IDScanActivity, so
                // this result screen does not stay in the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        //返回设置主菜单
        mBtnEnd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mInfoInstance != null)
                    mInfoInstance.Init();
                Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // The status bar colour needs API 21; the translucent navigation flag below applies from
        // API 19, the translucent status flag only on API 19 and 20.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.ocr_info));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        checkOcrResult();
        // The progress dialog is shown inside checkOcrResult just before the request is sent, and
        // the dismiss in the callbacks runs after it is shown.
    }

    private void checkOcrResult() {

        // Nothing is uploaded and the result text is left as laid out unless isBodySuccess() is
        // true.
        if (mInfoInstance.isBodySuccess()) {
            //获取最优图片
            int iTotalCount = 0;
            // If the native library has no instance, the count stays 0 and the conversion loop
            // below is skipped.
            if (InvokeSoLib.getInstance() != null) {
                iTotalCount = InvokeSoLib.getInstance().getOFPhotoNum();
                Log.e("TAG", "最优人脸照片数量:" + iTotalCount);
            }
            // Each stored frame, index 0 to count-1, is replaced in the native library by its JPEG
            // form; the per-frame success flag is not consulted.
            for (int i = 0; i < iTotalCount; i++) {
                NV21PhotoBufParam outImgParam = new NV21PhotoBufParam();
                 _getBestPhotoFromBottom(outImgParam, i);
            }
            // Hands the collected selfie buffer to the native library before the data blob is
            // requested at the live_photo entry below.
            if (mInfoInstance != null && InvokeSoLib.getInstance() != null)
                InvokeSoLib.getInstance().setSelfPhotoJpgBuffer(mInfoInstance.getSelBuffer());

            OFDataParam outParam = new OFDataParam();
            // The birthday must read "年…月…日" with numeric parts, or the check stops as failed.
            // Month and day are padded to two digits, so "1990年3月7日" becomes "1990-03-07".
            String birth = CollectInfoInstance.getInstance().getOcrInfo().getBirthday();
            String year;
            String month;
            String day;
            // Any RuntimeException ends the check here: a null birthday, a missing "年"/"月"/"日"
            // split part or a non-numeric month or day.
            try {
                year = birth.split("年")[0];
                month = birth.split("年")[1].split("月")[0];
                if (Integer.valueOf(month) < 10) {
                    month = "0" + month;
                }
                day = birth.split("年")[1].split("月")[1].split("日")[0];
                if (Integer.valueOf(day) < 10) {
                    day = "0" + day;
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "birth=" + birth);
                mResult.setText("认证失败");
                mBtnAct.setVisibility(View.VISIBLE);
                return;
            }
            String uploadBirth = year + "-" + month + "-" + day;
            String sex;
            // "男" is sent as "1"; every other value, including an empty one, becomes "2".
            if (CollectInfoInstance.getInstance().getOcrInfo().getSex().equals("男")) {
                sex = "1";
            } else {
                sex = "2";
            }
            Map<String, String> map = new HashMap<>();
            map.put("u_id", sharedPreferences.getString("user_id", ""));
            map.put("token", sharedPreferences.getString("user_token", ""));
            map.put("front_photo", CollectInfoInstance.getInstance().getFrontUri());
            // The Base64 text comes from the native data buffer; it is null when reading or
            // encoding that buffer threw.
            map.put("live_photo", _getBestPhotoFromBottom(outParam));
            map.put("strName", CollectInfoInstance.getInstance().getName());
            map.put("strId", CollectInfoInstance.getInstance().getIdcard());
            map.put("u_sex", sex);
            map.put("u_birth", uploadBirth);
            // uploadBirth is always "year-MM-dd" here, which is the format getConstellations
            // splits on.
            map.put("u_constellation", getConstellations(uploadBirth));
            showProcessDialog();
            RetrofitManager.getInstance().createReq(ApiServer.class).checkOcrResult(map)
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
                            Log.e("TAG", "e=" + e.toString());
                        }

                        @Override
                        public void onNext(BaseResponse response) {
                            Log.e("TAG", "status:" + response.getStatus());
                            Log.e("TAG", "status:" + response.getData().toString());
                            if (response.getStatus().equals("success")) {
                                // commit() writes the certified flag synchronously before the UI
                                // is updated.
                                sharedPreferences.edit().putString("status", "1").commit();
                                mResult.setText("认证成功");
                                // A passed check hides the retry button; any failure path below
                                // shows it again.
                                mBtnAct.setVisibility(View.GONE);
                            } else {
                                mResult.setText("认证失败");
                                mBtnAct.setVisibility(View.VISIBLE);
                                // On failure the response data is treated as a String, either the
                                // code "403" or a message shown as a toast.
                                String data = (String) response.getData();
                                if (data.equals("403")) {
                                    Dialog.showDialog(IDResultActivity.this, "该账号认证次数已超5次，是否更换为手机号认证", null, new iDialogConfirmListener() {
                                        @Override
                                        public void onClick() {
                                            // phoneVerify only subscribes, and its callbacks
                                            // arrive later on the main thread, so the progress
                                            // dialog shown next is the one they dismiss.
                                            phoneVerify();
                                            showProcessDialog();
                                        }
                                    });
                                } else {
                                    showToast(data);
                                }
                            }
                            dismissProcessDialog();
                        }
                    });
        }
    }

    /**
     * Sends the same form as checkOcrResult minus live_photo, to the phoneVerify endpoint.
     */
    private void phoneVerify() {
        if (mInfoInstance.isBodySuccess()) {
            // Parsed and padded as in checkOcrResult; this runs only after that method has already
            // parsed the same birthday without error.
            String birth = CollectInfoInstance.getInstance().getOcrInfo().getBirthday();
            String year = birth.split("年")[0];
            String month = birth.split("年")[1].split("月")[0];
            if (Integer.valueOf(month) < 10) {
                month = "0" + month;
            }
            String day = birth.split("年")[1].split("月")[1].split("日")[0];
            if (Integer.valueOf(day) < 10) {
                day = "0" + day;
            }
            String uploadBirth = year + "-" + month + "-" + day;
            String sex;
            if (CollectInfoInstance.getInstance().getOcrInfo().getSex().equals("男")) {
                sex = "1";
            } else {
                sex = "2";
            }
            Map<String, String> map = new HashMap<>();
            map.put("u_id", sharedPreferences.getString("user_id", ""));
            map.put("token", sharedPreferences.getString("user_token", ""));
            map.put("front_photo", CollectInfoInstance.getInstance().getFrontUri());
            map.put("strName", CollectInfoInstance.getInstance().getName());
            map.put("strId", CollectInfoInstance.getInstance().getIdcard());
            map.put("u_sex", sex);
            map.put("u_birth", uploadBirth);
            map.put("u_constellation", getConstellations(uploadBirth));
            RetrofitManager.getInstance().createReq(ApiServer.class).phoneVerify(map)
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
                                sharedPreferences.edit().putString("status", "1").commit();
                                mResult.setText("认证成功");
                            } else {
                                mResult.setText("认证失败");
                                String data = (String) response.getData();
                                if (data.equals("403")) {
                                    // Here "403" means the phone number and the ID data did not
                                    // match, not the attempt limit.
                                    showToast("手机号与身份证信息不匹配");
                                } else {
                                    showToast(data);
                                }
                            }
                            dismissProcessDialog();
                        }
                    });
        }
    }


    /**
     * Expects "yyyy-MM-dd" with a month of 1 to 12. Example "1990-03-07": month 3 gives date[2] =
     * 0x15 (21) and row constellations[2]; day 7 is below 21, so the first sign of that row is
     * returned, while "1990-03-21" would return the second.
     */
    private String getConstellations(String time) {
        String[] data = time.split("-");
        int day = date[Integer.parseInt(data[1]) - 1];
        String[] cl1 = constellations[Integer.parseInt(data[1]) - 1];
        return Integer.parseInt(data[2]) >= day ? cl1[1] : cl1[0];
    }

    /**
     * 从底层去一个照片
     *
     * @param outParam  输出参数
     * @param iIndex 照片序号
     */
    private boolean _getBestPhotoFromBottom(NV21PhotoBufParam outParam, int iIndex) {
        try {
            //获取照片
            if (InvokeSoLib.getInstance() != null)
                InvokeSoLib.getInstance().getPhotoNV21Buffer(iIndex, outParam);
            Log.i("LWH2", "照片size:" + outParam.FeatureBuf.length);
            if (outParam.FeatureBuf != null) {
                mOutStream = new ByteArrayOutputStream();
                // The YuvImage wraps the raw NV21 bytes with the frame's width and height, and
                // null strides mean rows are tightly packed.
                mYuvImg = new YuvImage(outParam.FeatureBuf, ImageFormat.NV21, outParam.iWidth, outParam.iHeight, null);
                mOutStream.reset();
                //将YuvImage对象中的图像数据压缩为Jpg图像数据 【NV21:YUV格式的图像，OutputStream:流数据对象，Rect:截取区域】【100:图片质量】
                mYuvImg.compressToJpeg(new Rect(0, 0, outParam.iWidth, outParam.iHeight), 100, mOutStream);
                //生成BitMap对象
                mBMPTemp = BitmapFactory.decodeByteArray(mOutStream.toByteArray(), 0, mOutStream.size());
                Matrix matrix = new Matrix();
                // Rotation by -90 degrees turns the frame's height into the output width, so the
                // scale below caps that width at 240 pixels.
                matrix.postRotate(-90);
                //旋转后重新生成Bitmap
                if (mBMPTemp.getHeight() > 240) {
                    // Example: a 640×480 frame has height 480, so scale = 0.5 and the rotated
                    // result is 240 wide by 320 high; frames 240 high or less are only rotated.
                    float scale = (float) 240 / mBMPTemp.getHeight();
                    matrix.postScale(scale, scale);
                }
                Bitmap rotated = Bitmap.createBitmap(mBMPTemp, 0, 0, mBMPTemp.getWidth(), mBMPTemp.getHeight(), matrix, true);
                // createBitmap may return the source bitmap itself, so the source is recycled only
                // when a new bitmap was produced.
                if (rotated != mBMPTemp)
                    mBMPTemp.recycle();
                mBMPTemp = rotated;
                byte[] JpgBuffer = BmpUtil.Bitmap2Bytes(mBMPTemp);
                // Overwrites the native frame at iIndex with the processed JPEG bytes.
                InvokeSoLib.getInstance().setPhotoJpgBuffer(iIndex, JpgBuffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on success and failure alike, releasing the stream and recycling whichever
            // bitmap mBMPTemp currently holds, including the rotated one already encoded.
            try {
                if (mOutStream != null)
                    mOutStream.close();
                mYuvImg = null;
                if (mBMPTemp != null) {
                    if (!mBMPTemp.isRecycled())
                        mBMPTemp.recycle();
                    mBMPTemp = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 从底层获取一个标准玩数据
     *
     * @param outParam 输出参数
     */
    private String _getBestPhotoFromBottom(OFDataParam outParam) {
        String temp = null;
        try {
            //获取标准数据
            if (InvokeSoLib.getInstance() != null)
                InvokeSoLib.getInstance().getDataBuffer(outParam);
            Log.i("LWH2", "总size:" + outParam.DataBuf.length);
            if (outParam.DataBuf != null) {
                temp = Base64ImgUtil.GetImageStr(outParam.DataBuf);
                // When that singleton exists, the raw bytes are also saved under "test.data"; this
                // does not change the returned string.
                if (SaveTestPhotoInstance.getInstance() != null)
                    SaveTestPhotoInstance.getInstance().saveTestData(outParam.DataBuf, "test.data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }
}
