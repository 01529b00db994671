/*
 * Lists the goods of one order for the detail screen, with one row per OrderChildData showing
 * image, name, price, market price and quantity. Rows reuse their views through a holder kept in
 * the view tag.
 */
package com.tang.app.life.order;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tang.app.life.R;
import com.tang.app.life.util.StringUtils;

import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {

    /**
     * Held by reference; a null list gives zero rows.
     */
    private List<OrderChildData> mList;
    private LayoutInflater mLayoutInflater;

    public OrderDetailAdapter(Context context, List<OrderChildData> list) {
        mLayoutInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<OrderChildData> getData() {
        return mList;
    }

    /**
     * Replaces the list reference and redraws all rows.
     */
    public void setData(List<OrderChildData> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.activity_settlement_list_item_child, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.jie_suan_item_image);
            holder.title = (TextView) convertView.findViewById(R.id.jie_suan_item_name);
            holder.price1 = (TextView) convertView.findViewById(R.id.jie_suan_item_price1);
            holder.price2 = (TextView) convertView.findViewById(R.id.jie_suan_item_price2);
            holder.count = (TextView) convertView.findViewById(R.id.jie_suan_item_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // No display options are passed, so ImageLoader's global defaults decide placeholders and
        // caching, unlike the order list.
        ImageLoader.getInstance().displayImage(mList.get(position).getGoods_img(), holder.imageView);
        holder.title.setText(mList.get(position).getGoods_name());
        // Wrapped in a font tag and parsed with Html.fromHtml so only the price text takes that
        // colour; for example, "12.5" becomes "￥12.5" in orange.
        String html = "<font color=\"#f77118\">￥" + mList.get(position).getGoods_price() + "</font>";
        holder.price1.setText(Html.fromHtml(html));
        // The market price, prefixed with ￥, is passed through StringUtils.toDeleteString before
        // display.
        holder.price2.setText(StringUtils.toDeleteString("￥" + mList.get(position).getMarket_price()));
        holder.count.setText("数量:" + mList.get(position).getGoods_number());
        return convertView;
    }

    private static class ViewHolder {
        private ImageView imageView;
        private TextView title;
        private TextView price1;
        private TextView price2;
        private TextView count;
    }
}
