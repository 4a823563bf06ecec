/*
 * Fills each item_feedback_record row with a record's creation time and its response and content
 * behind fixed prefixes. It also registers the delete view as a child click, which the record
 * screen's item-child listener receives with the row position.
 */
package com.evlalin.user.personal.feedback;

import android.widget.TextView;

import com.evlalin.user.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 反馈记录Adapter
 */
public class FeedbackRecordAdapter extends BaseQuickAdapter<FeedbackEntity.Feedback, BaseViewHolder> {

    public FeedbackRecordAdapter() {
        super(R.layout.item_feedback_record, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, FeedbackEntity.Feedback item) {
        ((TextView) helper.getView(R.id.item_feedback_time)).setText(item.getGmt_create());
        ((TextView) helper.getView(R.id.item_feedback_response)).setText("处理结果："+item.getF_response());
        ((TextView) helper.getView(R.id.item_feedback_content)).setText("内容："+item.getF_content());
        helper.addOnClickListener(R.id.item_feedback_delete);
    }
}
