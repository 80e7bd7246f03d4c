package com.belrazo.example;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the example host app under Robolectric: the server stand-in holds one user, the app links it with its
 * access token, and the screen is printed and drawn to target/example.png.
 * Run: mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        Map<String, Object> user = new HashMap<>();
        user.put("first_name", "Ada");
        user.put("last_name", "Lovelace");
        user.put("access_token", "example-token");
        SdkFactory.getBinderSdk().createObject(MxBinderSdk.TYPE_USER, null, user);

        Intent intent = new Intent().putExtra(ExampleActivity.EXTRA_ACCESS_TOKEN, "example-token");
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();

        View screen = activity.getWindow().getDecorView();
        System.out.println("ExampleActivity shows: " + textOf(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/example.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to target/example.png");
    }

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
