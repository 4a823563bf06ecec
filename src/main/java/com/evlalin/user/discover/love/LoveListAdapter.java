/*
 * Binds diary items to four row layouts, chosen by the type that LoveFragment.showDiaryList
 * assigns. For each row, convert fills the author area according to the anonymity code, shows the
 * delete button only on the user's own items and renders the emotion-aware text. It then fills the
 * media block for the row's type, followed by distance, time, comment count and praise count. The
 * distance is hidden when the server sends "empty", and the time shows characters 5 to 15 of
 * dy_gmt_create (for a "yyyy-MM-dd HH:mm:ss" value, "MM-dd HH:mm"), so that string needs at least
 * 16 characters. Tap targets are registered only on views the row actually offers, and
 * LoveFragment's child-click handler acts on those ids.
 */
package com.evlalin.user.discover.love;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.discover.diary.AlbumGridAdapter;
import com.evlalin.user.discover.diary.DiaryEntity;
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
 * 爱心列表适配器
 */

public class LoveListAdapter extends BaseMultiItemQuickAdapter<DiaryEntity.DiaryModel.DiaryItem, BaseViewHolder> {

    public LoveListAdapter(List<DiaryEntity.DiaryModel.DiaryItem> data) {
        super(data);
        // The four type constants assigned in showDiaryList map one-to-one onto these layouts.
        addItemType(DiaryEntity.DIARY_TEXT, R.layout.item_love_text);
        addItemType(DiaryEntity.DIARY_IMAGE, R.layout.item_love_image);
        addItemType(DiaryEntity.DIARY_ALBUM, R.layout.item_love_image9);
        addItemType(DiaryEntity.DIARY_VIDEO, R.layout.item_love_video);
    }

