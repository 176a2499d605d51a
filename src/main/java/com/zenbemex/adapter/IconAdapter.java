/*
 * Binds a list of string maps to grid cells, each showing an image loaded by Glide from the map's
 * "icon" URL and text from its "label" entry. onCreateViewHolder inflates a cell and gives it the
 * adapter's click listener, and onBindViewHolder fills that cell for one position. Taps travel
 * from the ViewHolder to IMyIconClickListener with the holder's position, and getIcon returns the
 * map behind a position so a handler can look up that row. ImageTask separately fetches a URL into
 * Glide's disk cache on a background thread and logs the resulting file path.
 */
package com.zenbemex.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.zenbemex.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class IconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "IconAdapter";
    private Context context;
    private LruCache<String, File> mMemoryCache;


    /**
     * Rows are read by key: "icon" holds an image URL and "label" the cell text. The constructor
     * keeps the caller's list itself, so later changes to it show up only when rows are rebound.
     */
    private List<ArrayMap<String,String>> mDataSet;

    private IMyIconClickListener mListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // attachToRoot is false because RecyclerView adds the view to the parent itself; the
        // parent is still passed so the layout parameters from grid_menu_item are applied.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_menu_item, parent, false);

        return new ViewHolder(v,mListener);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // A row without an "icon" entry skips the Glide load and clears the holder's earlier request
        // and icon. The ViewTarget keeps its request on the image view, so a new load cancels the one
        // a recycled holder started for its earlier row.
        String imgUrl = mDataSet.get(position).get("icon");

        if (imgUrl != null) {
            Glide.with(context)
                    .load(imgUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE) // cache raw data only
                    .listener(new RequestListener<String, GlideDrawable>() {
                        // Returning false leaves a failed load to Glide's normal handling, which
                        // passes it on to the target.
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache,
                                                       boolean isFirstResource) {
                            Log.i(TAG, "onResourceReady with resource = " + resource);
                            Log.i(TAG, "onResourceReady from memory cache = " + isFromMemoryCache);
                            // Returning false lets Glide hand the drawable on to the target's
                            // onResourceReady below; returning true would stop it here and the
                            // image would never be set.
                            return false;
                        }
                    }).override(140, 140).into(new ViewTarget<ImageView, GlideDrawable>(((ViewHolder) holder).menuImage) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    Log.i(TAG, "GlideDrawalble = '" + resource + "'");
                    ((ViewHolder) holder).menuImage.setImageDrawable(resource.getCurrent());
                }
            });

        } else {
            Glide.clear(((ViewHolder) holder).menuImage);
            ((ViewHolder) holder).menuImage.setImageDrawable(null);
        }

        ((ViewHolder) holder).menuText.setText(mDataSet.get(position).get("label"));

    }

    /**
     * Fetches the URL passed as the first execute() argument on the background thread;
     * downloadOnly(500, 500).get() blocks until the file is in Glide's disk cache. Any exception
     * is logged and becomes a null result, which onPostExecute skips; otherwise the file's
     * canonical path is logged on the main thread.
     */
    class ImageTask extends AsyncTask<String, Void, File> {
        private final Context context;

        public ImageTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(String... params) {
            String url = params[0];
            File file = null;
            try {
                file = Glide.with(context)
                        .load(url)
                        .downloadOnly(500, 500)
                        .get();
            } catch (Exception ex) {
                Log.w("SHARE", "Sharing  failed", ex);
            }

            return file;
        }

        @Override
        protected void onPostExecute(File result) {
            if (null != result) {
                try {
                    Log.d(TAG, "onPostExecute() called with result = [" + result.getCanonicalPath() + "]");

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView draws nothing instead of reading
        // the list.
        return mDataSet == null? 0 : mDataSet.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView menuImage;
        private TextView menuText;
        private IMyIconClickListener mListener;


        public ViewHolder(View v, IMyIconClickListener listener) {
            super(v);
            menuImage = (ImageView) v.findViewById(R.id.menu_image);
            menuText = (TextView) v.findViewById(R.id.menu_text);
            mListener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick() called with v = [" + v + "]");



            // getPosition() gives the holder's position at the moment of the tap, which a listener
            // can pass to getIcon to find the tapped row's map.
            mListener.onItemClicked(v, getPosition());
        }
    }

    public IconAdapter(List<ArrayMap<String,String>> mDataSet,
                    IMyIconClickListener mListener,
                    Context context) {
        this.mDataSet = mDataSet;
        this.mListener = mListener;
        this.context = context;
    }

    public ArrayMap<String, String> getIcon(int position) {
        // A null or empty list yields null for any position. Otherwise the position goes straight
        // to List.get, so it must lie in 0..size-1.
        return mDataSet == null || mDataSet.size() == 0 ? null : mDataSet.get(position);
    }

    public static interface IMyIconClickListener {
        public void onItemClicked(View view, int position);
    }
}
