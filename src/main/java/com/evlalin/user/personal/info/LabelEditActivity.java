/*
 * Lets the user pick character, hobby or help labels from a set loaded from the server, and saves
 * the choice. The "source" extra sets the group code mKey and carries the current labels, whose
 * titles go into mPayloadTitles. queryLabel then loads all labels, and showLabel builds mLabelList
 * from the group under mKey, preselecting matching titles. Grid taps toggle selection, with
 * character and hobby capped at MAX_LABEL. Saving gathers the selected labels into mSelectList and
 * posts them as a JSON array with the group code; on success the list goes back to the caller
 * under the source name. onDestroy cancels both request subscriptions.
 */
package com.evlalin.user.personal.info;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MainActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.google.gson.internal.LinkedTreeMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LabelEditActivity extends BaseActivity {
    /**
     * Extra naming the label group; it must equal one of the three SOURCE_ constants, and the same
     * string becomes the result key when saving.
     */
    public static final String KEY_SOURCE = "source";                   // key
    public static final String SOURCE_CHARACTER = "character";          // 性格
    public static final String SOURCE_HOBBY = "hobby";                  // 兴趣
    public static final String SOURCE_HELP = "help";                    // 帮忙标签

    /**
     * Applies only to character and hobby; the click handler puts no cap on the help group.
     */
    public static final int MAX_LABEL = 3;                              // 性格或者兴趣标签的数目

    private LinearLayout edit_back;
    private TextView edit_title;
    private Button edit_btn;
    private FrameLayout edit_prompt_layout;
    private TextView edit_prompt;
    private GridView edit_grid;

    private Intent inputIntent;
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    /**
     * Created in initView over mLabelList itself, so that list must be changed in place, never
     * replaced, for the grid to see updates.
     */
    private InfoLabelAdapter mLabelAdapter;             // 标签适配器
    /**
     * Filled by showLabel; each item's selected flag is the selection state the grid shows.
     */
    private List<InfoLabel> mLabelList = new ArrayList<>();     // 查询到的标签列表

    /**
     * Group code: "2" character, "3" hobby, "1" help. It picks the group out of the all-labels
     * response, is sent as type when saving, and "1" makes finishActivity name MainActivity.
     */
    private String mKey;                                // key
    /**
     * Rebuilt from mLabelList by hasSelected on each save press; updateLabels sends it and
     * finishActivity returns it.
     */
    private List<InfoLabel> mSelectList = new ArrayList<>();    // 选中的标签的集合
    /**
     * Titles of the incoming selection.
     */
    private List<String> mPayloadTitles = new ArrayList<>();    // 选中的标签标题
    /**
     * Held so onDestroy can cancel the requests.
     */
    private Subscription mQuerySubscription;
    private Subscription mUpdateSubscription;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_label);
        inputIntent = getIntent();
        edit_back = (LinearLayout) findViewById(R.id.edit_back);
        edit_title = (TextView) findViewById(R.id.edit_title);
        edit_btn = (Button) findViewById(R.id.edit_btn);

        edit_prompt_layout = (FrameLayout) findViewById(R.id.edit_prompt_layout);
        edit_prompt = (TextView) findViewById(R.id.edit_prompt);
        edit_grid = (GridView) findViewById(R.id.edit_grid);

        mLabelAdapter = new InfoLabelAdapter(LabelEditActivity.this, mLabelList);
        edit_grid.setAdapter(mLabelAdapter);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

        if (inputIntent != null) {
            // Overwritten by the matched branch; the extra it reads may be absent and give null,
            // which the loop below checks for.
            List<InfoLabel> selectList = new ArrayList<>();
            if (inputIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_CHARACTER)) {
                mKey = "2";
                edit_title.setText("性格");
                edit_prompt.setText("最多设定3个标签");
                selectList = (List<InfoLabel>) inputIntent.getSerializableExtra("character");
            } else if (inputIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_HOBBY)) {
                mKey = "3";
                edit_title.setText("兴趣");
                edit_prompt.setText("最多设定3个标签");
                selectList = (List<InfoLabel>) inputIntent.getSerializableExtra("hobby");
            } else if (inputIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_HELP)) {
                mKey = "1";
                edit_title.setText("帮忙标签");
                // Hides the limit prompt, since help labels are not capped.
                edit_prompt_layout.setVisibility(View.GONE);
                selectList = (List<InfoLabel>) inputIntent.getSerializableExtra("help");
            }
            if (selectList != null) {
                for (int i = 0; i < selectList.size(); i++) {
                    // Only titles are kept, because showLabel matches labels by title, not by
                    // cate_id.
                    mPayloadTitles.add(selectList.get(i).getCate_title());
                }
            }
        }
        // Runs after mKey and mPayloadTitles are set, because showLabel reads both when the
        // response arrives.
        queryLabel();
        // Dismissed by queryLabel's onNext or onError.
        showProcessDialog();
    }

    @Override
    protected void setListener() {
        edit_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        edit_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Help labels toggle freely with no count check.
                if (inputIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_HELP)) {
                    if (mLabelList.get(position).isSelected()) {
                        mLabelList.get(position).setSelected(false);
                    } else {
                        mLabelList.get(position).setSelected(true);
                    }
                } else {
                    // Deselecting is always allowed, even when the preselected labels exceed the
                    // cap. For example, with four preselected, taps that would add a label are
                    // refused until the count drops to two.
                    if (mLabelList.get(position).isSelected()) {
                        mLabelList.get(position).setSelected(false);
                    } else {
                        // The count includes labels preselected from mPayloadTitles. With three
                        // already selected, a further tap is refused until one is cleared.
                        int count = 0;
                        for (InfoLabel bean : mLabelList) {
                            if (bean.isSelected()) {
                                count += 1;
                            }
                        }
                        if (count >= MAX_LABEL) {
                            showToast("最多设定3个标签");
                        } else {
                            mLabelList.get(position).setSelected(true);
                        }
                    }
                }
                // Redraws the grid so the changed selected flag shows.
                mLabelAdapter.notifyDataSetChanged();
            }
        });

        edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasSelected fills mSelectList, which updateLabels reads through getSelectLabel,
                // so it must run first; it returns true, so the request is sent even with nothing
                // selected.
                if (hasSelected()) {
                    updateLabels();
                    showProcessDialog();
                }
            }
        });
    }

    /**
     * 所有的标签
     */
    private void queryLabel() {
        // Fetches every label group in one request; onNext picks out the group for mKey.
        mQuerySubscription = RetrofitManager.getInstance()
                .createReq(ApiServer.class)
                .getAllLabels()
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
                            // Gson gives untyped data as LinkedTreeMap: group codes map to lists
                            // of string maps holding cate_id, cate_title and cate_type.
                            LinkedTreeMap<String, List<LinkedTreeMap<String, String>>> responseMap = (LinkedTreeMap<String, List<LinkedTreeMap<String, String>>>) response.getData();
                            showLabel(responseMap.get(mKey));
                        }
                        // Dismissed whether or not the status was success; after a failed first
                        // load the grid stays empty.
                        dismissProcessDialog();
                    }
                });
    }

    private void showLabel(List<LinkedTreeMap<String, String>> data) {
        // Cleared first, so a repeated load does not add the same labels twice.
        mLabelList.clear();
        for (int i = 0; i < data.size(); i++) {
            InfoLabel infoLabel = new InfoLabel();
            infoLabel.setCate_id(data.get(i).get("cate_id"));
            infoLabel.setCate_title(data.get(i).get("cate_title"));
            infoLabel.setCate_type(data.get(i).get("cate_type"));
            // A label starts selected when its title equals one of the incoming selected titles.
            if (mPayloadTitles.contains(data.get(i).get("cate_title"))) {
                infoLabel.setSelected(true);
            } else {
                infoLabel.setSelected(false);
            }
            // Every label starts not hidden.
            infoLabel.setHidden(false);
            mLabelList.add(infoLabel);
        }
        mLabelAdapter.notifyDataSetChanged();
    }

    /**
     * 收集选中的标签
     */
    private boolean hasSelected() {
        // Cleared each time so a second save press does not add labels twice; selected labels keep
        // their grid order.
        mSelectList.clear();
        for (int i = 0; i < mLabelList.size(); i++) {
            if (mLabelList.get(i).isSelected()) {
                mSelectList.add(mLabelList.get(i));
            }
        }
        return true;
    }


    /**
     * 更新标签
     */
    private void updateLabels() {
        Map<String, String> map = new HashMap<>();
        // Form body: user id and token from preferences (an empty string when missing), the group
        // code as type, and the selected labels as a JSON string under tags.
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("type", mKey);
        map.put("tags", getSelectLabel());
        // 请求
        mUpdateSubscription = RetrofitManager.getInstance()
                .createReq(ApiServer.class)
                .updateLabels(map)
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
                            showToast("保存成功");
                            // The source extra picks the result key; each branch passes
                            // mSelectList, the labels that were just sent.
                            if (inputIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_CHARACTER)) {
                                finishActivity(mSelectList, SOURCE_CHARACTER, mKey);
                            } else if (inputIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_HOBBY)) {
                                finishActivity(mSelectList, SOURCE_HOBBY, mKey);
                            } else if (inputIntent.getStringExtra(KEY_SOURCE).equals(SOURCE_HELP)) {
                                finishActivity(mSelectList, SOURCE_HELP, mKey);
                            }
                        }
                        // On a non-success status the activity stays open with its selection, so
                        // saving can be tried again.
                        dismissProcessDialog();
                    }
                });
    }

    private String getSelectLabel() {
        // Stays null only if building the JSON throws, and that null is then what goes into the
        // tags entry.
        String selected = null;
        try {
            JSONArray jsonArray = new JSONArray();
            // Example: two selected labels give a two-element array of objects with cate_id,
            // cate_title and cate_type, indexed in mSelectList order.
            if (mSelectList.size() > 0) {
                for (int i = 0; i < mSelectList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("cate_id", mSelectList.get(i).getCate_id());
                    jsonObject.put("cate_title", mSelectList.get(i).getCate_title());
                    jsonObject.put("cate_type", mSelectList.get(i).getCate_type());
                    jsonArray.put(i, jsonObject);
                }
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cate_id", "");
                jsonObject.put("cate_title", "");
                jsonObject.put("cate_type", "");
                jsonArray.put(jsonObject);
            }
            selected = jsonArray.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return selected;
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops later callbacks from dismissing dialogs or finishing an activity
        // that is already destroyed.
        if (mQuerySubscription != null) {
            mQuerySubscription.unsubscribe();
        }
        if (mUpdateSubscription != null) {
            mUpdateSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void finishActivity(List<InfoLabel> value,String returnKey,String type) {
        Intent intent;
        // For help ("1") the result intent names MainActivity; the other groups name
        // PersonalInfoActivity.
        if (type.equals("1")) {
            intent = new Intent(LabelEditActivity.this,MainActivity.class);
        } else {
            intent = new Intent(LabelEditActivity.this, PersonalInfoActivity.class);
        }
        // The cast holds because mSelectList is an ArrayList; the list goes under the source name,
        // for example "hobby".
        intent.putExtra(returnKey,(Serializable) value);
        setResult(RESULT_OK,intent);
        finish();
    }

}
