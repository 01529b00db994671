/*
 * Drives the checkout screen: it takes the goods as JSON and a total from its launch intent,
 * groups the goods by category into an expandable list, and fetches the user's first address from
 * the server. The address, payment-method and coupon pickers all start with request code 1 and
 * report back through onActivityResult, which updates mAddress, the payment-method pair and
 * mTotalMoney. gotoPay flattens the groups into separator-joined parameter strings, asks the
 * server to create the order, and on success hands off to the chosen payment path. The balance
 * path and the OrderPayStateListener callbacks end by opening the order list at a state tab and
 * closing this screen.
 */
package com.tang.app.life.settlement;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tang.app.life.R;
import com.tang.app.life.base.BaseActivity;
import com.tang.app.life.consume.ConsumeActivity;
import com.tang.app.life.domain.Address;
import com.tang.app.life.domain.Attribute;
import com.tang.app.life.domain.Consume;
import com.tang.app.life.domain.ResponseData;
import com.tang.app.life.exception.VolleyHelper;
import com.tang.app.life.network.LifeRequest;
import com.tang.app.life.order.AliPayment;
import com.tang.app.life.order.OrderActivity;
import com.tang.app.life.order.OrderPayStateListener;
import com.tang.app.life.setting.AddressManagerActivity;
import com.tang.app.life.store.Shops;
import com.tang.app.life.util.CalculatorUtil;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.SharePreferenceUtil;
import com.tang.app.life.util.ToastManager;
import com.tang.app.life.weixin.PayActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 结算
 */
public class SettlementActivity extends BaseActivity implements View.OnClickListener, ConsumeListener, OrderPayStateListener, BeizhiListener {

	public static final String TAG = SettlementActivity.class.getSimpleName();

	/**
	 * Intent extra key with two uses: the double total passed in at launch, and the coupon JSON
	 * the coupon picker returns with result code 4.
	 */
	public static final String CONSUME_DATA = "consume_data";
	/**
	 * Launch extra holding the goods as a JSON array of Shops; initSettlementData reads its first
	 * element, so it must not be empty.
	 */
	public static final String JIE_SUAN_DATA = "jie_suan_data";
	/**
	 * Extra key for the address JSON that the address picker returns with result code 3.
	 */
	public static final String ADDRESS_DATA = "address_data";
	/**
	 * Extra key for the method the payment picker returns with result code 2, one of the PAY_BY_
	 * constants.
	 */
	public static final String PAY_METHOD = "pay_method";

	/**
	 * Values of CURRENT_PAY_METHOD; onActivityResult maps them to the strings "0", "1" and "2"
	 * held in mCurrentPayMethod.
	 */
	public static final int PAY_BY_ALI_PAY = 0;
	public static final int PAY_BY_WX_PAY = 1;
	public static final int PAY_BY_BANLANCE_PAY = 2;

	private ExpandableListView mListView;
	private Button mGotoPayButton;
	private TextView mTotalTextView;
	private View mFooterView;
	private View mHeadView;
	private LayoutInflater mLayoutInflater;
	private RelativeLayout mChooseAddressLayout, mPayLayout;
	private TextView mUserName, mUserPhone, mUserAddress;
	private TextView mPayMethod;
	private RelativeLayout mPayMethodLayout;
	private TextView mDaijinJuan;
	//备注
	private TextView mBeizhuTextView;
	
	/**
	 * Integer choice that gotoPay branches on; it must change together with mCurrentPayMethod,
	 * which holds the same choice as the string sent as paystatus.
	 */
	public int CURRENT_PAY_METHOD = PAY_BY_ALI_PAY;// 当前采用的支付方式,默认支付宝
	public String mCurrentPayMethod = "0";

	private SettlementAdapter mSettlementAdapter;
	
	//备注
	private String mBeizhi = "";

	// 地址信息
	private Address mAddress;

