/*
 * Shows the shopping cart saved in the local database. Items are loaded through DBManager into a
 * ShopItemAdapter, and the adapter reports plus, minus, delete and check taps back through the
 * CartChangeListener methods. Each handler edits the adapter's list in place, recomputes the total
 * of checked items as price times count with CalculatorUtil, rounds it to two places and refreshes
 * the list. The select-all box and the item check marks are kept in step both ways. Checkout saves
 * the chosen items as JSON and opens SettlementActivity, and a later broadcast makes
 * GoodsDeleteReceiver delete those saved items from the database.
 */
package com.tang.app.life.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tang.app.life.R;
import com.tang.app.life.settlement.SettlementActivity;
import com.tang.app.life.shop.CartChangeListener;
import com.tang.app.life.shop.ShopItemAdapter;
import com.tang.app.life.store.DBManager;
import com.tang.app.life.store.Shops;
import com.tang.app.life.util.CalculatorUtil;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.SharePreferenceUtil;
import com.tang.app.life.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

public class ShopFragment extends Fragment implements View.OnClickListener,CartChangeListener{
    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so it receives broadcasts
     * only while this fragment's view exists.
     */
    private GoodsDeleteReceiver mGoodsDeleteReceiver;
    private View mView;
    private ListView mShopListView;
    private ShopItemAdapter mShopItemAdapter;
    private CheckBox mCheckBox;//全选
    private TextView mTotalTextView;//合计
    private RelativeLayout mShopBottom;//底部
    private TextView mJieSuanTextView;//结算
    /**
     * Rebuilt by jieSuan on each checkout. The select-all listener and onGoodsChecked build their
     * own local lists of the same name instead of using this field.
     */
    private List<Shops> selectShops = new ArrayList<Shops>();

    private DisplayImageOptions mDisplayImageOptions;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout parameters are not applied to the
        // root view.
        mView = inflater.inflate(R.layout.activity_fragment_shop,null);

        return  mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.log("HomeFragment onViewCreated");
        // 注册一个广播，删除购物车中本地保存的商品
        mGoodsDeleteReceiver = new GoodsDeleteReceiver();
        // The action string must match the sender's broadcast exactly, or the items saved at
        // checkout are never removed from the cart table.
        IntentFilter intentFilter = new IntentFilter("com.tang.app.life.shop.cart.goods.delete");
        getActivity().registerReceiver(mGoodsDeleteReceiver, intentFilter);
        // The image options must exist before initData, because initData passes them to the
        // adapter's constructor.
        initDisplayOptions();

