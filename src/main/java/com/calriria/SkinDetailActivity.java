/*
 * Hosts the skin detail fragment on its own screen. It reads the skin index and the dual-pane flag
 * from the launching intent, builds the fragment with them and adds it to the layout on first
 * creation.
 */
package com.calriria;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class SkinDetailActivity extends FragmentActivity {

    public final static String INDEX = "index";
    public final static String DUAL_PANE = "dualPane";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin_detail_activity);
        PGPActivity.setScreen(this);

        Intent intent = getIntent();

        // Missing extras default to index -1 and dualPane false.
        SkinDetailFragment skinDetailFragment = SkinDetailFragment.newInstance(  intent.getIntExtra(INDEX, -1)
                                                                        , intent.getBooleanExtra(DUAL_PANE,false));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is added on the first creation; a recreation restores it from saved state.
        if (savedInstanceState == null) ft.add(R.id.skinDetailLayout, skinDetailFragment);
        ft.commit();
    }

}
