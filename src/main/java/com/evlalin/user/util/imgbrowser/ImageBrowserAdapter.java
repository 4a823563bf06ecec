/*
 * Pager adapter that turns a list of image references into PhotoView pages and repeats the list
 * endlessly when it has more than one entry. Each page is inflated on demand. Its image is decoded
 * from a local path through BmpUtil or loaded from a URL with Glide, depending on the type string.
 * Taps on a photo are passed to the listener set through setOnPhotoClickListener.
 */
package com.evlalin.user.util.imgbrowser;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evlalin.user.R;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.facefr.BmpUtil;
import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageBrowserAdapter extends PagerAdapter {

    private List<String> mPhotos = new ArrayList<>();
    private OnPhotoClickListener mListener;
    private Context mContext;
    /**
     * Only "local" and "network" load an image; any other value leaves the photo empty.
     */
    private String mType ="";


    public ImageBrowserAdapter(Context context, List<String> photos,String type) {
        mContext = context;
        // A null list keeps the empty default, so getCount returns 0.
        if (photos!=null)
            mPhotos = photos;
        mType =type;
    }

    @Override
    public int getCount() {
        // More than one photo gives Integer.MAX_VALUE virtual pages for circular swiping; one
        // photo or none returns the real size, so nothing loops.
        return mPhotos.size()>1?Integer.MAX_VALUE:mPhotos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {

        // Inflated without a parent, then added to the container by hand below and removed again
        // in destroyItem.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_image_browser, null);
        PhotoView photo = (PhotoView) view.findViewById(R.id.item_browser_photo);
        ProgressBar pro = (ProgressBar) view.findViewById(R.id.item_browser_progress);
        // Neither loading path shows the progress bar.
        pro.setVisibility(View.GONE);

        // position % size maps a virtual page to a list index; page 3001 with 3 items reads index
        // 1. A blank entry gives an empty page that still reacts to taps.
        if (!Validator.isStringNULL(mPhotos.get(position%mPhotos.size()))) {
            if (mType.equals("local")) {       //本地图片
                try {
                    String path = mPhotos.get(position % mPhotos.size());
                    Log.e("TAG", "path=" + path);
                    photo.setImageBitmap(BmpUtil.revitionImageSize(path));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (mType.equals("network")){        //网络图片
                String url = mPhotos.get(position % mPhotos.size());
                Glide.with(container.getContext())
                        .load(url)
                        .into(photo);
            }
        }
        // mListener is read when the tap happens, so a listener set after the pages exist still
        // takes effect.
        photo.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (null != mListener) {
                    mListener.onClick(view, x, y);
                }
            }
        });
        container.addView(view);
        // The returned view is also the page key that isViewFromObject compares by identity.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface OnPhotoClickListener {
        public void onClick(View view, float x, float y);
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        mListener = listener;
    }

}
