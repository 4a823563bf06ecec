/*
 * Composes a photo diary or confession post: the intent supplies an anonymity mode and the chosen
 * image paths, which are shown in a grid with a trailing add tile and can be replaced, deleted or
 * previewed. Oversized images are compressed into small temporary files, and the post is sent as
 * one multipart form through Retrofit and RxJava. mSelectPath, mUploadImgPath and the image items
 * of mAlbumList stay index-aligned, so each add or delete must touch all three together. Temporary
 * files listed in mSmallImgPath are deleted after a successful post or a confirmed exit. The emoji
 * fragment gets the first chance to handle the back key.
 */
package com.evlalin.user.discover.release;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.discover.emotion.EmotionMainFragment;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.personal.certify.SaveTestPhotoInstance;
import com.evlalin.user.util.cropimg.FileSizeUtil;
import com.evlalin.user.util.cropimg.FileUtils;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
import com.evlalin.user.util.imgbrowser.ImageBrowserActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DiaryAlbumActivity extends BaseActivity {
    public static final String KEY_ANONYMOUS = "anonymous";
    public static final String KEY_DIARY_ALBUM = "album";
    private static final String TAG_STATUS_UNSELECT = "unselect";
    private static final String TAG_STATUS_SELECTED = "selected";
    /**
     * Supplies the user id, token and last stored longitude and latitude sent with the post.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    private LinearLayout diary_back;
    private TextView diary_title;
    private LinearLayout diary_love_layout;
    private Button diary_release_btn;
    private EditText diary_to_input, diary_for_input, diary_input;
    private LinearLayout diary_for_layout;
    private GridView diary_grid_view;
    private DiaryAlbumAdapter mAlbumAdapter;
    /**
     * Shared with the adapter as the same list instance: image items come first, in selection
     * order, then at most one add tile at the end.
     */
    private List<ItemAlbum> mAlbumList = new ArrayList<>();//相册列表

    private ImageView diary_select;

    private static final int REQUEST_IMAGE = 0x02;
    /**
     * Original paths in the same order as the image items; the picker receives it as its
     * preselection and the image browser receives it for preview.
     */
    private ArrayList<String> mSelectPath = new ArrayList<String>();//相册图片路径
    /**
     * One upload path per selected image, either the compressed copy or the original, at the same
     * index as in mSelectPath.
     */
    private ArrayList<String> mUploadImgPath = new ArrayList<>();
    /**
     * Compressed temporary files this screen created, kept so they can be deleted when it closes.
     */
    private ArrayList<String> mSmallImgPath = new ArrayList<>();//上传的小图

    /**
     * Sent as dy_show and flipped by the diary_select toggle.
     */
    private String showDis="1";//展示距离:0-不展示 1-展示

    /**
     * 日记匿名
     * 0：非匿名
     * 1：匿名表白
     * 2：代人表白
     */
    private String dyAnonymous;
    /**
     * Emoji panel bound to diary_input; the back key handlers ask it first whether it consumes the
     * press.
     */
    private EmotionMainFragment emotionMainFragment;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_diary_album);

        diary_back = (LinearLayout) findViewById(R.id.diary_back);
        diary_release_btn = (Button) findViewById(R.id.diary_release_btn);
        diary_title = (TextView) findViewById(R.id.diary_title);

        diary_love_layout = (LinearLayout) findViewById(R.id.diary_love_layout);
        diary_to_input = (EditText) findViewById(R.id.diary_to_input);
        diary_for_layout = (LinearLayout) findViewById(R.id.diary_for_layout);
        diary_for_input = (EditText) findViewById(R.id.diary_for_input);

        diary_input = (EditText) findViewById(R.id.diary_input);
        // Gives the text field focus and asks the input method to show the keyboard at once.
        diary_input.setFocusable(true);
        diary_input.setFocusableInTouchMode(true);
        diary_input.requestFocus();
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(diary_input,0);

        diary_grid_view = (GridView) findViewById(R.id.diary_grid_view);
        mAlbumAdapter = new DiaryAlbumAdapter(this, mAlbumList);
        diary_grid_view.setAdapter(mAlbumAdapter);

        diary_select = (ImageView) findViewById(R.id.diary_select);
        // The view tag holds the toggle state; it starts as selected, matching the default showDis
        // of "1".
        diary_select.setTag(TAG_STATUS_SELECTED);
        diary_select.setImageResource(R.drawable.hook_selected);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Called before anything else here, and it needs diary_input, so the views found in
        // initView must already exist.
        initEmotionMainFragment();

        // Expects the extra to be present. "0" is a plain diary, "1" anonymous, "2" on someone's
        // behalf, and any other value gets the non-anonymous confession title. Both name fields
        // are capped at 10 characters.
        dyAnonymous = getIntent().getStringExtra(KEY_ANONYMOUS);
        if (dyAnonymous.equals("0")){
            diary_title.setText("发布日记");
            diary_love_layout.setVisibility(View.GONE);
        }else {
            diary_love_layout.setVisibility(View.VISIBLE);
            diary_to_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            if (dyAnonymous.equals("2")) {
                diary_title.setText("代人表白");
                diary_for_layout.setVisibility(View.VISIBLE);
                diary_for_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            }else{
                diary_for_layout.setVisibility(View.GONE);
                if(dyAnonymous.equals("1")){
                    diary_title.setText("匿名表白");
                }else{
                    diary_title.setText("不匿名表白");
                }
            }
        }

        //获得图片并转为相册
        mSelectPath = getIntent().getStringArrayListExtra(KEY_DIARY_ALBUM);
        // Example: three paths where only the second is oversized give mUploadImgPath = [p0, dir +
        // "album-small1.jpg", p2] and mSmallImgPath = [dir + "album-small1.jpg"].
        for (int i = 0; i < mSelectPath.size(); i++) {
            ItemAlbum item = new ItemAlbum();
            item.setId("");
            item.setImg(mSelectPath.get(i));
            item.setIsAdd(false);
            item.setDelete(false);
            item.setSource("1");
            mAlbumList.add(item);


            //将选中的大图压缩到小图上传，并保存到图片变量中
            if (FileSizeUtil.isFileSizeOut(mSelectPath.get(i))) {
                Bitmap bp = FileUtils.getSmallBitmap(mSelectPath.get(i));
                SaveTestPhotoInstance.getInstance().saveTestBmpFile(bp, "album-small" + i + ".jpg");
                // Rebuilds the path from the same directory and file name used for saving, so the
                // upload reads the file just written.
                String path = SaveTestPhotoInstance.getInstance().getDir() + "album-small" + i + ".jpg";
                mUploadImgPath.add(path);
                //将小图片路径表保存，并在关闭界面后销毁
                mSmallImgPath.add(path);
            } else {
                mUploadImgPath.add(mSelectPath.get(i));
            }

        }

        //加上批量添加按钮
        if (mAlbumList.size() < 9) {
            // The add tile appears only while fewer than 9 images are shown, matching the picker's
            // limit of 9.
            mAlbumList.add(new ItemAlbum("", "", true, false, "1"));
        }
        mAlbumAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setListener() {

        diary_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        diary_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the two tags and updates showDis to match, so the checkmark and
                // the sent value stay in agreement.
                if(diary_select.getTag().equals(TAG_STATUS_UNSELECT)){
                    diary_select.setTag(TAG_STATUS_SELECTED);
                    diary_select.setImageResource(R.drawable.hook_selected);
                    showDis="1";
                }else if(diary_select.getTag().equals(TAG_STATUS_SELECTED)){
                    diary_select.setTag(TAG_STATUS_UNSELECT);
                    diary_select.setImageResource(R.drawable.hook_unselected);
                    showDis="0";
                }
            }
        });

        diary_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Because the add tile is always last, any other position is also the image's
                // index in mSelectPath for the browser.
                if (mAlbumList.get(position).isAdd()) {
                    pickImage();
                } else {
                    //进入相册图片显示
                    Intent intent = new Intent(DiaryAlbumActivity.this, ImageBrowserActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("albums", mSelectPath);
                    intent.putExtra("source", "local");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_enter, 0);
                }
            }
        });

        diary_grid_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                //长按相册图片出现删除按钮
                if (!mAlbumList.get(position).isAdd()) {
                    if (!mAlbumList.get(position).isDelete()) {

                        mAlbumList.get(position).setDelete(true);

                    }
                    mAlbumAdapter.notifyDataSetChanged();

                }
                return true;
            }
        });

        mAlbumAdapter.setOnDeleteListener(new DiaryAlbumAdapter.onDeleteListener() {
            @Override
            public void onDelete(View v, int position) {
                // Deletes only items already revealed by a long press, removing the same index
                // from all three lists. Example: 9 images and no tile, delete one, and 8 remain
                // with the last not being a tile, so a tile is appended.
                if (mAlbumList.get(position).isDelete()) {
                    mSelectPath.remove(position);
                    mUploadImgPath.remove(position);
                    mAlbumList.remove(position);
                    if(mAlbumList.size()<9&&!mAlbumList.get(mAlbumList.size()-1).isAdd()){
                        mAlbumList.add(new ItemAlbum("", "", true, false, "1"));
                    }
                    diary_grid_view.invalidate();
                    mAlbumAdapter.notifyDataSetChanged();
                }

            }
        });


        diary_release_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is started only when validation passes; the progress dialog is
                // dismissed by the response or error callback.
                if(isInputCorrect()){
                    diaryRelease();
                    showProcessDialog();
                }

            }
        });


    }

    /**
     * Adds the emoji panel with its text field binding turned off in the arguments, then binds it
     * directly to diary_input. Adding it to the back stack lets a back press remove it.
     */
    public void initEmotionMainFragment() {
        //构建传递参数
        Bundle bundle = new Bundle();
        //绑定主内容编辑框
        bundle.putBoolean("bind_to_edittext", false);
        //隐藏控件
        bundle.putBoolean("hide bar's editText and btn", true);

        emotionMainFragment = (EmotionMainFragment) EmotionMainFragment.newInstance(EmotionMainFragment.class, bundle);
        emotionMainFragment.bindToContentView(diary_input);


        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.diary_emotionview_layout, emotionMainFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Checks in order and stops at the first failure with a toast: the on-behalf name for mode
     * "2", the recipient for any mode other than "0", then at least one photo.
     */
    private boolean isInputCorrect(){//判断输入
        boolean state=false;
        if(!dyAnonymous.equals("0")){//匿名和代人都要输入被表白的人

            if(dyAnonymous.equals("2")&&diary_for_input.getText().toString().equals("")){
                showToast("请输入代表白代人");
                return state;//代人表白但是未输入
            }
            if (diary_to_input.getText().toString().equals("")) {
                showToast("请输入表白的对象");
                return state;//匿名但是未输入
            }
        }
        if (mSelectPath.size()<1){
            showToast("发几张照片吧~~");
            return state;//未发相册
        }
        state=true;
        return state;
    }

    /**
     * Builds the form from stored credentials, location, text and mode fields. dy_type is always
     * 2, and number counts mSelectPath, which equals the number of image parts.
     */
    private void diaryRelease(){//日记发布

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        builder.addFormDataPart("u_id", sharedPreferences.getString("user_id", ""));
        builder.addFormDataPart("token", sharedPreferences.getString("user_token", ""));
        builder.addFormDataPart("dy_longitude", sharedPreferences.getString("lng", ""));
        builder.addFormDataPart("dy_latitude", sharedPreferences.getString("lat", ""));
        builder.addFormDataPart("dy_content", diary_input.getText().toString());
        builder.addFormDataPart("dy_show", showDis);//展示距离
        builder.addFormDataPart("number", "" +mSelectPath.size());
        builder.addFormDataPart("dy_type",""+2);
        builder.addFormDataPart("dy_anonymous",dyAnonymous);
        if(!dyAnonymous.equals("0")){//匿名和代人都要输入被表白的人
            builder.addFormDataPart("dy_to",diary_to_input.getText().toString());//被表白人
            if(dyAnonymous.equals("2")){
                builder.addFormDataPart("dy_for",diary_for_input.getText().toString());//代表白人
            }
        }

        // Parts are numbered from 1, so two images are sent as pic1 and pic2, each using the
        // compressed or original file chosen earlier.
        for (int i = 0; i < mUploadImgPath.size(); i++) {
            File file = new File(mUploadImgPath.get(i));//filePath 图片地址
            RequestBody imageBody = RequestBody.create(MediaType.parse("image/*"), file);
            builder.addFormDataPart("pic" + (i + 1), file.getName(), imageBody);
        }
        List<MultipartBody.Part> parts = builder.build().parts();
        RetrofitManager.getInstance().<ApiServer>createReq(ApiServer.class)
                .diaryMultiRelease(parts)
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
                        showToast("发布失败，请稍后重试");
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // Only a "success" status deletes the temporary files and closes the
                        // screen; any other status just hides the dialog and leaves the edit in
                        // place.
                        if (response.getStatus().equals("success")) {
                            showToast("发布成功");
                            for (int i = 0; i < mSmallImgPath.size(); i++) {
                                FileUtils.del(mSmallImgPath.get(i));
                            }
                            finish();
                        }
                        dismissProcessDialog();
                    }
                });

    }

    /**
     * Opens the picker with the camera allowed, up to 9 images, and the current selection
     * preselected, so its result is the complete new selection.
     */
    private void pickImage() {
        int maxNum = 9;
        MultiImageSelector selector = MultiImageSelector.create(this);
        boolean showCamera = true;

        selector.showCamera(showCamera);
        //最大数量
        selector.count(maxNum);
        //多选
        selector.multi();
        //原始显示
        selector.origin(mSelectPath);
        //开始
        selector.start(this, REQUEST_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {

                // The result replaces the whole selection, so all lists are rebuilt from scratch
                // and earlier delete marks are lost. Compressed files reuse index-based names, so
                // a new pick overwrites earlier files of the same name.
                mSelectPath = data.getStringArrayListExtra("select_result");
                mAlbumList.clear();
                mUploadImgPath.clear();
                for (int i = 0; i < mSelectPath.size(); i++) {
                    ItemAlbum item = new ItemAlbum();
                    item.setId("");
                    item.setImg(mSelectPath.get(i));
                    item.setIsAdd(false);
                    item.setDelete(false);
                    item.setSource("1");
                    mAlbumList.add(item);

                    //将选中的大图压缩到小图上传，并保存到图片变量中
                    if (FileSizeUtil.isFileSizeOut(mSelectPath.get(i))) {
                        Bitmap bp = FileUtils.getSmallBitmap(mSelectPath.get(i));
                        SaveTestPhotoInstance.getInstance().saveTestBmpFile(bp, "album-small" + i + ".jpg");
                        String path = SaveTestPhotoInstance.getInstance().getDir() + "album-small" + i + ".jpg";
                        mUploadImgPath.add(path);
                        //将小图片路径表保存，并在关闭界面后销毁
                        mSmallImgPath.add(path);
                    } else {
                        mUploadImgPath.add(mSelectPath.get(i));
                    }
                }
                //加上批量添加按钮
                if (mAlbumList.size() < 9) {
                    mAlbumList.add(new ItemAlbum("", "", true, false, "1"));
                }
                mAlbumAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // The default back handling runs only when the emoji panel does not consume the press.
        if (!emotionMainFragment.isInterceptBackPress()) {
            super.onBackPressed();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back key press goes to the emoji fragment first, otherwise asks for confirmation,
        // and is consumed. A held key's repeats go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            //弹窗询问用户是否确定退出写照片
            if (!emotionMainFragment.isInterceptBackPress()) {
                finishActivity();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishActivity(){
        // Temporary files are deleted and the screen closed only when the user confirms;
        // cancelling leaves everything as is.
        Dialog.showDialog(this, "确定要退出编辑么？", null,
                new iDialogConfirmListener() {
                    @Override
                    public void onClick() {
                        for (int i = 0; i < mSmallImgPath.size(); i++) {
                            FileUtils.del(mSmallImgPath.get(i));
                        }
                        finish();
                    }
                });
    }
}
