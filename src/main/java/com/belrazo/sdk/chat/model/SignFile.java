package com.belrazo.sdk.chat.model;

import com.belrazo.sdk.common.model.User;

import java.util.List;

/**
 * Adds signing workflow data on top of a plain File.
 */
public interface SignFile extends File {
    /**
     * All available states of signature file
     */
    enum SignFileState {
        /**
         * Codes are spaced by ten and are matched by value, not by position.
         */
        INVALID(0),    // Invalid State
        PREPARING(10),
        IN_PROGRESS(20),
        FINISHED(30),
        FAILED(40);

        private final int stateValue;

        SignFileState(int state) {
            this.stateValue = state;
        }

        public int value() {
            return stateValue;
        }

        /**
         * Maps a stored code back to its constant, so 20 gives IN_PROGRESS. Any unknown code, such
         * as 15 or -1, falls back to INVALID instead of throwing. This overload sits beside the
         * built-in valueOf(String).
         */
        public static SignFileState valueOf(int state) {
            for (SignFileState s : SignFileState.values()) {
                if (s.value() == state) {
                    return s;
                }
            }
            return INVALID;
        }
    }

    /**
     * All available states for a Signee
     */
    enum FileSigneeState {
        INVALID,
        PENDING,
        SIGNING,
        DECLINED,
        SIGNED,
        CANCELED;

        /**
         * Unlike SignFileState, this lookup uses declaration order: 0 is INVALID, 3 is DECLINED
         * and 5 is CANCELED. Reordering or inserting constants changes what every stored code
         * means. Codes outside 0 to 5 give INVALID.
         */
        public static FileSigneeState valueOf(int state) {
            for (FileSigneeState s : FileSigneeState.values()) {
                if (s.ordinal() == state) {
                    return s;
                }
            }
            return INVALID;
        }
    }

    /**
     * Get the owner of the current file.
     *
     * @return the owner of the current file.
     */
    User getOwner();

    /**
     * Get the current signee of the current file.
     *
     * @return the current signee of the current file.
     */
    User getCurrentSignee();

    /**
     * Get the list of signees of the current file.
     *
     * @return the list of signees of the current file.
     */
    List<User> getAllSignees();

    /**
     * Get the signature file state.
     *
     * @return the state.
     */
    SignFileState getState();

    /**
     * Get the signee state.
     *
     * @return the state.
     */
    FileSigneeState getStateForSignee(User user);

    /**
     * Get the updated time for signee.
     *
     * @return the updated time.
     */
    long getUpdatedTimeForSignee(User user);

    /**
     * Get the reason for decline.
     *
     * @return the reason for decline if declined.
     */
    String getDeclineReason();

    /**
     * Get the time of signer declined this file.
     *
     * @return the time of signer declined this file.
     */
    long getDeclineTime();
}
