/*
 * Feeds a list view with one row per Consume entry, showing its threshold amount, password,
 * expiry, category and money value as labelled text. Callers hand over a list at construction or
 * later through setData, which swaps the reference and asks the view to redraw. getView then reads
 * each entry by position, and rows are recycled with their text views cached once per inflated
 * row.
 */
package com.tang.app.life.consume;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tang.app.life.R;
import com.tang.app.life.domain.Consume;

import java.util.List;

public class ConsumeAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<Consume> mList;

	public ConsumeAdapter(Context context, List<Consume> list) {
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so setData may be given null without the list view asking
		// for any rows.
		return mList == null ? 0 : mList.size();
	}

	public void setData(List<Consume> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	public List<Consume> getData() {
		return mList;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (converView == null) {
			viewHolder = new ViewHolder();
			converView = mLayoutInflater.inflate(R.layout.activity_consume_list_item, null);

			viewHolder.totalMoney = (TextView) converView.findViewById(R.id.consume_total_money);
			viewHolder.password = (TextView) converView.findViewById(R.id.consume_password);
			viewHolder.money = (TextView) converView.findViewById(R.id.consume_money);
			viewHolder.state = (TextView) converView.findViewById(R.id.consume_state);
			viewHolder.time = (TextView) converView.findViewById(R.id.consume_date);

			converView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) converView.getTag();
		}

		viewHolder.totalMoney.setText("满"+mList.get(position).getTallmoney()+"元可以使用");
		viewHolder.password.setText("密码:"+mList.get(position).getPassword());
		viewHolder.time.setText("有效期至:"+mList.get(position).getEndline());
		viewHolder.state.setText(mList.get(position).getCat_name()+"可使用");
		viewHolder.money.setText("$" + mList.get(position).getMoney());
		return converView;
	}

	private static class ViewHolder {
		private TextView totalMoney;
		private TextView password;
		private TextView state;
		private TextView time;
		private TextView money;
	}

}
