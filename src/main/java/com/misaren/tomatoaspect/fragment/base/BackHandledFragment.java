package com.misaren.tomatoaspect.fragment.base;

import com.misaren.tomatoaspect.interfaces.BackHandledInterface;

/**
 * A fragment that may take the back key: on start it tells its activity (a BackHandledInterface)
 * that it is the selected one, and the activity asks onBackPressed first.
 */
public abstract class BackHandledFragment extends BaseFragment {

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof BackHandledInterface) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }

    /**
     * @return true when the fragment handled the back press itself
     */
    public abstract boolean onBackPressed();
}
