/*
 * Fragment showing the current user's orders that wait for shipping, as an expandable list with
 * every group kept open. After the view is created, it builds an empty OrderAdpater with the
 * matching label, blocks group collapse and loads once. initData posts uid and type toBeSend, then
 * swaps in the parsed orders and expands them. onHiddenChanged reloads whenever the shared
 * order_needs_update preference holds that string, which the review screen writes after a
 * successful comment.
 */
package com.tang.app.life.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DaiFaHuoOrderFragment extends Fragment {
    private View mView;
    private ExpandableListView mExpandableListView;
    /**
     * Created with the waiting-for-shipping label; each successful load replaces its data through
     * setData.
     */
    private OrderAdpater mOrderAdpater;
    private OrderPayStateListener mOrderPayStateListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_fragment_dai_fa_huo_order, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mExpandableListView = (ExpandableListView) mView.findViewById(R.id.order_list_view);

        // Casting the host activity requires it to implement OrderPayStateListener; any other host
        // throws ClassCastException here.
        mOrderAdpater = new OrderAdpater(getActivity(), new ArrayList<OrderParentData>(), "待发货", (OrderPayStateListener) getActivity());
        // The adapter starts with an empty list, so the loop that follows expands nothing until
        // data loads.
        mExpandableListView.setAdapter(mOrderAdpater);
        //设置为全部展开
        for (int i = 0; i < mOrderAdpater.getGroupCount(); i++) {
            mExpandableListView.expandGroup(i);
        }

        // The no-collapse listener goes in before the first load, so groups stay open from the
        // moment they appear.
        setListener();
        initData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            mOrderPayStateListener = (OrderPayStateListener) getActivity();
        }
    }

    private void setListener() {
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                //设置组不能关闭
                return true;
            }
        });
    }

    // 获取订单数据
    private void initData() {
        // Offline, the method returns without a request or a message, and the current rows remain.
        if (NetworkConnectUtil.isConnected(getActivity())) {
            RequestQueue mQueue = LifeApplication.getRequestQueue();
            String url = "http://203.0.113.10/shop/app/index.php?c=Order&a=getOrderListByUid";

            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", SharePreferenceUtil.getInstance(getActivity()).getString("user_id_key"));
            // toBeSend limits the server's answer to orders that wait for shipping.
            params.put("type", "toBeSend");

            LifeRequest request = new LifeRequest(url, params,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            Logger.log("response:" + response);
                            // A reply that begins with < is taken as an HTML error page and shown
                            // only as a generic toast.
                            if (response.trim().startsWith("<")) {
                                ToastManager.getInstance().showToast(getActivity(), "服务出错");
                            } else {
                                ResponseData data = JSON.parseObject(response, ResponseData.class);
                                if (data.getStatus().equals("1")) {
                                    // The info field is a JSON array string; each element becomes
                                    // one group.
                                    List<OrderParentData> result = JSON.parseArray(data.getInfo(), OrderParentData.class);
                                    mOrderAdpater.setData(result);

                                    //设置为全部展开
                                    for (int i = 0; i < mOrderAdpater.getGroupCount(); i++) {
                                        // Each call to setData brings in collapsed groups, so
                                        // every group is expanded again here.
                                        mExpandableListView.expandGroup(i);
                                    }
                                } else {
                                    // A status other than 1 leaves the old rows and shows the
                                    // server message.
                                    ToastManager.getInstance().showToast(getActivity(), data.getMsg());
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are passed to VolleyHelper with the host activity as context; the
                    // list is not touched.
                    VolleyHelper.handleException(error, getActivity());
                }
            });
            mQueue.add(request);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        String update = SharePreferenceUtil.getInstance(getActivity()).getString("order_needs_update");
        // The check runs on both hiding and showing, so a set flag reloads this list either way.
        if (update != null && update.equals("order_needs_update")) {
            initData();
        }
    }
}
