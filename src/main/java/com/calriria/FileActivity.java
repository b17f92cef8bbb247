/*
 * Lets the user browse the file system and pick a folder and file name for exporting or importing
 * a skin, then returns them to the caller. Browsing starts in the app's external data folder. Each
 * folder change lists the directory on a worker thread while a progress dialog is shown. The
 * worker hands its list to the UI-thread handler, which copies it into mList, sorts it and
 * refreshes the adapter. OK puts the file name, with the skin suffix added if needed, and the
 * current path into the result intent.
 */
package com.calriria;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class FileActivity extends ListActivity {

	/**
	 * The suffix is matched case-insensitively. It is added to a chosen name that lacks it, and it
	 * decides which files get the skin icon.
	 */
	public static final String SKIN_SUFFIX = ".pgpad";

	/**
	 * KEY_TYPE and KEY_HINT are read from the starting intent. KEY_FILE_NAME and KEY_PATH are
	 * written to the result intent.
	 */
	public static final String KEY_TYPE = "Type";
	public static final String KEY_HINT = "Hint";
	public static final String KEY_FILE_NAME = "FileName";
	public static final String KEY_PATH = "Path";
	
	/**
	 * These are the accepted KEY_TYPE values. Any other value makes setContent return false, so
	 * the activity finishes with RESULT_CANCELED.
	 */
	public static final int EXPORT_SKIN = 1;
	public static final int IMPORT_SKIN = 2;

	private int mType = 0 ;

	private String mOpenedPath = "";
	/**
	 * openFolder raises this depth by one and goBack lowers it. fillListBox adds the back entry
	 * only while it is above zero.
	 */
	private int mOpenedLevel = 0;
	
	private ProgressDialog mProgressDialog = null;

	private Handler mActivityHandler = null;

	private FileAdapter mAdapter = null;
	private ArrayList<FileItem> mList = new ArrayList<FileItem>();
	// Filled by the worker thread, then moved into mList on the UI thread
	// (MSG_DISMISS_PROGRESS_ADAPTER).
	private ArrayList<FileItem> mFilledList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_activity);

		createActivityHandler();
		PGPActivity.setScreen(this);

		Intent intent = getIntent();
		mType = intent.getIntExtra(KEY_TYPE, 0);

		if (setContent() == false) {
			finishFileActivity(RESULT_CANCELED);
		}

		// Browsing starts in the app's external data folder. Its level is the slash count, so
		// "/sdcard/CalriRia" gives 2 and the back entry stays available until the root is
		// reached.
		mOpenedPath = Folders.getExternalDataFolder();
		mOpenedLevel = getPathLevelFromPath(mOpenedPath);
		
		String hint = "";
		if ( intent.hasExtra(KEY_HINT) ) {
			hint = intent.getStringExtra(KEY_HINT); 
		}
		if ( hint.isEmpty() == false ) {
			EditTextWithDelete et = (EditTextWithDelete) findViewById(R.id.fileName);
			et.setText(hint);
		}
		
		fillListBoxThread();
	}


	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter wraps mList itself, so a list position indexes mList directly.
		FileItem fi = mList.get(position);

		switch (fi.mType) {

		case FileItem.BACK:
			goBack();
			break;

		case FileItem.FOLDER:
			openFolder(fi.mName);
			break;

		case FileItem.FILE:
			onFileClick(fi);
			break;
		}
	}


	
	/**
	 * For both types, tapping a file copies its name into the name field, which OK later reads.
	 */
	private void onFileClick(FileItem fi) {
		switch( mType ) {
		case EXPORT_SKIN:
		case IMPORT_SKIN:
			EditTextWithDelete et = (EditTextWithDelete) findViewById(R.id.fileName);
			et.setText(fi.mName);
			break;
		}
	}

	
	/**
	 * Counts the slashes in the path: "/sdcard/CalriRia/skins" gives 3. "/" is a special case
	 * giving 0, because counting would give 1 and the back entry would be offered at the root.
	 */
	public static int getPathLevelFromPath(String path) {

		if (path.equalsIgnoreCase("/")) {
			return 0;
		}

		int level = 0;

		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			if (c == '/') {
				level++;
			}
		}

		return level;
	}


	
	private void finishFileActivity(int result) {		

		// If the result intent cannot be built, for example because the name is empty, the method
		// returns without finish(). The activity stays open after the toast.
		if ( result == RESULT_OK) {
			boolean failed = false;
			Intent intent = new Intent();

			switch(mType) {
			case EXPORT_SKIN:
			case IMPORT_SKIN:
				failed = setIntentForExportSkin(intent) == false;
				break;
			}
			if ( failed ) {
				return;
			}
			setResult(result, intent);

		} 
		else {
			setResult(result);
		}

		finish();
	}


	
	/**
	 * Trims the typed name and adds the suffix only when it is missing. "Blue" becomes
	 * "Blue.pgpad", while "blue.PGPAD" is kept unchanged.
	 */
	private boolean setIntentForExportSkin(Intent intent ) {
		EditTextWithDelete et = (EditTextWithDelete) findViewById(R.id.fileName);
		String file = et.getText().toString().trim();
		
		if( file.isEmpty() ) {
			PGPActivity.sendMessage(mActivityHandler, PGPActivity.MSG_TOAST, Toast.LENGTH_LONG, getString(R.string.FileActivity_BadFileName) );
			return false;
		}
		
		String fileLC = file.toLowerCase();
		if ( fileLC.endsWith(SKIN_SUFFIX) == false) {
			file += SKIN_SUFFIX;
		}
		
		intent.putExtra(KEY_FILE_NAME, file);
		intent.putExtra(KEY_PATH, mOpenedPath);
		return true;
	}
	
	private void dismissProgressDialog() {
		// The field is set to null only after a successful dismiss. Exceptions from dismiss are
		// ignored.
		if( (mProgressDialog != null) && mProgressDialog.isShowing() ) {
			try {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			catch(Exception e) {
			}
		}
	}

	
	private void createActivityHandler() {
		// The handler is created in onCreate, so it runs on the UI thread. The worker thread
		// reports back here with the same codes as passed to sendMessage.
		mActivityHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A missing "message" string is replaced by "" so the toast never receives null.
				String s = msg.getData().getString("message");
				int x = msg.getData().getInt("int_value0", 0);

				if (s == null) {
					s = "";
				}

				switch (msg.what) {
				case PGPActivity.MSG_TOAST:
					MessageDlg.Toast(FileActivity.this, s, x);
					break;
				case PGPActivity.MSG_DISMISS_PROGRESS_ADAPTER: /* the file list has been filled */
					// mList and the adapter are touched only here on the UI thread, after the
					// worker has finished filling its list.
					if (mFilledList != null) {
						mList.clear();
						mList.addAll(mFilledList);
						mFilledList = null;
						sortFiles();
					}
					notifyDataChanged();
					TextView path = (TextView)  findViewById(R.id.path);
					path.setText(mOpenedPath);
					dismissProgressDialog();
					break;
				}
			}
		};
	}


	
	/**
	 * Sets the title for the type. For import the name field is not focusable, so the name comes
	 * only from tapping a listed file.
	 */
	private boolean setContent() {

		switch (mType) {
		case EXPORT_SKIN:
			TextView title = (TextView) findViewById(R.id.title);
			title.setText(R.string.FileActivity_TitleExport);
			break;

		case IMPORT_SKIN:
			title = (TextView) findViewById(R.id.title);
			title.setText(R.string.FileActivity_TitleImport);
			EditTextWithDelete et = (EditTextWithDelete) findViewById(R.id.fileName);
			et.setFocusable(false);
			break;

		default:
			return false;
		}

		return true;
	}


	
	/**
	 * The first call creates the adapter bound to mList. Later calls only notify it, because it
	 * already shares that list.
	 */
	private void notifyDataChanged() {
		if (mAdapter == null) {
			mAdapter = new FileAdapter();
			setListAdapter(mAdapter);
		} 
		else {
			mAdapter.notifyDataSetChanged();
		}
	} 
	
	
	
	private void fillListBoxThread() {
		// The indeterminate dialog stays up until the handler receives the worker's message. Every
		// folder change starts a new worker.
		mProgressDialog = ProgressDialog.show(this, getString(R.string.FileActivity_FillingList), getString(R.string.dialogs_PleaseWait), true);
		
		Thread t = new Thread() {
			public void run() {
				fillListBox();
				/* 10 = the file list has been filled */
				PGPActivity.sendMessage(mActivityHandler, PGPActivity.MSG_DISMISS_PROGRESS_ADAPTER, 0, "");
			}
		};
		t.start();		
	}
	
	
	
	/**
	 * BACK has the lowest type value, so CompareFiles always sorts this entry first.
	 */
	public FileItem getBackItem() {
		FileItem f = new FileItem();
		f.mType = FileItem.BACK;
		f.mName = FileItem.BACK_NAME;
		return f;
	}


	
	/**
	 * Runs on the worker thread and fills mFilledList. If the path is not a directory, mList keeps
	 * its previous content.
	 */
	private void fillListBox() {
		File root = new File(mOpenedPath);

		if (root.isDirectory() == false) {
			return;
		}

		ArrayList<FileItem> filledList = new ArrayList<FileItem>();
		
		if ( mOpenedLevel > 0 ) {
			filledList.add( getBackItem() );
		}

		// listFiles can return null, for example for an unreadable folder. The list then holds
		// only the back entry, if any.
		File[] list = root.listFiles();
		if (list != null) {
			for( File file : list ) {
				FileItem fi = new FileItem();

				if (file.isDirectory()) {
					fi.mType = FileItem.FOLDER;
				} 
				else {
					fi.mType = FileItem.FILE;
				}
				fi.mName = file.getName();

				filledList.add(fi);
			}
		}

		mFilledList = filledList;
	}

	
	/**
	 * Sorts by type, then by name ignoring case, giving the back entry, then folders, then files.
	 * For example, "b.pgpad", a folder "Zed" and "A.pgpad" sort as Zed, A.pgpad, b.pgpad.
	 */
	private void sortFiles() {
		CompareFiles cf = new CompareFiles();		

		try {
			java.util.Collections.sort(mList, cf);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Avoids a double slash at the root: "/" plus "sdcard" becomes "/sdcard", and "/sdcard" plus
	 * "x" becomes "/sdcard/x".
	 */
	private void openFolder(String name) {
		if ( mOpenedPath.endsWith("/")) {
			mOpenedPath += name;
		} 
		else {
			mOpenedPath += "/" + name;
		}
		
		mOpenedLevel++;		
		fillListBoxThread();
	}

	
	/**
	 * Drops the last segment: "/sdcard/x" becomes "/sdcard" and the level goes 2 to 1. "/sdcard"
	 * leaves an empty string, which becomes "/" with level 0.
	 */
	private void goBack() {
		int last = mOpenedPath.lastIndexOf("/");
		if (last >= 0) {
			mOpenedPath = mOpenedPath.substring(0, last);		
			if ( mOpenedPath.length() == 0 ) {
				mOpenedPath = "/";
			}
			mOpenedLevel--;
			fillListBoxThread();
		}
	}


	public void onOKPressed(View v) {
		finishFileActivity(RESULT_OK);
	}


	public void onCancelPressed(View v) {
		finishFileActivity(RESULT_CANCELED);
	}

	

	class CompareFiles implements Comparator<FileItem> {
		@Override
		public int compare(FileItem arg0, FileItem arg1) {
			
			if ( arg0.mType < arg1.mType ) {
				return -1;
			}			
			
			if ( arg0.mType > arg1.mType ) {
				return 1;
			}
			
			return arg0.mName.compareToIgnoreCase(arg1.mName);
		}

	}



	/**
	 * The type constants also set the sort order used by CompareFiles. A value of -1 means unset,
	 * and getView shows no icon for it.
	 */
	class FileItem {
		public static final int BACK 	= 0;
		public static final int FOLDER 	= 1;
		public static final int FILE 	= 2;

		public static final String BACK_NAME = "[..]";
		
		String mName = "";
		int mType = -1;
	}



	class FileAdapter extends ArrayAdapter<FileItem> {

		public FileAdapter() {
			// The adapter is built over mList rather than a copy, so the handler's clear and
			// addAll show up after notifyDataSetChanged.
			super(FileActivity.this, R.layout.file_row, mList);
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled. The icon's visibility is therefore set in every branch, so a
			// reused row never keeps a stale icon.
			if( convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.file_row, parent, false);
			}

			FileItem fi = mList.get(position);

			ImageView iv = (ImageView) convertView.findViewById(R.id.icon);

			switch( fi.mType ) {
			case FileItem.BACK:
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(R.drawable.icon_file_back);
				break;
			case FileItem.FOLDER:
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(R.drawable.icon_file_folder);
				break;
			case FileItem.FILE:
				String lower = fi.mName.toLowerCase();
				if ( lower.endsWith(SKIN_SUFFIX) ) {
					iv.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.icon_pgpad);
				}
				else {
					// INVISIBLE rather than GONE keeps the icon's space, so names of files without
					// the suffix stay aligned with the others.
					iv.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				iv.setVisibility(View.INVISIBLE);
				break;
			}
			
			TextView tv = (TextView) convertView.findViewById(R.id.name);
			tv.setText(fi.mName);

			return convertView;
		}	    	  	

	}


}
