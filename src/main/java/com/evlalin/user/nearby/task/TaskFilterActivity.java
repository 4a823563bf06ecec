/*
 * Lets the user choose at most one price range and any number of skill labels, then returns the
 * choices to the activity that started it. The starting choices come from the intent: a price
 * string, where "-" means none, and the skill ids as a JSON array string. Prices come from a
 * string-array resource and skills from the server's label list; each item starts selected when it
 * matches a starting choice. Confirming returns the price, empty when none is chosen, and the
 * selected ids as a JSON array string with RESULT_OK; cancelling finishes without setting a
 * result.
 */
package com.evlalin.user.nearby.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MainActivity;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.personal.info.InfoLabel;
import com.evlalin.user.util.Validator;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 筛选任务
 */
public class TaskFilterActivity extends BaseActivity{

    /**
     * Used both to read the starting price from the incoming intent and to return the chosen
     * price.
     */
    public static final String KEY_FILTER_PRICE = "price";
    /**
     * Used both for the incoming skill ids and for the returned ids, each a JSON array string.
     */
    public static final String KEY_FILTER_SKILL = "skill";

    private Intent mIntent;

    private GridView filter_price_grid,filter_skill_grid;
    private FilterGridAdapter mPriceAdapter,mSkillAdapter;
    private TextView filter_cancel_btn,filter_sure_btn;

