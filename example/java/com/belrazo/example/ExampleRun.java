/*
 * Objects are written straight into the engine SdkFactory hands out, before the activity is built,
 * so the app's link and chat list calls run against them. Idling the main looper then lets queued
 * work finish before the window is read, printed and drawn.
 */
package com.belrazo.example;

import static com.belrazo.Fixtures.props;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.isdk.MxBinderSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Runs the example host app under Robolectric: the server stand-in holds a user and a chat of hers with a message
 * from Bob; the app links the user with her access token and shows the chat, and the screen is printed and drawn to
 * target/example.png.
 * Run: mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        MxBinderSdk server = SdkFactory.getBinderSdk();
        // The same token string goes into the activity's intent below.
        String ada = server.createObject(MxBinderSdk.TYPE_USER, null,
                props("first_name", "Ada", "last_name", "Lovelace", "access_token", "example-token"));
        String bobUser = server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Bob"));
        long hourAgo = System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS;
        String chat = server.createObject(MxBinderSdk.TYPE_BINDER, ada, props("topic", "Launch plans", "created_time", hourAgo));
        // Members are children of the chat whose user_id names a user; Ada gets owner access
        // (300), Bob editor (200).
        server.createObject("member", chat, props("user_id", ada, "access_type", BinderMember.ACCESS_OWNER));
        String bob = server.createObject("member", chat, props("user_id", bobUser, "access_type", BinderMember.ACCESS_EDITOR));
        // The commenter and the feed's actor are Bob's member id, not his user id, since
        // BinderComment and BinderFeed read them as members.
        String hello = server.createObject("comment", chat, props("text", "Is the launch still on Friday?", "commenter", bob));
        // Feed type 102 is a message; its comment property points at the comment above.
        server.createObject("feed", chat, props("type", 102, "actor", bob, "comment", hello, "created_time", hourAgo));

        Intent intent = new Intent().putExtra(ExampleActivity.EXTRA_ACCESS_TOKEN, "example-token");
        // setup() takes the activity through create, start and resume, so onCreate has already
        // started linking.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();

        // Runs work queued on the main thread, such as the fragment commit, before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("ExampleActivity shows: " + textOf(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/example.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to target/example.png");
    }

    /**
     * Walks the tree depth first: a TextView gives its text, a ViewGroup joins its children's
     * non-empty texts with " | ", and any other view gives "". Children yielding "A", "" and "B"
     * give "A | B".
     */
    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = textOf(group.getChildAt(i));
                if (!text.isEmpty()) {
                    sb.append(sb.length() == 0 ? "" : " | ").append(text);
                }
            }
            return sb.toString();
        }
        return "";
    }
}
