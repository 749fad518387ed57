/*
 * Hosts one fragment from createFragment in an empty single-pane layout. It gives that fragment
 * the launching intent's data as its arguments and takes the screen title from the intent's title
 * extra when there is one.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixnelio.android.mobilebiz.trial.R;

public abstract class SimpleSinglePaneActivity extends BaseActivity_ {
    protected abstract Fragment createFragment();

    private Fragment fragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_singlepane_empty);
        if (this.getIntent().hasExtra("android.intent.extra.TITLE")) {
            setTitle(this.getIntent().getStringExtra("android.intent.extra.TITLE"));

        }
        final String title = this.getIntent().getStringExtra("android.intent.extra.TITLE");
        // A missing or null title extra leaves the activity's current title, so this line covers
        // both the case above and the fallback.
        setTitle(title != null ? title : getTitle());

        // The fragment is added only on first creation. After recreation the fragment manager has
        // already restored it, and adding it again would stack a second copy, so it is found by
        // the same tag instead.
        if (savedInstanceState == null) { // Add the fragment on initial
                                          // activity setup
            fragment = this.createFragment();
            // Arguments must be set before the fragment is added, while it is still unattached.
            fragment.setArguments(this.intentToBundle(getIntent()));
            getSupportFragmentManager().beginTransaction().add(R.id.root_container, this.fragment, "single_pane").commit();
        }
        else { // Or set the fragment from restored state info
            this.fragment = getSupportFragmentManager().findFragmentByTag("single_pane");
        }
    }
}
