/*
 * Renders red packet record rows in one of two layouts, chosen by each row's item type: received
 * or sent. Both layouts show the date and the amount with a 元 suffix. Received rows add the sender
 * name and a badge that is shown for cate "1" and hidden for "2". Sent rows add the name and a
 * taken/total count.
 */
package com.evlalin.user.nearby.redpacket;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class RPRecordAdapter extends BaseMultiItemQuickAdapter<RPRecordEntity.Record.RecordList, BaseViewHolder> {

    public RPRecordAdapter(List<RPRecordEntity.Record.RecordList> data) {
        super(data);
        // These values must match what RPRecordActivity.showRPList sets on each row, or the row's
        // type has no registered layout.
        addItemType(RPRecordEntity.RP_RECEIVE, R.layout.item_rp_receive);
        addItemType(RPRecordEntity.RP_SEND, R.layout.item_rp_send);
    }

    @Override
    protected void convert(BaseViewHolder helper, RPRecordEntity.Record.RecordList item) {
        ((TextView)helper.getView(R.id.item_rp_time)).setText(item.getDate());
        ((TextView)helper.getView(R.id.item_rp_cost)).setText(item.getCost()+"元");
        // Only the received branch reads cate. A cate other than "1" or "2" leaves the badge
        // visibility as the recycled view had it.
        switch (helper.getItemViewType()){
            case RPRecordEntity.RP_RECEIVE://收到的
                ((TextView)helper.getView(R.id.item_rp_sender)).setText(item.getSend_name());
                //1=拼手气，2=普通
                if (item.getCate().equals("1")){
                    //拼手气
                    ((FrameLayout)helper.getView(R.id.item_rp_type)).setVisibility(View.VISIBLE);
                }else if (item.getCate().equals("2")){
                    //普通
                    ((FrameLayout)helper.getView(R.id.item_rp_type)).setVisibility(View.GONE);
                }
                break;
            // Example: taken_num "3" and mo_num "5" display as 已领完3/5个.
            case RPRecordEntity.RP_SEND://发出的
                ((TextView)helper.getView(R.id.item_rp_type)).setText(item.getSend_name());
                ((TextView)helper.getView(R.id.item_rp_num)).setText("已领完"+item.getTaken_num()+"/"+item.getMo_num()+"个");
                break;
        }
    }
}
