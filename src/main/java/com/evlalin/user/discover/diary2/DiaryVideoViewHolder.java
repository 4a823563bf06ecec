/*
 * Shows a diary entry with a video as one list row, presenting the video by a still picture. The
 * binding mirrors the other diary holders for header, text and footer. For the video part, the
 * still gets a fixed 150 by 200 dp box through new FrameLayout parameters, and Glide then loads
 * the item's video picture into it.
 */
package com.evlalin.user.discover.diary2;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.discover.diary.DiaryEntity;
import com.evlalin.user.util.DensityUtil;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.emotion.SpanStringUtils;
import com.evlalin.user.util.view.RoundImageView;
import com.bumptech.glide.Glide;

/**
 * Holder for the DIARY_VIDEO view type, built from the item_diary_video layout.
 */
public class DiaryVideoViewHolder extends AbstractViewHolder {
    private RoundImageView portrait;
    private TextView nickname;
    private LinearLayout sexLayout;
    private ImageView sexSymbol;
    private TextView age;
    private TextView grade;
    private Button concernBtn;
    private TextView contentTxt;
    private FrameLayout videoLayout;
    private ImageView screenShot;
    private TextView delete;
    private TextView distance;
    private TextView time;
    private TextView comment;
    private ImageView praiseImg;
    private TextView praise;

    /**
     * Looks up each child once per holder; a cast fails at construction if the layout holds
     * another view class under one of these ids.
     */
    public DiaryVideoViewHolder(View itemView) {
        super(itemView);
        portrait = (RoundImageView) itemView.findViewById(R.id.item_diary_headimg);
        nickname = (TextView) itemView.findViewById(R.id.item_diary_name);
        sexLayout = (LinearLayout) itemView.findViewById(R.id.item_diary_sex_layout);
        sexSymbol = (ImageView) itemView.findViewById(R.id.item_diary_sex_symbol);
        age = (TextView) itemView.findViewById(R.id.item_diary_age);
        grade = (TextView) itemView.findViewById(R.id.item_diary_grade);
        concernBtn = (Button) itemView.findViewById(R.id.item_diary_concern_btn);
        contentTxt = (TextView) itemView.findViewById(R.id.item_diary_content_txt);
        videoLayout = (FrameLayout) itemView.findViewById(R.id.item_diary_video_layout);
        screenShot = (ImageView) itemView.findViewById(R.id.item_diary_screenshot);
        delete = (TextView) itemView.findViewById(R.id.item_diary_delete);
        distance = (TextView) itemView.findViewById(R.id.item_diary_distance);
        time = (TextView) itemView.findViewById(R.id.item_diary_time);
        comment = (TextView) itemView.findViewById(R.id.item_diary_comment);
        praiseImg = (ImageView) itemView.findViewById(R.id.item_diary_praise_img);
        praise = (TextView) itemView.findViewById(R.id.item_diary_praise);
    }

    /**
     * Rewrites every view from item on each bind, in the order header, controls, text, video
     * still, footer. String fields compared with equals must not be null, and the creation time
     * must have at least 16 characters for the substring from 5 to 16.
     */
    @Override
    public void bindViewHolder(Context context, DiaryEntity.DiaryModel.DiaryItem item) {
        // 头像
        if (!Validator.isStringNULL(item.getU_headimg())) {
            // Glide loads the portrait asynchronously with a cross-fade when
            // Validator.isStringNULL returns false for its value.
            Glide.with(context)
                    .load(item.getU_headimg())
                    .crossFade()
                    .into(portrait);
        } else {
            Glide.clear(portrait);
            portrait.setImageResource(R.drawable.default_headimg);
        }
        // 姓名
        nickname.setText(item.getU_name());
        // 性别和年龄
        if (item.getU_sex().equals("2")) {
            sexLayout.setBackgroundResource(R.drawable.bg_sex_female);
            sexSymbol.setImageResource(R.drawable.sex_female_white);
        } else {
            sexLayout.setBackgroundResource(R.drawable.bg_sex_male);
            sexSymbol.setImageResource(R.drawable.sex_male_white);
        }
        age.setText(item.getU_age());
        // 积分
        grade.setText(item.getU_score());

        // When isSelf is true, the follow button is hidden and delete is shown; otherwise the
        // reverse, so a reused holder loses its previous state.
        if (item.isSelf()) {
            concernBtn.setVisibility(View.GONE);
            delete.setVisibility(View.VISIBLE);
        } else {
            concernBtn.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
            if (item.getIs_concern().equals("1")) {
                concernBtn.setText("+ 关注");
                concernBtn.setTextColor(Color.parseColor("#FF9FD49D"));
            } else {
                concernBtn.setText("取消关注");
                concernBtn.setTextColor(Color.parseColor("#FFBCBCBC"));
            }
        }

        // 文字内容
        contentTxt.setText(SpanStringUtils.getEmotionContent(1, context, contentTxt, item.getDy_content()));

        if (item.getDy_content().equals("")) {
            contentTxt.setVisibility(View.GONE);
        } else {
            contentTxt.setVisibility(View.VISIBLE);
        }

        // 视频内容
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // The box is fixed at 150 by 200 dp whatever the video's real shape, unlike the
        // single-picture holder, which derives its box from the picture size.
        lp.width = DensityUtil.dip2px(context, 150.0F);
        lp.height = DensityUtil.dip2px(context, 200.0F);
        // FrameLayout parameters suit a FrameLayout parent; creating fresh ones on each bind keeps
        // a reused holder from carrying another size.
        screenShot.setLayoutParams(lp);

        // getDy_video_pic is loaded as given, with no host prefix added.
        Glide.with(context)
                .load(item.getDy_video_pic())
                .crossFade()
                .into(screenShot);

        // 足迹
        if (item.getMile_distance().equals("empty")) {
            // The literal "empty" hides the distance; any other value is shown.
            distance.setVisibility(View.GONE);
        } else {
            distance.setVisibility(View.VISIBLE);
            distance.setText(item.getMile_distance());
        }
        // 日期
        time.setText(item.getDy_gmt_create().substring(5, 16));
        // 评论
        comment.setText("(" + item.getDy_comment_num() + ")");
        // 赞数量
        praise.setText("(" + item.getDy_support_num() + ")");
        // 赞
        if (item.getIs_support().equals("2")) {
            // Only "2" gives the pressed like icon; other values reset it to the normal icon.
            praiseImg.setImageResource(R.drawable.diary_praise_pressed);
        } else {
            praiseImg.setImageResource(R.drawable.diary_praise);
        }
    }
}
