/*
 * Shows a skin list and, on selection, shows details inline in a fragment when the layout has a
 * detail pane, or else starts a detail activity for a result. A RESULT_OK reply's "Action" extra
 * is passed on as this activity's own result before this activity finishes.
 */
package com.calriria;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class SkinListActivity extends FragmentActivity 
    implements SkinListFragment.OnSkinSelectedListener {
    
    /**
     * Request code that onActivityResult matches to recognize the detail activity's reply.
     */
    public static final int SKIN_DETAIL_ACTIVITY = 10002;
 
    private boolean mDualPane;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin_list_layout);
        PGPActivity.setScreen(this);
        // Dual-pane mode depends on whether the inflated layout contains the detail container;
        // without it, each selection launches a new activity.
        mDualPane = findViewById(R.id.dualPaneSkinDetailLayout) != null;
    }
    
    public void onSkinSelected(int index)
    {
        if (mDualPane)
        {
            // Show detail fragment inline
            SkinDetailFragment diff = SkinDetailFragment.newInstance(index, mDualPane);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.dualPaneSkinDetailLayout, diff);
            // An index of -1 still replaces the pane's content but hides the new fragment, leaving
            // the pane empty.
            if(index == -1){
		    	ft.hide(diff);
            }
            else{
            	ft.show(diff);
            }
            ft.commit();
         }
         else
         {
        	 Intent intent = new Intent(this, SkinDetailActivity.class); // Show detail activity
        	 intent.putExtra("index", index);
        	 intent.putExtra("dualPane", mDualPane);
        	 startActivityForResult(intent, SKIN_DETAIL_ACTIVITY);
         }
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    if (requestCode == SKIN_DETAIL_ACTIVITY && resultCode == RESULT_OK) {
	    	// The action defaults to 0 when the extra is absent.
	    	finishListActivity(RESULT_OK, data.getExtras().getInt("Action", 0));
    	}
    }	

    private void finishListActivity(int resultCode, int action){
        Intent intent = new Intent();
        intent.putExtra("Action", action);
        setResult(resultCode, intent);
        finish();	
    }
}
