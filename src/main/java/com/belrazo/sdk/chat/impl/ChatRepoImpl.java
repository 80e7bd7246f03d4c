package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.repo.ChatRepo;

/**
 * The SDK's repository of the linked user's chats.
 */
public class ChatRepoImpl implements ChatRepo {
}
