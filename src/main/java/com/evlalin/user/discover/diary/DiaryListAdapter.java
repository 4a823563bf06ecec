/*
 * Binds one diary feed entry into a row of a multi-type RecyclerView list, using a text,
 * single-image, album or video layout chosen by the item's type. convert fills the common header
 * (avatar, name, sex badge, age, score, follow or delete control) and the text body. It then fills
 * the media area for that type, followed by distance, time, comment and praise counts. Clicks on
 * the delete, follow, media and praise views are registered as child clicks, so whoever holds the
 * adapter handles them through BaseQuickAdapter's child-click listener.
 */
package com.evlalin.user.discover.diary;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.util.DensityUtil;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.emotion.SpanStringUtils;
import com.evlalin.user.util.view.MyInterceptGridView;
import com.evlalin.user.util.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 日记列表适配器
 */
public class DiaryListAdapter extends BaseMultiItemQuickAdapter<DiaryEntity.DiaryModel.DiaryItem, BaseViewHolder> {

    /**
     * Each of the four type constants is tied to its own layout. BaseMultiItemQuickAdapter
     * inflates the layout matching the value each item returns as its item type, so an item's type
     * should be one of these four values.
     */
    public DiaryListAdapter(List<DiaryEntity.DiaryModel.DiaryItem> data) {
        super(data);
        addItemType(DiaryEntity.DIARY_TEXT, R.layout.item_diary_text);
        addItemType(DiaryEntity.DIARY_IMAGE, R.layout.item_diary_image);
        addItemType(DiaryEntity.DIARY_ALBUM, R.layout.item_diary_image9);
        addItemType(DiaryEntity.DIARY_VIDEO, R.layout.item_diary_video);
    }

