package com.belrazo.binder.ui.util;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.chat.model.TransactionData;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds the parts of flow and transaction rows.
 */
public final class BinderFlowUtil {

    private BinderFlowUtil() {
    }

    /**
     * Adds the line of one step of a transaction: its number in the order (the counter holds the last one given;
     * it starts at Integer.MIN_VALUE) and its assignee, struck through once done. A step that waits for the
     * signed-in user is tappable when there is a listener, which gets the step's data.
     */
    public static void addTransStepView(Context context, LinearLayout container,
            final ActionListener<TransactionData> listener, final BinderTransaction transaction,
            final BinderTransaction.Step step, AtomicInteger order, int index, int count, int textColor,
            int actionColor, boolean showOrder) {
        if (container == null) {
            return;
        }
        int number = order.get() == Integer.MIN_VALUE ? 1 : order.get() + 1;
        order.set(number);
        BinderMember assignee = step.getAssignee();
        TextView line = new TextView(context);
        String name = "@" + UserNameUtil.getActorFullName(assignee);
        line.setText(showOrder ? number + ". " + name : name);
        if (step.isCompleted()) {
            line.setPaintFlags(line.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        boolean mine = !step.isCompleted() && assignee != null && assignee.isMyself();
        int color = mine && actionColor != 0 ? actionColor : textColor;
        if (color != 0) {
            line.setTextColor(color);
        }
        if (mine && listener != null) {
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAction(v, new TransactionData(transaction.getObjectId(), transaction.getSequence(),
                            step.getId(), step.getId(), null, false));
                }
            });
        }
        container.addView(line);
    }
}