    private List<InfoLabel> mPriceList = new ArrayList<>();
    private List<InfoLabel> mSkillList = new ArrayList<>();
    /**
     * Title of the chosen price, or empty for none; the price click handler keeps it in step with
     * the one selected item.
     */
    private String mPrice = "";
    /**
     * Skill ids passed in by the caller; used only to preselect labels when the server list
     * arrives.
     */
    private List<String> mCateIds = new ArrayList<>();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_task_filter);

        mIntent = getIntent();

        /* 价格 */
        filter_price_grid = (GridView) findViewById(R.id.filter_price_grid);
        // The adapters wrap lists that are still empty here; showPriceList and showSkillList fill
        // the lists later and notify the adapters.
        mPriceAdapter = new FilterGridAdapter(this,mPriceList);
        filter_price_grid.setAdapter(mPriceAdapter);

        /* 技能 */
        filter_skill_grid = (GridView) findViewById(R.id.filter_skill_grid);
        mSkillAdapter = new FilterGridAdapter(this,mSkillList);
        filter_skill_grid.setAdapter(mSkillAdapter);

        /* 按钮 */
        filter_cancel_btn = (TextView) findViewById(R.id.filter_cancel_btn);
        filter_sure_btn = (TextView) findViewById(R.id.filter_sure_btn);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        if(mIntent != null){
            mPrice = mIntent.getStringExtra(KEY_FILTER_PRICE);
            // The caller's "-" is read as "no price selected".
            if(mPrice.equals("-")){ mPrice = "";}
            String ids = mIntent.getStringExtra(KEY_FILTER_SKILL);
            // The skill extra is parsed only when it is not empty.
            if(!Validator.isStringNULL(ids)){
                getCurrentCateIds(ids);
            }
        }

        // Runs after mPrice and mCateIds are set, so the price list and the later skill list can
        // mark their starting selections.
        showPriceList();
        queryLabel();
    }

    @Override
    protected void setListener() {
        filter_price_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Single choice: the clicked item toggles and every other item is cleared. Tapping
                // the selected item again leaves no price and sets mPrice to "".
                for(int j = 0;j < mPriceList.size();j++){
                    if(j == i){ // 点击项
                        if(mPriceList.get(j).isSelected()){ // 如果点击项是已选中状态，则取消选中
                            mPriceList.get(j).setSelected(false);
                            mPrice = "";
                        }else{ // 如果点击项是未选中状态，则选中
                            mPriceList.get(j).setSelected(true);
                            mPrice = mPriceList.get(j).getCate_title();
                        }
                    }else{ // 其余单选
                        mPriceList.get(j).setSelected(false);
                    }
                }
                mPriceAdapter.notifyDataSetChanged();
            }
        });

        filter_skill_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Multiple choice: only the clicked label flips and the others keep their state.
                for(int j = 0;j < mSkillList.size();j++){
                    if(j == i){ // 点击项
                        if(mSkillList.get(j).isSelected()){ // 如果点击项是已选中状态，则取消选中
                            mSkillList.get(j).setSelected(false);
                        }else{ // 如果点击项是未选中状态，则选中
                            mSkillList.get(j).setSelected(true);
                        }
                    }
                }
                mSkillAdapter.notifyDataSetChanged();
            }
        });

        /* 取消 */
        filter_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        /* 确定 */
        filter_sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setResult hands these extras back to whichever activity started this one for a
                // result.
                Intent resInt = new Intent(TaskFilterActivity.this, MainActivity.class);
                resInt.putExtra(KEY_FILTER_PRICE,mPrice);
                // For example, with the labels for ids "3" and "7" selected this puts ["3","7"].
                resInt.putExtra(KEY_FILTER_SKILL,getCateIds());
                setResult(RESULT_OK,resInt);
                finish();
            }
        });
    }

    /**
     * Parses a string such as ["3","7"] into mCateIds after clearing it; a JSONException is logged
     * and ends the parse.
     */
    private void getCurrentCateIds(String ids){
        try {
            mCateIds.clear();
            JSONArray array = new JSONArray(ids);
            for(int i = 0;i < array.length();i++){
                mCateIds.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 价格列表
     */
    private void showPriceList(){
        mPriceList.clear();
        // Each resource entry becomes one price item, and the entry equal to mPrice starts
        // selected.
        String[] array = getResources().getStringArray(R.array.ayl_price_list);
        for(int i = 0;i < array.length;i++){
            InfoLabel price = new InfoLabel();
            price.setCate_title(array[i]);
            if(array[i].equals(mPrice)){
                price.setSelected(true);
            }else{
                price.setSelected(false);
            }
            mPriceList.add(price);
        }
        mPriceAdapter.notifyDataSetChanged();
    }

    /**
     * 技能列表
     */
    private void queryLabel(){
        // Loads all labels; results arrive on the main thread so onNext can update the grid.
        RetrofitManager.getInstance().createReq(ApiServer.class)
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
                        e.printStackTrace();
                        dismissProcessDialog();
                        showToast("技能列表加载失败");
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        if(response.getStatus().equals("success")){
                            // The payload arrives as generic maps from label-type keys to lists of
                            // label maps; only the list under key "1" is shown.
                            LinkedTreeMap<String,List<LinkedTreeMap<String,String>>> responseMap =
                                    (LinkedTreeMap<String, List<LinkedTreeMap<String, String>>>) response.getData();
                            showSkillList(responseMap.get("1"));
                        }
                        dismissProcessDialog();
                    }
                });
    }

    /**
     * Replaces the skill list: each map supplies cate_id, cate_title and cate_type, and a label
     * starts selected when its cate_id appears in mCateIds.
     */
    private void showSkillList(List<LinkedTreeMap<String,String>> data){
        mSkillList.clear();
        for(int i = 0;i < data.size();i++){
            InfoLabel label = new InfoLabel();
            label.setCate_id(data.get(i).get("cate_id"));
            label.setCate_title(data.get(i).get("cate_title"));
            label.setCate_type(data.get(i).get("cate_type"));
            label.setSelected(false);
            for(int j = 0;j < mCateIds.size();j++){
                if(mCateIds.get(j).equals(data.get(i).get("cate_id"))){
                    label.setSelected(true);
                }
            }
            mSkillList.add(label);
        }
        mSkillAdapter.notifyDataSetChanged();
    }

    /**
     * 获得选中的技能id列表
     * @return json array 字符串
     */
    private String getCateIds(){
        // Collects the indices of the selected labels, then writes their ids into a JSON array in
        // list order. If the labels at indices 0 and 2 are selected, the array holds their two
        // ids; with none selected the result is "[]", and a JSONException returns "".
        String s = "";
        try {
            List<Integer> positions = new ArrayList<>();
            for(int i = 0;i < mSkillList.size();i++){
                if(mSkillList.get(i).isSelected()){
                    positions.add(i);
                }
            }
            JSONArray array = new JSONArray();
            for(int i = 0;i < positions.size();i++){
                array.put(i,mSkillList.get(positions.get(i)).getCate_id());
            }
            s = array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }
}
