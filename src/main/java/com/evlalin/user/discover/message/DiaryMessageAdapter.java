/*
 * Binds each diary message to one row: sender avatar and name, then either comment text or a like
 * marker depending on c_type, and a preview of the diary depending on dy_type. Each row also shows
 * a shortened timestamp and a delete button. The delete button forwards to the one
 * OnDeleteListener set by the activity, passing the item and its index in the adapter data at
 * click time. Images load with Glide; when a URL is empty, the view's pending load is cleared and
 * a fallback is set so a reused row does not keep an earlier row's image.
 */
package com.evlalin.user.discover.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.emotion.SpanStringUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class DiaryMessageAdapter extends BaseQuickAdapter<DiaryMessageEntity.MessageItem, BaseViewHolder> {
    private OnDeleteListener mListener;

    public DiaryMessageAdapter() {
        // Starts with no rows; the activity fills the list through setNewData and addData.
        super(R.layout.item_diary_message, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, final DiaryMessageEntity.MessageItem message) {
        //用户头像
        if (!Validator.isStringNULL(message.getU_headimg())) {
            Glide.with(mContext).load(message.getU_headimg()).crossFade().into((ImageView)helper.getView(R.id.item_message_headimg));
        } else {
            ImageView headimg = (ImageView) helper.getView(R.id.item_message_headimg);
            Glide.clear(headimg);
            headimg.setImageResource(R.drawable.default_headimg);
        }
        //用户昵称
        ((TextView) helper.getView(R.id.item_message_sender)).setText(message.getU_name());
        //评论类型
        //1: 评论
        //2: 赞
        if (message.getC_type().equals("2")) { //赞
            helper.getView(R.id.item_message_content).setVisibility(View.GONE);
            helper.getView(R.id.item_message_praise).setVisibility(View.VISIBLE);
        } else { //评论或回复
            TextView content = (TextView) helper.getView(R.id.item_message_content);
            content.setVisibility(View.VISIBLE);
            content.setText(SpanStringUtils.getEmotionContent(1, mContext, content, message.getC_content()));
            helper.getView(R.id.item_message_praise).setVisibility(View.GONE);
        }
        //内容
        if (message.getDy_type().equals("1")) { //文字
            helper.getView(R.id.item_message_content_img).setVisibility(View.GONE);
            helper.getView(R.id.item_diary_pause).setVisibility(View.GONE);
            helper.getView(R.id.item_message_content_layout).setVisibility(View.VISIBLE);
            TextView content = (TextView)helper.getView(R.id.item_message_content_txt);
            content.setText(SpanStringUtils.getEmotionContent(1,
                    mContext,
                    content,
                    message.getDy_content()));
        } else {
            helper.getView(R.id.item_message_content_img).setVisibility(View.VISIBLE);
            helper.getView(R.id.item_message_content_layout).setVisibility(View.GONE);
            if (message.getDy_type().equals("2")) { //图片
                if (!Validator.isStringNULL(message.getDy_detail_pic())) {
                    // The picture field is a path appended to a fixed host prefix, while the video
                    // thumbnail below is loaded as stored.
                    Glide.with(mContext).load("http://images.example" + message.getDy_detail_pic()).crossFade().into((ImageView)helper.getView(R.id.item_message_content_img));
                } else {
                    ImageView contentImg = (ImageView) helper.getView(R.id.item_message_content_img);
                    Glide.clear(contentImg);
                    contentImg.setImageDrawable(null);
                }
                helper.getView(R.id.item_diary_pause).setVisibility(View.GONE);
            } else if (message.getDy_type().equals("3")) {//视频
                if (!Validator.isStringNULL(message.getDy_video_pic())) {
                    Glide.with(mContext).load(message.getDy_video_pic()).crossFade().into((ImageView)helper.getView(R.id.item_message_content_img));
                } else {
                    ImageView contentImg = (ImageView) helper.getView(R.id.item_message_content_img);
                    Glide.clear(contentImg);
                    contentImg.setImageDrawable(null);
                }
                helper.getView(R.id.item_diary_pause).setVisibility(View.VISIBLE);
            }
        }
        //评论时间
        ((TextView)helper.getView(R.id.item_message_time)).setText(message.getC_gmt_create().substring(5,16));
        //删除按钮
        helper.getView(R.id.message_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener!=null) {
                    // The index is looked up when the button is tapped, so it reflects removals
                    // made since the row was bound.
                    mListener.onDelete(view,message,mData.indexOf(message));
                }
            }
        });

    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void setOnDeleteListener(OnDeleteListener l) {
        mListener = l;
    }

    public interface OnDeleteListener {
        void onDelete(View view, DiaryMessageEntity.MessageItem message, int position);
    }
}
