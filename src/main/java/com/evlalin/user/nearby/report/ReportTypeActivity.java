/*
 * Shows the reason list for one report category and passes the chosen reason onward. The category
 * key from the launching intent picks the title, a Chinese category label and a fixed list of
 * reasons. A tap selects one row and remembers its text, and the next button forwards the user id,
 * the label and the reason to ReportProofActivity. The list, the adapter and the chosen reason are
 * shared between showReportReasonList and the listeners.
 */
package com.evlalin.user.nearby.report;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.util.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 举报原因列表
 */

public class ReportTypeActivity extends BaseActivity{

    /**
     * Category values that ReportActivity sends under KEY_REPORT_TYPE; showReportReasonList
     * compares against the same words.
     */
    public static final String KEY_REPORT_TYPE = "type";
    public static final String TYPE_CHAT = "chat";
    public static final String TYPE_MATERIAL = "material";
    public static final String TYPE_ORDER = "order";

    /**
     * UI
     */
    private LinearLayout report_back;                                           // 返回键
    private TextView report_title;                                              // 标题
    private MyListView report_list;                                             // 举报原因列表
    private Button report_btn;                                                  // 下一步

    /**
     * data
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private Intent reportIntent;
    private ReportTypeAdapter mReportAdapter;
    private List<ItemReportType> mReportList = new ArrayList<>();               // 举报原因列表
    /**
     * Holds the Chinese label set in showReportReasonList, not the category key. That label is
     * what ReportProofActivity later sends as the report type.
     */
    private String mReportType;                                                 // 举报类型
    /**
     * An empty string means no reason has been chosen yet; the next button checks for it.
     */
    private String mReportReason = "";                                          // 举报原因

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_report_type);

        reportIntent = getIntent();

        report_back = (LinearLayout) findViewById(R.id.report_back);
        report_title = (TextView) findViewById(R.id.report_title);
        report_list = (MyListView) findViewById(R.id.report_list);
        mReportAdapter = new ReportTypeAdapter(ReportTypeActivity.this, mReportList);
        report_list.setAdapter(mReportAdapter);
        report_btn = (Button) findViewById(R.id.report_btn);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // showReportReasonList reads the category from reportIntent, so it depends on initView
        // having stored the intent first.
        if(reportIntent != null){
            showReportReasonList();
        }
    }

    @Override
    protected void setListener() {
        // 返回
        report_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 选择举报原因
        report_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps exactly one row selected by setting the tapped row and clearing every
                // other. For example, tapping row 2 after row 0 clears row 0 and stores row 2's
                // text.
                for(int i = 0; i < mReportList.size(); i ++){
                    if(i == position){
                        mReportList.get(i).setIsSelected(true);
                        mReportReason = mReportList.get(i).getReport();
                    }
                    else mReportList.get(i).setIsSelected(false);
                }
                mReportAdapter.notifyDataSetChanged();
            }
        });

        // 下一步
        report_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mReportReason.equals("")){
                    Intent toReportProof = new Intent(ReportTypeActivity.this, ReportProofActivity.class);
                    // The user id is read with ReportActivity's key and written under
                    // ReportProofActivity's different key, bridging the two screens.
                    toReportProof.putExtra(ReportProofActivity.KEY_USER_ID, reportIntent.getStringExtra(ReportActivity.KEY_USER_ID));
                    toReportProof.putExtra(ReportProofActivity.KEY_REPORT_TYPE, mReportType);
                    toReportProof.putExtra(ReportProofActivity.KEY_REPORT_REASON, mReportReason);
                    startActivity(toReportProof);
                }
                else{
                    showToast("请告诉我们你想举报该用户的理由");
                }
            }
        });

    }

    /**
     * 根据Intent显示不同的举报原因列表
     */
    private void showReportReasonList(){
        // Clearing first keeps a repeated call from appending a second copy of the reasons.
        mReportList.clear();
        // Only "chat" and "material" are matched. Any other value, including "order", gets the
        // order list of six reasons, while the other two lists have five each.
        if(reportIntent.getStringExtra(KEY_REPORT_TYPE).equals("chat")){
            mReportType = "聊天";
            report_title.setText("聊天举报");
            mReportList.add(new ItemReportType("骚扰辱骂", false));
            mReportList.add(new ItemReportType("淫秽色情", false));
            mReportList.add(new ItemReportType("垃圾广告", false));
            mReportList.add(new ItemReportType("血腥暴力", false));
            mReportList.add(new ItemReportType("违法行为（诈骗、违禁品）", false));
        }
        else if(reportIntent.getStringExtra(KEY_REPORT_TYPE).equals("material")){
            mReportType = "资料";
            report_title.setText("资料举报");
            mReportList.add(new ItemReportType("污秽色情", false));
            mReportList.add(new ItemReportType("垃圾广告", false));
            mReportList.add(new ItemReportType("血腥暴力", false));
            mReportList.add(new ItemReportType("违法行为（诈骗、违禁品）", false));
            mReportList.add(new ItemReportType("TA的账号被盗了", false));
        }
        else {
            mReportType = "订单";
            report_title.setText("订单举报");
            mReportList.add(new ItemReportType("骚扰辱骂", false));
            mReportList.add(new ItemReportType("淫秽色情", false));
            mReportList.add(new ItemReportType("垃圾广告", false));
            mReportList.add(new ItemReportType("血腥暴力", false));
            mReportList.add(new ItemReportType("违法行为（诈骗、违禁品）", false));
            mReportList.add(new ItemReportType("虚假订单", false));
        }

        // Tells the adapter built over mReportList in initView to redraw with the rows just added.
        mReportAdapter.notifyDataSetChanged();
    }

}
