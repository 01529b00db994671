/*
 * Shows one order's details. It reads the order as JSON from the launching intent, fills a header
 * with consignee, address, phone, payment method and status, and lists the goods through
 * OrderDetailAdapter. Work is split across BaseActivity hooks: initViewId finds the views and
 * inflates the header. initData reads those fields, so it must run after initViewId.
 */
package com.tang.app.life.order;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tang.app.life.R;
import com.tang.app.life.base.BaseActivity;

public class OrderDetailActivity extends BaseActivity {

    /**
     * Extra key; OrderAdpater's detail button writes the order JSON under it.
     */
    public static final String JIE_SUAN_DATA = "jie_suan_data";
    private ListView mListView;
    private View mHeadView;
    private View mFooterView;
    private LayoutInflater mLayoutInflater;
    private TextView mTotalTextView;
    private Button mGotoPayButton;
    private OrderDetailAdapter mOrderDetailAdapter;

    private RelativeLayout mPayLayout;

    private RelativeLayout mChooseAddressLayout;
    private TextView mUserName;
    private TextView mUserPhone;
    private TextView mUserAddress;
    private TextView mPayMethod;
    private RelativeLayout mPayMethodLayout;
    private TextView mDaijinJuan;

    private TextView mOrderStataTextView;

    private OrderParentData mOrderParentData;

    @Override
    protected int getLayout() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void initData() {
        // The order must arrive as JSON under JIE_SUAN_DATA, because every following line
        // dereferences mOrderParentData.
        if (getIntent() != null) {
            String data = getIntent().getStringExtra(JIE_SUAN_DATA);
            mOrderParentData = JSON.parseObject(data, OrderParentData.class);
        }
        // The header is added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(mHeadView);
        // Shows totalprices, the same field the order list's total line uses.
        mTotalTextView.setText("总计￥:" + mOrderParentData.getTotalprices());
        // The adapter gets the order's goodList by reference; a null list shows no rows.
        mOrderDetailAdapter = new OrderDetailAdapter(this, mOrderParentData.getGoodList());
        mListView.setAdapter(mOrderDetailAdapter);

        mUserName.setText("收货人:" + mOrderParentData.getConsignee());
        mUserAddress.setText("收货地址:" + mOrderParentData.getAddress());
        mUserPhone.setText("联系电话:" + mOrderParentData.getMobile());

        // pay_name text is shown as stored in the order.
        mPayMethod.setText(mOrderParentData.getPay_name());
        // Status codes "0" to "4" map to fixed labels here; "2" is a paid order, labelled by its
        // shipping_status as the order list does. Other values leave the text from the layout. A
        // null status throws.
        if (mOrderParentData.getOrder_status().equals("0")) {
            mOrderStataTextView.setText("未确认");
        } else if (mOrderParentData.getOrder_status().equals("1")) {
            mOrderStataTextView.setText("确认");
        } else if (mOrderParentData.getOrder_status().equals("2")) {
            if (mOrderParentData.getShipping_status().equals("0")) {
                mOrderStataTextView.setText("待发货");
            } else if (mOrderParentData.getShipping_status().equals("1")) {
                mOrderStataTextView.setText("待收货");
            } else {
                mOrderStataTextView.setText("待评价");
            }
        } else if (mOrderParentData.getOrder_status().equals("3")) {
            mOrderStataTextView.setText("无效");
        } else if (mOrderParentData.getOrder_status().equals("4")) {
            mOrderStataTextView.setText("退货");
        }
    }

    @Override
    protected void initViewId() {
        mLayoutInflater = LayoutInflater.from(this);
        mTotalTextView = (TextView) findViewById(R.id.jie_suan_total_money);
        mGotoPayButton = (Button) findViewById(R.id.jie_suan_pay_button);
        mPayLayout = (RelativeLayout) findViewById(R.id.jie_suan_bottom_layout);
        mListView = (ListView) findViewById(R.id.jie_suan_list);
        // Inflated without a parent, so its child views are found through mHeadView rather than
        // the activity's findViewById.
        mHeadView = mLayoutInflater.inflate(R.layout.activity_order_detail_head, null);
        mFooterView = mLayoutInflater.inflate(R.layout.activity_order_detail_bottom, null);
        mChooseAddressLayout = (RelativeLayout) mHeadView.findViewById(R.id.choose_address_layout);
        mUserName = (TextView) mHeadView.findViewById(R.id.jie_suan_user_name);
        mUserPhone = (TextView) mHeadView.findViewById(R.id.jie_suan_user_phone);
        mUserAddress = (TextView) mHeadView.findViewById(R.id.jie_suan_user_address);
        mPayMethod = (TextView) mHeadView.findViewById(R.id.jie_suan_pay_method);
        mPayMethodLayout = (RelativeLayout) mHeadView.findViewById(R.id.jie_suan_pay_method_layout);
        mDaijinJuan = (TextView) mHeadView.findViewById(R.id.jie_suan_dai_jin_juan);
        mOrderStataTextView = (TextView) mHeadView.findViewById(R.id.jie_order_method);
        // Hidden because this screen only displays the order and offers no payment.
        mGotoPayButton.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {

    }
}
