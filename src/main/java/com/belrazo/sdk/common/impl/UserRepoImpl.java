package com.belrazo.sdk.common.impl;

import com.belrazo.sdk.common.repo.UserRepo;

/**
 * The SDK's user repository.
 */
public class UserRepoImpl implements UserRepo {
}