        initViewId();
        initData();
        // Listeners come last because the select-all listener reads mShopItemAdapter, which
        // initData creates.
        setListener();
    }

    private void initDisplayOptions() {
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_square).showImageForEmptyUri(R.drawable.default_square).showImageOnFail(R.drawable.default_square)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    private void initViewId() {
        mShopListView =(ListView)mView.findViewById(R.id.shop_list_view);
        mCheckBox = (CheckBox)mView.findViewById(R.id.shop_quan_xuan);
        mTotalTextView =(TextView)mView.findViewById(R.id.shop_he_ji);
        mShopBottom = (RelativeLayout)mView.findViewById(R.id.shop_bottom);
        mJieSuanTextView = (TextView)mView.findViewById(R.id.shop_jie_suan);
    }

    private void initData(){
        // Queries all goods twice, once for the log line and once for the adapter. The bottom bar
        // is only made visible here; hiding it for an empty cart is left to onResume and
        // onGoodsDelete.
        DBManager dbManager = new DBManager(getActivity());
        Logger.log("DB Goods :" + dbManager.findAllGoods());
        mShopItemAdapter = new ShopItemAdapter(getActivity(),dbManager.findAllGoods(),mDisplayImageOptions, this);
        mShopListView.setAdapter(mShopItemAdapter);
        if( mShopItemAdapter.getCount() > 0 ){
            mShopBottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated. Unregistering a receiver that was never
        // registered throws, so the two calls must stay matched.
        getActivity().unregisterReceiver(mGoodsDeleteReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        DBManager dbManager = new DBManager(getActivity());
        // Reloads the items from the database on every resume, replacing the objects that held
        // earlier check marks and counts. The select-all box and the total are cleared to match.
        mShopItemAdapter.setData(dbManager.findAllGoods());
        // Clearing the box fires the select-all listener. quanBuXuan then clears every item,
        // whatever that listener decided.
        mCheckBox.setChecked(false);
        quanBuXuan();
        if( mShopItemAdapter.getCount() > 0 ){
            mShopBottom.setVisibility(View.VISIBLE);
        }else{
            mShopBottom.setVisibility(View.GONE);
        }
    }

    private void setListener(){
        mJieSuanTextView.setOnClickListener(this);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // An unchecked box has two sources: the user tapping it, or onGoodsChecked
                // clearing it after one item was unchecked. Only when every item is still checked
                // is it treated as the user's tap, and only then are all items cleared. For
                // example, with three items all checked, tapping the box clears all three.
                // Unchecking item 2 first leaves 2 checked against 3 items, so items 1 and 3 keep
                // their marks.
                if( isChecked == false ){
                    List<Shops> data = mShopItemAdapter.getData();
                    List<Shops> selectShops = new ArrayList<Shops>();
                    for (Shops shop:data) {
                        if (shop.isChecked()) {
                            selectShops.add(shop);
                        }
                    }
                    // With an empty cart both sizes are 0, so quanBuXuan runs and the total shows
                    // zero.
                    if (selectShops.size() == data.size()) {
                        //全部选中
                        quanBuXuan();
                    }
                }else{
                    quanXuan();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.shop_jie_suan:
                jieSuan();
                break;
        }
    }

    /**
     * 全选方法
     */
    private void quanXuan(){
        // Checks every item and totals price times count over all of them. For example, items at
        // 12.5 x 2 and 3 x 1 give 25 + 3 = 28. Double.parseDouble throws if a price string is not
        // a number.
        double totalMoney = 0;
        List<Shops> mData = mShopItemAdapter.getData();
        for (Shops shop : mData) {
            shop.setChecked(true);
            double money = CalculatorUtil.mul(Double.parseDouble(shop.getPrice()), shop.getCount());
            totalMoney = CalculatorUtil.add(totalMoney, money);
        }
        mTotalTextView.setText("合计:￥" + String.valueOf(CalculatorUtil.round(totalMoney, 2)));
        mShopItemAdapter.setData(mData);
        mShopItemAdapter.notifyDataSetChanged();
    }

    /**
     * 全不选方法
     */
    private void quanBuXuan(){
        // Nothing stays checked, so the total is zero without looping over prices; held as a
        // float, it prints as 0.0.
        float totalMoney = 0;
        List<Shops> mData = mShopItemAdapter.getData();
        for (Shops shop : mData) {
            shop.setChecked(false);
        }
        mTotalTextView.setText("合计:￥" + String.valueOf(totalMoney));
        mShopItemAdapter.setData(mData);
        mShopItemAdapter.notifyDataSetChanged();
    }

    private void jieSuan(){
        double totalMoney = 0;
        // A fresh list each time, so items from an earlier checkout are not carried over.
        selectShops = new ArrayList<Shops>();
        List<Shops> mData = mShopItemAdapter.getData();

        for (Shops shop: mData) {
            if( shop.isChecked() ){
                selectShops.add(shop);

                double money = CalculatorUtil.mul(Double.parseDouble(shop.getPrice()), shop.getCount());
                totalMoney = CalculatorUtil.add(totalMoney, money);
            }
        }
        // With nothing checked, no data is saved and no screen opens.
        if( selectShops.size() == 0 ) {
            // 没有商品时,不结算，提示信息
            ToastManager.getInstance().showToast(getActivity(), "请选择要结算的商品");
        }else {
            //保存到SharedPreferences中
            SharePreferenceUtil.getInstance(getActivity()).saveString("shop_cart_goods", JSON.toJSONString(selectShops));

            // The same JSON is stored under shop_cart_goods and also passed as jie_suan_data, and
            // the rounded total goes along as consume_data. GoodsDeleteReceiver later reads the
            // stored copy to learn which rows to delete.
            Intent intent = new Intent(getActivity(), SettlementActivity.class);
            intent.putExtra("jie_suan_data", JSON.toJSONString(selectShops));
            intent.putExtra("consume_data", CalculatorUtil.round(totalMoney, 2));
            startActivity(intent);
        }
    }

    /**
     * 添加商品数量
     */
    @Override
    public void onGoodsSum(int position) {
        List<Shops> data = mShopItemAdapter.getData();
        // Tapping plus also checks the item, so its new quantity counts toward the total at once.
        // For example, count 2 becomes 3, and at price 4.5 that item adds 13.5.
        data.get(position).setChecked(true);
        // The count passes through a String and back to int; the result is simply count + 1.
        String count = String.valueOf(data.get(position).getCount());
        data.get(position).setCount(Integer.parseInt(count) + 1);
        double totalMoney = 0;
        for (Shops shop : data) {
            if (shop.isChecked()) {
                double money = CalculatorUtil.mul(Double.parseDouble(shop.getPrice()), shop.getCount());
                totalMoney = CalculatorUtil.add(totalMoney, money);
            }
        }
        mTotalTextView.setText("合计:￥" + String.valueOf(CalculatorUtil.round(totalMoney, 2)));
        mShopItemAdapter.setData(data);
        mShopItemAdapter.notifyDataSetChanged();
    }

    /**
     * 减少商品数量
     */
    @Override
    public void onGoodsMin(int position) {
        List<Shops> data = mShopItemAdapter.getData();
        String count = String.valueOf(data.get(position).getCount());

        // The count never drops below 1: at 1 a toast is shown and the list and total stay as they
        // were. Neither this handler nor onGoodsSum writes the new count through DBManager, so the
        // reload in onResume replaces these objects.
        if (Integer.parseInt(count) > 1) {
            double totalMoney = 0;
            data.get(position).setCount(Integer.parseInt(count) - 1);
            for (Shops shop : data) {
                if (shop.isChecked()) {
                    double money = CalculatorUtil.mul(Double.parseDouble(shop.getPrice()), shop.getCount());
                    totalMoney = CalculatorUtil.add(totalMoney, money);
                }
            }
            mTotalTextView.setText("合计:￥" + String.valueOf(CalculatorUtil.round(totalMoney, 2)));
            mShopItemAdapter.setData(data);
            mShopItemAdapter.notifyDataSetChanged();
        } else {
            ToastManager.getInstance().showToast(getActivity(), "亲，宝贝不能再少啦");
        }
    }

    @Override
    public void onGoodsDelete(int position) {
        List<Shops> data = mShopItemAdapter.getData();
        DBManager dbManager = new DBManager(getActivity());
        // The item is removed from the database by good_id and attrs before it leaves the list. The
        // total is recomputed afterward from what remains.
        dbManager.delete(data.get(position).getGood_id(), data.get(position).getAttrs());
        // Removes the element fetched at position, matched through equals. The bottom bar hides
        // once the last item is gone.
        data.remove(data.get(position));
        if (data.size() == 0) {
            mShopBottom.setVisibility(View.GONE);
        }
        mShopItemAdapter.setData(data);
        mShopItemAdapter.notifyDataSetChanged();
        double totalMoney= 0;
        for (Shops shop : data) {
            if (shop.isChecked()) {
                double money = CalculatorUtil.mul(Double.parseDouble(shop.getPrice()),shop.getCount());
                totalMoney = CalculatorUtil.add(totalMoney, money);
            }
        }
        mTotalTextView.setText("合计:￥" + String.valueOf(CalculatorUtil.round(totalMoney, 2)));
    }

    /**
     * 商品选中
     */
    @Override
    public void onGoodsChecked(int position) {
        List<Shops> data = mShopItemAdapter.getData();
        // Unchecking an item clears the select-all box after the item's own mark. The box's
        // listener then sees fewer checked items than the list holds and leaves the other items
        // alone.
        if( data.get(position).isChecked() ){
            data.get(position).setChecked(false);
            mCheckBox.setChecked(false);
        }else{
            data.get(position).setChecked(true);
        }
        List<Shops> selectShops = new ArrayList<Shops>();
        double totalMoney = 0;
        for (Shops shop: data) {
            if( shop.isChecked() ){
                selectShops.add(shop);

                double money = CalculatorUtil.mul(Double.parseDouble(shop.getPrice()), shop.getCount());
                totalMoney = CalculatorUtil.add(totalMoney, money);
            }
        }
        // When this tap completes the selection, checking the box runs quanXuan through its
        // listener, which re-checks every item and sets the same total that the next line writes
        // again.
        if( selectShops.size() == data.size() ){ //全部选中
            mCheckBox.setChecked(true);
        }
        mTotalTextView.setText("合计:￥" + String.valueOf(CalculatorUtil.round(totalMoney, 2)));
        mShopItemAdapter.setData(data);
        mShopItemAdapter.notifyDataSetChanged();
    }

    /**
     * 广播，从数据库删除保存为结算的商品
     */
    class GoodsDeleteReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the list saved by jieSuan and deletes each item from the database by good_id
            // and attrs; if parsing yields null, nothing is deleted. The on-screen list is left as
            // is, and the removed items drop out at the next onResume reload.
            String shopCartShops = SharePreferenceUtil.getInstance(getActivity()).getString("shop_cart_goods");
            List<Shops> shops = JSON.parseArray(shopCartShops, Shops.class);
            if( shops != null ) {
                for (Shops shop : shops) {
                    DBManager dbManager = new DBManager(getActivity());
                    dbManager.delete(shop.getGood_id(), shop.getAttrs());
                }
            }
        }
    }

}
