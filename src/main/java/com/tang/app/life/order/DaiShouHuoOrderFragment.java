/*
 * Lists the current user's orders awaiting delivery (待收货), loaded from the order-list action with
 * type "tobeFlow", and handles confirming receipt. Loading and reloading follow the same path as
 * the review tab: fetch in onViewCreated, replace the adapter data and expand all groups, then
 * reload from onHiddenChanged when "order_needs_update" is set. The fragment registers itself on
 * the adapter as ShouHuoListener, so the adapter can call onShouHuo with an order id. onShouHuo
 * posts that id to the order-status action behind a progress dialog. On success it reports
 * onSuccess(1) to the host activity, which sets the update flag and switches to the review tab.
 */
package com.tang.app.life.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tang.app.life.R;
import com.tang.app.life.base.LifeApplication;
import com.tang.app.life.domain.ResponseData;
import com.tang.app.life.exception.VolleyHelper;
import com.tang.app.life.network.LifeRequest;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.NetworkConnectUtil;
import com.tang.app.life.util.SharePreferenceUtil;
import com.tang.app.life.util.ToastManager;
import com.tang.app.life.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单页面待收货碎片
 */

public class DaiShouHuoOrderFragment extends Fragment implements ShouHuoListener {

	private View mView;
	private ExpandableListView mExpandableListView;
	private OrderAdpater mOrderAdpater;
	/**
	 * Null until onActivityCreated runs, which is why onShouHuo checks it before calling.
	 */
	private OrderPayStateListener mOrderPayStateListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_fragment_dai_shou_huo_order, container, false);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mExpandableListView = (ExpandableListView) mView.findViewById(R.id.order_list_view);
		
		mOrderAdpater = new OrderAdpater(getActivity(), new ArrayList<OrderParentData>(), "待收货", (OrderPayStateListener) getActivity());
		mExpandableListView.setAdapter(mOrderAdpater);
		// Without this registration the adapter has no handler to pass receipt confirmations to.
		mOrderAdpater.setShouHuoListener(this);
	    for(int i=0;i<mOrderAdpater.getGroupCount();i++) {
	    	mExpandableListView.expandGroup(i);
	    }
	    
	    setListener();
	    
	    initData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(getActivity() != null) {
			mOrderPayStateListener = (OrderPayStateListener) getActivity();
		}
	}

	private void setListener() {
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
		    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		        return true;
		    }
		});
	}
	
	private void initData() {
		if(NetworkConnectUtil.isConnected(getActivity())) {
			Map<String, String> params = new HashMap<String, String>();
			// Same uid key as the other order tabs, so every tab shows the same user's orders.
			params.put("uid", SharePreferenceUtil.getInstance(getActivity()).getString("user_id_key"));
			params.put("type", "tobeFlow");
			LifeRequest lifeRequest = new LifeRequest("http://203.0.113.10/zishenghuo/app/index.php?c=Order&a=getOrderListByUid", params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					Logger.log("response:" + response);

					if (response.trim().startsWith("<")) {// 返回html页面视为服务出错
						ToastManager.getInstance().showToast(getActivity(), "服务出错");
					} else {
						ResponseData responseData = JSON.parseObject(response,ResponseData.class);
						// Status "1" is success; any other status only shows the server's msg.
						if (responseData.getStatus().equals("1")) {
							List<OrderParentData> list = JSON.parseArray(responseData.getInfo(),OrderParentData.class);
							mOrderAdpater.setData(list);
							
						    // Expands each group of the freshly set data; with group clicks
						    // swallowed by setListener they stay open.
						    for(int i=0;i<mOrderAdpater.getGroupCount();i++) {
						    	mExpandableListView.expandGroup(i);
						    }
						} else {
							ToastManager.getInstance().showToast(getActivity(), responseData.getMsg());
						}
					}
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyHelper.handleException(error, getActivity());
				}
				
			});
			LifeApplication.getRequestQueue().add(lifeRequest);
		}
	}

	@Override
	public void onShouHuo(String orderId) {
		// When offline nothing happens: no dialog is shown and no request is sent.
		if(NetworkConnectUtil.isConnected(getActivity())) {
			// Declared final so both anonymous callbacks can dismiss it; each dismisses it before
			// doing anything else.
			final CustomProgressDialog customProgressDialog = CustomProgressDialog.createDialog(getActivity());
			customProgressDialog.setMessage("正在确认收货");
			customProgressDialog.show();
			Map<String, String> params = new HashMap<String, String>();
			// Only order_id goes in the body; the status value is fixed in the request URL.
			params.put("order_id", orderId);
			Logger.log("params:" + params);
			LifeRequest lifeRequest = new LifeRequest("http://203.0.113.10/zishenghuo/app/index.php?c=Order&a=upateOrderShopstatus&status=2", params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					Logger.log("response:" + response);

					// Dismissing first closes the dialog whatever the body turns out to be,
					// including an HTML error page.
					customProgressDialog.dismiss();
					
					if (response.trim().startsWith("<")) {// 返回html页面视为服务出错
						ToastManager.getInstance().showToast(getActivity(), "服务出错");
					} else {
						ResponseData responseData = JSON.parseObject(response,ResponseData.class);
						if (responseData.getStatus().equals("1")) {
							if(mOrderPayStateListener != null) {
								// The argument 1 selects the receipt branch of
								// OrderActivity.onSuccess, which sets "order_needs_update" and
								// switches to tab 4. This list is not reloaded directly here.
								mOrderPayStateListener.onSuccess(1);
							}
						} else {
							ToastManager.getInstance().showToast(getActivity(), responseData.getMsg());
						}
					}
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					customProgressDialog.dismiss();
					// Failure handling is delegated to VolleyHelper after the dialog is gone; no
					// state in this fragment changes.
					VolleyHelper.handleException(error, getActivity());
				}
				
			});
			LifeApplication.getRequestQueue().add(lifeRequest);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A non-null flag whose value equals its own key triggers a full reload of the list.
		String needUpdateStr = SharePreferenceUtil.getInstance(getActivity()).getString("order_needs_update");
		if(needUpdateStr != null && needUpdateStr.equals("order_needs_update")) {
			initData();
		}
	}
	
}
