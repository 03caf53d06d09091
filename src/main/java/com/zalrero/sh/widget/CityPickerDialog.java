/*
 * Lets the user pick a province, city and area on three linked wheels and reports the chosen ids
 * through OnDialogListener. findView fills each wheel from RegionManager.getRegionList, keyed by
 * the getChild value of the row above, and seeds the selection with literal defaults; setListener
 * then wires the wheels and buttons. When a wheel stops, its endSelect rewrites that level's id
 * and name and reloads every level below it at row 0, so the stored fields follow the rows shown.
 * The positive button hands the three ids to the listener and closes the dialog.
 */
package com.zalrero.sh.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalrero.sh.R;
import com.zalrero.sh.database.RegionData;
import com.zalrero.sh.database.RegionListData;
import com.zalrero.sh.manager.RegionManager;

import java.util.Calendar;
import java.util.List;

public class CityPickerDialog extends Dialog implements View.OnClickListener {

    private WheelView mProvinceView;
    private WheelView mCityView;
    private WheelView mAreaView;
    private RegionListData mProvinceList;
    private RegionListData mCityList;
    private RegionListData mAreaList;
    private Button mPositiveButton;
    private Button mNegativeButton;
    private OnDialogListener mOnDialogListener;
    /**
     * Name and id per level hold the current selection; the ids are the getChild values of the
     * selected rows and are what the positive button reports.
     */
    private String provinceStr;
    private String cityStr;
    private String areaStr;
    private String provinceId;
    private String cityId;
    private String areaId;

    private Context mContext;

    public CityPickerDialog(Context context) {
        super(context, R.style.dialog_untran);
        mContext = context;
    }

    public CityPickerDialog(Context context, Calendar calendar) {
        super(context, R.style.dialog_untran);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_city_layout);
        findView();
        setListener();
    }

    private void findView() {
        mPositiveButton = (Button) findViewById(R.id.positive_button);
        mNegativeButton = (Button) findViewById(R.id.negative_button);
        // The top level is loaded with its own literal key; each lower level is loaded with the
        // getChild value of the selected row above it.
        mProvinceList = RegionManager.getRegionList("000000");
        mProvinceView = (WheelView) findViewById(R.id.provinceView);
        mProvinceView.setData(mProvinceList.getRegionListStr());
        // The wheel index and the id and name below are set separately, not read back from the
        // list, so all three must change together to keep what is shown and what is reported in
        // step; the same holds for the city and area defaults.
        mProvinceView.setDefault(5);
        provinceId = "210000";
        provinceStr = "辽宁省";

        mCityList = RegionManager.getRegionList("210000");
        mCityView = (WheelView) findViewById(R.id.cityView);
        mCityView.setData(mCityList.getRegionListStr());
        mCityView.setDefault(0);
        cityId = "210100";
        cityStr = "沈阳市";

        mAreaList = RegionManager.getRegionList("210100");
        mAreaView = (WheelView) findViewById(R.id.areaView);
        mAreaView.setData(mAreaList.getRegionListStr());
        mAreaView.setDefault(1);
        areaId = "210102";
        areaStr = "和平区";
    }

    private void setListener() {
        mProvinceView.setOnSelectListener(OnProvinceSelectListener);
        mCityView.setOnSelectListener(OnCitySelectListener);
        mAreaView.setOnSelectListener(OnAreaSelectListener);
        mPositiveButton.setOnClickListener(this);
        mNegativeButton.setOnClickListener(this);
    }

    /**
     * Created with the dialog, before onCreate, but it only reads the list fields when a wheel
     * stops, by which time findView has filled them.
     */
    private WheelView.OnSelectListener OnProvinceSelectListener = new WheelView.OnSelectListener() {
        @Override
        public void endSelect(int id, String text) {
            List<RegionData> provinceList = mProvinceList.getRegionListData();
            RegionData provinceData = provinceList.get(id);
            provinceId = provinceData.getChild();
            provinceStr = provinceData.getName();

            // A new province reloads the city wheel at row 0, which in turn forces the area wheel
            // to reload; row 0 is read without a check, so every province needs at least one city
            // and every city at least one area.
            mCityList = RegionManager.getRegionList(provinceData.getChild());
            mCityView.setData(mCityList.getRegionListStr());
            mCityView.setDefault(0);
            RegionData cityData = mCityList.getRegionListData().get(0);
            cityId = cityData.getChild();
            cityStr = cityData.getName();

            mAreaList = RegionManager.getRegionList(mCityList.getRegionListData().get(0).getChild());
            mAreaView.setData(mAreaList.getRegionListStr());
            mAreaView.setDefault(0);
            RegionData areaData = mAreaList.getRegionListData().get(0);
            areaId = areaData.getChild();
            areaStr = areaData.getName();
        }

        @Override
        public void selecting(int id, String text) {
        }
    };

    private WheelView.OnSelectListener OnCitySelectListener = new WheelView.OnSelectListener() {
        @Override
        public void endSelect(int id, String text) {
            List<RegionData> cityList = mCityList.getRegionListData();
            RegionData cityData = cityList.get(id);
            cityId = cityData.getChild();
            cityStr = cityData.getName();

            // Only the area level depends on the city, so it alone is reloaded and reset to its
            // first row.
            mAreaList = RegionManager.getRegionList(cityData.getChild());
            mAreaView.setData(mAreaList.getRegionListStr());
            mAreaView.setDefault(0);
            RegionData areaData = mAreaList.getRegionListData().get(0);
            areaId = areaData.getChild();
            areaStr = areaData.getName();
        }

        @Override
        public void selecting(int id, String text) {
        }
    };

    private WheelView.OnSelectListener OnAreaSelectListener = new WheelView.OnSelectListener() {
        @Override
        public void endSelect(int id, String text) {
            // The lowest level has nothing below it, so only its own id and name change.
            List<RegionData> areaList = mAreaList.getRegionListData();
            RegionData areaData = areaList.get(id);
            areaId = areaData.getChild();
            areaStr = areaData.getName();
        }

        @Override
        public void selecting(int id, String text) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positive_button: {
                // The listener is called without a null check, so setOnDialogListener must come
                // before the positive button is pressed.
                mOnDialogListener.onPositiveButton(provinceId, cityId, areaId);
                dismiss();
                break;
            }
            case R.id.negative_button: {
                // Closing this way does not call the listener.
                dismiss();
                break;
            }
            default:
                break;
        }
    }

    public interface OnDateTimeSetListener {
        void onDateTimeSet(int year, int month, int day);
    }

    public interface OnDialogListener {
        void onPositiveButton(String provinceId, String cityId, String areaId);
    }

    public void setOnDialogListener(OnDialogListener listener) {
        mOnDialogListener = listener;
    }

}
