/*
 * Screen for picking diary filters: a sex choice among three options, a concern choice between two
 * options, and an age range on a RangeSeekBar. initView looks up all views and attaches the option
 * click listeners, and processLogic restores the starting state from the launching Intent's
 * extras. setListener wires the seek bar and the two buttons. processLogic and setListener use
 * views found in initView, so initView must run first. The choices live in mSex, mConcern, mAge1
 * and mAge2, and the confirm button returns them with RESULT_OK under the same keys used to read
 * them.
 */
package com.evlalin.user.discover.diary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MainActivity;
import com.evlalin.user.util.view.RangeSeekBar;

public class DiaryFilterActivity extends BaseActivity {

    /**
     * Extra keys shared by the incoming and outgoing Intent; the age extras are ints, sex and
     * concern are strings.
     */
    public final static String KEY_FILTER_SEX = "sex";
    public final static String KEY_FILTER_AGE1 = "age1";
    public final static String KEY_FILTER_AGE2 = "age2";
    public final static String KEY_FILTER_CONCERN = "concern";

    private TextView filter_cancel_btn;
    private TextView filter_sure_btn;
    private TextView filter_age_rand;

    private int[] mSexLayoutIds = {R.id.filter_sex_all_layout, R.id.filter_sex_male_layout, R.id.filter_sex_female_layout};
    private LinearLayout[] mSexLayout = new LinearLayout[mSexLayoutIds.length];
    /**
     * Position 0, the "all" option, has no image id, so mSexImg[0] stays null. Every image access
     * below is guarded by an index or i above 0.
     */
    private int[] mSexImgIds = {0, R.id.filter_sex_male_img, R.id.filter_sex_female_img};
    private ImageView[] mSexImg = new ImageView[mSexImgIds.length];
    private int[] mSexTxtIds = {R.id.filter_sex_all, R.id.filter_sex_male, R.id.filter_sex_female};
    private TextView[] mSexTxt = new TextView[mSexTxtIds.length];

    private int[] mConcernLayoutIds = {R.id.filter_concern1_layout, R.id.filter_concern2_layout};
    private LinearLayout[] mConcernLayout = new LinearLayout[mConcernLayoutIds.length];
    private int[] mConcernTxtIds = {R.id.filter_concern1, R.id.filter_concern2};
    private TextView[] mConcernTxt = new TextView[mConcernTxtIds.length];

    private RangeSeekBar filter_seekbar;

    private Intent intent;

    /**
     * Concern codes by option position: option 0 maps to "0", option 1 to "1".
     */
    private String[] mConcerns = {"0", "1"};

