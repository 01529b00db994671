/*
 * Binds a list of orders to an expandable list, with one group row per order (number, date, status
 * label) and one child row per goods item in that order. mType is fixed at construction and names
 * the status tab being shown, which decides the labels and action buttons. Order-level controls
 * (detail, action button, cancel, total, voucher line, divider) appear only on the last goods row
 * of each group. Taps either open a new activity carrying the order or goods item as JSON, go
 * through gotoPay to AliPayment or PayActivity, or are passed to the cancel and receipt listeners
 * the host sets.
 */
package com.tang.app.life.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tang.app.life.R;
import com.tang.app.life.util.CalculatorUtil;
import com.tang.app.life.util.Logger;
import com.tang.app.life.weixin.PayActivity;

import java.util.List;

public class OrderAdpater extends BaseExpandableListAdapter {

    /**
     * Orders shown as groups. The list is held by reference, not copied, and a null list gives
     * zero groups.
     */
    private List<OrderParentData> mList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Only used when gotoPay builds an AliPayment.
     */
    private OrderPayStateListener mOrderPayStateListener;
    /**
     * Built once in initDisplayOptions and reused for every child image.
     */
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Tab label compared with equals in both getGroupView and getChildView, so it must be
     * non-null.
     */
    private String mType;
    /**
     * Optional. Both listeners are read and null-checked only when a button is tapped, so they may
     * be set before or after rows are bound.
     */
    private ShouHuoListener mShouHuoListener;
    private OrderCancelListener mOrderCancelListener;

    /**
     * When a pay button can reach the Alipay branch, context must be an Activity, because gotoPay
     * casts it.
     */
    public OrderAdpater(Context context, List<OrderParentData> data, String type, OrderPayStateListener orderPayStateListener) {
        initDisplayOptions();
        mLayoutInflater = LayoutInflater.from(context);
        mOrderPayStateListener = orderPayStateListener;
        mContext = context;
        mList = data;
        mType = type;
    }

    /**
     * The same placeholder drawable covers loading, an empty URL and a failed load, and images are
     * cached in memory and on disk.
     */
    private void initDisplayOptions() {
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_square)
                .showImageForEmptyUri(R.drawable.default_square)
                .showImageOnFail(R.drawable.default_square)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    public void setShouHuoListener(ShouHuoListener listener) {
        mShouHuoListener = listener;
    }

    public void setOrderCancelListener(OrderCancelListener listener) {
        mOrderCancelListener = listener;
    }

