/*
 * Hosts an image-cropping screen. It reads a source path from the launching intent and hands it to
 * an ImageFactoryCrop bound to the flipper's first child. It finishes with RESULT_CANCELED on the
 * left button or back, or with RESULT_OK and the saved crop's path under the "path" extra.
 */
package com.evlalin.user.util.cropimg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;

/**
 * 图片编辑类
 */
public class ImageFactoryActivity extends BaseActivity {

    private ViewFlipper mVfFlipper;
    /**
     * Created once, on the first initImageFactory call, and reused after that.
     */
    private ImageFactoryCrop mImageFactoryCrop;

    /**
     * Intent extra key whose value is read into mType.
     */
    public static final String TYPE = "type";
    public static final String CROP = "crop";

    private Button mBtnLeft;
    private Button mBtnRight;

    private String mType;
    private String mPath;
    /**
     * Starts as a copy of mPath and is replaced by the saved crop's path on confirm.
     */
    private String mNewPath;


    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_imagefactory);
        mVfFlipper = (ViewFlipper) findViewById(R.id.imagefactory_viewflipper);
        mBtnLeft = (Button) findViewById(R.id.imagefactory_btn_left);
        mBtnRight = (Button) findViewById(R.id.imagefactory_btn_right);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mPath = getIntent().getStringExtra("path");
        mType = getIntent().getStringExtra(TYPE);

        // new String(mPath) throws NullPointerException when the "path" extra is absent, so the
        // launching intent must carry it.
        mNewPath = new String(mPath);
        initImageFactory();
    }

    @Override
    protected void setListener() {
        // The buttons are assigned in initView, so this must run after it.
        mBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        mBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop output is written out by savePhotoToSDCard, and the path it returns is
                // sent back to the caller.
                mNewPath = PhotoUtils.savePhotoToSDCard(mImageFactoryCrop.cropAndSave());
                initImageFactory();
                Intent intent=new Intent();
                // Same "path" key that processLogic reads, so the result can feed another crop.
                intent.putExtra("path",mNewPath);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * The helper is built only on the first call, but every call reinitialises it with the
     * original mPath, not mNewPath.
     */
    private void initImageFactory() {
        if (mImageFactoryCrop == null) {
            mImageFactoryCrop = new ImageFactoryCrop(this, mVfFlipper.getChildAt(0));
        }
        mImageFactoryCrop.init(mPath);
    }

}
