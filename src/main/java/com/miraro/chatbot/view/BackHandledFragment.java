/*
 * Base fragment that tells its hosting activity which fragment is currently selected. onCreate
 * checks the host and stores it as a BackHandledInterface, and both onStart and onResume register
 * this fragment through it.
 */
package com.miraro.chatbot.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BackHandledFragment extends Fragment {

    protected BackHandledInterface mBackHandledInterface;

    public abstract boolean onBackPressed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails during creation, so onStart and onResume can use mBackHandledInterface without a
        // null check.
        if(!(getActivity() instanceof BackHandledInterface)){
            throw new ClassCastException("ChatMainFragment Hosting Activity must implement BackHandledInterface");
        } else {
            this.mBackHandledInterface = (BackHandledInterface)getActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mBackHandledInterface.setSelectedFragment(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.mBackHandledInterface.setSelectedFragment(this);
    }
}