    @Override
    public int getGroupCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // mList is not null-checked here; the list only asks for groups that getGroupCount
        // reported, and that count is zero when mList is null.
        List<OrderChildData> datas = mList.get(groupPosition).getGoodList();
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<OrderChildData> datas = mList.get(groupPosition).getGoodList();
        // A null goodList gives zero children above, so this is not reached for such a group.
        return datas.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Replaces the list reference and rebinds all rows; passing null empties the list.
     */
    public void setData(List<OrderParentData> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it show only after notifyDataSetChanged.
     */
    public List<OrderParentData> getData() {
        return mList;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ParentViewHolder holder;
        // Views are inflated and looked up once, then the holder rides in the view tag and is
        // reused when the list recycles the row.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.activity_order_list_item_parent, null);
            holder = new ParentViewHolder();
            holder.button = (Button) convertView.findViewById(R.id.order_state);
            holder.orderNumber = (TextView) convertView.findViewById(R.id.order_number);
            holder.time = (TextView) convertView.findViewById(R.id.order_date);
            convertView.setTag(holder);
        } else {
            holder = (ParentViewHolder) convertView.getTag();
        }
        // In the all-orders tab the label comes from the order's own codes. For example,
        // order_status "2" with shipping_status "1" shows 待收货, status "0" shows 待付款, and a status
        // outside "0" and "2" shows the tab name. A null code throws.
        if (mType.equals("全部订单")) {
            String state = mList.get(groupPosition).getOrder_status();
            String shipStatus = mList.get(groupPosition).getShipping_status();
            if (state.equals("0")) {
                holder.button.setText("待付款");
            } else if (state.equals("2")) {
                if (shipStatus.equals("0")) {
                    holder.button.setText("待发货");
                } else if (shipStatus.equals("1")) {
                    holder.button.setText("待收货");
                } else {
                    holder.button.setText("待评价");
                }
            } else {
                holder.button.setText("全部订单");
            }

        } else if (mType.equals("待付款")) {
            // In single-status tabs the label is the tab name itself. An unmatched mType leaves
            // whatever text the recycled view last had.
            holder.button.setText("待付款");
        } else if (mType.equals("待发货")) {
            holder.button.setText("待发货");
        } else if (mType.equals("待收货")) {
            holder.button.setText("待收货");
        } else if (mType.equals("待评价")) {
            holder.button.setText("待评价");
        }

        holder.orderNumber.setText(mList.get(groupPosition).getOrder_sn());

        holder.time.setText(mList.get(groupPosition).getAdd_time());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.activity_order_list_item_child, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.order_item_icon);
            holder.title = (TextView) convertView.findViewById(R.id.order_item_title);
            holder.description = (TextView) convertView.findViewById(R.id.order_item_description);
            holder.price = (TextView) convertView.findViewById(R.id.order_item_count);
            holder.totalMoney = (TextView) convertView.findViewById(R.id.order_total_money);
            holder.payButton = (Button) convertView.findViewById(R.id.order_item_pay_button);
            holder.detailButton = (Button) convertView.findViewById(R.id.order_item_detail_button);
            holder.cancelButton = (Button) convertView.findViewById(R.id.order_item_cancel_button);
            holder.daijinjuan = (TextView) convertView.findViewById(R.id.dai_jin_juan_total_money);
            holder.divider = convertView.findViewById(R.id.order_divider_view);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        String imageUrl = mList.get(groupPosition).getGoodList().get(childPosition).getGoods_img();
        Logger.log("order Image:" + imageUrl);
        // Loads asynchronously; the loading placeholder replaces a recycled view's old image until
        // the new one arrives.
        ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, mDisplayImageOptions);

        holder.title.setText(mList.get(groupPosition).getGoodList().get(childPosition).getGoods_name());
        holder.description.setText(mList.get(groupPosition).getGoodList().get(childPosition).getGoods_attr());
        // Price "12.5" with number "3" gives "￥12.5 X 3". The total line below uses the order's
        // totalprices on every child row, though only the last row shows it.
        holder.price.setText("￥" + mList.get(groupPosition).getGoodList().get(childPosition).getGoods_price() + " X " + mList.get(groupPosition).getGoodList().get(childPosition).getGoods_number());
        holder.totalMoney.setText("合计:￥" + mList.get(groupPosition).getTotalprices());

        // Copied into finals so the click listeners made here read this order's values when tapped
        // later.
        final String orderId = mList.get(groupPosition).getOrder_id();
        final String orderNumber = mList.get(groupPosition).getOrder_sn();
        final String orderAmount = mList.get(groupPosition).getOrder_amount();

        final String payStatus = mList.get(groupPosition).getPay_id();
        final String totalMoney = mList.get(groupPosition).getTotalprices();

        final OrderParentData orderParentData = mList.get(groupPosition);
        final OrderChildData orderChildData = mList.get(groupPosition).getGoodList().get(childPosition);
        // Set on every bind, so a recycled view always opens the order it now shows. The whole
        // OrderParentData goes as JSON under JIE_SUAN_DATA, which OrderDetailActivity.initData
        // parses back.
        holder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra(OrderDetailActivity.JIE_SUAN_DATA, JSON.toJSONString(orderParentData));
                mContext.startActivity(intent);
            }
        });
        // This block sets tab-specific text and listeners; the last-child block further down
        // overrides the visibility set here.
        if (mType.equals("全部订单")) {
            holder.payButton.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.GONE);
        } else if (mType.equals("待付款")) {
            holder.payButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.payButton.setText("去付款");
            holder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pay_id selects the payment route and order_amount, not totalprices, is the
                    // amount.
                    gotoPay(payStatus, orderNumber, orderAmount);
                }
            });
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOrderCancelListener != null) {
                        mOrderCancelListener.onCancel(orderId);
                    }
                }
            });
        } else if (mType.equals("待发货")) {
            // In this tab the action button carries only a label, and no listener is set here.
            holder.payButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.payButton.setText("待发货");
        } else if (mType.equals("待收货")) {
            holder.cancelButton.setVisibility(View.GONE);
            holder.payButton.setVisibility(View.VISIBLE);
            holder.payButton.setText("确认收货");
            holder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mShouHuoListener != null) {
                        mShouHuoListener.onShouHuo(orderId);
                    }
                }
            });
        } else if (mType.equals("待评价")) {
            holder.cancelButton.setVisibility(View.GONE);
            holder.payButton.setVisibility(View.VISIBLE);
            holder.payButton.setText("评价");
            holder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comment screen gets the single goods item as JSON under "goods_data",
                    // not the whole order.
                    Intent intent = new Intent(mContext, ActivityCommentOrder.class);
                    intent.putExtra("goods_data", JSON.toJSONString(orderChildData));
                    mContext.startActivity(intent);
                }
            });
        }
        // Each visibility is set in both branches because a recycled view keeps whatever the
        // previous bind left. For an order with 3 goods, only childPosition 2 shows the order
        // controls.
        if (childPosition == mList.get(groupPosition).getGoodList().size() - 1) {
            // All-orders rows offer detail, total and voucher but no action buttons.
            if (mType.equals("全部订单")) {
                holder.detailButton.setVisibility(View.VISIBLE);
                holder.payButton.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
                holder.totalMoney.setVisibility(View.VISIBLE);
                holder.daijinjuan.setVisibility(View.VISIBLE);
            } else {
                // Cancel appears only in the awaiting-payment tab.
                if (mType.equals("待付款")) {
                    holder.cancelButton.setVisibility(View.VISIBLE);
                } else {
                    holder.cancelButton.setVisibility(View.GONE);
                }
                holder.detailButton.setVisibility(View.VISIBLE);
                holder.payButton.setVisibility(View.VISIBLE);
                holder.totalMoney.setVisibility(View.VISIBLE);
                holder.daijinjuan.setVisibility(View.VISIBLE);
            }
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.detailButton.setVisibility(View.GONE);
            holder.payButton.setVisibility(View.GONE);
            holder.totalMoney.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
            holder.daijinjuan.setVisibility(View.GONE);
        }
        // totalprices and order_amount are parsed as doubles and passed to CalculatorUtil.sub in
        // that order, for example 100.0 and 85.5, and the result goes through CalculatorUtil.round
        // to 2 places. This runs on every row, hidden or not, so a null or non-numeric amount
        // throws on any child.
        double daijinjuan = CalculatorUtil.sub(Double.parseDouble(totalMoney), Double.parseDouble(orderAmount));
        holder.daijinjuan.setText("代金券:" + CalculatorUtil.round(daijinjuan, 2) + "元");

        return convertView;
    }

    /***
     *  1 微信 0 支付宝
     * 去支付
     */
    private void gotoPay(String payStatus, String orderNumber, String totalMoney) {
        // "0" goes to AliPayment and "1" to PayActivity; any other selector does nothing.
        if (payStatus.equals("0")) {
            // Throws ClassCastException unless the adapter was built with an Activity context.
            AliPayment aliPayment = new AliPayment((Activity) mContext, mOrderPayStateListener);
            aliPayment.pay(orderNumber, "简优生活商品", "简优生活商品支付", totalMoney);
        }
        if (payStatus.equals("1")) {
            // Only goods_amount and order_sn are filled, and goods_amount takes the order_amount
            // passed in from getChildView.
            com.tang.app.life.settlement.OrderData data = new com.tang.app.life.settlement.OrderData();
            data.setGoods_amount(totalMoney);
            data.setOrder_sn(orderNumber);
            PayActivity payActivity = new PayActivity(mContext, data, 1);
            payActivity.pay();
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Views of one group row, kept in its tag.
     */
    private static class ParentViewHolder {
        private Button button;
        private TextView orderNumber;
        private TextView time;
    }

    /**
     * Views of one goods row; the buttons, total, voucher and divider are order-level and shown
     * only on the last row.
     */
    private static class ChildViewHolder {
        private ImageView imageView;
        private TextView title;
        private TextView description;
        private TextView price;
        private TextView totalMoney;
        private Button payButton;
        private Button detailButton;
        private Button cancelButton;
        private TextView daijinjuan;
        private View divider;
    }
}
