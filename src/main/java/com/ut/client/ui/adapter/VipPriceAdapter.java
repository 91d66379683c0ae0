/*
 * Binds VipPriceItem entries to list rows that show a name, a description and an amount. One
 * position is marked as selected. That row gets the selected background and every other row gets
 * the unselected one. Rows are reused through a view holder kept in each view's tag.
 */
package com.ut.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ut.client.R;
import com.ut.client.model.response.VipPriceItem;
import com.ut.client.utils.StringUtils;

public class VipPriceAdapter extends DataListAdapter<VipPriceItem> {

    private Context context;
    /**
     * -1 matches no row, so no row is highlighted until a position is set.
     */
    private int selectedPosition = -1;

    public VipPriceAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Refreshes the list so the old and the new selected rows are bound again with their new
        // backgrounds.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        VipPriceViewHolder holder;
        VipPriceItem item = items.get(position);

        if (view == null) {
            holder = new VipPriceViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.listitem_vipprice, null);
            holder.descView = view.findViewById(R.id.desTv);
            holder.moneyView = view.findViewById(R.id.moneyTv);
            holder.rootView = view.findViewById(R.id.rootContent);
            holder.nameView = view.findViewById(R.id.nameTv);
            view.setTag(holder);
        } else {
            holder = (VipPriceViewHolder) view.getTag();
        }

        holder.descView.setText(StringUtils.nullToEmpty(item.getDescription()));
        // Prefixes the amount with the ￥ sign through string concatenation.
        holder.moneyView.setText("￥"+item.getAmount());
        holder.nameView.setText(StringUtils.nullToEmpty(item.getName()));

        // Both branches set a background, so a reused view never keeps the highlight from the row
        // it showed before.
        if (position == selectedPosition) {
            holder.rootView.setBackgroundResource(R.drawable.bg_corner_edge_vip_8);
        } else {
            holder.rootView.setBackgroundResource(R.drawable.bg_corner_edge_vip_unselect_8);
        }

        return view;
    }

    public final class VipPriceViewHolder {
        private TextView descView;
        private TextView moneyView;
        private TextView nameView;
        private RelativeLayout rootView;
    }
}
