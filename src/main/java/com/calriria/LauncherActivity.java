/*
 * Shows the launcher layout for about 1.5 seconds, then closes itself. onCreate bumps a static
 * instance counter, applies PGPActivity's orientation and screen setup, and starts a thread that
 * sleeps and then posts MSG_FINISH to a handler. The handler calls finish on the thread that
 * created it. onDestroy lowers the counter, so isAlreadyDisplayed is true while any instance is
 * alive.
 */
package com.calriria;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class LauncherActivity extends Activity 
{	
	private static final int MSG_FINISH = 1000; 
	private static int mInstanceNum = 0;
	
	private Handler mActivityHandler = null;
		
    @Override
    protected void onCreate(Bundle savedInstanceState) 
	{        
    	super.onCreate(savedInstanceState);
    	
    	// The counter is static and shared by all instances; onDestroy lowers it again.
    	++mInstanceNum;
    		        
    	setContentView(R.layout.launcher);
    	
    	// The handler must exist before the thread starts, because the thread posts to
    	// mActivityHandler.
    	createActivityHandler();    	
        
    	PGPActivity.fixCurrentOrientation(this);
    	
    	PGPActivity.setScreen(this);
    	    	
    	new Thread()
        {
            @Override
            public void run()
            {
                try
                {                	
                    sleep(1500);
                }
                catch(InterruptedException e){ }
                
                PGPActivity.sendMessage(mActivityHandler, MSG_FINISH, 0, "");
            }
         }.start();
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	
    	--mInstanceNum; 	
    }   
    
    static public boolean isAlreadyDisplayed()
    {
    	return mInstanceNum > 0;
    }   
        
    private void createActivityHandler() 
    {
        // new Handler() binds to the looper of the thread running onCreate, so handleMessage and
        // finish run there.
        mActivityHandler = new Handler()
    	{
    		@Override
    		public void handleMessage(Message msg) 
    		{                                    
    			msg.getData().getString("message"); 
    			msg.getData().getInt("int_value0", 0); 
    			
    			switch (msg.what) 
    			{	
    			case MSG_FINISH:
    				
    				finishActivity();
    			}
    		}
    	};
    }
    
    private void finishActivity()
    {
    	finish();
    }
}
