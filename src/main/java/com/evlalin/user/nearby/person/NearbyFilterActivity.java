/*
 * Lets the user pick nearby-people filters (sex, one of four time values and an age range) and
 * returns them to the caller. initView finds the views and wires each option row to a listener
 * that knows its index. processLogic then relies on those views and the launching intent to
 * preselect the incoming sex, time and age. Taps call selectSex or selectTime, which restyle every
 * row in their group and store the choice in mSex or mTime, while the seek bar updates mAge1 and
 * mAge2. The confirm button packs these four fields into a RESULT_OK intent; cancel just finishes.
 */
package com.evlalin.user.nearby.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.util.view.RangeSeekBar;

public class NearbyFilterActivity extends BaseActivity {

	/**
	 * These extra keys are shared by the incoming intent and the result intent, so the caller
	 * reads back the same names it sent.
	 */
	public static final String KEY_FILTER_SEX = "sex";
	public static final String KEY_FILTER_TIME = "time";
	public static final String KEY_FILTER_AGE1 = "age1";
	public static final String KEY_FILTER_AGE2 = "age2";

	private Intent intent;
	private TextView filter_age_rand, filter_cancel_btn, filter_sure_btn;
	private RangeSeekBar filter_seekbar;
	// sex
	private int[] mSexLayoutIds = { R.id.filter_sex_all_layout,
			R.id.filter_sex_male_layout, R.id.filter_sex_female_layout };
	private LinearLayout[] mSexLayout = new LinearLayout[mSexLayoutIds.length];
	/**
	 * The all option has no icon, so slot 0 holds 0 and is never looked up; code touching mSexImg
	 * only does so for indexes above 0.
	 */
	private int[] mSexImgIds = { 0, R.id.filter_sex_male_img,
			R.id.filter_sex_female_img };
	private ImageView[] mSexImg = new ImageView[mSexImgIds.length];
	private int[] mSexTxtIds = { R.id.filter_sex_all, R.id.filter_sex_male,
			R.id.filter_sex_female };
	private TextView[] mSexTxt = new TextView[mSexTxtIds.length];
	// time
	private int[] mTimeLayoutIds = { R.id.filter_time1_layout,
			R.id.filter_time2_layout, R.id.filter_time3_layout,
			R.id.filter_time4_layout };
	private LinearLayout[] mTimeLayout = new LinearLayout[mTimeLayoutIds.length];
	private int[] mTimeTxtIds = { R.id.filter_time1, R.id.filter_time2,
			R.id.filter_time3, R.id.filter_time4 };
	private TextView[] mTimeTxt = new TextView[mTimeTxtIds.length];
	/**
	 * These are the time values sent as the filter, matched by index to mTimeLayoutIds and
	 * mTimeTxtIds, so a tap on the third row stores "1".
	 */
	private String[] mTimes = { "0.15", "0.6", "1", "3" };