	// 总价格
	private double mTotalMoney = 0.0;
	/**
	 * Goods parsed from the launch intent, before they are grouped by category.
	 */
	private List<Shops> mList;
	/**
	 * Group whose coupon picker is open; onChooseConsume sets it and the result-code-4 branch of
	 * onActivityResult looks it up again with indexOf.
	 */
	private SettlementData mShops = null;

	@Override
	protected int getLayout() {
		return R.layout.activity_settlement;
	}

	/**
	 * Header and footer are added before initSettlementData calls setAdapter, the order that
	 * ListView requires on older Android versions. The address request is only queued here, so the
	 * header text fills in later.
	 */
	@Override
	protected void initData() {
		// 初始化地址信息
		initAddressData();

		// 初始化列表
		mListView.addHeaderView(mHeadView);
		mListView.addFooterView(mFooterView);
		mList = JSON.parseArray(getIntent().getStringExtra(JIE_SUAN_DATA), Shops.class);
		initSettlementData(mList);

		// 总价格
		mTotalMoney = getIntent().getDoubleExtra(CONSUME_DATA, 0.0);
		// The total is shown with its amount coloured through Html.fromHtml; coupon updates in
		// onActivityResult later replace it with plain text.
		String html = "总计￥:<font color='#f77118'>" + mTotalMoney + "</font>";
		mTotalTextView.setText(Html.fromHtml(html));

	}

	/**
	 * 初始化收货人物信息
	 */
	private void initAddressData() {
		// Without a network nothing is requested, and mAddress stays unset until the address
		// picker returns one.
		if (isNetworkConnected()) {
			showProgress("正在获取收货地址信息", false, false);
			Map<String, String> params = new HashMap<>();
			params.put("uid", "" + SharePreferenceUtil.getInstance(this).getString("user_id_key"));
			Logger.log("params:" + params);
			LifeRequest lifeRequest = new LifeRequest("http://203.0.113.10/app/index.php?c=user&a=getUserAddressById", params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					dismissProgressDialog();
					Logger.log("response:" + response);
					// 当服务器发生异常时,会返回html页面
					if (response.trim().startsWith("<")) {
						ToastManager.getInstance().showToast(SettlementActivity.this, "服务出错");
					} else {
						ResponseData responseData = JSON.parseObject(response, ResponseData.class);
						// Status "1" means success and info carries a JSON array of addresses;
						// only the first is used, and an empty list leaves the header unchanged.
						if (responseData.getStatus().equals("1")) {
							List<Address> list = JSON.parseArray(responseData.getInfo(), Address.class);
							if (list != null && list.size() > 0) {
								mAddress = list.get(0);
								mUserPhone.setText("联系电话:" + mAddress.getMobile());
								mUserName.setText("收货人:" + mAddress.getConsignee());
								mUserAddress.setText("收货地址:" + mAddress.getAddress());
							}
						} else {
							ToastManager.getInstance().showToast(SettlementActivity.this, responseData.getMsg());
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissProgressDialog();
					VolleyHelper.handleException(error, SettlementActivity.this);
				}
			});
			getRequestQueue().add(lifeRequest);
		}
	}

	/**
	 * 初始化购买的商品数据
	 */
	private void initSettlementData(List<Shops> list) {
		// Collects distinct cat_ids in first-seen order; list.get(0) seeds it, so the list must be
		// non-null and non-empty.
		List<String> catIdList = new ArrayList<String>();
		catIdList.add(list.get(0).getCat_id());
		for (Shops shops : list) {
			String catId = shops.getCat_id();
			if (!catIdList.contains(catId)) {
				catIdList.add(catId);
			}
		}

		List<SettlementData> settlementDataList = new ArrayList<>();

		// 根据不同的catId,将它们区分开来
		for (int i = 0; i < catIdList.size(); i++) {
			// Each pass builds one group from all items that share that cat_id; e.g. cat_ids [A,
			// B, A] give group A with items 1 and 3, then group B with item 2.
			SettlementData settlementData = new SettlementData();
			for (Shops shops : list) {
				if (catIdList.get(i).equals(shops.getCat_id())) {
					settlementData.getList().add(shops);
				}
			}
			settlementDataList.add(settlementData);
		}

		mSettlementAdapter = new SettlementAdapter(this, settlementDataList, this);
		mListView.setAdapter(mSettlementAdapter);

		// Every group starts expanded, and the group click listener in setListener keeps it
		// expanded.
		for (int i = 0; i < mSettlementAdapter.getGroupCount(); i++) {
			mListView.expandGroup(i);
		}

	}

