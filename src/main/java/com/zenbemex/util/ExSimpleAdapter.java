/*
 * Extends SimpleAdapter and binds each row's map into an inflated layout itself, mapping each key
 * from[i] onto the view with id to[i]. getView first resizes a per-position flag list to the data
 * size. createViewFromResource then inflates or reuses a row, caches its child views in a holder
 * tag, binds the row and plays a one-time slide-up animation. While binding, the comment image,
 * goComment and hospital_layout views record hospital ids, names, reservation ids and URL arrays
 * into fixed-size arrays indexed by position, and tag each view with that position. The click
 * listeners later read that tag to pick the stored values and start the matching activity.
 */
package com.zenbemex.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenbemex.CommentActivity;
import com.zenbemex.HospitalDetailActivity;
import com.zenbemex.ImagePagerActivity;
import com.zenbemex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExSimpleAdapter extends SimpleAdapter {

    private SimpleAdapter.ViewBinder mViewBinder;
    private LayoutInflater mInflater;
    private Context mContext;
    private List<? extends Map<String, ?>> mData;
    private int mResource;
    /**
     * Filled during bindView and read back by the click listeners. They are indexed by list
     * position, so they hold positions 0 to 999.
     */
    private String[] hpid= new String[1000];
    private String[] hpname= new String[1000];
    private String[] rsid= new String[1000];
    /**
     * Each entry holds one to three image URLs for that row's comment images.
     */
    private String[][] urls= new String[1000][];
    /**
     * Must have at least to.length + 2 entries. bindView reads from[count] and from[count+1] as
     * extra keys beyond the bound views, and uses from[1] and from[4] to from[6] for the name and
     * URLs.
     */
    private String[] mFrom;
    private int[] mTo;
    private static final int ANIMATED_ITEMS_COUNT = 16;
    private int lastAnimatedPosition = -1;
    /**
     * One flag per position, set to true once that position's enter animation has run, so
     * scrolling back does not replay it.
     */
    private List<Boolean> animatedFlags = new ArrayList<Boolean>();
    private boolean startContentAnimationFlag = false;
    /**
     * Opens the hospital detail screen for the row whose position is stored in the clicked view's
     * R.string.postion tag.
     */
    protected class ClickGoHospital implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent it = new Intent(mContext,HospitalDetailActivity.class);
            it.putExtra("hpid", hpid[Integer.parseInt(v.getTag(R.string.postion).toString())]);
            it.putExtra("hpname", hpname[Integer.parseInt(v.getTag(R.string.postion).toString())]);
            it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mContext.startActivity(it);
        }
    }


    /**
     * Uses the same position lookup as ClickGoHospital and also passes the row's rsid to the
     * comment screen.
     */
    protected class ClickGoComment implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent it = new Intent(mContext,CommentActivity.class);
            it.putExtra("hpid", hpid[Integer.parseInt(v.getTag(R.string.postion).toString())]);
            it.putExtra("hpname", hpname[Integer.parseInt(v.getTag(R.string.postion).toString())]);
            it.putExtra("rsid", rsid[Integer.parseInt(v.getTag(R.string.postion).toString())]);
            it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mContext.startActivity(it);
        }
    }

    protected class ClickGoImg implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Maps which of the three comment images was tapped to the pager's starting index. Any
            // other id keeps 0.
            int imageIndex=0;
            if(v.getId()==R.id.commentImage1){imageIndex=0;}
            if(v.getId()==R.id.commentImage2){imageIndex=1;}
            if(v.getId()==R.id.commentImage3){imageIndex=2;}
            Intent it = new Intent(mContext,ImagePagerActivity.class);
            it.putExtra("image_urls", urls[Integer.parseInt(v.getTag(R.string.postion).toString())]);
            it.putExtra("image_index", imageIndex);
            it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mContext.startActivity(it);
        }
    }

    /**
     * Acts only while this position's flag is false. The view starts one screen height below its
     * place and decelerates to 0 over 1500 ms. The flag is then set, so this position does not
     * animate again until getView resets the flags.
     */
    private void runEnterAnimation(View view, int position) {
        Log.i("XXX", "runEnterAnimation position"+position);
        if (!animatedFlags.get(position)) {
            Log.i("XXX", "runEnterAnimation1");
            lastAnimatedPosition = position;
            view.setTranslationY(Utils.getScreenHeight(mContext));
            view.animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator(3.f))
                    .setDuration(1500)
                    .start();
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            animatedFlags.set(position, true);
        }

    }

    public ExSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
            int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        mContext = context;
        mData = data;
        mResource = resource;
        mFrom = from;
        mTo = to;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts with one false flag for each row already in the data.
        int size = mData.size();
        for (int i = 0; i < size; ++i) {
            animatedFlags.add(false);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Brings the flag list back in step with data that grew or shrank since the last call.
        if(animatedFlags.size() < mData.size()){
            Log.i("XXX", "refresh more");
            // Starts one below the current size, so it adds one more flag than the gap. For
            // example, 10 flags and 15 rows gives i from 9 to 14: six additions, for 16 flags in
            // total.
            for (int i =animatedFlags.size()-1; i < mData.size(); ++i) {
                animatedFlags.add(false);
            }
        }else if(animatedFlags.size() - 1> mData.size()) {
            Log.i("XXX", "clear");
            Log.i("XXX", "animatedFlags.size()" + animatedFlags.size() + "mData.size()" + mData.size());
            animatedFlags.clear();
            for (int i = 0; i < mData.size(); ++i) {
                animatedFlags.add(false);
            }
        }
        return createViewFromResource(position, convertView, parent, mResource);
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent,
            int resource) {
        View view;
        // Only newly inflated rows look up their child views, and holder[i] corresponds to to[i].
        // Reused rows keep the holder stored here.
        if (convertView == null) {
            view = mInflater.inflate(resource, parent, false);
            final int count = mTo.length;
            final int[] to = mTo;
            final View[] holder = new View[count];
            for (int i = 0; i < count; i++) {
                holder[i] = view.findViewById(to[i]);
            }
            view.setTag(R.string.holder, holder);
        } else {
            view = convertView;
        }
        // Runs for both fresh and recycled views, so a recycled row's views are rebound for the
        // new position.
        bindView(position, view);
        runEnterAnimation(view, position);
        return view;
    }

    private void bindView(int position, View view) {
        final Map<?, ?> dataSet = mData.get(position);
        // A null row map leaves the view with whatever content it already had.
        if (dataSet == null) {
            return;
        }
        final ViewBinder binder = getViewBinder();
        final View[] holder = (View[])view.getTag(R.string.holder);
        final String[] from = mFrom;
        final int[] to = mTo;
        final int count = to.length;

        for (int i = 0; i < count; i++) {
            final View v = holder[i];
            // Each of the three comment image views rebuilds urls[position] from keys from[4] to
            // from[6], keeping only the leading non-empty URLs. All three set gives an array of 3,
            // the first two gives 2, and only the first gives 1.
            if(v.getId() == R.id.commentImage1 || v.getId() == R.id.commentImage2 || v.getId() == R.id.commentImage3 ){
                v.setTag(R.string.postion, position);
                String url1 = (String)dataSet.get(from[4]);
                String url2 = (String)dataSet.get(from[5]);
                String url3 = (String)dataSet.get(from[6]);
                if (!url1.equals("") && !url2.equals("") && !url3.equals("")){
                    urls[position]= new String[3];
                    urls[position][0] = url1;
                    urls[position][1] = url2;
                    urls[position][2] = url3;
                }else
                if (!url1.equals("") && !url2.equals("") && url3.equals("")){
                    urls[position]= new String[2];
                    urls[position][0] = url1;
                    urls[position][1] = url2;
                }else
            	if (!url1.equals("") && url2.equals("") && url3.equals("")){
                    urls[position]= new String[1];
                    urls[position][0] = url1;
            	}
                v.setOnClickListener(new ClickGoImg());

            }
            // Both clickable views store the hospital id and the reservation id from the two keys
            // past the bound ones, and take the name from from[1].
            if(v.getId() == R.id.goComment){
                v.setTag(R.string.postion, position);
                hpid[position] = (String)dataSet.get(from[count]);
                hpname[position] = (String)dataSet.get(from[1]);
                rsid[position] = (String)dataSet.get(from[count+1]);
                v.setOnClickListener(new ClickGoComment());
            }
            if(v.getId() == R.id.hospital_layout){
                v.setTag(R.string.postion, position);
                hpid[position] = (String)dataSet.get(from[count]);
                hpname[position] = (String)dataSet.get(from[1]);
                rsid[position] = (String)dataSet.get(from[count+1]);
                v.setOnClickListener(new ClickGoHospital());
            }

            if (v != null) {
                final Object data = dataSet.get(from[i]);

                // A missing value becomes empty text for TextViews.
                String text = data == null ? "" : data.toString();
                if (text == null) {
                    text = "";
                }

                boolean bound = false;
                // A custom ViewBinder that returns true takes over binding for that view and skips
                // every default below.
                if (binder != null) {
                    bound = binder.setViewValue(v, data, text);
                }

                if (!bound) {
                    // Checkable views need Boolean data. Any other type throws
                    // IllegalStateException.
                    if (v instanceof Checkable) {
                        if (data instanceof Boolean) {
                            ((Checkable)v).setChecked((Boolean)data);
                        } else {
                            throw new IllegalStateException(v.getClass().getName()
                                + " should be bound to a Boolean, not a " + data.getClass());
                        }
                    } else if (v instanceof RatingBar) {
                        // The value is parsed from its string form, so "4.5" sets a rating of 4.5.
                        Float level = Float.parseFloat(data.toString());
                        ((RatingBar)v).setRating(level);
                    } else if (v instanceof LinearLayout) {
                        // The value is an Integer visibility switch: 0 hides the layout with GONE,
                        // and any other value shows it.
                        int visi = (Integer)data;
                        if (visi == 0) {
                            ((LinearLayout)v).setVisibility(View.GONE);
                        } else {
                            ((LinearLayout)v).setVisibility(View.VISIBLE);
                        }
                    } else if (v instanceof SimpleDraweeView) {
                        // This branch is tested before the ImageView branch because
                        // SimpleDraweeView is an ImageView subclass. An Integer is treated as a
                        // resource id.
                        if (data instanceof Integer) {
                            setViewImage((SimpleDraweeView)v, (Integer)data);
                        } else if (data instanceof byte[]) {
                            final byte[] bytes = (byte[])data;
                            if (bytes.length != 0) {
                                ((SimpleDraweeView)v).setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0,bytes.length));
                            }
                        } else if (data instanceof String) {
                            // A non-empty string is parsed as a URI and loaded with the no_img
                            // placeholder. An empty string sets a transparent image and hides the
                            // view.
                            if (!((String)data).equals("")) {
                                Log.i("AXX","bindView ");
                                ((SimpleDraweeView)v).setImageURI(Uri.parse((String)data));
                                ((SimpleDraweeView)v).getHierarchy().setPlaceholderImage(R.drawable.no_img);
                                v.setVisibility(View.VISIBLE);
                            } else {
                                setViewImage((SimpleDraweeView)v, R.drawable.transparent);
                                v.setVisibility(View.GONE);
                            }
                        } else {
                            v.setVisibility(View.GONE);
                        }
                    }
                    else if (v instanceof TextView) {
                        TextView text1 = (TextView)v;
                        text1.setText(text);

                    } else if (v instanceof ImageView) {
                        // Plain ImageViews take an Integer resource id, raw image bytes decoded to
                        // a Bitmap, or a URL string loaded through ImageLoader. Empty byte arrays
                        // leave the image unchanged, and any other type hides the view.
                        if (data instanceof Integer) {
                            setViewImage((ImageView)v, (Integer)data);
                        } else if (data instanceof byte[]) {
                            final byte[] bytes = (byte[])data;
                            if (bytes.length != 0) {
                                final Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0,bytes.length);
                                ((ImageView)v).setImageBitmap(bmp);
                            }
                        } else if (data instanceof String) {
                            if (!((String)data).equals("")) {
                                ImageLoader.getInstance(mContext, true).DisplayImage(data.toString(), (ImageView) v);
                                v.setVisibility(View.VISIBLE);
                            } else {
                                setViewImage((ImageView)v, R.drawable.transparent);
                                v.setVisibility(View.GONE);
                            }
                        } else {
                            v.setVisibility(View.GONE);
                        }
                    }else if (v instanceof XCRoundRectImageView ) {
                        // Applies the same rules as the ImageView branch to XCRoundRectImageView.
                        if (data instanceof Integer) {
                            setViewImage((XCRoundRectImageView)v, (Integer)data);
                        } else if (data instanceof byte[]) {
                            final byte[] bytes = (byte[])data;
                            if (bytes.length != 0) {
                                final Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0,bytes.length);
                                ((XCRoundRectImageView)v).setImageBitmap(bmp);
                            }
                        } else if (data instanceof String) {
                            if (!((String)data).equals("")) {
                                ImageLoader.getInstance(mContext,true).DisplayImage(data.toString(), (XCRoundRectImageView) v);
                                v.setVisibility(View.VISIBLE);
                            } else {
                                setViewImage((XCRoundRectImageView)v, R.drawable.transparent);
                                v.setVisibility(View.GONE);
                            }
                        } else {
                            v.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }



}
