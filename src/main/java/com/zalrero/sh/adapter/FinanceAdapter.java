/*
 * Shows FinanceData rows with a checkbox and keeps the selection in a map supplied by the caller,
 * keyed by trade code. Every checkbox change writes the row's trade code and state into that map
 * and then calls OnCheckListener.onCheck. setSelectedMap and setOnCheckListener must therefore
 * both be called before rows are bound. The selection lives in the map rather than the views, so
 * it survives row recycling.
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
import com.zalrero.sh.database.FinanceData;
import com.zalrero.sh.utils.CommUtils;

import java.util.List;
import java.util.Map;

public class FinanceAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<FinanceData> mList;

	/**
	 * Owned by the caller and changed in place. True means selected, and a missing or false entry
	 * means not selected.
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
		 * Carries no data; the current selection exists only in the shared map.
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

	public FinanceAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 设置列表数据
	 * 
	 * @param list
	 */
	public void setListData(List<FinanceData> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// An unset list yields zero rows.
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
		final FinanceData financeData = mList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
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

		holder.financeTitleText.setText(financeData.getTitle());
		// The amount is passed as the format argument of finance_rmb, so the string resource
		// decides how it reads.
		holder.financeAccountText.setText(context.getString(
				R.string.finance_rmb, financeData.getAccount()));
		holder.financeTimeText.setText(CommUtils.getMillisTimeData(financeData
				.getCreated()));

		// The listener is replaced on every bind, so a recycled checkbox writes to the trade code
		// of the row it now shows, not its previous one.
		holder.financeCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						selectedMap.put(financeData.getTradecode(), isChecked);
						mOnCheckListener.onCheck();
					}
				});

		// 勾选状态总是取自 map，没有记录的单号显示为未勾选（复用的行不留上一行的勾选）。
		// setChecked 在监听之后调用，状态真有变化时也写入 map 并调用 onCheck。
		holder.financeCheckBox.setChecked(Boolean.TRUE.equals(selectedMap
				.get(financeData.getTradecode())));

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
