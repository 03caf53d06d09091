/*
 * List adapter for service items. Each row shows a name and a checkbox. Ticking the box or
 * clicking anywhere on the row writes the checked state straight into that row's CarServiceData.
 * Callers pass the list with setListData and read the choices back from the same objects. Rows are
 * recycled through a ViewHolder kept in the view's tag.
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
import com.zalrero.sh.database.CarServiceData;
import com.zalrero.sh.database.Data;

import java.util.List;

/**
 * 服务项目勾选列表：每项一个复选框和名称，勾选状态直接写回 CarServiceData。
 */
public class CarServiceAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<Data> mList;

	class ViewHolder {
		View container;
		CheckBox serviceCheckBox;
		TextView serviceNameText;
	}

	public CarServiceAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 设置列表数据并刷新（列表里只能是 CarServiceData）
	 * 
	 * @param list
	 */
	public void setListData(List<Data> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With no list set the count is 0, so the list never asks for rows before setListData is
		// called.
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
		// Every entry must be a CarServiceData, or this cast throws.
		final CarServiceData serviceData = (CarServiceData) mList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_service_check,
					parent, false);
			holder.container = convertView
					.findViewById(R.id.item_service_gv_conrainer);
			holder.serviceCheckBox = (CheckBox) convertView
					.findViewById(R.id.item_service_gv_cb);
			holder.serviceNameText = (TextView) convertView
					.findViewById(R.id.item_service_gv_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.serviceNameText.setText(serviceData.getName());
		// 先去掉旧监听再设状态，复用的复选框不会改到别的项
		holder.serviceCheckBox.setOnCheckedChangeListener(null);
		holder.serviceCheckBox.setChecked(serviceData.isChecked());
		holder.serviceCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						serviceData.setChecked(isChecked);
					}
				});
		// 点整项也切换勾选
		final CheckBox checkBox = holder.serviceCheckBox;
		holder.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// toggle() triggers the change listener set above, so a click on the row also
				// updates the data.
				checkBox.toggle();
			}
		});

		return convertView;
	}
}
