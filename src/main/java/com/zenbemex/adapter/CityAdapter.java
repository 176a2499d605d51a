/*
 * Shows a list of strings as buttons in a RecyclerView and highlights one position. A button tap
 * passes the view and position to the listener. The caller then moves the highlight with
 * setSelectedPos, which rebinds all rows.
 */
package com.zenbemex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenbemex.R;

import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.ViewHolder> {
    private List<String> mDataset;
    private IMyAreaClickListener mListener;
    /**
     * -1 matches no position, so nothing starts highlighted.
     */
    private int selectedPos = -1;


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
            // Only taps on the button reach the listener, not taps elsewhere in the row.
            areaButton.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            mListener.onItemClicked(v, getPosition());
        }
    }

    public CityAdapter(List<String> mDataset,IMyAreaClickListener mListener,int selectedPos) {
        this.mDataset = mDataset;
        this.mListener = mListener;
        this.selectedPos=selectedPos;
    }


    @Override
    public CityAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_city_item, parent, false);
        return new ViewHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(CityAdapter.ViewHolder holder, final int position) {
        // Every bind resets the selected state, so a recycled row can't keep an old highlight.
        holder.itemView.setSelected(selectedPos == position);
        holder.areaButton.setText(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset == null ? 0 : mDataset.size();
    }


    /**
     * Rebinds every row because both the old and the new selected rows change.
     */
    public void setSelectedPos(int selectedPos){
        this.selectedPos = selectedPos;
        notifyDataSetChanged();
    }
}
