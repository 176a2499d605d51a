/*
 * Shows a list of Menu entries, each with its name and a count badge, and highlights one selected
 * position. The type given to the constructor is passed to every ViewHolder and picks primary or
 * secondary styling when the holder is created. Taps go from the ViewHolder to
 * IMyViewHolderClicksListener with the tapped position. setSelectedPos moves the highlight and
 * rebinds every row.
 */
package com.zenbemex.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbemex.R;
import com.zenbemex.entity.Menu;

import java.util.List;

public class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.ViewHolder> {

    public static final int PRIMARY_MENU = 1;
    public static final int SECONDARY_MENU = 2;

    private List<Menu> mDataset;
    private IMyViewHolderClicksListener mlistener;
    private int type;

    /**
     * -1 means no row is selected; getMenu also returns null for that value.
     */
    private int selectedPos = -1;

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mItemText;
        public TextView mItemCount;
        public ImageView mItemIcon;
        public RelativeLayout mItemLayout;
        public IMyViewHolderClicksListener mlistener;

        public ViewHolder(View v, IMyViewHolderClicksListener listener, int type) {
            super(v);
            mlistener = listener;
            mItemText = (TextView)v.findViewById(R.id.item_text);
            mItemCount = (TextView)v.findViewById(R.id.item_count);
            mItemIcon = (ImageView)v.findViewById(R.id.item_image);
            mItemLayout = (RelativeLayout)v.findViewById(R.id.selection_item_layout);

            // PRIMARY_MENU rows get the selected_color_white_selector background and a grey
            // rounded badge with white text. Any other type value gets plain white backgrounds for
            // both the row and the badge.
            if (type == PRIMARY_MENU) {
                v.setBackgroundResource(R.drawable.selected_color_white_selector);
                mItemCount.setBackgroundResource(R.drawable.rounded_grey_bg);
                mItemCount.setTextColor(Color.WHITE);
            }
            else {
                v.setBackgroundResource(R.color.white);
                mItemCount.setBackgroundResource(R.color.white);
            }
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mlistener.onItemSelected(v, getPosition());
        }
    }

    public SelectionAdapter(List<Menu> myDataset, int lastSelectedPosition, int type, IMyViewHolderClicksListener mlistener ) {
        mDataset = myDataset;
        this.mlistener = mlistener;
        this.type = type;
        selectedPos = lastSelectedPosition;
    }

    @Override
    public SelectionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.selection_item, parent, false);
        return new ViewHolder(v,mlistener,type);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(SelectionAdapter.ViewHolder holder, int position) {


        // The same test sets the selected state on three views so that each view's state-based
        // drawables follow the selection. With selectedPos at -1, no row matches.
        holder.itemView.setSelected(selectedPos == position);
        holder.mItemCount.setSelected(selectedPos == position);
        holder.mItemLayout.setSelected(selectedPos == position);
        holder.mItemText.setText(mDataset.get(position).getMenuname());

        // getSum returns a primitive int, so the boxed value is never null and this branch runs on
        // every bind. For example, a sum of 0 still shows the badge with "0".
        Integer item_count = mDataset.get(position).getSum();
        if (item_count != null) {
            holder.mItemCount.setVisibility(View.VISIBLE);
            holder.mItemCount.setText(""+item_count);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Needs a non-null list, unlike getMenu, which checks for null.
        return mDataset.size();
    }

    public Menu getMenu(int position) {
        // A position of -1 or a null list gives null. Any other position must be within the list.
        return position == -1 || mDataset == null ? null : mDataset.get(position);
    }

    public void setSelectedPos(int selectedPos) {
        // notifyDataSetChanged rebinds every row, which clears the old highlight and sets the new
        // one in a single pass.
        this.selectedPos = selectedPos;
        notifyDataSetChanged();
    }

    public static interface IMyViewHolderClicksListener {
        public void onItemSelected(View view, int position);
    }

}
