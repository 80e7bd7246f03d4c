/*
 * Tests MXAvatarImageView, whose first child shows the avatar and whose second shows the presence
 * indicator. A file path, a drawable resource or raw bytes first show an AvatarPlaceholder for the
 * initials. The picture arrives later as a BitmapDrawable, which loaded() waits for by polling. A
 * null path shows just the initials, an empty path with empty initials shows the default avatar,
 * and showPresence toggles the tinted indicator.
 */
package com.belrazo.binder.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.drawable.AvatarPlaceholder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MXAvatarImageViewTest {

    /**
     * A PNG from the app's own resources, resolved against the working directory, serves as a real
     * picture file on disk.
     */
    private static final String PICTURE = new File("src/main/res/drawable/presence_indicator_online.png").getAbsolutePath();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final MXAvatarImageView view = new MXAvatarImageView(activity);
    private final ImageView avatar = (ImageView) view.getChildAt(0);

    {
        // An instance initializer, so each test gets a view already measured and laid out at 100
        // by 100 before pictures are set.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
    }

    private Drawable loaded() throws InterruptedException {
        // Polls up to 250 times with 20 ms sleeps, about five seconds, idling the main looper each
        // round so posted results are applied. It stops once the drawable is neither null nor the
        // placeholder. On a timeout it returns whatever is showing, so the caller's instanceof
        // check fails.
        for (int i = 0; i < 250 && (avatar.getDrawable() == null || avatar.getDrawable() instanceof AvatarPlaceholder); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return avatar.getDrawable();
    }

    @Test
    public void aPathShowsTheInitialsUntilItsPictureLoads() throws Exception {
        view.setAvatarPicture(PICTURE, "JD");
        assertTrue(avatar.getDrawable() instanceof AvatarPlaceholder);
        // The placeholder comes first and is replaced only later, which is why loaded() is needed
        // here.
        assertTrue(loaded() instanceof BitmapDrawable);
    }

    @Test
    public void withoutAPathTheInitialsShowAndWithNeitherTheDefaultAvatar() {
        view.setAvatarPicture(null, "JD");
        assertTrue(avatar.getDrawable() instanceof AvatarPlaceholder);
        // With an empty path and empty initials the default avatar must show. Bitmaps are compared
        // with sameAs because the two drawables are separate instances.
        view.setAvatarPicture2x("", "");
        assertTrue(((android.graphics.drawable.BitmapDrawable) activity.getDrawable(R.drawable.user_default_avatar))
                .getBitmap().sameAs(((android.graphics.drawable.BitmapDrawable) avatar.getDrawable()).getBitmap()));
    }

    @Test
    public void aDrawableResourceAndVCardBytesLoad() throws Exception {
        view.setAvatarPictureResource(R.drawable.presence_indicator_online, "JD");
        assertTrue(loaded() instanceof BitmapDrawable);
        view.setImageByte(Files.readAllBytes(new File(PICTURE).toPath()), "JD");
        // Raw bytes also go through the initials placeholder before the decoded picture appears.
        assertTrue(avatar.getDrawable() instanceof AvatarPlaceholder);
        assertTrue(loaded() instanceof BitmapDrawable);
    }

    @Test
    public void presenceShowsTheTintedIndicator() {
        ImageView indicator = (ImageView) view.getChildAt(1);
        // An opaque red SRC_ATOP filter; the indicator must end up holding this same filter.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_ATOP);
        view.setIndicatorColorFilter(filter);
        view.showPresence(true);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(filter, indicator.getColorFilter());
        view.showPresence(false);
        // isShown is false once showPresence(false) has hidden the indicator.
        assertFalse(indicator.isShown());
    }
}