	@Override
	protected void initViewId() {
		mLayoutInflater = LayoutInflater.from(this);
		
		mTotalTextView = (TextView) findViewById(R.id.jie_suan_total_money);
		mGotoPayButton = (Button) findViewById(R.id.jie_suan_pay_button);
		mPayLayout = (RelativeLayout) findViewById(R.id.jie_suan_bottom_layout);
		mListView = (ExpandableListView) findViewById(R.id.jie_suan_list);

		mHeadView = mLayoutInflater.inflate(R.layout.activity_settlement_head, null);
		mFooterView = mLayoutInflater.inflate(R.layout.activity_settlement_bottom, null);

		mChooseAddressLayout = (RelativeLayout) mHeadView.findViewById(R.id.choose_address_layout);
		mUserName = (TextView) mHeadView.findViewById(R.id.jie_suan_user_name);
		mUserPhone = (TextView) mHeadView.findViewById(R.id.jie_suan_user_phone);
		mUserAddress = (TextView) mHeadView.findViewById(R.id.jie_suan_user_address);
		mPayMethod = (TextView) mHeadView.findViewById(R.id.jie_suan_pay_method);
		mPayMethodLayout = (RelativeLayout) mHeadView.findViewById(R.id.jie_suan_pay_method_layout);
		mDaijinJuan = (TextView) mHeadView.findViewById(R.id.jie_suan_dai_jin_juan);
		
		// Tapping this footer view opens the note dialog; beizhu writes the entered text back into
		// it.
		mBeizhuTextView = (TextView) mFooterView.findViewById(R.id.jie_suan_yun_fei);
	}

