/*
 * Feeds a list or grid of image rows from a list of strings. Each row inflates item_info_diary
 * once, keeps its two ImageViews in a ViewHolder, and loads the entry's image with Glide, showing
 * the pause icon only for entries marked as video.
 */
package com.evlalin.user.nearby.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evlalin.user.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class InfoDiaryAdapter extends BaseAdapter{

	/**
	 * Replaced in the constructor by the caller's list, held by reference rather than copied, so
	 * getCount and getView read that list's current contents.
	 */
	private List<String> mImgUrls = new ArrayList<String>();
	private Context mContext;
	
	public InfoDiaryAdapter(Context context, List<String> imgUrls){
		this.mContext = context;
		this.mImgUrls = imgUrls;
	}
	
	@Override
	public int getCount() {
		return mImgUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return mImgUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated and looked up only for a new row; a recycled row brings its holder
		// back through its tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_info_diary, null);

			holder.album = (ImageView) convertView.findViewById(R.id.item_diary_album);
			holder.pause = (ImageView) convertView.findViewById(R.id.item_diary_pause);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Empty entries skip both loads and leave the pause icon's visibility as it was.
		if(!mImgUrls.get(position).equals("")){
			// entries tagged "_video" are full URLs of video thumbnails
			if(mImgUrls.get(position).contains("_video")){
				// replace removes every "_video" in the string, e.g. "clip_video.jpg" becomes
				// "clip.jpg", and the result is loaded as given.
				Glide.with(mContext).load(mImgUrls.get(position).replace("_video", "")).into(holder.album);
				holder.pause.setVisibility(View.VISIBLE);
				
			}else{
				// Other entries are treated as paths and prefixed with a fixed base address; the
				// pause icon is hidden here because a recycled row may still show it.
				Glide.with(mContext).load("http://images.example" + mImgUrls.get(position)).into(holder.album);
				holder.pause.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView album;
		ImageView pause;
	}
}
