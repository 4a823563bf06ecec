/*
 * Binds each diary entry to one of four row layouts chosen by its item type: text, single image,
 * image grid or video. The constructor registers the type-to-layout mapping. convert first fills
 * the parts every row shares: delete button, emoji-rendered text, confession banner, distance,
 * time, counts and like icon. A switch on the view type then fills the media area. Clicks are not
 * handled here: convert registers child views with addOnClickListener so that the hosting screen's
 * item-child listener receives them, and the like and delete states shown come from flags on the
 * item.
 */
package com.evlalin.user.discover.datum;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.discover.diary.AlbumGridAdapter;
import com.evlalin.user.discover.diary.DiaryEntity;
import com.evlalin.user.util.DensityUtil;
import com.evlalin.user.util.emotion.SpanStringUtils;
import com.evlalin.user.util.view.MyInterceptGridView;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Each item must already carry its view type before it is displayed, because the base class picks
 * the row layout from it.
 */
public class DiaryDatumAdapter extends BaseMultiItemQuickAdapter<DiaryEntity.DiaryModel.DiaryItem,
        BaseViewHolder>{

    /**
     * The list passed in becomes the adapter's data. Each of the four DiaryEntity type constants
     * is tied to its layout here, and convert has a matching case for each media type.
     */
    public DiaryDatumAdapter(List<DiaryEntity.DiaryModel.DiaryItem> data) {
        super(data);
        addItemType(DiaryEntity.DIARY_TEXT, R.layout.item_datum_text);
        addItemType(DiaryEntity.DIARY_IMAGE, R.layout.item_datum_image);
        addItemType(DiaryEntity.DIARY_ALBUM, R.layout.item_datum_image9);
        addItemType(DiaryEntity.DIARY_VIDEO, R.layout.item_datum_video);
    }

    @Override
    protected void convert(BaseViewHolder helper, DiaryEntity.DiaryModel.DiaryItem item) {
        //删除处理
        if (item.isSelf()) {
            // Only rows whose item reports isSelf show the delete control, and only those rows
            // register it for child clicks.
            helper.getView(R.id.item_diary_delete).setVisibility(View.VISIBLE);
            helper.addOnClickListener(R.id.item_diary_delete);
        } else {
            helper.getView(R.id.item_diary_delete).setVisibility(View.GONE);
        }
        //加载文本内容
        TextView txtContent = helper.getView(R.id.item_diary_content_txt);
        // Text is passed through SpanStringUtils.getEmotionContent before display; an empty body
        // hides the view entirely rather than leaving a blank line.
        txtContent.setText(SpanStringUtils.getEmotionContent(1, mContext, txtContent, item.getDy_content()));
        if (item.getDy_content().equals("")) {
            txtContent.setVisibility(View.GONE);
        } else {
            txtContent.setVisibility(View.VISIBLE);
        }
        //表白对象（0：无，1：匿名，2：代写）
        if (item.getDy_anonymous().equals("0")) {
            // A value of "0" hides the banner. "1" shows the anonymous icon and names only the
            // recipient, and "2" shows the other icon and names both the person written for and
            // the recipient. Any other value shows that second icon with only the recipient.
            helper.getView(R.id.item_love_layout).setVisibility(View.GONE);
        } else {
            //有表白对象
            helper.getView(R.id.item_love_layout).setVisibility(View.VISIBLE);
            if (item.getDy_anonymous().equals("1")) {
                ((ImageView) helper.getView(R.id.item_love_img)).setImageResource(R.drawable.datum_ni);
                ((TextView)helper.getView(R.id.item_love_txt)).setText("匿名向“" + item.getDy_to() + "”的表白");
            } else {
                ((ImageView) helper.getView(R.id.item_love_img)).setImageResource(R.drawable.datum_to);
                if (item.getDy_anonymous().equals("2")) {
                    ((TextView) helper.getView(R.id.item_love_txt)).setText("代“" + item.getDy_for() + "”向“" + item.getDy_to() + "”的表白");
                } else {
                    ((TextView) helper.getView(R.id.item_love_txt)).setText("向“" + item.getDy_to() + "”的表白");
                }
            }
        }

        //布局类型
        switch (helper.getItemViewType()) {
            // For a single image, the first picture's stored width and height set the box size,
            // which keeps the aspect ratio and fixes one side.
            case DiaryEntity.DIARY_IMAGE:
                //单张图片
                ImageView photo = helper.getView(R.id.item_diary_image);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                float albumWidth = item.getDy_detail_pic().get(0).width;
                float albumHeight = item.getDy_detail_pic().get(0).height;
                // Example: a 600×900 picture has ratio 0.67, so the portrait branch gives 160 by
                // 240 dp. An 800×400 picture has ratio 2, so the landscape branch gives 120 by 60
                // dp. A square picture takes the landscape branch and gets 120 by 120.
                if (albumWidth/albumHeight < 1) {
                    //竖图
                    float temp = albumWidth/albumHeight * 240;
                    // The computed side is cast to int before conversion, so any fraction is
                    // dropped.
                    lp.width = DensityUtil.dip2px(mContext,(int)temp);
                    lp.height = DensityUtil.dip2px(mContext,240);
                } else {
                    //横图
                    float temp = albumHeight/albumWidth * 120;
                    lp.width = DensityUtil.dip2px(mContext,120);
                    lp.height = DensityUtil.dip2px(mContext,(int)temp);
                }
                photo.setLayoutParams(lp);
                // The stored picture path is appended to a fixed host prefix before loading.
                Glide.with(mContext).load("http://img.example" +
                        item.getDy_detail_pic().get(0).getPic()).crossFade().into(photo);
                // Taps on the image container reach the host's child-click listener, which opens
                // the image browser.
                helper.addOnClickListener(R.id.item_diary_image_layout);
                break;
            case DiaryEntity.DIARY_ALBUM:
                //多张图片九宫格
                MyInterceptGridView albumGrid = helper.getView(R.id.item_diary_album);
                // The path of every picture is collected in order for the grid's own adapter, and
                // a new AlbumGridAdapter is built on each bind.
                List<String> albums = new ArrayList<>();
                for (int i=0; i<item.getDy_detail_pic().size(); i++) {
                    albums.add(item.getDy_detail_pic().get(i).getPic());
                }
                //适配器数据
                AlbumGridAdapter albumAdapter = new AlbumGridAdapter(mContext, albums);
                albumGrid.setAdapter(albumAdapter);
                helper.addOnClickListener(R.id.item_diary_album_layout);
                break;
            // Video rows use a fixed 150 by 200 dp cover, loaded from the item's cover URL exactly
            // as it is given.
            case DiaryEntity.DIARY_VIDEO:
                //加载视频封面
                ImageView video = helper.getView(R.id.item_diary_screenshot);
                FrameLayout.LayoutParams videoLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
                videoLp.width = DensityUtil.dip2px(mContext,150);
                videoLp.height = DensityUtil.dip2px(mContext,200);
                video.setLayoutParams(videoLp);
                Glide.with(mContext).load(item.getDy_video_pic()).crossFade().into(video);
                helper.addOnClickListener(R.id.item_diary_video_layout);
                break;
        }

        //附加信息
        //距离
        if(item.getMile_distance().equals("empty")){
            ((TextView)helper.getView(R.id.item_diary_distance)).setVisibility(View.GONE);
        }else{
            ((TextView)helper.getView(R.id.item_diary_distance)).setVisibility(View.VISIBLE);
            ((TextView)helper.getView(R.id.item_diary_distance)).setText(item.getMile_distance());
        }
        //发布时间,截取月，日，时，分
        helper.setText(R.id.item_diary_time, item.getDy_gmt_create().substring(5,16));
        //评论数
        helper.setText(R.id.item_diary_comment, "(" + item.getDy_comment_num() + ")");
        // Counts are shown as strings in parentheses, so a count of 5 appears as (5).
        helper.setText(R.id.item_diary_praise, "(" + item.getDy_support_num() + ")");
        // An is_support of "2" marks an entry the viewer has liked and shows the pressed icon. The
        // activity's like handler switches it between "2" and "1" and then rebinds.
        if (item.getIs_support().equals("2")) {
            ((ImageView)helper.getView(R.id.item_diary_praise_img)).setImageResource(R.drawable.diary_praise_pressed);
        } else {
            ((ImageView)helper.getView(R.id.item_diary_praise_img)).setImageResource(R.drawable.diary_praise);
        }
        // The like icon is registered for child clicks on every row, whatever its type or owner.
        helper.addOnClickListener(R.id.item_diary_praise_img);
    }
}
