/*
 * Lists Hospital entries in a RecyclerView, followed by one footer row when hasFooter is 1. The
 * footer, and any null entry, is drawn as a progress row. When the layout manager is linear, a
 * scroll listener calls onLoadMore once the end of the list is reached. It then sets loading so no
 * further call fires until the caller calls setLoading(false). The caller removes the footer with
 * setHasFooter when there is nothing more to load.
 */
package com.zenbemex.adapter;

import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenbemex.R;
import com.zenbemex.entity.Hospital;
import com.zenbemex.rest.HttpRestClient;

import java.text.DecimalFormat;
import java.util.List;

public class HospitalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "HospitalAdapter";

    private List<Hospital> mDataset;
    private IMyHospitalClickListener mListener;
    /**
     * Blocks further load-more calls; it is set by the scroll listener and cleared only through
     * setLoading.
     */
    private boolean loading = false;

    private OnLoadMoreListener onLoadMoreListener;
    private static final int VIEW_ITEM = 1;
    private static final int VIEW_PROG = 2;

    public interface OnLoadMoreListener {
        public abstract void onLoadMore();
    }

    public interface IMyHospitalClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Added to the item count; 1 means the footer row follows the data.
     */
    private int hasFooter = 1;

    @Override
    public int getItemViewType(int position) {
        // Returns VIEW_ITEM for a non-null hospital, VIEW_PROG for a null entry, and 0 for
        // positions past the data or when the list is empty. For example, 3 hospitals with a
        // footer give a count of 4, and position 3 gets type 0.
        return (mDataset.size() != 0 && position < mDataset.size()) ? (mDataset.get(position) != null ? VIEW_ITEM: VIEW_PROG): 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private SimpleDraweeView hospitalImage;
        private TextView hospitalName;
        private TextView distance;
        private RatingBar ratingBar;
        private TextView score;
        private TextView address;

        private LinearLayout treatLayout;
        private ImageView treatImage;
        private TextView treatText;

        private LinearLayout vaccineLayout;
        private ImageView vaccineImage;
        private TextView vaccineText;

        private LinearLayout bathLayout;
        private ImageView bathImage;
        private TextView bathText;

        private LinearLayout dot_dash;
        private IMyHospitalClickListener mListener;

        public ViewHolder(View v, IMyHospitalClickListener listener) {
            super(v);
            hospitalImage = (SimpleDraweeView) v.findViewById(R.id.hospitalImage);
            hospitalName = (TextView) v.findViewById(R.id.hospitalName);
            distance = (TextView) v.findViewById(R.id.distance);
            ratingBar = (RatingBar) v.findViewById(R.id.ratingbar);
            score = (TextView) v.findViewById(R.id.score);
            address = (TextView) v.findViewById(R.id.address);

            treatLayout = (LinearLayout) v.findViewById(R.id.treat_layout);
            treatImage = (ImageView) v.findViewById(R.id.treat_img);
            treatText = (TextView) v.findViewById(R.id.treat_text);

            vaccineLayout = (LinearLayout) v.findViewById(R.id.vaccine_layout);
            vaccineImage = (ImageView) v.findViewById(R.id.vaccine_img);
            vaccineText = (TextView) v.findViewById(R.id.vaccine_text);

            bathLayout = (LinearLayout) v.findViewById(R.id.bath_layout);
            bathImage = (ImageView) v.findViewById(R.id.bath_img);
            bathText = (TextView) v.findViewById(R.id.bath_text);

            dot_dash = (LinearLayout) v.findViewById(R.id.dot_layout);

            mListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is
            // updating; getHospital returns null for negative positions.
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    public HospitalAdapter(List<Hospital> mDataSet, IMyHospitalClickListener mListener, RecyclerView recyclerView) {
        mDataset = mDataSet;
        this.mListener = mListener;

        // Load-more is wired only when the layout manager is a LinearLayoutManager, or a subclass
        // of it; other managers get no scroll listener.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // This count includes the footer row.
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int visibleItemCount = linearLayoutManager.getChildCount();
                    int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                    Log.d(TAG, "onScrolled() called with visibleItemCount = [" + visibleItemCount + "], pastVisibleItems = [" + pastVisibleItems + "], totalItemCount = [" + totalItemCount + "]");

                    // Fires when the last row comes into view. For example, 9 hospitals plus the
                    // footer give 10 rows; with row 5 first and 5 rows visible, 5+5 >= 10, so
                    // load-more runs.
                    if (!loading && (visibleItemCount + (pastVisibleItems) >= totalItemCount)) {
                        if (onLoadMoreListener != null) {
                            Log.d(TAG, "onScrolled LoadMore");
                            onLoadMoreListener.onLoadMore();
                        }else{
                            Log.d(TAG, "onScrolled onLoadMoreListener is null");
                        }
                        // Set even when no listener is registered, so load-more stays blocked
                        // until setLoading(false).
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Any type other than VIEW_ITEM, including the footer's 0, gets the progress layout.
        if (viewType == VIEW_ITEM) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hospital_list_item, parent, false);
            vh = new HospitalAdapter.ViewHolder(v, mListener);
        }else{
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            vh = new ProgressViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position)==VIEW_ITEM) {
            Hospital hospital = mDataset.get(position);
            // The image URL is basicURL + "/upload" + the picture path; both branches set the
            // no_img placeholder.
            if (!hospital.getMainpic().equals("")) {
                String imgUrl = HttpRestClient.basicURL + "/upload"+ hospital.getMainpic();
                ((ViewHolder) holder).hospitalImage.setImageURI(Uri.parse(imgUrl));
                GenericDraweeHierarchy hierarchy=((ViewHolder) holder).hospitalImage.getHierarchy();
                hierarchy.setPlaceholderImage(R.drawable.no_img);
            } else
                ((ViewHolder) holder).hospitalImage.getHierarchy().setPlaceholderImage(R.drawable.no_img);

            ((HospitalAdapter.ViewHolder) holder).hospitalName.setText(hospital.getHpname());
            // Values up to 1000 are shown with an "m" suffix; larger ones get a "km" suffix (over
            // 1000 km, thousands of km with "kkm", as on the home list) and the "#.0" format.
            String distanceTxt = "";
            // For example, 800 gives "800m", 1500 gives "1.5km" and 2500000 gives "2.5kkm".
            if (hospital.getDistance() > 1000)
                if (hospital.getDistance() > 1000000)
                    distanceTxt = new DecimalFormat("#.0").format(hospital.getDistance()/1000000.0) + "kkm";
                else
                    distanceTxt = new DecimalFormat("#.0").format(hospital.getDistance()/1000.0) + "km";
            else
                distanceTxt = hospital.getDistance() + "m";

            ((HospitalAdapter.ViewHolder) holder).distance.setText(distanceTxt);
            ((HospitalAdapter.ViewHolder) holder).ratingBar.setRating(hospital.getScore());
            ((HospitalAdapter.ViewHolder) holder).score.setText(hospital.getScore() + "分");
            ((HospitalAdapter.ViewHolder) holder).address.setText(hospital.getAddress());

            // Each offer row is shown only for a non-null, non-empty text, and is otherwise set to
            // GONE, so a recycled row can't keep an earlier hospital's offer.
            if (hospital.getTreat_con() != null) {
                if (!hospital.getTreat_con().equals("")) {
                    ((HospitalAdapter.ViewHolder) holder).treatLayout.setVisibility(View.VISIBLE);
                    ((HospitalAdapter.ViewHolder) holder).treatImage.setImageResource(R.drawable.discount_yellow);
                    ((HospitalAdapter.ViewHolder) holder).treatText.setText("看病问诊 " + hospital.getTreat_con());
                } else
                    ((HospitalAdapter.ViewHolder) holder).treatLayout.setVisibility(View.GONE);
            } else
                ((HospitalAdapter.ViewHolder) holder).treatLayout.setVisibility(View.GONE);


            if (hospital.getVaccine_con() != null) {
                if (!hospital.getVaccine_con().equals("")) {
                    ((HospitalAdapter.ViewHolder) holder).vaccineLayout.setVisibility(View.VISIBLE);
                    ((HospitalAdapter.ViewHolder) holder).vaccineImage.setImageResource(R.drawable.discount_yellow);
                    ((HospitalAdapter.ViewHolder) holder).vaccineText.setText("驱虫疫苗 " + hospital.getVaccine_con());
                } else
                    ((HospitalAdapter.ViewHolder) holder).vaccineLayout.setVisibility(View.GONE);
            } else
                ((HospitalAdapter.ViewHolder) holder).vaccineLayout.setVisibility(View.GONE);

            if (hospital.getBath_con() != null) {
                if (!hospital.getBath_con().equals("")) {
                    ((HospitalAdapter.ViewHolder) holder).bathLayout.setVisibility(View.VISIBLE);
                    ((HospitalAdapter.ViewHolder) holder).bathImage.setImageResource(R.drawable.discount_yellow);
                    ((HospitalAdapter.ViewHolder) holder).bathText.setText("美容洗澡 " + hospital.getBath_con());
                } else
                    ((HospitalAdapter.ViewHolder) holder).bathLayout.setVisibility(View.GONE);
            } else
                ((HospitalAdapter.ViewHolder) holder).bathLayout.setVisibility(View.GONE);

            // The dotted divider depends on the three visibilities set just above for this same
            // bind, so it has to come after them.
            if (((HospitalAdapter.ViewHolder) holder).treatLayout.getVisibility() == View.VISIBLE || ((HospitalAdapter.ViewHolder) holder).vaccineLayout.getVisibility() == View.VISIBLE || ((HospitalAdapter.ViewHolder) holder).bathLayout.getVisibility() == View.VISIBLE) {
                ((HospitalAdapter.ViewHolder) holder).dot_dash.setVisibility(View.VISIBLE);
            } else {
                ((HospitalAdapter.ViewHolder) holder).dot_dash.setVisibility(View.GONE);
            }
        }else{
            // Both null entries and the footer land here.
            ProgressViewHolder progressViewHolder = (ProgressViewHolder)holder;
            progressViewHolder.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // With no list the count is 0 and there is no footer; otherwise the data size plus
        // hasFooter.
        return mDataset == null ? 0 : mDataset.size() + hasFooter;
    }

    /**
     * Holds the progress row; it has no click listener, so taps on the footer are not reported.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder{
        private ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar)itemView.findViewById(R.id.progress_bar);
        }
    }

    /**
     * Returns null for a null or empty list or a negative position; any other position outside the
     * list throws from List.get.
     */
    public Hospital getHospital(int position){
        Hospital hos = null;
        if(mDataset != null && mDataset.size() != 0 && position >= 0)hos = mDataset.get(position);
        return hos;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * The caller must pass false once a load completes, or the scroll listener never asks for the
     * next page.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public int getHasFooter() {
        return hasFooter;
    }

    /**
     * Any value other than 1 announces the footer's removal, at its position after the data, when
     * it is shown; 0 then drops the footer from getItemCount.
     */
    public void setHasFooter(int hasFooter) {
        if(hasFooter != 1 && this.hasFooter == 1){
            notifyItemRemoved(mDataset.size());
        }
        this.hasFooter = hasFooter;
    }

}