    /**
     * Current selections, sent back as they stand when the confirm button is pressed.
     */
    private String mSex = "";
    private String mConcern = "";
    private int mAge1 = 0;
    private int mAge2 = 0;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_diary_filter);
        intent = getIntent();

        for (int i = 0; i < mSexLayoutIds.length; i++) {
            mSexLayout[i] = (LinearLayout) findViewById(mSexLayoutIds[i]);
            mSexLayout[i].setOnClickListener(new MySexSelectListener(i));

            if (i > 0)
                mSexImg[i] = (ImageView) findViewById(mSexImgIds[i]);

            mSexTxt[i] = (TextView) findViewById(mSexTxtIds[i]);
        }
        for (int i = 0; i < mConcernLayoutIds.length; i++) {
            mConcernLayout[i] = (LinearLayout) findViewById(mConcernLayoutIds[i]);
            // Concern options route their clicks to selectConcern through MyTimeSelectListener.
            mConcernLayout[i].setOnClickListener(new MyTimeSelectListener(i));

            mConcernTxt[i] = (TextView) findViewById(mConcernTxtIds[i]);
        }

        filter_age_rand = (TextView) findViewById(R.id.filter_age_rand);

        filter_seekbar = (RangeSeekBar) findViewById(R.id.filter_seekbar);

        filter_cancel_btn = (TextView) findViewById(R.id.filter_cancel_btn);
        filter_sure_btn = (TextView) findViewById(R.id.filter_sure_btn);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // The 40 passed here matches the 40 tested for the "+" label in processLogic and in the
        // range listener.
        filter_seekbar.setRules(12, 40, 1, 1);
        filter_seekbar.setShowBar(true);
        filter_seekbar.setCanTouch(true);

        // When there is no Intent, nothing is highlighted and both ages stay 0.
        if (intent != null) {
            mSex = intent.getStringExtra(KEY_FILTER_SEX);
            // Any sex value other than "1" or "2", including null from an absent extra, selects
            // option 0. selectSex then rewrites mSex from the label text.
            if ("2".equals(mSex)) {
                selectSex(2);
            } else if ("1".equals(mSex)) {
                selectSex(1);
            } else {
                selectSex(0);
            }

            // Only an exact match with "0" or "1" highlights an option. Otherwise nothing is shown
            // selected, and mConcern keeps the value read, which is null if the extra was absent.
            mConcern = intent.getStringExtra(KEY_FILTER_CONCERN);
            for (int i = 0; i < mConcerns.length; i++)
                if (mConcerns[i].equals(mConcern))
                    selectConcern(i);

            // Defaults of 18 and 40 apply when the extras are absent, so no extras gives the label
            // "18 - 40+".
            mAge1 = intent.getIntExtra(KEY_FILTER_AGE1, 18);
            mAge2 = intent.getIntExtra(KEY_FILTER_AGE2, 40);
            filter_seekbar.setValue(mAge1, mAge2);
            if (mAge2 == 40)
                filter_age_rand.setText(mAge1 + " - " + mAge2 + "+");
            else
                filter_age_rand.setText(mAge1 + " - " + mAge2);
        }
    }

    @Override
    protected void setListener() {
        filter_seekbar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max) {
                // The int cast truncates both ends, so min 20.6 and max 33.2 show as "20 - 33";
                // only a max whose integer part is 40 gets the "+" suffix.
                if ((int) max == 40)
                    filter_age_rand.setText((int) min + " - " + (int) max + "+");
                else
                    filter_age_rand.setText((int) min + " - " + (int) max);

                // These truncated values are the ones the confirm button sends.
                mAge1 = (int) min;
                mAge2 = (int) max;
            }
        });

        filter_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with the default cancelled result.
                finish();
            }
        });
        filter_sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A target class is set, but the Intent is only handed to setResult, so it serves
                // as the result data.
                Intent resInt = new Intent(DiaryFilterActivity.this, MainActivity.class);
                resInt.putExtra(KEY_FILTER_SEX, mSex);
                resInt.putExtra(KEY_FILTER_CONCERN, mConcern);
                resInt.putExtra(KEY_FILTER_AGE1, mAge1);
                resInt.putExtra(KEY_FILTER_AGE2, mAge2);
                DiaryFilterActivity.this.setResult(Activity.RESULT_OK, resInt);
                DiaryFilterActivity.this.finish();
            }
        });
    }

    /**
     * Highlights the option at index and resets the others, swapping the male and female icons
     * between their selected and unselected drawables; index 0 changes no icon of its own.
     */
    private void selectSex(int index) {
        for (int i = 0; i < mSexLayoutIds.length; i++) {
            if (i == index) {
                mSexLayout[i].setBackgroundResource(R.drawable.bg_rourec_main_block);
                mSexTxt[i].setTextColor(getResources().getColor(R.color.main_color));
                if (index > 0) {
                    if (index == 1)
                        mSexImg[i].setImageResource(R.drawable.sex_male_selelcted);
                    else if (index == 2)
                        mSexImg[i].setImageResource(R.drawable.sex_female_selelcted);
                }

                // mSex comes from the option's label text, not from index. A label equal to the
                // first fixed string gives "1", the second gives "2", and anything else gives an
                // empty string, so changing the layout text changes the value sent.
                if (mSexTxt[i].getText().toString().equals("男"))
                    mSex = "1";
                else if (mSexTxt[i].getText().toString().equals("女"))
                    mSex = "2";
                else
                    mSex = "";
            } else {
                mSexLayout[i].setBackground(null);
                mSexTxt[i].setTextColor(getResources().getColor(R.color.gray87));
                if (i > 0) {
                    if (i == 1)
                        mSexImg[i].setImageResource(R.drawable.sex_male_unselelct);
                    else if (i == 2)
                        mSexImg[i].setImageResource(R.drawable.sex_female_unselelct);
                }
            }
        }
    }

    /**
     * Same highlight pattern as selectSex for the two concern options; the chosen code is taken
     * from mConcerns by position.
     */
    private void selectConcern(int index) {
        for (int i = 0; i < mConcernLayoutIds.length; i++) {
            if (i == index) {
                mConcernLayout[i].setBackgroundResource(R.drawable.bg_rourec_main_block);
                mConcernTxt[i].setTextColor(getResources().getColor(R.color.main_color));
                mConcern = mConcerns[i];
            } else {
                mConcernLayout[i].setBackground(null);
                mConcernTxt[i].setTextColor(getResources().getColor(R.color.gray87));
            }
        }
    }

    /**
     * Binds one sex option position to selectSex.
     */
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
     * Binds one concern option position to selectConcern.
     */
    private class MyTimeSelectListener implements View.OnClickListener {

        int index;

        public MyTimeSelectListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            selectConcern(index);
        }
    }
}
