package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.repo.CategoryRepo;

/**
 * The SDK's repository of the linked user's chat categories.
 */
public class CategoryRepoImpl implements CategoryRepo {
}
