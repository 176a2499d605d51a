/*
 * A RelativeLayout with a round image and a caption that implements Checkable. When checked, the
 * text and image border turn yellow; when unchecked, the text turns black and the border grey.
 */
package com.zenbemex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbemex.util.ImageLoader;
import com.zenbemex.util.RoundImageView;

/*
 * 可选中的网格项
 */

class GridItem extends RelativeLayout implements Checkable {

    private RoundImageView image;
    private TextView textview;
    
    private boolean isChecked = false;

    /**
     * width sets the image to a square of width by width pixels.
     */
    public GridItem(Context context, int width) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.grid_item, this);

        image = (RoundImageView) findViewById(R.id.image);
        textview = (TextView) findViewById(R.id.textview);

        image.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
    }

	@Override
	public boolean isChecked() {
		return isChecked;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void setChecked(boolean checked) {
		this.isChecked = checked;
		// setChecked and toggle apply the same two color sets, so either path leaves the colors
		// matching isChecked.
		if(true==checked)
         {
             textview.setTextColor(Color.parseColor("#F9C826"));
             image.setBorderColor(Color.parseColor("#F9C826"));
         } 
         else
         {
        	 textview.setTextColor(Color.parseColor("#000000"));
        	 image.setBorderColor(Color.parseColor("#C9C9C9"));
         }
	}

	@Override
	public void toggle() {
		this.isChecked = !this.isChecked;
		 if(true==isChecked)
         {
             textview.setTextColor(Color.parseColor("#F9C826"));
             image.setBorderColor(Color.parseColor("#F9C826"));
         } 
         else
         {
        	 textview.setTextColor(Color.parseColor("#000000"));
        	 image.setBorderColor(Color.parseColor("#C9C9C9"));
         }
	}
	
	/**
	 * url is handed to ImageLoader as the image source. Nothing loads if the layout has no image
	 * view.
	 */
	public void setBg(Context context, String url){
        if (image != null){
        	ImageLoader loader = ImageLoader.getInstance(context, true);
        	loader.DisplayImage(url, image);
        }
	}
	
	public void setText(String text){
		textview.setText(text);
	}

}
