package jy.sdk.gamesdk.ui;

import android.view.View;

/**
 * A spinner shown while a page loads.
 */
public class ProgressLoading extends BaseDialogFragment {

    @Override
    public String getLayoutName() {
        // The layout is looked up by this name, so the resource must keep it.
        return "jy_progress_loading";
    }

    /**
     * Nothing to bind: the spinner shows as laid out.
     */
    @Override
    public void initView(View rootView) {
    }
}
