/*
 * Feeds a ViewPager with pages built from three parallel arrays of resource ids: an image, a title
 * and a description for each page. instantiateItem inflates a page, adds it to the container and
 * returns the view itself as the page key. Because the key is the view, isViewFromObject compares
 * by identity. destroyItem removes that same view when the pager drops the page.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import res.LayoutIds;
import app.res.ViewIds;

public class ImagePagerAdapter extends PagerAdapter {

    private final int[] imageResIds;
    /**
     * The page count comes from this array, so the image and description arrays must be at least
     * as long, or instantiateItem throws ArrayIndexOutOfBoundsException.
     */
    private final int[] titleResIds;
    private final int[] descriptionResIds;
    private Context context;

    public ImagePagerAdapter(Context context, int[] imageResIds,int[] titleResIds, int[] descriptionResIds) {
        this.context = context;
        this.imageResIds = imageResIds;
        this.titleResIds = titleResIds;
        this.descriptionResIds = descriptionResIds;
    }

    @Override
    public int getCount() {
        return titleResIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = mLayoutInflater.inflate(LayoutIds.item_pager_page, container, false);
        // Under the PagerAdapter contract the adapter attaches the page to the container itself;
        // the returned object only identifies the page.
        container.addView(itemView);
        ImageView imageView = itemView.findViewById(ViewIds.pager_image);
        TextView titleView = itemView.findViewById(ViewIds.pager_title);
        TextView descriptionView = itemView.findViewById(ViewIds.pager_description);
        imageView.setImageDrawable(ContextCompat.getDrawable(context,imageResIds[position]));
        titleView.setText(titleResIds[position]);
        descriptionView.setText(descriptionResIds[position]);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast expects the page layout's root view to be a RelativeLayout; any other root type
        // throws ClassCastException here.
        container.removeView((RelativeLayout) object);
    }
}
