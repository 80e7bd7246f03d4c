/*
 * Immutable, parcelable record of one transaction step in a chat: the chat id, transaction id,
 * step id, button id, payload and an additional T&C flag. Being Parcelable, it can be passed
 * between Android components. writeToParcel and the CREATOR's readTransaction must use the same
 * field order, because a parcel carries values by position and not by name.
 */
package com.belrazo.sdk.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionData implements Parcelable {
    private final String chatId;
    private final long transactionId;
    private final String stepId;
    private final String buttonId;
    private final String payload;
    /**
     * Written to the parcel as a single byte, 1 for true and 0 for false.
     */
    private final boolean additionalTC;

    public TransactionData(String chatId, long transactionId, String stepId, String buttonId,
                           String payload, boolean isAdditionalTC) {
        this.chatId = chatId;
        this.transactionId = transactionId;
        this.stepId = stepId;
        this.buttonId = buttonId;
        this.payload = payload;
        this.additionalTC = isAdditionalTC;
    }

    /**
     * the chat id
     *
     * @return the chat id
     */
    public String getChatId() {
        return chatId;
    }

    /**
     * the transaction ID
     *
     * @return the id of transaction
     */
    public long getTransactionId() {
        return transactionId;
    }

    /**
     * the step id
     *
     * @return the step id
     */
    public String getStepId() {
        return stepId;
    }

    /**
     * the button id of the rule
     *
     * @return the button id
     */
    public String getButtonId() {
        return buttonId;
    }

    /**
     * the payload data for this transaction
     *
     * @return the payload
     */
    public String getPayload() {
        return payload;
    }

    /**
     * if the transaction is additional T&C
     *
     * @return true: additional transaction; false: not
     */
    public boolean isAdditionalTC() {
        return additionalTC;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the fields are only strings, a long and a boolean, and none of them is
        // a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: chatId, transactionId, stepId, buttonId, payload, then
        // the flag byte. readTransaction reads the values back in exactly this order, so
        // reordering only one side shifts every later value.
        dest.writeString(this.chatId);
        dest.writeLong(this.transactionId);
        dest.writeString(this.stepId);
        dest.writeString(this.buttonId);
        dest.writeString(this.payload);
        dest.writeByte((byte) (this.additionalTC ? 1 : 0));
    }

    /**
     * Android calls CREATOR to rebuild single instances and arrays when unparcelling; both
     * overridden methods delegate to the helper methods below.
     */
    public static final Creator<TransactionData> CREATOR = new Creator<TransactionData>() {
        @Override
        public TransactionData createFromParcel(Parcel parcel) {
            return readTransaction(parcel);
        }

        @Override
        public TransactionData[] newArray(int size) {
            return newTransactionArray(size);
        }

        public TransactionData readTransaction(Parcel in) {
            String chatId, stepId, buttonId, payload;
            long transactionId;
            boolean isAdditionalTC;
            chatId = in.readString();
            transactionId = in.readLong();
            stepId = in.readString();
            buttonId = in.readString();
            payload = in.readString();
            // Any nonzero byte reads as true, which matches the 1 or 0 written by writeToParcel.
            isAdditionalTC = (in.readByte() != 0);

            return new TransactionData(chatId, transactionId, stepId, buttonId, payload, isAdditionalTC);
        }

        public TransactionData[] newTransactionArray(int size) {
            return new TransactionData[size];
        }
    };
}