    /**
     * Runs for every row as it is bound, including recycled rows, which is why each visibility,
     * text and image is set on both sides of each check. The publish time shows characters 5 to 15
     * of dy_gmt_create. For a yyyy-MM-dd HH:mm:ss string that is MM-dd HH:mm, and the string needs
     * at least 16 characters.
     */
    @Override
    protected void convert(BaseViewHolder helper, DiaryEntity.DiaryModel.DiaryItem item) {
        // An empty avatar URL cancels any pending load and shows the default avatar, so a reused
        // row shows no earlier avatar.
        if (!Validator.isStringNULL(item.getU_headimg())) {
            Glide.with(mContext)
                    .load(item.getU_headimg())
                    .crossFade()
                    .into((RoundImageView) helper.getView(R.id.item_diary_headimg));
        } else {
            Glide.clear((RoundImageView) helper.getView(R.id.item_diary_headimg));
            helper.setImageResource(R.id.item_diary_headimg, R.drawable.default_headimg);
        }
        ((TextView) helper.getView(R.id.item_diary_name)).setText(item.getU_name());
        //性别
        if (item.getU_sex().equals("2")) {
            ((LinearLayout) helper.getView(R.id.item_diary_sex_layout)).setBackgroundResource(R.drawable.bg_sex_female);
            // A u_sex of "2" gets the female background and symbol; any other value gets the male
            // ones.
            helper.setImageResource(R.id.item_diary_sex_symbol, R.drawable.sex_female_white);
        } else {
            ((LinearLayout) helper.getView(R.id.item_diary_sex_layout)).setBackgroundResource(R.drawable.bg_sex_male);
            helper.setImageResource(R.id.item_diary_sex_symbol, R.drawable.sex_male_white);
        }
        ((TextView) helper.getView(R.id.item_diary_age)).setText(item.getU_age());
        ((TextView) helper.getView(R.id.item_diary_grade)).setText(item.getU_score());
        //关注相关
        if (item.isSelf()) {
            // Own entries get a clickable delete control and no follow button; other entries get
            // the reverse.
            helper.getView(R.id.item_diary_concern_btn).setVisibility(View.GONE);
            helper.getView(R.id.item_diary_delete).setVisibility(View.VISIBLE);
            helper.addOnClickListener(R.id.item_diary_delete);
        } else {
            helper.getView(R.id.item_diary_concern_btn).setVisibility(View.VISIBLE);
            helper.getView(R.id.item_diary_delete).setVisibility(View.GONE);
            // An is_concern of "1" shows the "+ 关注" label and any other value shows "取消关注", each
            // with its own text color.
            if (item.getIs_concern().equals("1")) {
                ((Button) helper.getView(R.id.item_diary_concern_btn)).setText("+ 关注");
                ((Button) helper.getView(R.id.item_diary_concern_btn)).setTextColor(Color.parseColor("#FF9FD49D"));
            } else {
                ((Button) helper.getView(R.id.item_diary_concern_btn)).setText("取消关注");
                ((Button) helper.getView(R.id.item_diary_concern_btn)).setTextColor(Color.parseColor("#FFBCBCBC"));
            }
            helper.addOnClickListener(R.id.item_diary_concern_btn);
        }
        //文字内容
        TextView txtContent = helper.getView(R.id.item_diary_content_txt);
        // The content is converted by SpanStringUtils.getEmotionContent for this TextView. An
        // empty content string hides the view instead of leaving a blank line.
        txtContent.setText(SpanStringUtils.getEmotionContent(1, mContext, txtContent, item.getDy_content()));
        if (item.getDy_content().equals("")) {
            txtContent.setVisibility(View.GONE);
        } else {
            txtContent.setVisibility(View.VISIBLE);
        }
        //根据不同类型加载不同视图
        switch (helper.getItemViewType()) {
            case DiaryEntity.DIARY_IMAGE:
                final ImageView photo = (ImageView) helper.getView(R.id.item_diary_image);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // The first picture's size fixes the frame, so an image row needs at least one
                // picture. A tall picture (ratio under 1) gets a 240dp height and a proportional
                // width; otherwise the width is 120dp and the height is proportional. Example:
                // 600x800 gives ratio 0.75, so 180dp wide and 240dp high. 800x600 gives 120dp wide
                // and 600/800*120 = 90dp high. A square picture takes the second branch at
                // 120x120dp.
                float albumWidth = item.getDy_detail_pic().get(0).width;
                float albumHeight = item.getDy_detail_pic().get(0).height;
                if (albumWidth/albumHeight < 1) { //长图加载
                    float temp  = (float)(albumWidth/albumHeight*240.0);
                    lp.width = DensityUtil.dip2px(mContext, (int)temp);
                    lp.height = DensityUtil.dip2px(mContext, 240);
                } else { //宽图加载
                    float temp  = (float)(albumHeight/albumWidth*120.0);
                    lp.width = DensityUtil.dip2px(mContext, 120);
                    lp.height = DensityUtil.dip2px(mContext, (int) temp);
                }
                photo.setLayoutParams(lp); // 设置布局参数
                // The picture's path is appended to a fixed host prefix to form the URL loaded
                // into the sized view.
                Glide.with(mContext)
                        .load("http://images.example" + item.getDy_detail_pic().get(0).getPic())
                        .crossFade()
                        .into(photo);
                helper.addOnClickListener(R.id.item_diary_image_layout);
                break;
            case DiaryEntity.DIARY_TEXT:
                break;
            case DiaryEntity.DIARY_ALBUM:
                MyInterceptGridView albumGrid = helper.getView(R.id.item_diary_album);
                // Every picture path is collected in order into a new list, and a new
                // AlbumGridAdapter is built on each bind, so the grid shows this row's pictures.
                List<String> albums = new ArrayList<>();
                for (int i = 0; i < item.getDy_detail_pic().size(); i++) {
                    albums.add(item.getDy_detail_pic().get(i).getPic());
                }
                AlbumGridAdapter albumAdapter = new AlbumGridAdapter(mContext, albums);
                albumGrid.setAdapter(albumAdapter);
                helper.addOnClickListener(R.id.item_diary_album_layout);
                break;
            case DiaryEntity.DIARY_VIDEO:
                // The video's preview picture is shown in a fixed 150x200dp frame whatever its
                // real size. A tap on the surrounding layout is reported as a child click.
                ImageView video = (ImageView) helper.getView(R.id.item_diary_screenshot);
                FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                lp2.width = DensityUtil.dip2px(mContext, 150);
                lp2.height = DensityUtil.dip2px(mContext, 200);
                video.setLayoutParams(lp2); // 设置布局参数
                Glide.with(mContext)
                        .load(item.getDy_video_pic())
                        .crossFade()
                        .into(video);
                helper.addOnClickListener(R.id.item_diary_video_layout);
                break;
        }
        //单位距离里程
        if (item.getMile_distance().equals("empty")) {
            ((TextView) helper.getView(R.id.item_diary_distance)).setVisibility(View.GONE);
        } else {
            ((TextView) helper.getView(R.id.item_diary_distance)).setVisibility(View.VISIBLE);
            ((TextView) helper.getView(R.id.item_diary_distance)).setText(item.getMile_distance());
        }
        //发布时间
        ((TextView) helper.getView(R.id.item_diary_time)).setText(item.getDy_gmt_create().substring(5, 16));
        //评论数与点赞数
        ((TextView) helper.getView(R.id.item_diary_comment)).setText("(" + item.getDy_comment_num() + ")");
        ((TextView) helper.getView(R.id.item_diary_praise)).setText("(" + item.getDy_support_num() + ")");
        // An is_support of "2" shows the pressed praise icon and any other value shows the normal
        // one. The praise icon is registered for clicks on every row type.
        if (item.getIs_support().equals("2")) {
            ((ImageView) helper.getView(R.id.item_diary_praise_img)).setImageResource(R.drawable.diary_praise_pressed);
        } else {
            ((ImageView) helper.getView(R.id.item_diary_praise_img)).setImageResource(R.drawable.diary_praise);
        }
        helper.addOnClickListener(R.id.item_diary_praise_img);
    }
}
