package com.belrazo.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;

/**
 * The example host app's screen: sets the domain, links the user its access token names and shows who is linked.
 */
public class ExampleActivity extends Activity {

    public static final String EXTRA_ACCESS_TOKEN = "access_token";

    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        status.setTextSize(20);
        setContentView(status);

        ChatClient.setupDomain("localhost", null, null, null);
        ChatClient.linkWithAccessToken(getIntent().getStringExtra(EXTRA_ACCESS_TOKEN),
                new ApiCallback<ChatClientDelegate>() {
                    @Override
                    public void onCompleted(ChatClientDelegate delegate) {
                        status.setText("Linked: " + ChatClient.getMyProfile().getName());
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        status.setText("Link failed: " + errorMsg + " (" + errorCode + ")");
                    }
                });
    }
}
