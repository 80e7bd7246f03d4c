package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;

import java.io.File;

/**
 * A binder's cover: the image of a binder or of a thumbnail address, or the default cover when there is none.
 */
public class BinderCoverContainer extends FrameLayout {

    private final ImageView imageView;

    public BinderCoverContainer(Context context) {
        this(context, null);
    }

    public BinderCoverContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the binder's cover file, or the default cover. */
    public void showCover(UserBinder binder) {
        String path = binder == null ? null : binder.getThumbnailPath();
        if (TextUtils.isEmpty(path)) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.binder_cover_default);
        } else {
            showThumbnail(Uri.fromFile(new File(path)));
        }
    }

    /** Shows the image at the address, cropped to fill the cover. */
    public void showThumbnail(Uri uri) {
        showThumbnail(uri, false);
    }

    /** Shows the image at the address, whole inside the cover when fitCenter, else cropped to fill it. */
    public void showThumbnail(Uri uri, boolean fitCenter) {
        imageView.setScaleType(fitCenter ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        imageView.setImageURI(uri);
        if (imageView.getDrawable() == null) {
            imageView.setImageResource(R.drawable.binder_cover_default);
        }
    }
}
