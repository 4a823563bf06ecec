/*
 * Feeds a GridView of diary pictures from a list of path strings. Each cell is an ImageView that
 * Glide fills with a crossfade, loading from the image host joined to the path.
 */
package com.evlalin.user.discover.diary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evlalin.user.R;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Picture cells of a diary's grid. The paths come as the server stores them, so the image host is
 * added here.
 */
public class AlbumGridAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mPicList;

    public AlbumGridAdapter(Context context, List<String> picList) {
        mContext = context;
        mPicList = picList;
    }

    @Override
    public int getCount() {
        return mPicList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of the cell layout must itself be an ImageView, because the whole view is
            // cast to one below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_album_grid, parent, false);
        }
        // Plain string joining with no separator: a path such as "/a/1.jpg" is appended straight
        // after the host, so every path must begin with a slash.
        Glide.with(mContext).load("http://images.example" + mPicList.get(position)).crossFade()
                .into((ImageView) convertView);
        return convertView;
    }
}
