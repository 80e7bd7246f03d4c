package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.repo.MyTodoRepo;

/**
 * The SDK's repository of the linked user's to-dos across chats.
 */
public class MyTodoRepoImpl implements MyTodoRepo {
}
