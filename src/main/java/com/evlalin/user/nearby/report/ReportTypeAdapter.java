/*
 * Binds ItemReportType entries to rows that show a reason text and a check image. A ViewHolder
 * stored as the row's tag avoids repeat lookups. The selection state lives in the items, so
 * changing isSelected and calling notifyDataSetChanged redraws the ticks.
 */
package com.evlalin.user.nearby.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlalin.user.R;

import java.util.List;

/**
 * 举报原因列表，选中项显示勾
 */
public class ReportTypeAdapter extends BaseAdapter{

	private List<ItemReportType> mReportList;
	private Context mContext;

	public ReportTypeAdapter(Context context, List<ItemReportType> reportList){
		this.mContext = context;
		// Holds the caller's list, not a copy, so changes to it show after the next refresh.
		this.mReportList = reportList;
	}

	@Override
	public int getCount() {
		return mReportList.size();
	}

	@Override
	public Object getItem(int position) {
		return mReportList.get(position);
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
			// Inflating with a null parent ignores the layout params of the row's root view.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_report_type, null);
			holder.reason = (TextView) convertView.findViewById(R.id.item_report_reason);
			holder.check = (ImageView) convertView.findViewById(R.id.item_report_check);
			// The tag lets recycled rows reuse the found views.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.reason.setText(mReportList.get(position).getReport());
		// Both states set an image, because a recycled row could otherwise keep the previous row's
		// tick.
		holder.check.setImageResource(mReportList.get(position).isSelected() ? R.drawable.hook_selected : R.drawable.hook_unselected);
		return convertView;
	}

	class ViewHolder {
		TextView reason;
		ImageView check;
	}
}
