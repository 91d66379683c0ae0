/*
 * Binds GameItem entries to list rows that show a name and an image. The image is sized from the
 * width given to the constructor, minus a 15dp margin. In compact mode the image has a 165:75
 * width-to-height ratio, and otherwise it is square. Rows are reused through a view holder kept in
 * each view's tag.
 */
package com.ut.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ut.client.R;
import com.ut.client.model.GameItem;
import com.ut.client.utils.ScreenUtils;
import com.ut.client.utils.StringUtils;

public class GameItemAdapter extends DataListAdapter<GameItem> {


    public boolean isCompact() {
        return compact;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    /**
     * Read on each getView call, so a change shows only when rows are bound again. setCompact does
     * not refresh the list.
     */
    private boolean compact;
    private Context context;
    private int screenWidth;
    private int margin = ScreenUtils.dpToPx(15);
    private LinearLayout.LayoutParams layoutParams;

    public GameItemAdapter(Context context, float width) {

        this.context = context;
        // The cast drops any fractional part of the width.
        this.screenWidth = (int) width;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        GameViewHolder holder;
        GameItem item = items.get(position);

        if (view == null) {
            holder = new GameViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.listitem_home_game, null);
            holder.nameView = view.findViewById(R.id.nameTv);
            holder.imageView = view.findViewById(R.id.img);

            view.setTag(holder);
        } else {
            holder = (GameViewHolder) view.getTag();
        }

        holder.nameView.setText(StringUtils.nullToEmpty(item.getName()));
        layoutParams = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
        // For example, with a width of 360 and a margin of 45 px, the image is 315 wide. The
        // compact height is 315 * 75 / 165 = 143, because integer division truncates.
        layoutParams.width = screenWidth - margin;
        // Compact mode uses a 165:75 image; otherwise the image is square
        layoutParams.height = compact ? (screenWidth - margin) * 75 / 165 : screenWidth - margin;
        holder.imageView.setLayoutParams(layoutParams);
        holder.imageView.setImageResource(item.getImgRes());
        return view;
    }

    /**
     * Holds the row's views so a reused row skips the findViewById lookups.
     */
    public final class GameViewHolder {
        private TextView nameView;
        private ImageView imageView;
    }
}
