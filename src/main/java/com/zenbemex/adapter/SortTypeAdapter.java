/*
 * Fills a list widget with sort options, each a map giving the option's text and icon resource,
 * and shows a check mark on the selected position. getView reuses recycled row views through a
 * ViewHolder stored as the view's tag, then sets text, icon and selection state. select moves the
 * mark and redraws all rows.
 */
package com.zenbemex.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbemex.R;

import java.util.List;
import java.util.Map;

public class SortTypeAdapter extends BaseAdapter {
    private static final String TAG = "SortTypeAdapter";
    private Context mContext;
    private List<Map<String, Object>> dataList;
    private int selectedPos;






    /**
     * Caches the three child views of a sort_item row so that recycled rows skip findViewById.
     */
    private class ViewHolder{
        public ImageView icon;
        public TextView text;
        public ImageView check;
    }

    public SortTypeAdapter(Context context, List<Map<String, Object>> data,int selectP){
        mContext= context;
        dataList=data;
        selectedPos = selectP;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            Log.d(TAG, "getView() called with position = [" + position + "], convertView = [null]");
            holder = new ViewHolder();
            // The row is inflated with a null parent, so the layout parameters of the XML root are
            // not applied. The holder is set as the view's tag so the else branch can read it back
            // when the view is reused.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sort_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.sort_item_icon);
            holder.text = (TextView) convertView.findViewById(R.id.sort_item_text);
            holder.check = (ImageView)convertView.findViewById(R.id.check_icon);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
            Log.d(TAG, "getView() called with position = [" + position + "], convertView != [null]");
        }
        // The "sort_item_text" entry must be a String and "sort_item_icon" an Integer resource id.
        // Any other type fails the cast, and a missing icon entry fails when it is unboxed.
        holder.text.setText((String) dataList.get(position).get("sort_item_text"));
        holder.icon.setImageResource((Integer) dataList.get(position).get("sort_item_icon"));
        // INVISIBLE rather than GONE keeps the check mark's space, so the text does not shift
        // between the selected row and the others.
        holder.check.setVisibility(selectedPos == position ? View.VISIBLE : View.INVISIBLE);
        holder.text.setSelected(selectedPos == position);
        holder.icon.setSelected(selectedPos == position);
        return convertView;
    }

    public void select(int position) {
        selectedPos = position;
        notifyDataSetChanged();
    }
}
