/*
 * Defers building a fragment's content until the fragment is visible to the user. onCreateView
 * returns an empty frame at once. The content goes into that frame through onCreateViewLazy, which
 * calls setContentView, either right away when the fragment is already visible or later from
 * setUserVisibleHint. The created flag gates the lazy resume and pause hooks and is cleared along
 * with the view, so a new view builds its content again.
 */
package com.belrazo.binder.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A fragment that makes its content only when it is first visible (onCreateViewLazy), and hears resume and pause
 * (onResumeLazy, onPauseLazy) only once the content is there.
 */
public class LazyFragment extends Fragment {

    private FrameLayout root;
    private ProgressBar progressBar;
    private Bundle savedState;
    private boolean created;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = new FrameLayout(inflater.getContext());
        // Kept so that lazy creation, even if it comes later, still gets the state this view was
        // made with.
        savedState = savedInstanceState;
        if (getUserVisibleHint()) {
            createLazy();
        }
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // root is null when the hint arrives before onCreateView; in that case onCreateView builds
        // the content itself.
        if (isVisibleToUser && root != null && !created) {
            createLazy();
            // If the fragment is already resumed, onResume has passed without a lazy call, so the
            // call is made here.
            if (isResumed()) {
                onResumeLazy();
            }
        }
    }

    private void createLazy() {
        created = true;
        onCreateViewLazy(savedState);
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    public void onResumeLazy() {
    }

    public void onPauseLazy() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (created) {
            onResumeLazy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (created) {
            onPauseLazy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        created = false;
        root = null;
    }

    public void setContentView(int layoutResId) {
        // This needs root, so call it only while the view exists, for example from
        // onCreateViewLazy. The bar is added last so it sits centred above the inflated layout.
        root.removeAllViews();
        LayoutInflater.from(root.getContext()).inflate(layoutResId, root, true);
        progressBar = new ProgressBar(root.getContext());
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public View findViewById(int id) {
        // Returns null once the view is destroyed.
        return root == null ? null : root.findViewById(id);
    }

    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
