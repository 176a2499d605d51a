/*
 * Shows Area entries as buttons in a RecyclerView and highlights one position as selected. Type 1
 * labels each button with the city name, and any other type uses the area name. A button tap
 * passes the view and position to the listener, and the caller moves the highlight with
 * setSelectedPos.
 */
package com.zenbemex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenbemex.R;
import com.zenbemex.entity.Area;

import java.util.List;

public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.ViewHolder> {
    private List<Area> mDataset;
    private IMyAreaClickListener mListener;
    /**
     * -1 matches no position, so nothing is highlighted.
     */
    private int selectedPos = -1;
    /**
     * 1 shows city names; the default of 0 shows area names.
     */
    private int type=0;

    public interface IMyAreaClickListener {
        void onItemClicked(View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private Button areaButton;
        private IMyAreaClickListener mListener;

        public ViewHolder(View v,IMyAreaClickListener listener) {
            super(v);
            areaButton = (Button) v.findViewById(R.id.area_btn);
            mListener = listener;
            // The listener sits on the button, not on the row, so only taps on the button are
            // reported.
            areaButton.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // The position reported indexes mDataset and getArea.
            mListener.onItemClicked(v, getPosition());
        }
    }

    /**
     * This constructor leaves type at 0, so the buttons show area names.
     */
    public AreaAdapter(List<Area> mDataset,IMyAreaClickListener mListener,int selectedPos) {
        this.mDataset = mDataset;
        this.mListener = mListener;
        this.selectedPos=selectedPos;
    }
    public AreaAdapter(List<Area> mDataset,IMyAreaClickListener mListener,int selectedPos,int type) {
        this.mDataset = mDataset;
        this.mListener = mListener;
        this.selectedPos=selectedPos;
        this.type=type;
    }

    /**
     * Returns null only when there is no list; a position outside the list throws from List.get.
     */
    public Area getArea(int position){
        return (mDataset == null) ? null : mDataset.get(position);
    }

    @Override
    public AreaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_city_item, parent, false);
        return new ViewHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(AreaAdapter.ViewHolder holder, final int position) {
        // Both branches set the highlight the same way; only the source of the label differs.
        if(type==1) {
            holder.itemView.setSelected(selectedPos == position);
            holder.areaButton.setText(mDataset.get(position).getCityname());
        }else{
            holder.itemView.setSelected(selectedPos == position);
            holder.areaButton.setText(mDataset.get(position).getAreaname());
        }
    }

    @Override
    public int getItemCount() {
        return mDataset == null ? 0 : mDataset.size();
    }

    /**
     * Rebinds every row so both the old and the new highlight are redrawn.
     */
    public void setSelectedPos(int selectedPos){
        this.selectedPos = selectedPos;
        notifyDataSetChanged();
    }
}
