/*
 * A full-screen popup where the user picks a product's options and quantity. Depending on the type
 * passed in, it then either goes straight to checkout or saves the item to the local cart. The
 * constructor builds the views and adds one row of option buttons per attribute group. It
 * preselects the first option in each group, which runs countPrice so the price label already
 * includes those options. Choices are kept in mSelectAttributeses by group name, and mPrice is the
 * base price plus the chosen options. The plus and minus buttons change count and the shown
 * quantity, and the confirm button reads both to build the Shops record.
 */
package com.tang.app.life.category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tang.app.life.R;
import com.tang.app.life.domain.Attribute;
import com.tang.app.life.domain.Attributes;
import com.tang.app.life.settlement.SettlementActivity;
import com.tang.app.life.store.DBManager;
import com.tang.app.life.store.Shops;
import com.tang.app.life.util.CalculatorUtil;
import com.tang.app.life.util.SharePreferenceUtil;
import com.tang.app.life.util.ToastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShopingPopupWindow extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mLayoutInflater; // the inflater
    private View mView;
    private Button mBtnSure;
    private TextView mColorTv;
    private TextView mNumTv;
    private TextView mpriceTv;
    private ImageView goodIv;
    private ImageView mAddIv;
    private ImageView mDeleteIv;
    private TextView mNumEt;
    private ImageView mCancel;
    private String mGoodsId;    //商品ID
    /**
     * Kept unchanged so countPrice can rebuild mPrice from scratch on every change instead of
     * adding onto an already summed value.
     */
    private String mOriginalPrice; //原始价格
    private String mPrice;     //商品价格
    private String mGoodsName; //商品名字
    private String mGoodsImage; //商品缩略图
    private String mMaketPrice;//市场价
    private String mCatId;
    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader;
    /**
     * Holds one chosen Attribute per group name, so picking another option in the same group
     * replaces the earlier one. Its size is what shopSave compares against the number of groups.
     */
    private Map<String, Attribute> mSelectAttributeses = new HashMap<>(); //用户选择的动态属性
    // 1表示立即购买，其他表示加入购物车
    private int mType;
    /**
     * Starts at 1, is lowered only while above 1 and is raised without limit. It is copied into
     * mNumEt each time it changes.
     */
    private int count = 1; // 个数
    private List<Attributes> mAttributeses;
    //规格数据
    private Map<String, List<TextView>> mAttributeMap = new HashMap<>();
    private LinearLayout ll_goods_setting;

    public ShopingPopupWindow(Context context, int type, String goodsid, String goodsname, String price, String market_price,
                              String good_image, String num, List<Attributes> attributeses, String cat_id) {
        this.mContext = context;
        this.mType = type; // 1表示立即购买，其他表示加入购物车
        this.mGoodsId = goodsid; // 商品ID
        this.mGoodsName = goodsname;
        this.mOriginalPrice = price;
        this.mPrice = price; // 商品价格
        this.mMaketPrice = market_price;
        this.mGoodsImage = good_image;
        this.mCatId = cat_id;
        //商品动态属性
        this.mAttributeses = attributeses;

        mLayoutInflater = LayoutInflater.from(mContext);
        initView();

        // Each group's default pick calls countPrice, which writes the price label.
        if (mAttributeses != null) {
            initLayout(attributeses);
        }
        mNumTv.setText("销量: " + num);
        // Only needed when there are no groups, since otherwise initLayout has already shown the
        // summed price.
        if (attributeses == null || attributeses.size() == 0) {
            mpriceTv.setText("价格: " + price);
        }
        mImageLoader.displayImage(good_image, goodIv, mOptions);
        // The cancel button is wired inside initView; only these three views go through onClick.
        mBtnSure.setOnClickListener(this);
        mAddIv.setOnClickListener(this);
        mDeleteIv.setOnClickListener(this);
    }

    @SuppressLint("InflateParams")
	private void initView() {

        // Must run first, because the constructor uses mImageLoader and mOptions right after
        // initView returns.
        initImageLoader();
        mView = mLayoutInflater.inflate(
                R.layout.activity_add_shoping_pupop_layout, null);
        mBtnSure = (Button) mView.findViewById(R.id.btn_sure);
        mpriceTv = (TextView) mView.findViewById(R.id.goods_price);
        mNumTv = (TextView) mView.findViewById(R.id.goods_num);
        mColorTv = (TextView) mView.findViewById(R.id.goods_color); //商品的颜色
        goodIv = (ImageView) mView.findViewById(R.id.goods_image); //缩略图
        mAddIv = (ImageView) mView.findViewById(R.id.shop_item_count_add); //增加
        mDeleteIv = (ImageView) mView.findViewById(R.id.shop_item_delete); //减少
        mNumEt = (TextView) mView.findViewById(R.id.shop_item_count); //商品的个数
        mCancel = (ImageView) mView.findViewById(R.id.cancel);
        ll_goods_setting = (LinearLayout) mView.findViewById(R.id.ll_goods_setting);

        setContentView(mView);
        // Width and height both fill the parent, so the translucent background covers the whole
        // screen around the content.
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getHeight();

        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);

        setAnimationStyle(R.anim.choose_photo_anim_exit);

        // 0xB0000000 is ARGB black with alpha 0xB0, giving a dimming overlay. Together with
        // setFocusable above, a non-null background lets the back key dismiss the popup.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        setBackgroundDrawable(dw);
        // Quantity starts at 1, so decreasing starts disabled; reduceCount also guards the floor on
        // its own.
        mDeleteIv.setClickable(false);

        // Returning true consumes touches that reach the root view and that no child handled, so
        // they go no further.
        mView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mNumEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Keeps the minus button clickable only while the quantity is above 1. The text
                // must be an integer; here it is written only from count in reduceCount and addCount.
                int count = Integer.parseInt(editable.toString());
                if (count > 1) {
                    mDeleteIv.setClickable(true);
                } else {
                    mDeleteIv.setClickable(false);
                }
            }
        });

    }

    @SuppressLint("InflateParams")
	private void initLayout(final List<Attributes> attributesList) {
        // Each group becomes one inflated row: a name label plus a strip of option TextViews. The
        // list of those views is what keeps exactly one option highlighted per group.
        for (final Attributes attributes : attributesList) {

            final List<TextView> list = new ArrayList<>();
            View view = mLayoutInflater.inflate(R.layout.category_goods_detail_attribute, null);
            TextView textView = (TextView) view.findViewById(R.id.attribute_name);
            textView.setText(attributes.getName());
            LinearLayout attributeLayout = (LinearLayout) view.findViewById(R.id.attribute_layout);
            for (final Attribute attribute : attributes.getInfo()) {
                final TextView textView1 = new TextView(mContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = 10;
                layoutParams.rightMargin = 10;
                textView1.setLayoutParams(layoutParams);
                textView1.setPadding(15, 10, 15, 10);
                textView1.setText(attribute.getAttr_value());
                textView1.setBackgroundResource(R.drawable.attribute_normal);
                textView1.setTextColor(mContext.getResources().getColor(R.color.attribute_text));
                attributeLayout.addView(textView1);
                list.add(textView1);
                //用户选择后的点击事件
                textView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Replaces this group's earlier choice and reprices at once. For example,
                        // a base of 10 with picks costing 2.5 and 1 becomes 13.5 before rounding.
                        mSelectAttributeses.put(attributes.getName(), attribute);
                        countPrice();
                        // Single-choice highlight: only the tapped view gets the pressed
                        // background, and its siblings in the same group go back to normal.
                        for (TextView textView2 : list) {
                            if (textView2 == textView1) {
                                textView2.setBackgroundResource(R.drawable.attribute_pressed);
                            } else {
                                textView2.setBackgroundResource(R.drawable.attribute_normal);
                            }
                        }
                    }
                });
            }

            //默认选中第一个
            if (list.size() > 0) {
                list.get(0).setBackgroundResource(R.drawable.attribute_pressed);
                //初始化价格
                if (attributes.getInfo().size() > 0) {
                    // The highlight and the stored selection both point at info index 0, so the
                    // screen and mSelectAttributeses agree before any tap.
                    mSelectAttributeses.put(attributes.getName(), attributes.getInfo().get(0));
                    countPrice();
                }
            }
            ll_goods_setting.addView(view);
            mAttributeMap.put("name", list);
        }
    }

    /**
     * mPrice becomes the base plus the price of every chosen option, rounded to two places.
     */
    private void countPrice() {
        // Restarting from mOriginalPrice rather than mPrice means repeated taps never count an
        // option twice. mOriginalPrice and every attr_price must parse as doubles, or parseDouble
        // throws.
        double totalPrice = Double.parseDouble(mOriginalPrice);
        for (Attribute attribute : mSelectAttributeses.values()) {
            totalPrice = CalculatorUtil.add(totalPrice, Double.parseDouble(attribute.getAttr_price()));
        }
        // Both checkout and the cart take mPrice as the unit price, so it has to be current before
        // shopSave runs.
        mPrice = "" + CalculatorUtil.round(totalPrice, 2);
        mpriceTv.setText("价格: " + mPrice);
    }

    /**
     * initImageLoader
     */
    private void initImageLoader() {
        mImageLoader = ImageLoader.getInstance();
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_square) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_square) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_square) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build(); // 构建完成
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only btn_sure, shop_item_delete and shop_item_count_add register
        // this listener.
        switch (v.getId()) {
            case R.id.btn_sure:
                shopSave();
                break;
            case R.id.shop_item_delete:
                reduceCount();
                break;
            case R.id.shop_item_count_add:
                addCount();
                break;
            default:
                break;
        }

    }

    /**
     * 数量-1
     */
    private void reduceCount() {
        // The guard keeps the quantity at 1 or above even if the minus view is still clickable.
        // setText also fires the TextWatcher, which updates that clickability.
        if (count > 1) {
            count--;
            mNumEt.setText("" + count);
        }
    }

    /**
     * 数量+1
     */
    private void addCount() {
        // No upper limit. Going from 1 to 2 makes the TextWatcher enable the minus button.
        count++;
        mNumEt.setText("" + count);
    }

    /**
     * 购买商品，保存
     */
    private void shopSave() {

        // The map holds one entry per group name, so fewer entries than groups means some group
        // still has no choice; the popup then stays open.
        if (mAttributeses != null && mSelectAttributeses.size() < mAttributeses.size()) {
            ToastManager.getInstance().showToast(mContext, "想选择你要购买商品信息");
            return;
        }
        //立即购买
        if (mType == 1) {
            // The buy-now path sends only this one item to SettlementActivity, as a one-element
            // JSON list.
            List<Shops> selectShops = new ArrayList<>();

            Shops shops = new Shops();
            shops.setGood_id(mGoodsId);
            shops.setGood_name(mGoodsName);
            shops.setGoods_thumb(mGoodsImage);
            shops.setPrice(mPrice);
            shops.setMarket_price(mMaketPrice);
            shops.setCat_id(mCatId);
            // The attributes go out as a JSON array of the chosen Attribute objects, in the map's
            // iteration order rather than in group order.
            Set<Map.Entry<String, Attribute>> allSet = mSelectAttributeses.entrySet();
            Iterator<Map.Entry<String, Attribute>> iter = allSet.iterator();
            List<Attribute> list = new ArrayList<>();
            while (iter.hasNext()) {
                Map.Entry<String, Attribute> me = iter.next();
                list.add(me.getValue());
            }
            shops.setAttrs(JSON.toJSONString(list));
            // The quantity is parsed from the shown text, which reduceCount and addCount set from
            // count.
            shops.setCount(Integer.parseInt(mNumEt.getText().toString()));


            selectShops.add(shops);
            // 立即购买不结算购物车中的商品
            SharePreferenceUtil.getInstance(mContext).saveString("shop_cart_goods", null);

            // The total is unit price times quantity, rounded to two places. For example, 13.5
            // times 3 gives 40.5, passed as consume_data.
            double money = CalculatorUtil.mul(Double.parseDouble(shops.getPrice()), shops.getCount());
            Intent intent = new Intent(mContext, SettlementActivity.class);
            intent.putExtra("jie_suan_data", JSON.toJSONString(selectShops));
            intent.putExtra("consume_data", CalculatorUtil.round(money, 2));
            mContext.startActivity(intent);
            // Dismissed only after startActivity has been called.
            dismiss();

        } else {
            // 加入购物车，把数据放入到数据库中
            DBManager dbManager = new DBManager(mContext);

            Shops shops = new Shops();
            shops.setGood_id(mGoodsId);
            shops.setGood_name(mGoodsName);
            shops.setGoods_thumb(mGoodsImage);
            shops.setPrice(mPrice);
            shops.setMarket_price(mMaketPrice);
            shops.setCat_id(mCatId);
            Set<Map.Entry<String, Attribute>> allSet = mSelectAttributeses.entrySet();
            Iterator<Map.Entry<String, Attribute>> iter = allSet.iterator();
            List<Attribute> list = new ArrayList<>();
            while (iter.hasNext()) {
                Map.Entry<String, Attribute> me = iter.next();
                list.add(me.getValue());
            }
            shops.setAttrs(JSON.toJSONString(list));
            shops.setCount(Integer.parseInt(mNumEt.getText().toString()));

            dbManager.save(shops);
            ToastManager.getInstance().showToast(mContext, "商品已添加到购物车");
            dismiss();

        }

    }

}
