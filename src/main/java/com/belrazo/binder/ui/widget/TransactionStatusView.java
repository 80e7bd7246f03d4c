package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import org.json.JSONObject;

/**
 * The status of a transaction as the server words it: its "text", in its "color" (a #RRGGBB value) when it has one.
 */
public class TransactionStatusView extends AppCompatTextView {

    public TransactionStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatus(JSONObject status) {
        setText(status == null ? "" : status.optString("text"));
        String color = status == null ? "" : status.optString("color");
        if (!color.isEmpty()) {
            setTextColor(Color.parseColor(color));
        }
    }
}
