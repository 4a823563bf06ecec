/*
 * Six-digit payment password entry. It inflates a layout with six digit boxes, a cancel area and a
 * 12-key grid keypad. Key taps fill the boxes left to right, tracked by currentIndex, and the
 * bottom-right key erases the last digit. When the sixth box gets a character, the TextWatcher
 * added by setOnFinishInput joins all the boxes into strPassword and notifies the callback, after
 * which getStrPassword returns it. The cancel area is exposed through getCancelLayout for the host
 * to wire up; the view's own onClick does nothing.
 */
package com.evlalin.user.util.paykeybord;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlalin.user.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 输入支付密码的popupwindow界面view
 */
public class PayInputView extends RelativeLayout implements View.OnClickListener {
	Context context;
	private FrameLayout payCancel;
	// 支付密码
	private String strPassword;
	private TextView[] tvList;
	private GridView gridView;

	// Popwindow布局界面支付密码的集合
	private ArrayList<Map<String, String>> valueList;
	/**
	 * Index of the last filled box: -1 when empty, at most 5.
	 */
	private int currentIndex = -1;

	public PayInputView(Context context) {
		this(context, null);
	}

	public PayInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		View view = View.inflate(context, R.layout.custom_pay_input, null);
		valueList = new ArrayList<Map<String, String>>();

		// Six boxes, matching the fixed count of 6 used in the loops below.
		tvList = new TextView[6];

		payCancel = (FrameLayout) view.findViewById(R.id.pay_cancel);
		payCancel.setOnClickListener(this);

		tvList[0] = (TextView) view.findViewById(R.id.pay_pass1);
		tvList[1] = (TextView) view.findViewById(R.id.pay_pass2);
		tvList[2] = (TextView) view.findViewById(R.id.pay_pass3);
		tvList[3] = (TextView) view.findViewById(R.id.pay_pass4);
		tvList[4] = (TextView) view.findViewById(R.id.pay_pass5);
		tvList[5] = (TextView) view.findViewById(R.id.pay_pass6);

		gridView = (GridView) view.findViewById(R.id.pay_keybord);
		setView();
		addView(view);
	}

	/**
	 * As a field initializer it exists before the constructor body runs, so setView can attach it.
	 * Grid layout: positions 0-8 are keys 1-9, 9 is blank, 10 is 0, and 11 is delete.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return valueList.size();
		}

		@Override
		public Object getItem(int position) {
			return valueList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_pay_keybord, null);
				holder = new ViewHolder();
				holder.payLayout = (FrameLayout) convertView.findViewById(R.id.item_pay_layout);
				holder.payKey = (TextView) convertView.findViewById(R.id.item_pay_key);
				holder.payDelete = (ImageView) convertView.findViewById(R.id.item_pay_delete);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			// Reset on every bind because convertView may be recycled from another position.
			holder.payKey.setBackgroundResource(R.drawable.bg_pay_keyboard);
			if (position < 9 || position == 10) {//若位置为，除了<9的位置，第11个点也可点击
				holder.payKey.setText(valueList.get(position).get("name"));
				holder.payKey.setVisibility(View.VISIBLE);
				holder.payDelete.setVisibility(View.GONE);
			}

			// Blank bottom-left cell: no text and no icon.
			if (position == 9) {
				// 使第10个view不可用
				holder.payLayout.setEnabled(false);
				holder.payKey.setVisibility(View.GONE);
				holder.payDelete.setVisibility(View.GONE);
			}
			
			// Bottom-right cell shows the delete icon instead of text.
			if(position == 11){
				holder.payLayout.setEnabled(false);
				holder.payKey.setVisibility(View.GONE);
				holder.payDelete.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		}
	}

	// 初始化数据
	private void setView() {
		// i runs 1..12 and builds 12 maps: "1".."9" at indices 0-8, "" at 9, "0" at 10, and "" at
		// 11.
		for (int i = 1; i < 13; i++) {
			Map<String, String> map = new HashMap<String, String>();
			if (i < 10) {
				map.put("name", String.valueOf(i));
			} else if (i == 10) {
				map.put("name", "");
			} else if (i == 12) {
				map.put("name", "");
			} else if (i == 11) {
				map.put("name", String.valueOf(0));
			}
			valueList.add(map);
		}
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0-8 and 10 are the digit keys.
				if (position < 11 && position != 9) { // 点击0~9按钮
					// Keeps ++currentIndex at 5 or below; at currentIndex 4 the sixth box is
					// written, then further digits are ignored.
					if (currentIndex >= -1 && currentIndex < 5) {
						tvList[++currentIndex].setText(valueList.get(position).get("name"));
					}
				} else {
					if (position == 11) { // 点击退格键
						// Clears the box at currentIndex and then steps back, so 2 clears box 2
						// and leaves 1; at -1 nothing happens.
						if (currentIndex - 1 >= -1) {
							tvList[currentIndex--].setText("");
						}
					}
				}
			}
		});
	}

	// 密码全部输完后的密码验证
	public void setOnFinishInput(final OnPasswordInputFinish pass) {
		// Watches only the last box, so it fires when the sixth digit arrives; clearing that box
		// gives length 0 and does not fire. Each call adds another watcher.
		tvList[5].addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() == 1) {
					// Rebuilt from scratch each time by joining the trimmed box texts, for example
					// "123456".
					strPassword = "";
					for (int i = 0; i < 6; i++) {
						strPassword += tvList[i].getText().toString().trim();
					}
					pass.inputFinish();
				}
			}
		});
	}

	/**
	 * 返回密码
	 */
	public String getStrPassword() {
		// Null until a sixth digit has been entered once.
		return strPassword;
	}

	public FrameLayout getCancelLayout() {
		return payCancel;
	}

	// 清空密码
	public void clearAll() {
		// Emptying box six does not trigger the finish callback, because its length becomes 0.
		for (int i = 0; i < 6; i++) {
			tvList[i].setText("");
		}
	}

	public final class ViewHolder {
		FrameLayout payLayout;
		TextView payKey;
		ImageView payDelete;
	}
}
