package in.belralia.usertimeslotgeofenceattendance.fragment;

import Y0.a_2;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.engine.GlideException;

import o1.e_2;

import p1.h_2;

class GlideImageListener implements e_2 {
    final ProfileTask profileTask;

    GlideImageListener(ProfileTask profileTask) {
        this.profileTask = profileTask;
    }

    @Override
    public boolean a(GlideException e, Object model, h_2 target, boolean isFirstResource) {
        profileTask.fragment.profileImageView.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public boolean b(Object resource, Object model, h_2 target, a_2 dataSource, boolean isFirstResource) {
        return c((Drawable) resource, model, target, dataSource, isFirstResource);
    }

    public boolean c(Drawable resource, Object model, h_2 target, a_2 dataSource, boolean isFirstResource) {
        profileTask.fragment.profileImageView.setVisibility(View.VISIBLE);
        return false;
    }
}
