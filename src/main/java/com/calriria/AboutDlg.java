/*
 * Shows an about dialog with the app version, contact links and, when messages have been serviced,
 * connection statistics read from an ActionEngine. The constructor sets the layout, onCreate wires
 * the click handlers and either fills or hides the statistics rows, and onClick sends each tapped
 * view to an email chooser, a browser view, a statistics refresh or dismissal. When another app
 * can't be started, a toast reports it instead of an exception reaching the caller.
 */
package com.calriria;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

public class AboutDlg extends Dialog implements android.view.View.OnClickListener {
	
	static private final String FORUM="http://www.gamepad-vendor.example/forum";
	static private final String WWW="http://www.gamepad-vendor.example";
	static private final String SUBJECT="Pocket Gamepad";
	private ActionEngine mActionEngine;
		
	public AboutDlg(Context context, ActionEngine actionEngine) {
		super(context);
		mActionEngine=actionEngine;
		// The no-title feature has to be requested before setContentView, because Android rejects
		// window features requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_dlg);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        ((ImageButton)findViewById(R.id.buttonCancel)).setOnClickListener(this);
        ((TextView)findViewById(R.id.email)).setOnClickListener(this);
        ((TextView)findViewById(R.id.www)).setOnClickListener(this);
        ((TextView)findViewById(R.id.forum)).setOnClickListener(this);
        
        // With zero sent messages the four statistics rows are hidden and the connection label
        // gets no click handler, so a refresh is only possible when there is data.
        if (mActionEngine.getTotalSentServicedMessages() > 0) {
        	displaySentReceivedMessages();
        	((TextView)findViewById(R.id.connection)).setOnClickListener(this);
        } else {
	        ((TableRow)findViewById(R.id.connectionRow)).setVisibility(View.GONE);
	        ((TableRow)findViewById(R.id.aveResponseRow)).setVisibility(View.GONE);
	        ((TableRow)findViewById(R.id.sentRow)).setVisibility(View.GONE);
	        ((TableRow)findViewById(R.id.droppedRow)).setVisibility(View.GONE);
        }
	    
        setData();
    }
	
	private void displaySentReceivedMessages() {
		int totalSent=mActionEngine.getTotalSentServicedMessages();
		int totalReceived=mActionEngine.getTotalReceivedServicedMessages();
		// The dropped count is the difference, e.g. 10 sent and 8 received shows 2.
		int totalDroppedMessages=totalSent-totalReceived;
		long timeMilis=mActionEngine.getTotalSentReceivedTime();
		// This guard avoids dividing by zero; the average uses integer division, so 1500 ms over 4
		// replies shows 375.
		if (totalReceived>0) {
			((TextView)findViewById(R.id.aveResponse)).setText(getContext().getString(R.string.AboutDlg_ave)+" "+(timeMilis/totalReceived)+", "+getContext().getString(R.string.AboutDlg_max)+" "+mActionEngine.getMaxSentReceivedTime()+" "+getContext().getString(R.string.unit_miliseconds));
		} else {
			((TextView)findViewById(R.id.aveResponse)).setText("???");
		}
		((TextView)findViewById(R.id.sent)).setText(""+totalSent+" "+getContext().getString(R.string.AboutDlg_messages));
		((TextView)findViewById(R.id.dropped)).setText(""+totalDroppedMessages);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.email:
			sendEmail();
			break;
		case R.id.forum:
			openWebPage(FORUM);
			break;
		case R.id.www:
			openWebPage(WWW);
			break;
		case R.id.connection:
			// Re-reading the engine counters refreshes the figures without reopening the dialog.
			displaySentReceivedMessages();
			break;
		case R.id.buttonCancel:
			dismissDlg();
			break;
		}
	}
	
	private void openWebPage(String url) {
	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    try {
	    	getContext().startActivity(intent);
	    } catch (ActivityNotFoundException e) {
	    	MessageDlg.Toast(getContext(), getContext().getString(R.string.AboutDlg_NoViewerInstalled), Toast.LENGTH_LONG);
	    }
	}
	
	private void sendEmail() {
	    try {
	    	
		    Intent emailIntent = new Intent(Intent.ACTION_SEND);
		    emailIntent.setType("text/plain");
		    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getContext().getString(R.string.AboutDlg_EmailAddress) });
		    emailIntent.putExtra(Intent.EXTRA_SUBJECT, SUBJECT);
	    	
		    // Wrapping the intent in a chooser lets the user pick a mail app; any exception while
		    // starting it falls back to a toast.
		    getContext().startActivity(Intent.createChooser(emailIntent, "Send"));
	    } catch (Exception e) {
	    	MessageDlg.Toast(getContext(), getContext().getString(R.string.AboutDlg_EmailClientInstalled), Toast.LENGTH_LONG);
	    	e.printStackTrace();
	    }
	}
	
	private void dismissDlg() {
		try {
			// Any exception from dismiss is swallowed, so a tap on the cancel button never
			// propagates an error.
			dismiss();
		} catch (Exception e) {
		}
	}
	
	private void setData() {
		// Shown as "?" when the package lookup throws.
		String versionName="?";
		try {
			PackageInfo pi;
			pi = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        ((TextView)findViewById(R.id.version)).setText(versionName);
	}
}
