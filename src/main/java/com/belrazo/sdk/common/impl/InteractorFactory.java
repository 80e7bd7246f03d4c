/*
 * A process-wide factory reached through getInstance(). Login, meet-list and binder interactors
 * are built here, so each caller owns its own. The profile interactor is whatever
 * MyProfileInteractorImpl.getInstance() hands out, not an object made here.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.LoginInteractor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;

/**
 * Makes the interactors the SDK calls: a new one on each call, but for the one profile interactor.
 */
public class InteractorFactory {

    /**
     * Built when the class initializes, so getInstance() needs no locking and never sees null.
     */
    private static final InteractorFactory instance = new InteractorFactory();

    public static InteractorFactory getInstance() {
        return instance;
    }

    /**
     * Interactors from separate calls share no fields of their own, so a caller that needs the
     * same one again must keep it.
     */
    public LoginInteractor makeLoginInteractor() {
        return new LoginInteractorImpl();
    }

    /**
     * Unlike the other make methods, this one delegates to the implementation's own getInstance().
     */
    public MyProfileInteractor makeMyProfileInteractor() {
        return MyProfileInteractorImpl.getInstance();
    }

    public UserMeetsInteractor makeUserMeetsInteractor() {
        return new UserMeetsInteractorImpl();
    }

    public BinderInteractor makeBinderInteractor() {
        return new BinderInteractorImpl();
    }
}
