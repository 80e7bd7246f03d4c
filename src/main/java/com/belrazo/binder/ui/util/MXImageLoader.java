package com.belrazo.binder.ui.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads avatars into image views through Glide. The placeholder shows while the image loads, and stays when there
 * is nothing to load or the load fails.
 */
public class MXImageLoader {

    /** A drawable resource, with the placeholder (or none) until it is decoded. */
    public static void loadAvatar(ImageView view, Drawable placeholder, int resId) {
        Glide.with(view.getContext()).load(resId).apply(RequestOptions.placeholderOf(placeholder)).into(view);
    }

    /** A path (a local file or an address), with the drawable resource in its place. */
    public static void loadAvatar(ImageView view, int placeholderResId, String path) {
        Glide.with(view.getContext()).load(path)
                .apply(RequestOptions.placeholderOf(placeholderResId).error(placeholderResId)).into(view);
    }

    /** A path (a local file or an address), with the placeholder (or none) in its place. */
    public static void loadAvatar(ImageView view, Drawable placeholder, String path) {
        Glide.with(view.getContext()).load(path).apply(RequestOptions.placeholderOf(placeholder).error(placeholder))
                .into(view);
    }

    /** The member's picture in the avatar, else the member's initials. */
    public static void loadBinderMemberAvatar(DecoratedFeed feed, BinderMember member, MXAvatarImageView avatar) {
        avatar.setAvatarPicture(member.getPicture(), UserNameUtil.getInitials(member));
    }

    public static void loadPageThumbnail(BinderPage page, ImageView view) {
        Glide.with(view.getContext()).load(page.getThumbnailPath()).into(view);
    }

    /** The page's thumbnail at the given size, a white page until it is there. */
    public static void loadPageThumbnail(BinderPage page, ImageView view, int width, int height) {
        Glide.with(view.getContext()).load(page.getThumbnailPath())
                .apply(RequestOptions.placeholderOf(BinderPageUtil.createWhiteboardHolder(width, height))
                        .override(Math.max(1, width), Math.max(1, height)))
                .into(view);
    }
}