	private String mSex = "", mTime = "";
	private int mAge1 = 0, mAge2 = 0;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_nearby_filter);

		intent = getIntent();

		for (int i = 0; i < mSexLayoutIds.length; i++) {
			mSexLayout[i] = (LinearLayout) findViewById(mSexLayoutIds[i]);
			mSexLayout[i].setOnClickListener(new MySexSelectListener(i));
			if (i > 0) {
				mSexImg[i] = (ImageView) findViewById(mSexImgIds[i]);
			}
			mSexTxt[i] = (TextView) findViewById(mSexTxtIds[i]);
		}

		for (int i = 0; i < mTimeLayoutIds.length; i++) {
			mTimeLayout[i] = (LinearLayout) findViewById(mTimeLayoutIds[i]);
			mTimeLayout[i].setOnClickListener(new MyTimeSelectListener(i));
			mTimeTxt[i] = (TextView) findViewById(mTimeTxtIds[i]);
		}

		filter_age_rand = (TextView) findViewById(R.id.filter_age_rand);
		filter_seekbar = (RangeSeekBar) findViewById(R.id.filter_seekbar);
		filter_cancel_btn = (TextView) findViewById(R.id.filter_cancel_btn);
		filter_sure_btn = (TextView) findViewById(R.id.filter_sure_btn);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		filter_seekbar.setRules(1, 99, 1, 1);
		filter_seekbar.setShowBar(true);
		filter_seekbar.setCanTouch(true);

		if (intent != null) {
			// set sex
			mSex = intent.getStringExtra(KEY_FILTER_SEX);
			// A sex extra of "2" selects the third row and "1" the second; any other value selects
			// the first, all option.
			if (mSex.equals("2"))
				selectSex(2);
			else if (mSex.equals("1"))
				selectSex(1);
			else
				selectSex(0);
			// set time
			mTime = intent.getStringExtra(KEY_FILTER_TIME);
			// If the incoming time equals none of mTimes, no row is highlighted and mTime keeps
			// the incoming value.
			for (int i = 0; i < mTimes.length; i++) {
				if (mTimes[i].equals(mTime))
					selectTime(i);
			}
			// set age
			mAge1 = intent.getIntExtra(KEY_FILTER_AGE1, 1);
			mAge2 = intent.getIntExtra(KEY_FILTER_AGE2, 99);
			filter_seekbar.setValue(mAge1, mAge2);
			if (mAge1 == 1 && mAge2 == 99) {
				filter_age_rand.setText("不限");
			} else {
				filter_age_rand.setText(mAge1 + " - " + mAge2);
			}
		}
	}

	@Override
	protected void setListener() {
		filter_seekbar
				.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
					@Override
					public void onRangeChanged(RangeSeekBar view,
							float leftValue, float rightValue) {
						// Values are truncated to int before comparing, e.g. 24.8 becomes 24; only
						// exactly 1 and 99 reads as no limit.
						if ((int) leftValue == 1 && (int) rightValue == 99) {
							filter_age_rand.setText("不限");
						} else {
							filter_age_rand.setText((int) leftValue + " - "
									+ (int) rightValue);
						}
						mAge1 = (int) leftValue;
						mAge2 = (int) rightValue;
					}
				});

		// Finishing without setResult gives the caller the default canceled result, so none of the
		// picked values are returned.
		filter_cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		filter_sure_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resInt = new Intent(NearbyFilterActivity.this,
						NearbyPersonActivity.class);
				resInt.putExtra(KEY_FILTER_SEX, mSex);
				resInt.putExtra(KEY_FILTER_TIME, mTime);
				resInt.putExtra(KEY_FILTER_AGE1, mAge1);
				resInt.putExtra(KEY_FILTER_AGE2, mAge2);
				setResult(RESULT_OK, resInt);
				finish();
			}
		});
	}

	private class MySexSelectListener implements View.OnClickListener {
		int index;

		public MySexSelectListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			selectSex(index);
		}
	}

	/**
	 * Restyles all three sex rows, highlighting index and greying the others. mSex is derived from
	 * the chosen row's label rather than from index: a label of 男 stores "1", 女 stores "2", and
	 * anything else stores the empty string.
	 */
	private void selectSex(int index) {
		for (int i = 0; i < mSexLayoutIds.length; i++) {
			if (i == index) {// 选择
				mSexLayout[i].setBackgroundResource(R.drawable.bg_rourec_main_block);
				mSexTxt[i].setTextColor(getResources().getColor(
						R.color.main_color));
				if (index > 0) {// 男或女的图标
					if (index == 1) {// 男
						mSexImg[i].setImageResource(R.drawable.sex_male_selelcted);
					} else if (index == 2) {// 女
						mSexImg[i].setImageResource(R.drawable.sex_female_selelcted);
					}
				}
				// 记录设置的值
				if (mSexTxt[i].getText().toString().equals("男"))
					mSex = "1";
				else if (mSexTxt[i].getText().toString().equals("女"))
					mSex = "2";
				else
					mSex = "";
			} else {// 未选中
				// The previously chosen row would otherwise keep its highlight, so every
				// unselected row is reset on each call.
				mSexLayout[i].setBackground(null);
				if (i > 0) {// 男或女的图标
					if (i == 1) {// 男
						mSexImg[i].setImageResource(R.drawable.sex_male_unselelct);
					} else if (i == 2) {// 女
						mSexImg[i].setImageResource(R.drawable.sex_female_unselelct);
					}
				}
				mSexTxt[i].setTextColor(getResources().getColor(R.color.gray87));
			}
		}
	}
	
	private class MyTimeSelectListener implements View.OnClickListener {
		int index;

		public MyTimeSelectListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			selectTime(index);
		}
	}

	/**
	 * Follows the same pattern for the four time rows, except that the stored value is taken
	 * straight from mTimes by index.
	 */
	private void selectTime(int index) {
		for (int i = 0; i < mTimeLayoutIds.length; i++) {
			if (i == index) {// 选择
				mTimeLayout[i].setBackgroundResource(R.drawable.bg_rourec_main_block);
				mTimeTxt[i].setTextColor(getResources().getColor(
						R.color.main_color));
				// 记录设置的值
				mTime = mTimes[i];
			} else {// 未选中
				mTimeLayout[i].setBackground(null);
				mTimeTxt[i].setTextColor(getResources().getColor(R.color.gray87));
			}
		}
	}

}
