/*
 * Makes the profile image view visible once Glide finishes loading the person's photo, whether the
 * load succeeds or fails.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class GlideImageListener implements RequestListener<Drawable> {
    final ProfileTask profileTask;

    GlideImageListener(ProfileTask profileTask) {
        this.profileTask = profileTask;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        profileTask.fragment.profileImageView.setVisibility(View.VISIBLE);
        // Returning false tells Glide the event was not consumed, so Glide still applies its
        // normal failure handling to the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Delegates to onDrawableReady, which shows the view and returns false so that Glide
        // itself puts the drawable into the target.
        return onDrawableReady(resource, model, target, dataSource, isFirstResource);
    }

    public boolean onDrawableReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        profileTask.fragment.profileImageView.setVisibility(View.VISIBLE);
        return false;
    }
}
