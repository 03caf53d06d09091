/*
 * Shows one order type's orders as a paged, pull-to-refresh list. Requests go through
 * MainLogicController with homeHandler as the callback, the type id set by setTypeId, and a page
 * number; replies arrive as message 115 carrying a ResponseData. Pull-down and onResume fetch page
 * 1 and replace the list, while pull-up fetches mPageNo and appends; mIsLoadMore records which
 * kind of request is pending so the handler knows whether to append or replace. Tapping a row
 * opens the order detail screen for that order id.
 */
package com.zalrero.sh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrero.sh.R;
import com.zalrero.sh.WashcarApplication;
import com.zalrero.sh.activity.ServiceOrderDetailActivity;
import com.zalrero.sh.adapter.ServiceOrderAdapter;
import com.zalrero.sh.database.ResponseData;
import com.zalrero.sh.database.ServiceOrderData;
import com.zalrero.sh.manager.MainLogicController;
import com.zalrero.sh.utils.JsonUtils;
import com.zalrero.sh.widget.pullrefresh.PullToRefreshBase;
import com.zalrero.sh.widget.pullrefresh.PullToRefreshListView;

import java.util.List;

public class OrderSubFragment extends Fragment {

    private View rootView;
    private View mOrderEmptyView;
    private View mOrderLoadView;
    private PullToRefreshListView mServiceListView;
    private ServiceOrderAdapter mOrderSubAdapter;
    private MainLogicController mMainController;
    /**
     * Should be set through setTypeId before onActivityCreated, which sends the first request with
     * it; every later request sends it too.
     */
    private String mTypeId;
    /**
     * Null until the first successful page arrives; the handler replaces it on page-1 results and
     * appends to it on load-more results.
     */
    private List<ServiceOrderData> mServiceList;
    /**
     * Next page for pull-up: starts at 1, becomes 2 after any page-1 result with orders, and grows
     * by one after each non-empty load-more.
     */
    private int mPageNo = 1;
    /**
     * True while the pending request is a pull-up; the handler reads it to choose append or
     * replace.
     */
    private boolean mIsLoadMore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept and reused across view recreation, so list setup runs once per
        // fragment instance.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.activity_service_order_sub, container, false);
            mServiceListView = (PullToRefreshListView) rootView.findViewById(R.id.service_order_lv);
            mServiceListView.setPullLoadEnabled(true);
            // Loading more happens only through the explicit pull-up gesture, not by scrolling to
            // the end.
            mServiceListView.setScrollLoadEnabled(false);
            mServiceListView.setOnRefreshListener(onRefreshListener);
            mOrderEmptyView = rootView.findViewById(R.id.my_order_empty_ll);
            mOrderLoadView = rootView.findViewById(R.id.list_loading_ll);

        }
        // A reused rootView may still be attached to the previous container, and a view that has a
        // parent cannot be added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists, so mServiceListView is set; the initial request uses
        // mPageNo, which is 1 on a fresh fragment.
        mMainController = WashcarApplication.getInstance().getMainController();
        mOrderSubAdapter = new ServiceOrderAdapter(WashcarApplication.getInstance()
                .getContext());
        mServiceListView.setAdapter(mOrderSubAdapter);
        mServiceListView.setOnItemClickListener(onItemClickListener);
        mMainController.loadOrderListData(homeHandler,mTypeId,mPageNo);
    }

    @Override
    public void onResume() {
        // This runs on every resume, including the first one right after the request in
        // onActivityCreated. It always asks for page 1, which replaces the list.
        mIsLoadMore = false;
        mMainController.loadOrderListData(homeHandler,mTypeId,1);
        super.onResume();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes mServiceList, the same list last handed to the adapter.
            ServiceOrderData data = mServiceList.get(position);
            Intent intent=new Intent(getActivity(), ServiceOrderDetailActivity.class);
            intent.putExtra("orderid",data.getOrderid());
            startActivity(intent);
        }
    };

    public void setTypeId(String typeId){
        mTypeId = typeId;
    }

    private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            mIsLoadMore = false;
            // Pull-down always asks for page 1; on success the handler resets mPageNo to 2.
            mMainController.loadOrderListData(homeHandler,mTypeId,1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            mIsLoadMore = true;
            // Requests the next unseen page; mPageNo only advances once that page returns orders,
            // e.g. with mPageNo 3 it asks for page 3 and moves to 4 on success.
            mMainController.loadOrderListData(homeHandler,mTypeId,mPageNo);
        }
    };

    /**
     * Created with the default constructor, so it handles messages on the looper of the thread
     * that builds this fragment.
     */
    private Handler homeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            ResponseData info = (ResponseData) msg.obj;
            switch (msg.what) {
                case 115:
                    // 错误码0为成功；出错时结束刷新或加载，400另外显示空视图，其他错误保留列表原样。
                    if (info != null && info.getErrorcode() == 0) {
                        // Parses the order list from the "productlist" string in the response
                        // data.
                        List<ServiceOrderData> serviceOrderList = JsonUtils.fromJsonList(info.getData().getString("productlist"), ServiceOrderData.class);
                        if (serviceOrderList != null && serviceOrderList.size() > 0) {
                            mServiceListView.setVisibility(View.VISIBLE);
                            mOrderLoadView.setVisibility(View.GONE);
                            mOrderEmptyView.setVisibility(View.GONE);
                            // Load-more appends and advances the page; a refresh replaces the list
                            // and sets the next page to 2 because page 1 was just shown.
                            if (mIsLoadMore) {
                                mPageNo++;
                                mServiceList.addAll(serviceOrderList);
                                mServiceListView.onPullUpRefreshComplete();
                            } else {
                                mPageNo = 2;
                                mServiceList = serviceOrderList;
                                mServiceListView.onPullDownRefreshComplete();
                            }
                            mOrderSubAdapter.setListData(mServiceList);
                            mOrderSubAdapter.notifyDataSetChanged();
                        } else {
                            // An empty load-more marks the end of data; an empty refresh hides the
                            // list and shows the empty view.
                            if (mIsLoadMore) {
                                mServiceListView.setHasMoreData(false);
                            } else {
                                mServiceListView.onPullDownRefreshComplete();
                                mServiceListView.setVisibility(View.GONE);
                                mOrderLoadView.setVisibility(View.GONE);
                                mOrderEmptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (mIsLoadMore) {
                            mServiceListView.onPullUpRefreshComplete();
                        } else {
                            mServiceListView.onPullDownRefreshComplete();
                        }
                        if (info != null && info.getErrorcode() == 400) {
                            mServiceListView.setVisibility(View.GONE);
                            mOrderLoadView.setVisibility(View.GONE);
                            mOrderEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    };
}
