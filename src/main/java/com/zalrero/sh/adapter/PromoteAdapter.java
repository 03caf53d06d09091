/*
 * Lists PromoteData entries with a selectable checkbox, reusing the finance item layout and its
 * view ids. The selection is kept not in the views but in a caller-owned map from trade code to
 * Boolean. Each toggle updates that map and then notifies OnCheckListener.onCheck. Both
 * setSelectedMap and setOnCheckListener need to be set before the first row is bound, because
 * binding reads the map and a checkbox change uses both.
 */
package com.zalrero.sh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalrero.sh.R;
import com.zalrero.sh.database.PromoteData;
import com.zalrero.sh.utils.CommUtils;

import java.util.List;
import java.util.Map;

public class PromoteAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<PromoteData> mList;

	/**
	 * Shared with the caller and written in place. Entries are added as rows are toggled and are
	 * never removed here.
	 */
	private Map<String, Boolean> selectedMap;

	private OnCheckListener mOnCheckListener;

	private Context context;

	class ViewHolder {
		TextView financeTitleText;
		TextView financeAccountText;
		TextView financeTimeText;
		CheckBox financeCheckBox;
	}

	/**
	 * 回调接口
	 * 
	 */
	public interface OnCheckListener {
		/**
		 * Fires after the map has been updated, so the callee sees the new state.
		 */
		public void onCheck();
	}

	/**
	 * 设置选择数据
	 * 
	 * @param selectedMap
	 */
	public void setSelectedMap(Map<String, Boolean> selectedMap) {
		this.selectedMap = selectedMap;
	}

	public PromoteAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 设置列表数据
	 * 
	 * @param list
	 */
	public void setListData(List<PromoteData> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		int listSize = 0;
		if (mList != null) {
			listSize = mList.size();
		}
		return listSize;
	}

	@Override
	public Object getItem(int position) {
		Object object = null;
		if (mList != null) {
			object = mList.get(position);
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PromoteData promoteData = mList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Uses the finance row layout, so the same view ids and format string apply.
			convertView = mInflater.inflate(
					R.layout.avtivity_finance_item, null);

			holder.financeTitleText = (TextView) convertView
					.findViewById(R.id.item_finance_title_tv);
			holder.financeAccountText = (TextView) convertView
					.findViewById(R.id.item_finance_account_tv);
			holder.financeTimeText = (TextView) convertView
					.findViewById(R.id.item_finance_time_tv);
			holder.financeCheckBox = (CheckBox) convertView
					.findViewById(R.id.item_finance_cb);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.financeTitleText.setText(promoteData.getTitle());
		// The account value fills the finance_rmb format string.
		holder.financeAccountText.setText(context.getString(
				R.string.finance_rmb, promoteData.getAccount()));
		holder.financeTimeText.setText(CommUtils.getMillisTimeData(promoteData
				.getCreated()));

		// Binding a fresh listener each time ties a reused checkbox to this row's trade code
		// instead of the row it showed before.
		holder.financeCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						selectedMap.put(promoteData.getTradecode(), isChecked);
						mOnCheckListener.onCheck();
					}
				});

		// 勾选状态总是取自 map，没有记录的单号显示为未勾选（复用的行不留上一行的勾选）。
		// setChecked 在监听之后调用，状态真有变化时也写入 map 并调用 onCheck。
		holder.financeCheckBox.setChecked(Boolean.TRUE.equals(selectedMap
				.get(promoteData.getTradecode())));

		return convertView;
	}

	/**
	 * 设置CheckListener
	 * 
	 * @param listener
	 */
	public void setOnCheckListener(OnCheckListener listener) {
		mOnCheckListener = listener;
	}
}
