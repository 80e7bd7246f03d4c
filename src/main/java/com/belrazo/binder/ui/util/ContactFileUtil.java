package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

import ezvcard.VCard;

/**
 * Contact cards shared in a chat.
 */
public final class ContactFileUtil {

    private ContactFileUtil() {
    }

    /** Opens the device's contacts app to save the card's name, first phone number and first email. */
    public static void saveContact(Activity activity, VCard card) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        if (card.getFormattedName() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, card.getFormattedName().getValue());
        }
        if (!card.getTelephoneNumbers().isEmpty()) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, card.getTelephoneNumbers().get(0).getText());
        }
        if (!card.getEmails().isEmpty()) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, card.getEmails().get(0).getValue());
        }
        activity.startActivity(intent);
    }
}
