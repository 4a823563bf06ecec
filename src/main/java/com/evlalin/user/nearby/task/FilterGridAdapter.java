/*
 * Binds InfoLabel entries as grid cells showing cate_title. Selected cells get the main-color
 * background and text, and the others get grey. A tagged ViewHolder avoids repeat lookups in
 * recycled cells.
 */
package com.evlalin.user.nearby.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.personal.info.InfoLabel;

import java.util.List;

/**
 * 筛选条件网格：价格、技能，选中项高亮
 */
public class FilterGridAdapter extends BaseAdapter{

	private List<InfoLabel> mLabels;
	private Context mContext;

	public FilterGridAdapter(Context context, List<InfoLabel> labels){
		this.mContext = context;
		// Holds the caller's list itself, so toggling isSelected on its labels and then refreshing
		// changes the highlight.
		this.mLabels = labels;
	}

	@Override
	public int getCount() {
		return mLabels.size();
	}

	@Override
	public Object getItem(int position) {
		return mLabels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// A null parent means the cell root's layout params are dropped.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_filter_grid, null);
			holder.title = (TextView) convertView.findViewById(R.id.item_filter_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(mLabels.get(position).getCate_title());
		// Both branches set the background and the color, because a recycled cell may carry the
		// other state's look.
		if(mLabels.get(position).isSelected()){
			holder.title.setBackgroundResource(R.drawable.bg_rourec_main_block);
			holder.title.setTextColor(mContext.getResources().getColor(R.color.main_color));
		}else{
			holder.title.setBackgroundResource(R.drawable.bg_rourec_graye2);
			holder.title.setTextColor(mContext.getResources().getColor(R.color.gray87));
		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
	}
}
