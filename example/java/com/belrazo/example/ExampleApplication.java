package com.belrazo.example;

import android.app.Application;

import com.belrazo.sdk.ChatClient;

/**
 * The example host app: it initializes the SDK when it starts.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ChatClient.initialize(this);
    }
}
