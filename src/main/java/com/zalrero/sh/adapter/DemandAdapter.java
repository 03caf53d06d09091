/*
 * Binds a list of DemandData to rows of activity_demand_item, caching each row's text views in a
 * ViewHolder stored as the row tag. setListData keeps the list by reference and triggers no
 * refresh, so rows change only after notifyDataSetChanged.
 */
package com.zalrero.sh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrero.sh.R;
import com.zalrero.sh.database.DemandData;
import com.zalrero.sh.utils.CommUtils;

import java.util.List;

public class DemandAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<DemandData> mList;

	private Context context;

	class ViewHolder {
		TextView demandNameText;
		TextView distanceText;
		TextView statusText;
		TextView createText;
		TextView projectText;
	}

	public DemandAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 设置列表数据
	 * 
	 * @param list
	 */
	public void setListData(List<DemandData> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// A list that was never set reports zero rows, so the list view starts out empty.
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
		// Ids are just positions, so they do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DemandData demandData = mList.get(position);
		ViewHolder holder = null;
		// A recycled row reuses the holder in its tag instead of looking up its views again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.activity_demand_item, null);

			holder.demandNameText = (TextView) convertView
					.findViewById(R.id.demand_name_tv);
			holder.distanceText = (TextView) convertView
					.findViewById(R.id.distance_tv);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.status_tv);
			holder.createText = (TextView) convertView
					.findViewById(R.id.create_time_tv);
			holder.projectText = (TextView) convertView
					.findViewById(R.id.project_name_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.demandNameText.setText(demandData.getTitle());
		// Distance is shown as the bare number with an "m" suffix, e.g. 350 becomes "350m".
		holder.distanceText
				.setText(demandData.getDistance() + "m"); // m为单位
		// Only status 1 reads as taken. Every other value, including 0, shows as not taken.
		if (demandData.getStatus() == 1) {
			holder.statusText.setText("已被抢"); // 未抢 ，已被抢
		} else {
			holder.statusText.setText("未抢");
		}
		holder.createText.setText(CommUtils
				.getMillisData(demandData.getCreated()));
		holder.projectText.setText(demandData.getProjectname());

		return convertView;
	}

}
