/*
 * Binds ServiceOrderData to rows that show a product picture, name, paid amount and creation time.
 * The constructor prepares MainLogicController's image handler before any row is bound. Each bind
 * builds a picture path and gets the bitmap from MainLogicController.getImageBitmap, passing the
 * row's image view.
 */
package com.zalrero.sh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrero.sh.R;
import com.zalrero.sh.WashcarContant;
import com.zalrero.sh.database.ServiceOrderData;
import com.zalrero.sh.manager.MainLogicController;
import com.zalrero.sh.utils.CommUtils;

import java.util.List;

public class ServiceOrderAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<ServiceOrderData> mList;

	private Context context;

	class ViewHolder {
		ImageView orderImage;
		TextView orderNameText;
		TextView orderPayMoneyText;
		TextView orderTimeText;
	}

	public ServiceOrderAdapter(Context context) {
		// Called on every construction, before any getView can ask for a picture.
		MainLogicController.createImageHandler();
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 设置列表数据
	 * 
	 * @param list
	 */
	public void setListData(List<ServiceOrderData> list) {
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
		final ServiceOrderData serviceOrderData = mList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.activity_service_order_item, null);

			holder.orderImage = (ImageView) convertView
					.findViewById(R.id.item_order_image);
			holder.orderNameText = (TextView) convertView
					.findViewById(R.id.item_order_name_tv);
			holder.orderPayMoneyText = (TextView) convertView
					.findViewById(R.id.item_order_paymoney_tv);
			holder.orderTimeText = (TextView) convertView
					.findViewById(R.id.item_order_commit_time_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The path joins PRODUCT_PIC, the picture name and a fixed suffix. It is used both for
		// loading and as the view tag.
		String path = WashcarContant.PRODUCT_PIC
				+ serviceOrderData.getProductionpic() + "' '" + "image";
		Bitmap productBitmap = MainLogicController.getImageBitmap(path,
				holder.orderImage, true);
		// The tag is rewritten on every bind, so a recycled image view always carries the path of
		// the row it now shows.
		holder.orderImage.setTag(path);
		holder.orderImage.setImageBitmap(productBitmap);

		holder.orderNameText.setText(serviceOrderData.getProductionname());
		// The paid amount goes through the finance_rmb format string, as in the finance list.
		holder.orderPayMoneyText.setText(context.getString(
				R.string.finance_rmb, serviceOrderData.getMoneypay()));
		// Creation time uses getMillisTimeData, the same formatter as the finance rows.
		holder.orderTimeText.setText(CommUtils
				.getMillisTimeData(serviceOrderData.getCreated()));

		return convertView;
	}

}