    /**
     * Anonymity code "1" shows the default love avatar and hides the name, recipient block,
     * divider and small recipient, showing the anonymous badge instead. "2" shows the user along
     * with the recipient block (dy_for) and the small recipient (dy_to); "3" shows the user but
     * hides both recipient views. Any other code shows the user but leaves the recipient views as
     * the recycled holder had them. Glide.clear comes before each placeholder so an earlier load
     * on a recycled view cannot overwrite it.
     */
    @Override
    protected void convert(BaseViewHolder helper, DiaryEntity.DiaryModel.DiaryItem item) {
        //发布方式：1匿名；2、3显示用户
        if (item.getDy_anonymous().equals("1")) {
            //头像，默认爱心
            Glide.clear((RoundImageView) helper.getView(R.id.item_diary_from_headimg));
            ((RoundImageView) helper.getView(R.id.item_diary_from_headimg)).setImageResource(R.drawable.default_love);
            //user名，隐藏
            ((TextView) helper.getView(R.id.item_diary_from_name)).setVisibility(View.GONE);
            //收件人，隐藏
            ((LinearLayout) helper.getView(R.id.item_diary_for_layout)).setVisibility(View.GONE);
            ((TextView) helper.getView(R.id.item_diary_for_name)).setText(item.getDy_to());
            //分界线，隐藏
            ((ImageView) helper.getView(R.id.item_diary_to)).setVisibility(View.GONE);
            ((ImageView) helper.getView(R.id.item_diary_ni)).setVisibility(View.VISIBLE);
            //收件人（小），隐藏
            ((TextView) helper.getView(R.id.item_diary_to_name)).setVisibility(View.GONE);

        } else {
            //显示user头像
            if (!Validator.isStringNULL(item.getU_headimg())) {
                Glide.with(mContext).load(item.getU_headimg())
                        .crossFade()
                        .into((RoundImageView) helper.getView(R.id.item_diary_from_headimg));
            } else {
                Glide.clear((RoundImageView) helper.getView(R.id.item_diary_from_headimg));
                helper.setImageResource(R.id.item_diary_from_headimg, R.drawable.default_headimg);
            }
            //显示user名
            ((TextView) helper.getView(R.id.item_diary_from_name)).setVisibility(View.VISIBLE);
            ((TextView) helper.getView(R.id.item_diary_from_name)).setText(item.getU_name());
            //收件人、收件人（小）
            if (item.getDy_anonymous().equals("2")) {
                ((LinearLayout) helper.getView(R.id.item_diary_for_layout)).setVisibility(View.VISIBLE);
                ((TextView) helper.getView(R.id.item_diary_for_name)).setText(item.getDy_for());
                ((TextView) helper.getView(R.id.item_diary_to_name)).setText(item.getDy_to());
                ((TextView) helper.getView(R.id.item_diary_to_name)).setVisibility(View.VISIBLE);
            } else if (item.getDy_anonymous().equals("3")) {
                ((LinearLayout) helper.getView(R.id.item_diary_for_layout)).setVisibility(View.GONE);
                ((TextView) helper.getView(R.id.item_diary_for_name)).setText(item.getDy_to());
                ((TextView) helper.getView(R.id.item_diary_to_name)).setVisibility(View.GONE);
            }
            //收件人分界线、虚拟用户标识
            ((ImageView) helper.getView(R.id.item_diary_to)).setVisibility(View.VISIBLE);
            ((ImageView) helper.getView(R.id.item_diary_ni)).setVisibility(View.GONE);
        }

        //删除
        if (item.isSelf()) {
            // The delete tap is registered only for the user's own items, so the fragment's delete
            // case can only fire for them.
            helper.getView(R.id.item_diary_delete).setVisibility(View.VISIBLE);
            helper.addOnClickListener(R.id.item_diary_delete);
        } else {
            helper.getView(R.id.item_diary_delete).setVisibility(View.GONE);
        }
        //设置内容
        TextView txtContent = ((TextView) helper.getView(R.id.item_diary_content_txt));
        txtContent.setText(SpanStringUtils.getEmotionContent(1,mContext, txtContent, item.getDy_content()));
        // The content is set even when it is empty, and an empty string then hides the view so no
        // blank line remains.
        if (item.getDy_content().equals("")){
            txtContent.setVisibility(View.GONE);
        } else {
            txtContent.setVisibility(View.VISIBLE);
        }
        //设置多布局内容
        switch (helper.getItemViewType()) {
            case DiaryEntity.DIARY_IMAGE:
                //单张图片
                ImageView photo = (ImageView) helper.getView(R.id.item_diary_image);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                float albumWidth = item.getDy_detail_pic().get(0).width;
                float albumHeight  = item.getDy_detail_pic().get(0).height;
                //设置图片的宽和高
                float temp = 0;
                // The single image is sized from the first picture's stored width and height:
                // portrait pictures get a 240dp height and a proportional width, all others a
                // 120dp width and a proportional height, with the float truncated to whole dp
                // before dip2px. Example: 600x800 gives a ratio of 0.75, so 180dp by 240dp;
                // 800x600 gives 120dp by 90dp; a square picture falls to the else branch and gets
                // 120dp by 120dp.
                if (albumWidth / albumHeight < 1) {
                    temp = (float) (albumWidth / albumHeight * 240.0);
                    lp.width = DensityUtil.dip2px(mContext, (int) temp);
                    lp.height = DensityUtil.dip2px(mContext, 240);
                } else {
                    temp = (float) (albumHeight / albumWidth * 120.0);
                    lp.width = DensityUtil.dip2px(mContext, 120);
                    lp.height = DensityUtil.dip2px(mContext, (int) temp);
                }
                photo.setLayoutParams(lp);

                // Stored picture paths are relative; the single image gets the static host as a
                // prefix here, while the album grid below receives the bare paths.
                Glide.with(mContext).load("http://static.example" + item.getDy_detail_pic().get(0).getPic())
                        .crossFade()
                        .into(photo);
                helper.addOnClickListener(R.id.item_diary_image_layout);
                break;
            case DiaryEntity.DIARY_ALBUM:
                //时间线上的图片
                MyInterceptGridView albumGrid = (MyInterceptGridView) helper.getView(R.id.item_diary_album);
                // A new AlbumGridAdapter is built on every bind from the item's own paths, so a
                // recycled row cannot keep another item's grid.
                List<String> albums = new ArrayList<>();
                for (int i = 0; i < item.getDy_detail_pic().size(); i++) {
                    albums.add(item.getDy_detail_pic().get(i).getPic());
                }
                AlbumGridAdapter albumAdapter = new AlbumGridAdapter(mContext,albums);
                albumGrid.setAdapter(albumAdapter);
                helper.addOnClickListener(R.id.item_diary_album_layout);
                break;
            case DiaryEntity.DIARY_VIDEO:
                //缩略图
                ImageView video = (ImageView) helper.getView(R.id.item_diary_screenshot);
                // Video thumbnails always use a fixed 150dp by 200dp box, whatever the shape of
                // the video.
                FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp2.width = DensityUtil.dip2px(mContext, 150);
                lp2.height = DensityUtil.dip2px(mContext, 200);
                video.setLayoutParams(lp2);

                Glide.with(mContext).load(item.getDy_video_pic())
                        .crossFade()
                        .into(video);

                helper.addOnClickListener(R.id.item_diary_video_layout);
                break;
        }
        //距离
        if (item.getMile_distance().equals("empty")) {
            ((TextView) helper.getView(R.id.item_diary_distance)).setVisibility(View.GONE);
        } else {
            ((TextView) helper.getView(R.id.item_diary_distance)).setVisibility(View.VISIBLE);
            ((TextView) helper.getView(R.id.item_diary_distance)).setText(item.getMile_distance());
        }
        //时间
        ((TextView) helper.getView(R.id.item_diary_time)).setText(item.getDy_gmt_create().substring(5, 16));
        //评论
        ((TextView) helper.getView(R.id.item_diary_comment)).setText("(" + item.getDy_comment_num() + ")");
        //点赞、是否点赞过
        ((TextView) helper.getView(R.id.item_diary_praise)).setText("(" + item.getDy_support_num() + ")");

        // Is_support "2" shows the pressed icon, the same value praiseHandle toggles; the praise
        // tap target is registered on every row.
        if (item.getIs_support().equals("2")) {
            ((ImageView) helper.getView(R.id.item_diary_praise_img)).setImageResource(R.drawable.diary_praise_pressed);
        } else {
            ((ImageView) helper.getView(R.id.item_diary_praise_img)).setImageResource(R.drawable.diary_praise);
        }
        helper.addOnClickListener(R.id.item_diary_praise_img);
    }
}
