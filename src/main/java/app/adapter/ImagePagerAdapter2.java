/*
 * Pages through images in a ViewPager, with a caption under each. instantiateItem inflates one
 * page, adds it to the container and returns the page view itself as the key, which
 * isViewFromObject checks by identity and destroyItem removes. The page count comes from
 * imageUrls, and captions is read at the same position, so it needs at least as many entries.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import app.res.DimenIds;
import app.res.DrawableIds;
import app.res.StringIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

public class ImagePagerAdapter2 extends PagerAdapter {
    private final String[] imageUrls;
    private final String[] captions;
    private Activity activity;
    LayoutInflater inflater;

    public ImagePagerAdapter2(Activity activity, String[] imageUrls, String[] captions) {
        this.activity = activity;
        this.imageUrls = imageUrls;
        this.captions = captions;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return imageUrls.length;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View imageLayout = inflater.inflate(StringIds.item_image_page, container, false);
        container.addView(imageLayout);
        ImageView imageView = imageLayout.findViewById(ViewIds.imageView);
        TextView documentCaption = imageLayout.findViewById(ViewIds.documentCaption);
        // A non-empty image URL is loaded with the user drawable as placeholder and gives the
        // caption separate horizontal and vertical padding; an empty URL loads nothing and pads
        // the caption evenly with caption_padding.
        if (!TextUtils.isEmpty(imageUrls[position])) {
            CommonMethods.loadImage(activity, imageUrls[position], imageView, ContextCompat.getDrawable(activity, DrawableIds.user));
            documentCaption.setPadding((int) documentCaption.getContext().getResources().getDimension(DimenIds.caption_padding_horizontal), (int) documentCaption.getContext().getResources().getDimension(DimenIds.caption_padding_vertical), (int) documentCaption.getContext().getResources().getDimension(DimenIds.caption_padding_horizontal), (int) documentCaption.getContext().getResources().getDimension(DimenIds.caption_padding_vertical));
        } else {
            int padding = (int) documentCaption.getContext().getResources().getDimension(DimenIds.caption_padding);
            documentCaption.setPadding(padding, padding, padding, padding);
        }
        // Captions are treated as HTML and converted through CommonMethods.fromHtml before
        // display.
        documentCaption.setText(CommonMethods.fromHtml(captions[position]));
        return imageLayout;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
