/*
 * A dialog without a title bar, built from one layout. The heading, message and edit area stay
 * hidden until a setter reveals them, and OK, Cancel and the list appear only when their listener
 * is passed in. OK hands the edit text to its listener and then dismisses; Cancel and list clicks
 * also call their listener before dismissing. mDisableAttitude is static state read through
 * isAttitudeDisabled: it is raised when a dialog flagged by setStopAttitude is created and cleared
 * when any dialog leaves its window. mOwnerHeightPx sets the toast offset. On detach the dialog
 * asks the owner's handler to hide the system UI.
 */
package com.calriria;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class MessageDlg extends Dialog implements View.OnClickListener
{
	public interface CancelListener
	{		
		public void cancelPressed();		
	};
	
	public interface OKListener
	{		
		public void okPressed(String edit);
	};
	
	public interface ListClickListener
	{		
		public void listItemPressed(String item, int num);
	};
	
	/**
	 * onCreate reads this only once, when the dialog is created, so setStopAttitude must be called
	 * before the first show.
	 */
	private boolean mAttitudeStartStop = false;
	
	private Context mMainContext;
	
	private Handler mActivityHandler;
	
	private CancelListener mCancelListener = null;
	private OKListener	   mOKListener = null;
	private ListClickListener mListClickListener = null;
	
	public static int mOwnerHeightPx;
	
	/**
	 * Static, so one flag serves all dialogs.
	 */
	private static boolean mDisableAttitude = false;
		
	/**
	 * This is the adapter's backing list; it stays null until setListItems runs.
	 */
	ArrayList<String> mStringList = null;
	StringAdapter mAdapter = null;
	
	public MessageDlg(Context context, Handler activityHandler, CancelListener cancelListener, OKListener okListener, ListClickListener listClickListener) 
	{
		super(context);
		
		mActivityHandler = activityHandler;
		mMainContext = context;
		
		// The window feature must be requested before content is set, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);        
        this.setContentView(R.layout.message_dlg);
        
        // hide GUI
        ((TextView)findViewById(R.id.headingInfo)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.message)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.linearLayoutEdit)).setVisibility(View.GONE);
        
        // With a null listener the button is hidden, so a button only shows when a caller handles
        // it.
        if(cancelListener == null)
        {
        	((ImageButton)findViewById(R.id.buttonCancel)).setVisibility(View.GONE);
        }
        else
        {
        	mCancelListener = cancelListener;
            ((ImageButton)findViewById(R.id.buttonCancel)).setOnClickListener(this);
        }        
                        
        if(okListener == null)
        {
        	((ImageButton)findViewById(R.id.buttonOK)).setVisibility(View.GONE);
        }
        else
        {
        	mOKListener = okListener;
            ((ImageButton)findViewById(R.id.buttonOK)).setOnClickListener(this);
        }
        
        if(listClickListener == null)
        {
        	((LinearLayout)findViewById(R.id.linearLayoutList)).setVisibility(View.GONE);
        }
        else
        {
        	mListClickListener = listClickListener;
        	
        	((ListView)findViewById(R.id.List)).setOnItemClickListener(new AdapterView.OnItemClickListener() 
        	{
                @Override
                public void onItemClick(AdapterView<?>  parent, View view, int position, long id) 
                {                         
                     onListItemClick(position);          
                }
            });
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if(mAttitudeStartStop)
		{
			mDisableAttitude = true;
		}
	}
	
	@Override
	public void show()
	{
		if(PGPActivity.enableHideAndroidUI())
		{
			// The window is shown non-focusable until hideAndroidUI has run on its decor view.
			// Clearing the flag afterwards lets the dialog take input.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			
			super.show();
			
			PGPActivity.hideAndroidUI(getWindow().getDecorView());
			
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
		{
			super.show();
		}
	}
	
	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		
		// Cleared on any dialog's detach, even one that never raised the flag.
		mDisableAttitude = false;
		
		if(mActivityHandler != null)
		{
			// The owner is told to hide its UI again whenever the dialog leaves the window, however
			// it was closed.
			PGPActivity.sendMessage(mActivityHandler, PGPActivity.MSG_HIDE_ANDROID_UI, 0, "");
		}
	}
	
	@Override
	public void onBackPressed()
	{	
		super.onBackPressed();
	}
	
	public void setStopAttitude(boolean stop)
	{
		mAttitudeStartStop  =  stop;	
	}
	
	public void setTitle(String title)
	{	
		TextView title_txt = (TextView)findViewById(R.id.headingInfo);
		
		title_txt.setText(title);
		title_txt.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void setTitle(int id)
	{
		setTitle(getContext().getString(id));		
	}
	
	public void setCancelIcon(int id)
	{
		((ImageButton)findViewById(R.id.buttonCancel)).setImageResource(id);
	}
	
	public void setOKIcon(int id)
	{
		((ImageButton)findViewById(R.id.buttonOK)).setImageResource(id);
	}
	
	public void setMessage(String message)
	{
		TextView msg_txt = (TextView)findViewById(R.id.message);
		
		msg_txt.setText(message);
		msg_txt.setVisibility(View.VISIBLE);
	} 
	
	/**
	 * The array is copied into a list that backs a new adapter, so later changes to the array are
	 * not shown. An empty array gives an empty list.
	 */
	public void setListItems(String []list)
	{		
		mStringList = new ArrayList<String>(list.length);
		
		for(int i=0; i<list.length; ++i)
		{
			mStringList.add(list[i]);
		}
		
		mAdapter = new StringAdapter();
		((ListView)findViewById(R.id.List)).setAdapter(mAdapter);
	} 
	
	public void setMessage(int id)
	{
		setMessage(getContext().getString(id));		
	}
	
	/**
	 * Setting the text or the hint reveals the edit area; OK passes its current text on.
	 */
	public void setEdit(String text)
	{
		((EditText)findViewById(R.id.editText)).setText(text);
		((LinearLayout)findViewById(R.id.linearLayoutEdit)).setVisibility(View.VISIBLE);
	}
	
	public void setEditHint(String hint)
	{
		((EditText)findViewById(R.id.editText)).setHint(hint);
		((LinearLayout)findViewById(R.id.linearLayoutEdit)).setVisibility(View.VISIBLE);
	}
	
	public void setEditHint(int id)
	{
		setEditHint(getContext().getString(id));
	}
	
	@Override
	public void setCancelable(boolean cancelable)
	{
		super.setCancelable(cancelable);		
	}

	@Override
	public void onClick(View v) 
	{		
		switch(v.getId())
		{
		case R.id.buttonCancel:
			
			onCancelPressed();
			
			break;
		
		case R.id.buttonOK:
			
			onOKPressed();
			
			break;
		}
	}	

	private void onCancelPressed()
	{		
		if(mCancelListener != null)
		{
			mCancelListener.cancelPressed();
		}
		
		// Any exception from dismiss is ignored; the listener has already run either way.
		try
		{
			dismiss();
		}
		catch(Exception e)
		{			
		}	
	}
	
	private void onOKPressed()
	{
		if(mOKListener != null)
		{
			// The edit text is read before dismiss.
			mOKListener.okPressed(((EditText)findViewById(R.id.editText)).getText().toString());
		}
		
		try
		{
			dismiss();
		}
		catch(Exception e)
		{			
		}				
	}
	
	/**
	 * Inflates the custom toast layout and places it bottom-centre, raised by one fifteenth of
	 * mOwnerHeightPx. For example, 1500 px gives 100 px, and the default 0 gives no offset.
	 * Returns false for a null context or on any exception.
	 */
	static public boolean Toast(Context context, String text, int duration)
	{
		if(context == null)
		{
			return false;
		}
		
		try
		{           
		    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View layout = inflater.inflate(R.layout.toast, null);

		    ((TextView)layout.findViewById(R.id.message)).setText(text);
		    	       	    
		    Toast toast = new Toast(context);
		    toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, mOwnerHeightPx / 15);
		    toast.setDuration(duration);
		    
		    toast.setView(layout);
		    
		    toast.show();
		    
		    return true;
		}
		catch(Exception e)
		{		
			e.printStackTrace();
		}
		
		return false;
	}
	
	static public boolean Toast(Context context, int id, int duration)
	{
		if(context == null)
		{
			return false;
		}
				
		return Toast(context, context.getString(id), duration);
	}
	
	public static boolean isAttitudeDisabled()
	{
		return mDisableAttitude;
	}
	
	/**
	 * Without a listener the click does nothing and the dialog stays open. The position indexes
	 * mStringList, which the adapter shows in the same order.
	 */
	private void onListItemClick(int num)
	{
		if(mListClickListener != null)
		{
			mListClickListener.listItemPressed(mStringList.get(num), num);
			try
			{
				dismiss();
			}
			catch(Exception e)
			{			
			}	
		}
	}
	
	class StringAdapter extends ArrayAdapter<String>
	{
		StringAdapter() 
		{
			// The adapter wraps mStringList itself, so the list must be filled before
			// construction, as setListItems does.
			super(mMainContext, R.layout.message_dlg_row, mStringList);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View row = convertView;
     
			// A recycled row is reused when the ListView supplies one.
			if(row==null) 
			{
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.message_dlg_row, parent, false);
			}
     
			TextView label1=(TextView)row.findViewById(R.id.name);			
			label1.setText(mStringList.get(position));
			
			return(row);
		}
	}
}
