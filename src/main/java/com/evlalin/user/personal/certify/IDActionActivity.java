/*
 * Runs a live-person check screen: a camera preview feeds frames to a PictureBodyImpl callback,
 * and numbered messages posted to mHandler are routed by OnMsg to helpers that update the hint
 * text, the requested-action text, the animated tip and a sliding range counter. The flow object
 * gets mHandler through setHandler, and the operation timer also posts to it. mHandler is the
 * shared state both sources go through. Resuming rebuilds the camera, sound and flow objects, and
 * pausing or stopping releases them. A finish message with 0 records success and opens
 * IDResultActivity.
 */
package com.evlalin.user.personal.certify;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.util.facefr.CameraView;
import com.evlalin.user.util.facefr.DisplayUtil;
import com.evlalin.user.util.facefr.MiniBitmap;
import com.evlalin.user.util.facefr.PictureBodyImpl;
import com.facefr.so.InvokeSoLib;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class IDActionActivity extends BaseActivity {
	private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
	/**
	 * Set in onStop from whether media was playing, so that onResume only restarts playback that
	 * the stop interrupted.
	 */
	private boolean bBeforePauseTickPlay = false;

	/**
	 * Zero means unknown; setParams fills it from CollectInfoInstance, or from the screen metrics
	 * when that gives no positive height.
	 */
	private int mScreenHeight=0;
	/**
	 * Last range value shown by psrRangeTxt, clamped to 150, used as the start of the next slide.
	 */
	private int mCurindexT;
	/**
	 * Both timer fields are set to null by stopOperaTimer, because a cancelled Timer or TimerTask
	 * cannot be scheduled again; startOperaTimer then builds new ones.
	 */
	private Timer mOperationTimer;
	private TimerTask mOperationTimerTask;

	private CameraView mCameraView;
	private ImageView mFaceFrame;
	private ImageView mProgressBar;
	private ImageView mActionTip;
	private TextView mProgress;
	private TextView mTxthintMsg;
	private TextView mTxtOpAction;
	private LinearLayout idcard_back;
	private Bitmap mBmpProgressBg;
	private Bitmap mBmpFace;

	/**
	 * Pixel height of the progress bar, read in onWindowFocusChanged after layout; psrRangeTxt
	 * maps 150 range units onto this distance.
	 */
	private float mProHeight;
	private AnimationDrawable mTipAnim;
	private Camera.PreviewCallback mPreviewCallback;
	// 提示引导动画图片索引
	private int[] mImgIds = {
			R.drawable.icon_mouse_normal,
			R.drawable.icon_mouse_open,
			R.drawable.icon_mouse_normal,
			R.drawable.icon_up_head,
			R.drawable.icon_mouse_normal,
			R.drawable.icon_eyes_closed,
	};

	/*
	 * 处理工作线程传递过来的消息
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Created on the main thread with its looper, so OnMsg and every view change it makes
			// run on the UI thread even when the sender is a timer thread.
			IDActionActivity.this.OnMsg(msg);
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume because onPause and onStop release the camera.
		if(!initCameraView()){
			finish();
		}
		if(PlaySoundInstance.getInstance()!=null&&!PlaySoundInstance.getInstance().IsInit()){
			PlaySoundInstance.getInstance().Init();
		}
		if(BodyCheckFlowInstance.getInstance()==null){
			BodyCheckFlowInstance.getInstance(this);
		}
		if(BodyCheckFlowInstance.getInstance()!=null) {
			// setHandler(Handler) 在 Init() 之前调用
			BodyCheckFlowInstance.getInstance().setHandler(this.mHandler);
			if(!BodyCheckFlowInstance.getInstance().IsInit()){
				BodyCheckFlowInstance.getInstance().Init();
			}
		}
		// Playback is restarted only if onStop paused it.
		if(bBeforePauseTickPlay==true){
			PlaySoundInstance.getInstance().startMediaPlay();
		}
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.facefr_idcard_action);
		idcard_back = (LinearLayout) findViewById(R.id.idcard_back);
		mFaceFrame = (ImageView) findViewById(R.id.face_frame);
		mProgressBar = (ImageView) findViewById(R.id.prograssbar);
		mProgress = (TextView) findViewById(R.id.action_range);
		mActionTip = (ImageView) findViewById(R.id.action_tip);
		mTxtOpAction = (TextView) findViewById(R.id.operation_msg);
		mTxthintMsg = (TextView) findViewById(R.id.hint_msg);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		if(PlaySoundInstance.getInstance() == null) {
			PlaySoundInstance.getInstance(this);
		}
		// Initialises the native library before any resume starts the camera.
		if(InvokeSoLib.getInstance() != null) {
			InvokeSoLib.getInstance().Init();
		}
	}

	@Override
	protected void setListener() {
		idcard_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void OnMsg(Message msg) {
		// Every sender puts an Integer in obj; any other type would throw ClassCastException here.
		Integer oText = (Integer) msg.obj;

		switch (msg.what) {
		case 0:
			//处理活体检测动作返回及提示信息
			if (oText != null) {
				parseHintMsg(oText.intValue());
			}
			break;
		case 1:
			//显示要求用户完成的动作
			if (oText != null) {
				parseTargetOperationAction(oText.intValue());
				// A positive action restarts a 5 s timer that re-posts the same what=1 message, so
				// the prompt and its sound repeat every 5 s until a hint, finish or code-3 message
				// stops the timer.
				if (oText.intValue() > 0) {
					stopOperaTimer();
					startOperaTimer(oText.intValue());
				}
			}
			break;
		case 8:
			//更新动作幅度数值
			if (oText != null) {
				psrRangeTxt(oText.intValue());
			}
			break;
		case 9:
			//真人验证最后处理
			if (oText != null) {
				parseFinishBodyCheck(oText.intValue());
				// The result is handled first; the timer is stopped afterwards, so no pending
				// re-post can redisplay an action.
				stopOperaTimer();
			}
			break;
		case 5:
			//超过最大次数时提示超时
			if (oText != null) {
				parseTotalCount(oText.intValue());
			}
			break;
		case 3:
			//动作活体完成后返回值为0，不再继续活体检测。
			//动作活体完成后返回值为1，不再继续活体检测。
			if (oText != null) {
				// Codes 0 and 1 both mean the action check has ended, so the repeating prompt
				// timer is stopped.
				if (oText.intValue() == 0 || oText.intValue() == 1) {
					stopOperaTimer();
				}
			}
			break;
		default:
			break;
		}
	}

	private boolean initCameraView() {
		mCameraView = (CameraView) findViewById(R.id.SurfaceView1);
		if (mCameraView == null) {
			return false;
		}
		// The preview callback is created once and reused, so a resume after a pause does not
		// attach a second callback.
		mCameraView.setFirstCameraId(1);
		mCameraView.setFullScreen(false);
		if (mCameraView.getPreviewCallback() == null) {
			if(mPreviewCallback == null) {
				mPreviewCallback = new PictureBodyImpl(this,mCameraView);
			}
			mCameraView.setPreviewCallback(mPreviewCallback);
		}
		setParams();
		return true;
	}

	private void setParams() {
		if (CollectInfoInstance.getInstance() != null) {
			if (CollectInfoInstance.getInstance().getsHeight() > 0) {
				mScreenHeight = CollectInfoInstance.getInstance().getsHeight();
			}
		}
		if (mScreenHeight <= 0) {
			Point point = DisplayUtil.getScreenMetrics(getApplicationContext());
			mScreenHeight = point.y;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCameraView.getLayoutParams();
		// Sizes are derived from half the screen height. For example, 1920 gives a 960 px preview
		// that is 720 px wide (×0.75), and a progress bar that is 768 px tall (×0.8).
		lp.width = (int) ((mScreenHeight / 2) * 0.75);
		lp.height = mScreenHeight / 2;
		mCameraView.setLayoutParams(lp);

		ViewGroup.LayoutParams lp2 = mFaceFrame.getLayoutParams();
		lp2.width = (int) ((mScreenHeight / 2) * 0.75);
		mFaceFrame.setLayoutParams(lp2);
		mBmpFace =  decodeRawBitmap(R.drawable.face_frame);
		mBmpFace = MiniBitmap.resizeBitmap(mBmpFace,(int) ((mScreenHeight / 2) * 0.75));
		mFaceFrame.setImageBitmap(mBmpFace);

		RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
		lp3.height = (int) ((mScreenHeight / 2) * 0.8);
		mProgressBar.setLayoutParams(lp3);
		mBmpProgressBg = decodeRawBitmap(R.drawable.icon_progress_bar);
		mBmpProgressBg = MiniBitmap.resizeBitmapY(mBmpProgressBg,(int) ((mScreenHeight / 2) * 0.8));
		mProgressBar.setImageBitmap(mBmpProgressBg);
	}

	/**
	 * Decodes the resource's raw bytes and returns null if they are not a decodable image; the
	 * stream is closed even when decoding throws.
	 */
	private Bitmap decodeRawBitmap(int resId) {
		InputStream is = getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	/**
	 * 显示活体检测步骤执行后的提示文本
	 * 
	 * @param iReturn 提示操作动作的过程反馈状态值
	 * @return 是：true; 否：false
	 */
	@SuppressLint("NewApi") private boolean parseHintMsg(int iReturn) {
		// Negative codes are ignored and return false.
		if (iReturn < 0) {
			return false;
		}
		ObjectAnimator alpha;
		if (mTxthintMsg == null) {
			return false;
		}

		mTxthintMsg.setTextColor(getResources().getColor(R.color.desc_erro));
		// Any hint code above 1 hides the animated action tip.
		if (iReturn > 1) {
			mActionTip.setVisibility(View.INVISIBLE);
		}
		// Codes 2, 5, 6 and 7 end the current action prompt, so its repeat timer is cancelled.
		if (iReturn == 2 || iReturn == 5 || iReturn == 6 || iReturn == 7) {
			stopOperaTimer();
		}
		if (iReturn == 4 || iReturn == 7
				|| iReturn == 6) {
			mTxtOpAction.setText("");

			// Codes 4 and 7 reset alpha to 1 because a code-6 fade leaves the hint fully
			// transparent.
			if (iReturn == 4) {
				mTxthintMsg.setAlpha(1f);
				mTxthintMsg.setText(R.string.hint_msg_close_camera);
				BodyCheckFlowInstance.getInstance().PlaySoundChanged(3,0);
			}
			if (iReturn == 6) {
				mTxthintMsg.setText(R.string.hint_msg_nobody);
				// Code 6 shows the message and fades it out over 400 ms.
				alpha = ObjectAnimator.ofFloat(mTxthintMsg, "alpha", 1.0f, 0f);
				alpha.setDuration(400);
				alpha.start();
			}
			if (iReturn == 7) {
				mTxthintMsg.setAlpha(1f);
				mTxthintMsg.setText(R.string.hint_msg_timeout);
			}
		} else {
			// Codes without a message of their own clear the hint text.
			mTxthintMsg.setText("");
		}
		if (iReturn == 2) {
			BodyCheckFlowInstance.getInstance().PlaySoundChanged(1,0);
		}
		if (iReturn == 3) {
			BodyCheckFlowInstance.getInstance().PlaySoundChanged(4,0);
		}
		return true;
	}

	private boolean parseTargetOperationAction(int iReturn) {
		if (iReturn < 0) {
			return false;
		}

		if (mTxtOpAction == null) {
			return false;
		}
		// Codes above 7 only change the colour and leave the previous text in place.
		mTxtOpAction.setTextColor(getResources().getColor(R.color.desc_right));
		if (iReturn == 0) {
			mTxtOpAction.setText("");
		}

		if(iReturn == 1) {
			mTxtOpAction.setText(R.string.operation_action_lefthead);
		}
		if(iReturn == 2) {
			mTxtOpAction.setText(R.string.operation_action_righthead);
		}
		if(iReturn == 3) {
			BodyCheckFlowInstance.getInstance().PlaySoundChanged(7,0);
			mTxtOpAction.setText(R.string.operation_action_uphead);
			mActionTip.setVisibility(View.VISIBLE);
			// Codes 3, 5 and 6 also show the looping tip, using frame pair 1, 0 and 2
			// respectively.
			runFrame(mActionTip, 1);
		}
		if(iReturn == 4) {
			mTxtOpAction.setText(R.string.operation_action_downhead);
		}
		if(iReturn == 5) {
			BodyCheckFlowInstance.getInstance().PlaySoundChanged(5,0);
			mTxtOpAction.setText(R.string.operation_action_openmouth);
			mActionTip.setVisibility(View.VISIBLE);
			runFrame(mActionTip, 0);
		}
		if(iReturn == 6) {
			BodyCheckFlowInstance.getInstance().PlaySoundChanged(6,0);
			mTxtOpAction.setText(R.string.operation_action_closeeye);
			mActionTip.setVisibility(View.VISIBLE);
			runFrame(mActionTip, 2);
		}
		if(iReturn == 7) {
			BodyCheckFlowInstance.getInstance().PlaySoundChanged(8,0);
			mTxtOpAction.setText(R.string.operation_action_shakehead);
		}
		return true;
	}

	private boolean isFrist = true;

	private void psrRangeTxt(Integer oText) {
		// The first value slides from 0; later values animate only when they differ from
		// mCurindexT. For example, with mProHeight 600 and value 75, the text slides to
		// -75×(600/150) = -300, which is half the bar.
		if (isFrist) {
			isFrist = false;
			// Values above 150 stop the slide at the full bar height; the true number is shown
			// when the animation ends.
			if (oText.intValue() > 150) {
				slide(mProgress, 0, -mProHeight, oText);
			} else {
				slide(mProgress, 0, -oText.intValue() * (mProHeight / 150), oText);
			}
			if (oText.intValue() > 150) {
				mCurindexT = 150;
			} else {
				mCurindexT = oText.intValue();
			}
		} else if (oText.intValue() != mCurindexT) {
			if (oText.intValue() > 150) {
				slide(mProgress, -mCurindexT * (mProHeight / 150), -mProHeight, oText);
			} else {
				slide(mProgress, -mCurindexT * (mProHeight / 150), -oText.intValue() * (mProHeight / 150), oText);
			}
			if (oText.intValue() > 150) {
				mCurindexT = 150;
			} else {
				mCurindexT = oText;
			}
		}
	}

	private void slide(View view, float startY, float endY, int oText) {
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", startY, endY);
		anim.setDuration(200);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override public void onAnimationUpdate(ValueAnimator animation) {
				float animatedValue = (Float) animation.getAnimatedValue();
				// The translation is converted back to range units and negated for display. For
				// example, -400 px on a 600 px bar gives 100, which is shown in the
				// at-or-above-100 colour.
				int value = (int) ((animatedValue / mProHeight) * 150);
				if (-value >= 100) {
					mProgress.setTextColor(getResources().getColor(R.color.range_up_100));
				} else {
					mProgress.setTextColor(getResources().getColor(R.color.range_down_100));
				}
				mProgress.setText("" + (-value));
			}
		});
		anim.addListener(new Animator.AnimatorListener() {
			@Override public void onAnimationStart(Animator animation) {}

			@Override public void onAnimationEnd(Animator animation) {
				// Past 150 the slide is capped, so the real value replaces the capped count once
				// the animation ends.
				if (oText > 150) {
					mProgress.setTextColor(getResources().getColor(R.color.range_up_100));
					mProgress.setText("" + oText);
				}
			}

			@Override public void onAnimationCancel(Animator animation) {}

			@Override public void onAnimationRepeat(Animator animation) {}
		});
		anim.start();
	}

	private boolean parseTotalCount(int iReturn) {
		if (iReturn < 0) {
			return false;
		}
		// Only code 3 shows the timeout text; other non-negative codes just return true.
		if(iReturn == 3) {
			mTxtOpAction.setTextColor(getResources().getColor(R.color.desc_erro));
			mTxtOpAction.setText(R.string.hint_msg_timeout);
		}
		return true;
	}

	private boolean parseFinishBodyCheck(int iReturn) {
		if (iReturn < 0) {
			return false;
		}

		if (BodyCheckFlowInstance.getInstance() != null) {
			// The flow is released before the result is stored, so it stops posting messages for
			// this run.
			BodyCheckFlowInstance.getInstance().Release();
		}
		mTipAnim = null;
		CollectInfoInstance datainfo = CollectInfoInstance.getInstance();
		if (datainfo != null) {
			if (iReturn == 0) {
				datainfo.setBodySuccess(true);
			} else {
				datainfo.setBodySuccess(false);
			}
		}
		// Only success moves on to the result screen; a failure leaves this screen open.
		if (datainfo.isBodySuccess()) {
			//检测成功
			Intent intent = new Intent().setClass(this, IDResultActivity.class);
			startActivity(intent);
			finish();
		}
		return true;
	}

	private void runFrame(View targetView, int index) {
		// Replaces the view background with a new looping two-frame animation, 300 ms per frame;
		// mTipAnim keeps the latest one.
		mTipAnim = new AnimationDrawable();
		// 为AnimationDrawable添加动画帧
		mTipAnim.addFrame(getResources().getDrawable(mImgIds[index * 2 + 0]), 300);
		mTipAnim.addFrame(getResources().getDrawable(mImgIds[index * 2 + 1]), 300);
		// 是否只播放一次
		mTipAnim.setOneShot(false);
		// 设置 imageView的背景为该AnimationDrawable对象
		targetView.setBackgroundDrawable(mTipAnim);
		// 启动动画
		mTipAnim.start();
	}

	private void startOperaTimer(final int oText) {
		if(mOperationTimer == null) {
			mOperationTimer = new Timer();
		}
		// Objects are created only when the fields are null, which stopOperaTimer guarantees
		// before each start from OnMsg.
		if(mOperationTimerTask ==null) {
			mOperationTimerTask = new TimerTask() {
				@Override
				public void run() {
					Message m = new Message();
					m.what = 1;
					m.obj = oText;
					// The task runs on the Timer's own thread, so it posts to mHandler rather than
					// touching views directly.
					mHandler.sendMessage(m);
				}
			};
		}
		if(mOperationTimer != null && mOperationTimerTask != null) {
			// This is a single 5000 ms delay, not a repeat; the repetition comes from OnMsg
			// restarting the timer on each what=1 message.
			mOperationTimer.schedule(mOperationTimerTask, 1 * 5000);
		}
	}

	private void stopOperaTimer() {
		if(mOperationTimer != null) {
			mOperationTimer.cancel();
			mOperationTimer = null;
		}
		if(mOperationTimerTask != null) {
			mOperationTimerTask.cancel();
			mOperationTimerTask = null;
		}
	}




	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus) {
			// The bar's height is only measured after layout; before this, mProHeight stays 0.
			mProHeight = mProgressBar.getHeight();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the self-check instance and the camera; onResume creates the camera again
		// through initCameraView.
		if(PictureSelfCheckInstance.getInstance() != null) {
			PictureSelfCheckInstance.getInstance().Release();
		}
		if(mCameraView != null) {
			mCameraView.releaseCamera();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Records whether the media was playing before pausing it, for onResume to restore.
		bBeforePauseTickPlay = PlaySoundInstance.getInstance().IsMediaPlaying();
		if(bBeforePauseTickPlay == true){
			PlaySoundInstance.getInstance().pauseMediaPlay();
		}
		if(BodyCheckFlowInstance.getInstance()!=null){
			BodyCheckFlowInstance.getInstance().Release();
		}
		if(mCameraView != null) {
			mCameraView.releaseCamera();
		}
		// Cancels any pending prompt re-post so that no message reaches a stopped screen.
		stopOperaTimer();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(PlaySoundInstance.getInstance()!=null){
			PlaySoundInstance.getInstance().Release();
		}
		// Recycles the two bitmaps decoded and scaled in setParams.
		if(!mBmpProgressBg.isRecycled()){
			mBmpProgressBg.recycle();
		}
		if(!mBmpFace.isRecycled()){
			mBmpFace.recycle();
		}
	}
}