	@Override
	protected void setListener() {
		mPayMethodLayout.setOnClickListener(this);
		mChooseAddressLayout.setOnClickListener(this);
		mGotoPayButton.setOnClickListener(this);
		// expandableListView 设置为不可点击
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so groups never collapse.
				return true;
			}
		});
		
		mBeizhuTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The activity is passed as the BeizhiListener, so beizhu receives the entered
				// note.
				BeizhuDialog beizhuDialog = new BeizhuDialog(SettlementActivity.this, R.style.CustomProgressDialog, SettlementActivity.this);
				beizhuDialog.show();
			}
		});
	}

	@Override
	public void onClick(View v) {

		Intent intent;

		// Every picker uses request code 1; onActivityResult tells the replies apart by result
		// code: 2 for payment method, 3 for address, 4 for coupon.
		switch (v.getId()) {
		// 结算
		case R.id.jie_suan_pay_button:
			gotoPay();
			break;
		// 选择收货地址
		case R.id.choose_address_layout:
			intent = new Intent(this, AddressManagerActivity.class);
			intent.putExtra("come_from", "come_from_settle");
			startActivityForResult(intent, 1);
			break;
		// 选择支付方式
		case R.id.jie_suan_pay_method_layout:
			intent = new Intent(this, PayMethodActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.jie_suan_dai_jin_juan_layout:
			intent = new Intent(this, ConsumeActivity.class);
			intent.putExtra("come_from", "come_from_settle");
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * 去支付
	 */
	private void gotoPay() {
		String consigneeName = mUserName.getText().toString();
		String consigneePhone = mUserPhone.getText().toString();
		String consigneeAddress = mUserAddress.getText().toString();
		// A label holding only its prefix counts as no address chosen. mAddress is read below when
		// the parameters are built, so it must be set by this point.
		if (consigneeName.equals("收货人:") || consigneePhone.equals("联系电话:") || consigneeAddress.equals("收货地址:")) {
			ToastManager.getInstance().showToast(this, "请选择收货地址");
			return;
		}

		// Checks the balance against the locally stored "money" string before any order is
		// created; useBalance checks it again after the order is created.
		if (CURRENT_PAY_METHOD == PAY_BY_BANLANCE_PAY) {
			String money = SharePreferenceUtil.getInstance(this).getString("money");
			if (Double.parseDouble(money) < mTotalMoney) {
				ToastManager.getInstance().showToast(this, "余额不足无法支付");
				return;
			}
		}
		// 请求生成订单
		if (isNetworkConnected()) {
			showProgress("正在生成订单号,请稍后", true, true);
			// Each item adds its goods id and count with commas, and its attributes followed by
			// '='; each group with a coupon adds its vid. Example: goods 5 (count 1, attrs red,L)
			// and goods 7 (count 2, no attrs) give idList "5,7", numList "1,2" and goods_attr
			// "red,L=".
			StringBuilder ids = new StringBuilder();
			StringBuilder numLists = new StringBuilder();
			StringBuilder vids = new StringBuilder();
			StringBuilder attrs = new StringBuilder();
			List<SettlementData> list = mSettlementAdapter.getData();
			for (SettlementData settlementData : list) {
				for (Shops shops : settlementData.getList()) {
					ids.append(shops.getGood_id() + ",");
					numLists.append(shops.getCount() + ",");
					
					List<Attribute> attrDataList = JSON.parseArray(shops.getAttrs(), Attribute.class);
					String attr = parseAttr(attrDataList);
					Logger.log("Attr:" + attr);
					attrs.append(attr + "=");
				}

				// Groups without a coupon add nothing, so vidList lists only the chosen coupon
				// ids.
				if (TextUtils.isEmpty(settlementData.getVid())) {
					vids.append("");
				} else {
					vids.append(settlementData.getVid() + ",");
				}
				
			}
			
			
			String idList = String.valueOf(ids);
			String numList = String.valueOf(numLists);
			String vidList = String.valueOf(vids);
			String attrList = String.valueOf(attrs);

			// Each non-empty builder ends in its separator, so the last character is cut off; an
			// empty builder stays empty.
			if (idList.length() > 0) {
				idList = idList.substring(0, ids.length() - 1);
			}
			if (numList.length() > 0) {
				numList = numList.substring(0, numList.length() - 1);
			}
			if (attrList.length() > 0) {
				attrList = attrList.substring(0, attrList.length() - 1);
			}
			if (vidList.length() > 0) {
				vidList = vidList.substring(0, vidList.length() - 1);
			}

			Logger.log("idList:" + idList);
			Logger.log("numList:" + numList);
			Logger.log("vidList:" + vidList);

			Map<String, String> params = new HashMap<>();
			params.put("idList", idList);
			params.put("paystatus", mCurrentPayMethod);
			params.put("consignee", mAddress.getConsignee());
			params.put("tel", mAddress.getMobile());
			params.put("address", mAddress.getAddress());
			params.put("numList", numList);
			// The total already reflects any coupon deductions made in onActivityResult.
			params.put("totalMoney", mTotalMoney + "");
			params.put("vid", vidList);
			params.put("postscript", mBeizhi);
			params.put("goods_attr", attrList);
			
			params.put("uid", SharePreferenceUtil.getInstance(this).getString("user_id_key"));
			Logger.log("params:" + params);
			LifeRequest lifeRequest = new LifeRequest("http://203.0.113.10/app/index.php?m=home&c=Cart&a=createOrder", params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					Logger.log("response:" + response);
					dismissProgressDialog();
					// 当服务器发生异常时,会返回html页面
					if (response.trim().startsWith("<")) {
						ToastManager.getInstance().showToast(SettlementActivity.this, "服务出错");
					} else {
						ResponseData responseData = JSON.parseObject(response, ResponseData.class);
						// On success, info holds the created order. The payment branch follows
						// CURRENT_PAY_METHOD as it stands when the response arrives.
						if (responseData.getStatus().equals("1")) {
							OrderData orderData = JSON.parseObject(responseData.getInfo(), OrderData.class);
							if (CURRENT_PAY_METHOD == PAY_BY_ALI_PAY) {
								useAliPay(orderData);
							} else if (CURRENT_PAY_METHOD == PAY_BY_WX_PAY) {
								useWXPay(orderData);
							} else if (CURRENT_PAY_METHOD == PAY_BY_BANLANCE_PAY) {
								// The balance path does not use orderData.
								useBalance();
							}
						} else {
							ToastManager.getInstance().showToast(SettlementActivity.this, responseData.getMsg());
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissProgressDialog();
					VolleyHelper.handleException(error, SettlementActivity.this);
				}
			});
			getRequestQueue().add(lifeRequest);
		}
	}

	/**
	 * 转换Attr
	 */
	private String parseAttr(List<Attribute> list) {
		// Joins attr_value entries with commas and writes a single space for an empty value, so
		// positions stay aligned; e.g. values [red, "", L] give "red, ,L", and an empty list gives
		// "".
		StringBuilder attrs = new StringBuilder();
		for(Attribute attribute : list) {
			if(TextUtils.isEmpty(attribute.getAttr_value())) {
				attrs.append(" ,");
			} else {
				attrs.append(attribute.getAttr_value() + ",");
			}
		}
		String str = attrs.toString();
		if(str.length() == 0) {
			return "";
		}
		return str.substring(0, str.length() - 1);
	}

	/**
	 * 使用余额支付
	 */
	private void useBalance() {
		// Updates the stored balance string; e.g. money "100" and a total of 35.5 store "64.5"
		// after rounding to two decimals.
		String money = SharePreferenceUtil.getInstance(this).getString("money");

		if (Double.parseDouble(money) < mTotalMoney) {
			ToastManager.getInstance().showToast(this, "余额不足无法支付");
			return;
		}

		Double totalMoney = CalculatorUtil.sub(Double.parseDouble(money), mTotalMoney);
		SharePreferenceUtil.getInstance(this).saveString("money", String.valueOf(CalculatorUtil.round(totalMoney.doubleValue(), 2)));
		ToastManager.getInstance().showToast(this, "支付成功");
		// 删除cart中的数据并发广播通知
		Intent intent = new Intent("com.tang.app.life.shop.cart.goods.delete");
		sendBroadcast(intent);

		// 跳转至待发货界面
		intent = new Intent(this, OrderActivity.class);
		intent.putExtra("order_type", "order_dai_fa_huo");
		startActivity(intent);
		finish();
	}

	/**
	 * 使用支付宝支付
	 */
	private void useAliPay(OrderData orderData) {
		// The activity is passed as the OrderPayStateListener, so onSuccess or onFailure receive
		// the payment outcome.
		AliPayment aliPayment = new AliPayment(this, this);
		// Charges goods_amount from the server's order, not the locally held mTotalMoney.
		aliPayment.pay(orderData.getOrder_sn(), "示例商城商品", "示例商城商品清单", orderData.getGoods_amount());
	}

	/**
	 * 使用微信支付
	 */
	private void useWXPay(OrderData orderData) {
		PayActivity payActivity = new PayActivity(this, orderData, 0);
		payActivity.pay();
	}

	/**
	 * 获取返回页面返回数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing extra reads as 0, which is PAY_BY_ALI_PAY; any other unknown value leaves the
		// current choice unchanged.
		if (requestCode == 1 && resultCode == 2) {
			int method = data.getIntExtra(PAY_METHOD, 0);
			if (method == PAY_BY_ALI_PAY) {
				CURRENT_PAY_METHOD = PAY_BY_ALI_PAY;
				mCurrentPayMethod = "0";
				mPayMethod.setText("支付宝支付");
			} else if (method == PAY_BY_WX_PAY) {
				CURRENT_PAY_METHOD = PAY_BY_WX_PAY;
				mCurrentPayMethod = "1";
				mPayMethod.setText("微信支付");
			} else if (method == PAY_BY_BANLANCE_PAY) {
				CURRENT_PAY_METHOD = PAY_BY_BANLANCE_PAY;
				mCurrentPayMethod = "2";
				mPayMethod.setText("余额支付");
			}
		} else if (requestCode == 1 && resultCode == 3) {
			// 获取返回的地址数据
			mAddress = JSON.parseObject(data.getStringExtra(ADDRESS_DATA), Address.class);
			mUserPhone.setText("联系电话:" + mAddress.getMobile());
			mUserName.setText("收货人:" + mAddress.getConsignee());
			mUserAddress.setText("收货地址:" + mAddress.getAddress());
		} else if(requestCode == 1 && resultCode == 4) {
			// 获取返回的消费券数据
			Consume consume = JSON.parseObject(data.getStringExtra(CONSUME_DATA), Consume.class);
			
			// indexOf finds the group through Object.equals, i.e. by identity, because
			// SettlementData does not override equals.
			List<SettlementData> list = mSettlementAdapter.getData();
			int index = list.indexOf(mShops);
			// 退回之前选择的消费券费用
			if (!TextUtils.isEmpty(list.get(index).getConsume())) {
				// Adds back the group's previous coupon before subtracting the new one, so
				// switching coupons does not stack; e.g. a total of 90 after a 10 coupon becomes
				// 90 + 10 - 20 = 80 when a 20 coupon is chosen.
				mTotalMoney = CalculatorUtil.add(mTotalMoney, Double.parseDouble(list.get(index).getConsume()));
			}
			list.get(index).setConsume(consume.getMoney() + "");
			list.get(index).setVid(consume.getId() + "");
			
			// Hands the updated list back to the adapter so the group shows its new coupon.
			mSettlementAdapter.setData(list);
			
			// 更新消费券费用
			int money = consume.getMoney();
			mTotalMoney = CalculatorUtil.sub(mTotalMoney, money);
			mTotalTextView.setText("￥" + mTotalMoney);
		}
	}

	
	/**
	 * 选择消费券
	 */
	@Override
	public void onChooseConsume(SettlementData settlementData) {
		// Remembered so the coupon result can be applied to this group in onActivityResult.
		mShops = settlementData;
		Intent intent = new Intent(this, ConsumeActivity.class);
		intent.putExtra("come_from", "come_from_settle");
		intent.putExtra("shops_data", JSON.toJSONString(mShops));
		startActivityForResult(intent, 1);
	}

	/**
	 * Called when payment succeeds; the position argument is not used, and the user lands on the
	 * awaiting-shipment order list.
	 */
	@Override
	public void onSuccess(int position) {
		// 跳转至待发货界面
		Intent intent = new Intent(this, OrderActivity.class);
		intent.putExtra("order_type", "order_dai_fa_huo");
		startActivity(intent);
		finish();
	}

	@Override
	public void onFailure() {
		// 跳转至待付款界面
		Intent intent = new Intent(this, OrderActivity.class);
		intent.putExtra("order_type", "order_dai_fu_kuan");
		startActivity(intent);
		finish();
	}

	@Override
	public void beizhu(String beizhu) {
		// Stored and sent as postscript by gotoPay.
		mBeizhi = beizhu;
		mBeizhuTextView.setText(mBeizhi);
	}
}
