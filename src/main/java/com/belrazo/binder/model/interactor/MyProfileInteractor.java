package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;

/**
 * The signed-in user's profile.
 */
public interface MyProfileInteractor extends Interactor {

    UserObject getCurrentUser();

    /** Creates the signed-in user's personal room: a binder the user owns, with the topic. */
    void createPersonalRoom(Interactor.Callback<UserBinder> callback, String topic);

    /** The signed-in user's binders (owned or joined), in a new list; empty when no user is signed in. */
    List<UserBinder> getUserBinders();

    /** The 1:1 chat of the user with the invitee (the first email, else the first user id), created when none. */
    void openPrivateChat(InviteesVO invitees, Interactor.Callback<UserBinder> callback);

    void logout(Interactor.Callback<Void> callback);

    void updateUserInfo(String firstName, String lastName, String phoneNum, Interactor.Callback<Void> callback);

    void updateUserEmail(String email, Interactor.Callback<Void> callback);

    void updateJobTitle(String jobTitle, Interactor.Callback<Void> callback);

    /** Stores the picture in its three sizes (image paths). */
    void updateUserProfilePicture(String picturePath, String picture2xPath, String picture4xPath,
                                  Interactor.Callback<Void> callback);

    void clearUserProfilePicture(Interactor.Callback<Void> callback);

    /** Whether the user belongs to an org. */
    boolean isOrgMember();

    /** The user becomes a member of the org that invited them. */
    void acceptOrgInvitation(String orgId, Interactor.Callback<Void> callback);

    void declineOrgInvitation(String orgId, Interactor.Callback<Void> callback);

    /** Asks the server to send the account confirmation email again. */
    void resendVerificationEmail(Interactor.Callback<Void> callback);

    /** Sends a support request. */
    void sendFeedback(String subject, String message, Interactor.Callback<Void> callback);
}
