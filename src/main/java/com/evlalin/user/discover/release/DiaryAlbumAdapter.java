/*
 * Binds the caller's own list to grid cells, so the caller changes items and then calls
 * notifyDataSetChanged. For source "1" items it shows either the add icon or a downscaled local
 * image, and it shows a delete icon on items marked for deletion. Clicks on that icon are
 * forwarded with the cell position to the registered listener.
 */
package com.evlalin.user.discover.release;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evlalin.user.R;
import com.evlalin.user.util.facefr.BmpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DiaryAlbumAdapter extends BaseAdapter {
    private List<ItemAlbum> mAlbumList = new ArrayList<>();
    private Context mContext;

    public DiaryAlbumAdapter(Context context, List<ItemAlbum> list) {
        mContext = context;
        // The caller's list replaces the empty initial list, so both sides see the same instance.
        mAlbumList = list;
    }

    @Override
    public int getCount() {
        return mAlbumList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAlbumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id is not stable after an item is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemAlbum item = (ItemAlbum) getItem(position);
        ViewHolder viewHolder;
        // New cells are inflated once and keep their two image views in a tag; recycled cells
        // reuse them.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_album, null);
            viewHolder.album = (ImageView) convertView.findViewById(R.id.item_album_image);
            viewHolder.delete = (ImageView) convertView.findViewById(R.id.item_album_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //获取图片
        viewHolder.album.setImageDrawable(null);
        if (item.getSource().equals("1")) {
            try {
                if (item.isAdd()) {
                    viewHolder.album.setImageResource(R.drawable.upload_picture);
                } else if(!item.getImg().equals("")){
                    // Decodes a downscaled bitmap from the file path; a null result leaves the
                    // cell blank, and an IOException is only printed.
                    Bitmap bitmap = BmpUtil.revitionImageSize(item.getImg());
                    if(bitmap!=null){
                        viewHolder.album.setImageBitmap(bitmap);
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (item.isDelete()) {
            viewHolder.delete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.delete.setVisibility(View.GONE);
        }

        // Set again on every bind so the click reports the position this cell currently shows.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteListener != null) {
                    mDeleteListener.onDelete(v, position);
                }
            }
        });

        return convertView;
    }

    private DiaryAlbumAdapter.onDeleteListener mDeleteListener;

    class ViewHolder {
        ImageView album;
        ImageView delete;
    }

    public void setOnDeleteListener(DiaryAlbumAdapter.onDeleteListener listener) {
        mDeleteListener = listener;
    }

    public interface onDeleteListener {
        void onDelete(View v, int position);
    }

    public interface onAddListener {
        void onAdd(View v, int position);
    }

}
