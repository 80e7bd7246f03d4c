package com.belrazo.binder.ui.profile;

/**
 * The profile of the contact the argument "vo" names: name and email.
 */
public class ContactProfileFragment extends MemberProfileFragment {
}
