/*
 * Renders the collected goods as list rows and reports taps on a row's cancel view to the
 * CancelCollectListener, passing that row's rec_id. Rows reuse their inflated views through
 * ViewHolder tags. Each bind loads the picture, writes the name, shows the shop price in orange
 * through HTML, and shows the market price after passing it through StringUtils.toDeleteString.
 */
package com.tang.app.life.collect;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tang.app.life.R;
import com.tang.app.life.domain.Collect;
import com.tang.app.life.util.StringUtils;

import java.util.List;

public class CollectAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private CancelCollectListener mCancelCollectListener;
    private List<Collect> mList;
    private DisplayImageOptions mDisplayImageOptions;

    public CollectAdapter(Context context, List<Collect> list, DisplayImageOptions displayImageOptions,
                          CancelCollectListener cancelCollectListener) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mList = list;
        this.mDisplayImageOptions = displayImageOptions;
        this.mCancelCollectListener = cancelCollectListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView still need a real list.
        return mList == null ? 0 : mList.size();
    }

    /**
     * 加载更多数据
     */
    public void addOldData(List<Collect> newList) {
        // Appends into the list currently held, which after setData is the caller's own list.
        mList.addAll(newList);
        notifyDataSetChanged();
    }

    public List<Collect> getData() {
        return mList;
    }

    public void setData(List<Collect> newList) {
        // Stores the given list reference rather than a copy, then redraws the rows.
        this.mList = newList;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Child views are inflated and looked up only for a new row; a recycled row takes its
        // holder from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.activity_collect_list_item, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.collect_list_image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.collect_list_name);
            viewHolder.price = (TextView) convertView.findViewById(R.id.collect_list_price);
            viewHolder.praise = (TextView) convertView.findViewById(R.id.collect_list_praise);
            viewHolder.marketPrice = (TextView) convertView.findViewById(R.id.collect_list_market_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(mList.get(position).getCatpic(), viewHolder.imageView,
                mDisplayImageOptions);
        viewHolder.name.setText(mList.get(position).getGoods_name());
        String html = "<font color=\"#f77118\">￥ " + mList.get(position).getShop_price() + "</font>";
        viewHolder.price.setText(Html.fromHtml(html));
        viewHolder.marketPrice.setText(StringUtils.toDeleteString("￥" + mList.get(position).getMarket_price()));
        // The id is captured at each bind and the listener is replaced each time, so a recycled
        // row cancels the item it currently shows.
        final String id = mList.get(position).getRec_id();
        viewHolder.praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCancelCollectListener.onCancel(id);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        private ImageView imageView;
        private TextView name;
        private TextView price;
        private TextView praise;
        private TextView marketPrice;
    }
}
