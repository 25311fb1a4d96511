/*
 * Hosts a LeftDrawerView, which is built on the first onCreateView call; every later call returns
 * that same view. releaseView passes a refresh to the controller and setActiveState passes the
 * login state to it. Both do nothing until the first onCreateView has created the controller.
 */
package com.altarel.photo.filter.editor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.altarel.photo.filter.editor.view.LeftDrawerView;

public class ContentFragment extends Fragment {

    private View populatedView;
    private LeftDrawerView contentController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        super.onCreateView(inflater, container, savedInstanceState);

        if (populatedView == null) {
            contentController = new LeftDrawerView(getActivity());
            populatedView = contentController.getPopulatedView();
        } else {
            // A View can have only one parent, so the kept view is removed from its previous
            // container before it is returned again. Adding it while it is still attached would
            // throw.
            if (populatedView.getParent() != null) {
                ((ViewGroup) populatedView.getParent()).removeView(populatedView);
            }
        }

        return populatedView;
    }

    public void releaseView() {
        if (contentController != null) {
            contentController.refresh();
        }
    }

    public void setActiveState(boolean loginState) {
        if (contentController != null) {
            contentController.updateLoginState(loginState);
        }
    }
}
