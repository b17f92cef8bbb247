package com.calriria;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SkinListFragment extends ListFragment implements View.OnClickListener {
	
	private static final String DO_NOT_SHOW =		"DoNotShow";
	private static final int	FILE_EXPORT_ACTIVITY =	11000;
	private static final int	FILE_IMPORT_ACTIVITY =	11001;
	private static final int	MENUITEM_EXPORT =		100;
	private static final int 	MENUITEM_DELETE = 		101;
	private static final int 	MENUITEM_EDIT_XML = 	102;
	private static final int 	MENUITEM_VIEW_XML = 	103;
	private static final int 	MENUITEM_DUPLICATE = 	104;
	
	public static SkinHeader 	mPressedSkinListItem = null;
	private ProgressDialog		mProgressDialog = null;
	private Handler 			mFragmentHandler = null;			// Обработчик сообщений из рабочих потоков
	private int[]				mSkinsForExport = null;				// Список индексов скинов для экспорта
	
	private int					mSelectedSkinPosition = -1;
	private SkinListAdapter 	mAdapter = null;
	private ArrayList<SkinHeader> mSkinList = new ArrayList<SkinHeader>();	// Здесь будут все скины
	// Filled by the worker thread, then moved into mSkinList on the UI thread
	// (MSG_DISMISS_PROGRESS_ADAPTER).
	private ArrayList<SkinHeader> mFilledSkinList = null;
	private int					mLoadedSkinSource = 0;				// Источник текущего скина
	private String				mLoadedSkinPath = "";				// Папка текущего скина
	// Interface implementation
	private OnSkinSelectedListener mOnSkinSelectedListener;
	private boolean 			mDualPane;
    

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.skin_list, container, false);
		setListeners(v);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The -1 default matches no skin source, so before any skin has been loaded no row is
		// marked active and deleting is never blocked for that reason.
		mLoadedSkinSource =	pref.getInt("loadedSkinSource", -1);
		mLoadedSkinPath =	pref.getString("loadedSkinPath", "");
		
		return v;
	}
    // Слушатели нажатия кнопок
	@Override
	public void onClick(View view) {
    	switch (view.getId()) {
	    	case R.id.buttonImport:
    			startImportActivity();
	    		break;

	    	case R.id.buttonCancel:
    			finishActivity();
	    		break;
    	}
	}
    

    // Вызывается после того, как все View отработают свой onCreateView. 
    // К этому моменту гарантируется, что ListView уже создан.
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);

    	// Определяем - двухпанельный ли вид или нет.
        View detailsFrame = getActivity().findViewById(R.id.dualPaneSkinDetailLayout);
        // The detail frame exists only in the two-pane layout. It must be looked up here, once the
        // activity's views are created.
        mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;
        // Create context menu
        registerForContextMenu( getListView() );
		// Create activity handler
		createActivityHandler();
        // Create skin list
		FillListBoxThread();
    }
    // Parent activity must implement OnSkinSelectedListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOnSkinSelectedListener = (OnSkinSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnRulerSelectedListener");
        }
    }

    // Clicking on skin item
    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Update details if there are two menu panels
        if (mDualPane) {
        	mSelectedSkinPosition = position;
        	notifyDataChanged(false);
		}    
    	// The static field lets other screens read the clicked header. It is cleared after a
    	// delete only in two-pane mode.
    	mPressedSkinListItem = mSkinList.get(position);
    	mOnSkinSelectedListener.onSkinSelected(position);
	}
    
    // Показ контекстного меню для элемента
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        SkinHeader thisSkin = mSkinList.get(info.position);
    	menu.add(Menu.NONE, MENUITEM_EXPORT, Menu.NONE, R.string.ContextMenu_Export);
    	// Asset skins are read-only, so they get no delete item.
    	if (thisSkin.mSource != SkinTab.SOURCE_ASSETS) {
    		menu.add(Menu.NONE, MENUITEM_DELETE, Menu.NONE, R.string.ContextMenu_Delete);
    	}
    	menu.add(Menu.NONE, MENUITEM_DUPLICATE, Menu.NONE, R.string.ContextMenu_Duplicate);
    	if (thisSkin.mSource == SkinTab.SOURCE_PATH_EXTERNAL) {
    		menu.add(Menu.NONE, MENUITEM_EDIT_XML, Menu.NONE, R.string.ContextMenu_EditXML);
    	}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		int pos = info.position;
    	switch (item.getItemId()) {
	    	case MENUITEM_EXPORT:
	    		startExportActivity( pos );
	    		return true;
	    	case MENUITEM_DELETE:
	    		deleteSkinDialog(pos);
	    		return true;
	    	case MENUITEM_EDIT_XML:
	    		editXML( pos );
	    		return true;
	    	// This item is never added to the menu. The case only consumes the id.
	    	case MENUITEM_VIEW_XML:
	    		return true;
	    	case MENUITEM_DUPLICATE:
	    		duplicateSkinDialog(pos);
	    		return true;
    	}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
      
		switch(requestCode) {
			case FILE_EXPORT_ACTIVITY:
				if(resultCode == Activity.RESULT_OK){		
					exportSkinsThread( data.getExtras().getString("Path", ""), 
									data.getExtras().getString("FileName", "") );
				}
				break;
			case FILE_IMPORT_ACTIVITY:
				if(resultCode == Activity.RESULT_OK){		
					importSkinsThread( data.getExtras().getString("Path", ""), 
									data.getExtras().getString("FileName", "") );
				}
				break;
	      }
	}

	private void setListeners(View v) {
    	ImageButton	button = (ImageButton) v.findViewById(R.id.buttonImport);
		button.setOnClickListener(this);
    	button = (ImageButton) v.findViewById(R.id.buttonCancel);
		button.setOnClickListener(this);
	}
	// Create message handler to interact with worker threads
	private void createActivityHandler() {
		// The handler is bound to the thread that creates it, here the UI thread, so worker
		// threads reach the views only through these messages.
		mFragmentHandler = new Handler() {
	    	@Override
	        public void handleMessage(Message msg) {
 		       String messageText;
		       messageText =  msg.getData().getString("message");
		       int int_value0 = msg.getData().getInt("int_value0", 0);
		       if ( messageText == null ) {
		           messageText = "";
		       }
		 	   // Message codes used by the worker threads: a toast shows the "message" text, the
		 	   // progress dialog code only closes the dialog, and the adapter code refreshes the
		 	   // list, scrolls to the active skin and then closes the dialog.
		 	   switch (msg.what) {
			       case PGPActivity.MSG_TOAST:
			    	   MessageDlg.Toast(getActivity(), messageText, int_value0);
			    	   break;
			      case PGPActivity.MSG_DISMISS_PROGRESS_DIALOG:
			    	  dismissProgressDialog();
			    	  break;
			      case PGPActivity.MSG_DISMISS_PROGRESS_ADAPTER:
			    	  if ( mFilledSkinList != null ) {
			    		  mSkinList.clear();
			    		  mSkinList.addAll( mFilledSkinList );
			    		  mFilledSkinList = null;
			    		  // Sort skin list
			    		  sortSkins();
			    	  }
			    	  notifyDataChanged(true);
			    	  dismissProgressDialog();
			    	  break;
		 	   }
	    	}
	 	};
	 	
	}
	
	// Close progress bar dialog
	private void dismissProgressDialog() {
        // Setting the field to null makes a second dismiss message a no-op. A failed dismiss, for
        // example after the activity is gone, is swallowed and leaves the field set.
        if (mProgressDialog != null && mProgressDialog.isShowing() ) {
        	try {
           		mProgressDialog.dismiss();
           		mProgressDialog = null;
        	} catch(Exception e) {
        	}
        }	
	}
	// Update information in the list of skins
	private void	notifyDataChanged( boolean autoscroll ) {
		// The adapter wraps mSkinList itself, so after it exists a notify is enough to show
		// changes made to the list.
		if ( mAdapter == null ) {
			mAdapter = new SkinListAdapter();
      	  	setListAdapter( mAdapter );
		}
		else {
       	  	mAdapter.notifyDataSetChanged();
		}
      	// Autoscroll to the current skin
      	if ( autoscroll ) {
      		setActiveSkinVisible();
      	}
	}
	
	// Analyze all skins in assets, in internal and external data skin folders
	private void	FillListBoxThread() {
	 	mProgressDialog = 
	 			ProgressDialog.show(getActivity(), 
					getString(R.string.dialogs_FillingSkinList),
					getString(R.string.dialogs_PleaseWait), true);
		Thread	thread =
			new Thread(){
				public void run() {
					fillListBox();
					PGPActivity.sendMessage( mFragmentHandler, PGPActivity.MSG_DISMISS_PROGRESS_ADAPTER, 0, "");
				}
			};
		thread.start();
	}
	
	/**
	 * Order matters: assets first, then internal and external folders. The final sort by name then
	 * decides the shown order, and the source codes set here drive the menus, the icons and
	 * deletion. The list is filled off the list view, which shows it after
	 * MSG_DISMISS_PROGRESS_ADAPTER.
	 */
	private void	fillListBox() {
		// A new list
		mFilledSkinList = new ArrayList<SkinHeader>();
		// Add all skins from assets
		addAssetsSkinsToList();
		// Then add all skins from internal data folder
		addPathSkinsToList( Folders.getInternalDataSkinFolder(), SkinTab.SOURCE_PATH_DATA);
		// Then add all skins from external data folder
		addPathSkinsToList( Folders.getExternalDataSkinFolder(), SkinTab.SOURCE_PATH_EXTERNAL);
	}
	// Add all skins from path to list
	private boolean addPathSkinsToList( String path, int source ) {
		try {
			File sdCard = new File(path);
			// A missing folder returns false without touching the list. A folder with no skins
			// returns true.
			if (sdCard.isDirectory() ) {
				File[] sdCardList = sdCard.listFiles();
				if ( sdCardList != null ) {
					for ( File f : sdCardList) {
						if ( f.isDirectory() ) {
							// Check skins.xml
							File skins_xml = new File(f.getAbsolutePath()+"/skins.xml");
							if ( skins_xml.isFile() ) {
								// A stream that fails to parse is still closed. An exception while
								// opening it skips the rest of this folder.
								FileInputStream inStream = new FileInputStream(skins_xml);
								addSkinToList( inStream, source, f.getAbsolutePath());
								inStream.close();
							}
						}
					}
				}
				return true;				// Extracting info from skins.xml was successful
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;						// There are some problems in extracting info from skins.xml
	}
	// Add all skins from assets to list
	private boolean addAssetsSkinsToList() {
		try {
			String[] assetsSkinList = getResources().getAssets().list("skins");
			if ( assetsSkinList != null ) {
				for( int i = 0; i < assetsSkinList.length; ++i ) {
					addAssetSkinToList( assetsSkinList[i] );
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	// 	Add to list information from skins.xml in assets
	private boolean addAssetSkinToList( String skinPath ) {
		try {
	    	InputStream	is = getActivity().getResources().getAssets().open("skins/"+skinPath+"/skins.xml");
			if ( is != null ) {
				addSkinToList( is, SkinTab.SOURCE_ASSETS, skinPath );
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	// 	Parses skins.xml and adds it to list
	private boolean addSkinToList( InputStream is, int source, String path ) {
		try {
	    	
			XmlPullParser parser = 	XmlPullParserFactory.newInstance().newPullParser();
	    	parser.setInput( is, null );
	    	int eventType = parser.getEventType();
	    	while ( true ) {
				if (eventType != XmlPullParser.END_DOCUMENT) {
					if ( eventType == XmlPullParser.START_TAG ) {
	            		if ( parser.getName().equals("GeneralInfo") ) {
	            			SkinHeader	header = new SkinHeader();
	            			if ( XMLDecode.decodeGeneralInfo( parser, header ) ) {
	        					if ( !header.mName.equalsIgnoreCase( DO_NOT_SHOW) ) {
	                    			header.mSource = source;
	                    			header.mPath = path;
	                    			mFilledSkinList.add( header );
	        					}
	            			}
	            		}
	            	}
					if ( eventType == XmlPullParser.END_TAG ) {
	            		if ( parser.getName().equals("GeneralInfo") ) {
	                    	return true; 
	            		} 
	            	}
	    		}
	            else {
	            	// Reaching the end of the document without a closing GeneralInfo tag still
	            	// counts as success.
	            	break; // in case "end of document" is reached before "/GeneralInfo"
	            }
	    		eventType = parser.next();
	    	}
	    	return true;
    	} 
	    catch (Exception e) {
	    	e.printStackTrace();
    	}
		return false;
	}
	
	// Sort all skins by name
	private void	sortSkins() {
		final CompareSkins	compareSkins = new CompareSkins();
		try {
			Collections.sort( mSkinList, compareSkins );
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	private void 	startExportActivity( int pos ) {
		// Only single skin is selected
    	mSkinsForExport = new int[1];
    	// Export always sends exactly one skin, taken from the context-menu position.
    	mSkinsForExport[0] = pos;
		// Start activity to entering filename
		Intent i = new Intent(getActivity(), FileActivity.class);
		// EXPORT_SKIN asks FileActivity for a file name to save to, and IMPORT_SKIN asks it for
		// a file to import.
		i.putExtra( "Type", FileActivity.EXPORT_SKIN );
    	i.putExtra( "Hint", mSkinList.get(pos).mName );
		startActivityForResult(i, FILE_EXPORT_ACTIVITY);
	}

	private void 	startImportActivity() {
		// Start activity to entering filename
		Intent i = new Intent(getActivity(), FileActivity.class);
		i.putExtra( "Type", FileActivity.IMPORT_SKIN );
		startActivityForResult(i, FILE_IMPORT_ACTIVITY);
	}
	
	
	// Start exporting skins in separate thread, show progress edbar indicating exporting
	private void	exportSkinsThread( final String path, final String fileName )  {
	 	mProgressDialog = 
	 			ProgressDialog.show(getActivity(), 
						getString(R.string.dialogs_Exporting),
						getString(R.string.dialogs_PleaseWait), true);
		Thread	thread = 
			new Thread(){
				public void run() {
					exportSkins( path, fileName );
			 		PGPActivity.sendMessage( mFragmentHandler, PGPActivity.MSG_DISMISS_PROGRESS_DIALOG, 0, "");
				}
			};
		thread.start();
	}

	// Exports all skins from mSkinsForExport list to zip file 
	private void 	exportSkins(String path, String fileName) {

		String sdCardName = "";
		if ( path.endsWith("/")) {
			sdCardName = path + fileName;
		}
		else {
			sdCardName = path + "/" + fileName;		
		}
		
		// New ZIP archive
	    File zipFile = new File( sdCardName );
	    try {
	     	ZipOutputStream  	zipOutputStream = 
    			new ZipOutputStream(new FileOutputStream(zipFile));
	     	
	     	// Walk on all selected skins and export them
	     	for( int i = 0; i < mSkinsForExport.length; ++i ) {
	     		SkinHeader	thisSkin = mSkinList.get(mSkinsForExport[i]);
		    	// An assets skin has the folder name under "skins" in mPath. The data and external
		    	// skins are folders on disk, where mPath is an absolute path. Any other source
		    	// value is skipped without a message.
		    	switch ( thisSkin.mSource ) {
				case SkinTab.SOURCE_ASSETS:
					exportAssetsSkin( zipOutputStream, thisSkin.mPath );
					break;
				case SkinTab.SOURCE_PATH_DATA:
				case SkinTab.SOURCE_PATH_EXTERNAL:
					exportPathSkin( zipOutputStream, thisSkin.mPath );
					break;
		    	}
	     	}
	     	zipOutputStream.close();
		}
	    catch (Exception e) {
			PGPActivity.sendMessage( mFragmentHandler, PGPActivity.MSG_TOAST, Toast.LENGTH_LONG,
					getString(R.string.dialogs_ExportingError));
	    	e.printStackTrace();
		}
	}
	
	//Exports single skin (folder) to zip file
	private void 		exportAssetsSkin( ZipOutputStream  zipOutputStream, String skinPath )  throws Exception {
		
		String path = "skins/"+skinPath;
		String[] assetsSkinList = getResources().getAssets().list(path);
		if ( assetsSkinList != null ) {
			for( int i = 0; i < assetsSkinList.length; ++i ) {
				// Open file from assets
		    	InputStream is = getResources().getAssets().open(path+"/"+assetsSkinList[i]);
		    	// Save it in zip archive
		    	putInputStreamToZIP( zipOutputStream, is, skinPath+"/"+assetsSkinList[i] ); 
		    	is.close();
			}
		}
	}
	/**
	 * Returns the last two path segments, cut after the second '/' counted from the end. For
	 * example "/x/skins/NES/skins.xml" gives "NES/skins.xml", so each zip entry keeps its skin
	 * folder name. A path with fewer than two slashes is returned unchanged.
	 */
	public static String getSkinPath( String fullPath ) {
		int	l = fullPath.length();
		int count = 0;
		// Scanning runs from the end, so a trailing '/' counts as one of the two slashes.
		for ( int i = l - 1; i >= 0; --i ) {
			char c = fullPath.charAt(i);
			if ( c == '/' ) { ++count; }
			if ( count == 2 ) {
				return fullPath.substring(i + 1, l);
			}
		}
		return fullPath;
	}
	
	private boolean 	exportPathSkin( ZipOutputStream  zipOutputStream, String sd_skinPath )  throws Exception {
		
		File sdCard = new File(sd_skinPath);
		if ( sdCard.isDirectory() ) {
			File[] sdCardList = sdCard.listFiles();
			if ( sdCardList != null ) {
				for ( File f : sdCardList ) {
					// Only plain files at the top level of the skin folder are exported.
					// Subfolders are not walked.
					if ( !f.isDirectory() ) {
						FileInputStream inStream = new FileInputStream( f );
				    	// Save it in zip archive
						// Get abolute path in the form "VisualPages/skins/NES.3x-PCPad-AF-v1.2".
						// We need only "NES.3x-PCPad-AF-v1.2" to be stored in zip archive
						String zipingSkinPath = getSkinPath( f.getAbsolutePath() );
				    	putInputStreamToZIP( zipOutputStream, inStream, zipingSkinPath);
						inStream.close();
					}
				}
			}
			return true;
		}
		return false;
	}

	private void 	putInputStreamToZIP( ZipOutputStream zipStream, InputStream inStream, String fileName )  throws IOException  {
	      int count;
	      byte data[] = new byte[1024];
	      zipStream.putNextEntry(new ZipEntry( fileName ));
	      // read() returns -1 at end of stream. Stopping on 0 as well only matters for a stream
	      // that returns 0 before its end.
	      while ((count = inStream.read(data)) > 0) {
	    	  zipStream.write(data, 0, count);
	      }
	      zipStream.closeEntry();
	}

	// Import all skins from zip file
	// Start importing skins in separate thread, show progress bar indicating importing
	private void	importSkinsThread( final String path, final String fileName )  {
	 	mProgressDialog = 
	 			ProgressDialog.show(getActivity(), 
						getString(R.string.dialogs_Importing),
						getString(R.string.dialogs_PleaseWait), true);
		Thread	thread = 
			new Thread(){
				public void run() {
					importSkins( path, fileName );
					fillListBox();
			 		PGPActivity.sendMessage( mFragmentHandler, PGPActivity.MSG_DISMISS_PROGRESS_ADAPTER, 0, "");
				}
			};
		thread.start();
	}
	private void 	importSkins(String path, String fileName) {
		// Get zip file
		String zipFile = "";
		if ( path.endsWith("/")) {
			zipFile = path + fileName;
		}
		else {
			zipFile =path + "/" + fileName;		
		}
	    try {
	     	ZipInputStream  	zipInputStream = 
    			new ZipInputStream( new FileInputStream(zipFile) );
			ZipEntry 		zipEntry;
			
			// Every entry is written into the internal data skin folder, no matter where the skin
			// was exported from.
			while (( zipEntry = zipInputStream.getNextEntry()) != null ) {
	            String temp_name = zipEntry.getName();		// Get full path of the file/folder from zip file
	            String file_name = getFileNameFromPath( temp_name );
	            String fold_name = getFolderFromPath( 	temp_name );
	            // Skip files that are not acceptable and folders pointing outside the skin folder
	            if ( !XMLDecode.isFileAcceptable( file_name ) || fold_name.equals("..") ) {
	            	zipInputStream.closeEntry();
	            	continue;
	            }
	            // Create folders recursively
	            String fullPath = Folders.getInternalDataSkinFolder() + "/" + fold_name;
	            File f = new File( fullPath );
	      	    // mkdirs() returns false when the folder already exists. Its result is ignored so
	      	    // that several files of one skin can go into the same folder.
	      	    f.mkdirs();
	      	    // Create file for writing
	            byte buffer[] = new byte[1024];
	      	    // An existing file with the same name is overwritten.
	      	    FileOutputStream fileInputStream = new FileOutputStream(fullPath + "/" + file_name);
        		int readedBytes;
        		while ((readedBytes = zipInputStream.read(buffer)) > 0) {
        			fileInputStream.write(buffer, 0, readedBytes);
        		}
        		fileInputStream.close();
	            zipInputStream.closeEntry();
			}
			zipInputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			PGPActivity.sendMessage( mFragmentHandler, PGPActivity.MSG_TOAST, Toast.LENGTH_LONG, getString(R.string.dialogs_FileReadError));
		} catch (IOException e) {
			e.printStackTrace();
			PGPActivity.sendMessage( mFragmentHandler, PGPActivity.MSG_TOAST, Toast.LENGTH_LONG, getString(R.string.dialogs_FileReadError));
	    } 
	}
	// Take full path asVisualPages/skins/NES.3x-PCPad-AF-v1.2
	private static String	getFileNameFromPath( String fullPath ) {
		if ( fullPath.isEmpty() ) return "";
		if ( fullPath.endsWith("/") ) return "";
		int filedelim = fullPath.lastIndexOf("/");  
	    if ( filedelim >= 0 ) { 
	    	fullPath = fullPath.substring( filedelim+1, fullPath.length() );
	    } 
	    return fullPath;
	}
	// Take full path as "VisualPages/skins/NES.3x-PCPad-AF-v1.2"
	private static String	getFolderFromPath( String fullPath ) {
		if ( fullPath.isEmpty() ) return "";
		if ( fullPath.endsWith("/") ) return "";
		int filedelim = fullPath.lastIndexOf("/");  
	    if ( filedelim >= 0 ) { 
	    	fullPath = fullPath.substring( 0, filedelim );
	    	// Now fullPath = "VisualPages/skins"
	    } 
	    else
	    	return "";												// Incorrect folder
		filedelim = fullPath.lastIndexOf("/");					// /VisualPages	    stops here
	    if ( filedelim >= 0 ) { 
	    	fullPath = fullPath.substring( filedelim+1, fullPath.length() );
	    } 
	    return fullPath;
	}

	// Display skin in text editor
	private void editXML( int pos ) {
		SkinHeader	thisSkin = mSkinList.get(pos);
	    Intent intent;
	    try {
			  intent = new Intent( android.content.Intent.ACTION_EDIT);
			  intent.setDataAndType(Uri.parse("file://"+thisSkin.mPath+"/skins.xml"), "text/xml");
	          startActivity(intent);
    	} catch(Exception e)  {
    		e.printStackTrace();
    	}
	}

    private void deleteSkinDialog(final int pos) {
    	
		SkinHeader	thisSkin = mSkinList.get(pos);
    	// Cannot delete assets skin
    	if ( thisSkin.mSource == SkinTab.SOURCE_ASSETS ) {
			PGPActivity.sendMessage( mFragmentHandler, PGPActivity.MSG_TOAST, Toast.LENGTH_LONG, getString(R.string.SkinListFragment_DeleteAssets));
    		return;
    	}
    	// Cannot delete currently active skin
    	if ( isThisActiveSkin(thisSkin) ) {
			PGPActivity.sendMessage( mFragmentHandler, PGPActivity.MSG_TOAST, Toast.LENGTH_LONG, getString(R.string.SkinListFragment_DeleteActiveSkin));
    		return;
    	}
    	MessageDlg dlg = new MessageDlg(getActivity(), null, new MessageDlg.CancelListener() {
			@Override
			public void cancelPressed() {
			}
		}, new MessageDlg.OKListener() {
			@Override
			public void okPressed(String text0) {
	    		deleteSkinThread( pos );
			}
		}, null );
		dlg.setTitle(R.string.SkinListFragment_DeleteTitle);
		dlg.setMessage( getString(R.string.SkinListFragment_DeleteQuestion));
		dlg.show();
    }

	// Start deleting skin in separate thread, show progress bar indicating deleting
	private void	deleteSkinThread( final int pos )  {
	 	mProgressDialog = 
	 			ProgressDialog.show(getActivity(), 
					getString(R.string.dialogs_Deleting),
					getString(R.string.dialogs_PleaseWait), true);
		Thread	thread = 
			new Thread(){
				// deleteSkin reads mSkinList.get(pos) before this removal, so pos must still point
				// at the confirmed skin.
				public void run() {
					if ( deleteSkin( pos ) ) {
						// The list and the activity are changed on the UI thread, before
						// MSG_DISMISS_PROGRESS_ADAPTER
						mFragmentHandler.post( new Runnable() {
							public void run() {
								// Removed from skin list
								mSkinList.remove( pos );
								if (mDualPane) {
						            // If it is in two panel mode, clear the pressed skin
						        	mPressedSkinListItem  = null;
						            // Notify parent activity that no skin is selected
						        	mOnSkinSelectedListener.onSkinSelected(-1);
								}
							}
						});
					}
			 		PGPActivity.sendMessage( mFragmentHandler, PGPActivity.MSG_DISMISS_PROGRESS_ADAPTER, 0, "");
				}
			};
		thread.start();
	}
    
	// Delete skin folder
	private boolean 		deleteSkin(int pos) {
		SkinHeader	thisSkin = mSkinList.get(pos);
		return deleteRecursive( new File(thisSkin.mPath) );
	}	
	/**
	 * Children are deleted first because File.delete fails on a non-empty folder. Only the result
	 * for f itself is returned, and failures on children show up as f failing.
	 */
	public static boolean	deleteRecursive( File f ) {
		if ( f.isDirectory() ) {
			for ( File file:f.listFiles() ) {
				deleteRecursive(file);
			}
		}
		return f.delete();
	}

	private void 		finishActivity() {
    	getActivity().finish();
	}
	
	private boolean 	isThisActiveSkin(SkinHeader	thisSkin) {
		return (mLoadedSkinSource == thisSkin.mSource && 
				mLoadedSkinPath.equalsIgnoreCase(thisSkin.mPath));
	}

	/**
	 * Scrolls to the first row that matches the loaded skin. If no row matches, the scroll
	 * position is left as it is.
	 */
	private void 		setActiveSkinVisible() {
		int l = mSkinList.size();
		for ( int i=0; i<l; ++i ) {
			SkinHeader thisSkin = mSkinList.get(i);
	    	if ( 	isThisActiveSkin( thisSkin ) ) {
	    		setSelection(i);
	    		return;
	    	}
		}
		
		
	}
	
    private void duplicateSkinDialog( final int pos ) {
    	SkinHeader thisSkin = mSkinList.get(pos);

		new SkinSaveAsDlg( getActivity(), thisSkin, SkinSaveAsDlg.DUPLICATE, 
			new SkinSaveAsDlg.OnOKPressedListener() {
				// Initiate OK button - overwrote or create new file
				public void okPressed( SkinHeader destHeader ) {
					duplicateSkinThread( pos, destHeader );
				}
			}).show();
    }

	// Start duplicating skins in separate thread, show progress bar indicating duplicating
	private void duplicateSkinThread( final int sourcePos, final SkinHeader destHeader ) {
	 	mProgressDialog = ProgressDialog.show(getActivity(), 
					getString(R.string.dialogs_Duplicating),
					getString(R.string.dialogs_PleaseWait), true);
		Thread	thread = 
			new Thread(){
				public void run() {
					duplicateSkin( sourcePos, destHeader );
			 		PGPActivity.sendMessage( mFragmentHandler, PGPActivity.MSG_DISMISS_PROGRESS_ADAPTER, 0, "");
				}
			};
		thread.start();
	}
	
	private void duplicateSkin( int sourcePos, SkinHeader destHeader ) {
		
		SkinHeader sourceHeader = mSkinList.get(sourcePos);
		// Check if destination folder exists
		File dest = new File(destHeader.mPath);
		// An existing destination is replaced entirely. If it cannot be removed, nothing is
		// copied.
		if ( dest.exists() ) {
			boolean result = Folders.deleteRecursive(dest);
			if ( result == false ) {
				PGPActivity.sendMessage( mFragmentHandler, PGPActivity.MSG_TOAST, Toast.LENGTH_LONG, 
						getString(R.string.SkinSaveAsDlg_DeleteError));
				return;
			}
		}
		// Create destination folder
		if (!dest.mkdirs() ){
			PGPActivity.sendMessage( mFragmentHandler, PGPActivity.MSG_TOAST, Toast.LENGTH_LONG, 
					getString(R.string.SkinSaveAsDlg_CreateFolderError));
			return;
		}

		boolean result;
		// Now copy all files from source to destination
		if ( sourceHeader.mSource != SkinTab.SOURCE_ASSETS ) {
			result = Folders.copyAllFilesFromFolder(sourceHeader.mPath, destHeader.mPath, true);
		}
		else {
			// Asset skins keep only their folder name in mPath, so the "skins/" asset prefix is
			// added here.
			result = Folders.copyAllFilesFromAssets(getActivity(), "skins/"+sourceHeader.mPath, destHeader.mPath, true);
		}
		if ( !result ) {
			PGPActivity.sendMessage( mFragmentHandler, PGPActivity.MSG_TOAST, Toast.LENGTH_LONG, 
					getString(R.string.SkinSaveAsDlg_CopyingError));
			return;
		}
		// Insert new skin after source position
		mSkinList.add( sourcePos+1, destHeader );
	}
	
    class SkinListAdapter extends ArrayAdapter<SkinHeader> {
        SkinListAdapter() {
          super(getActivity(), R.layout.skin_list_row, mSkinList);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View row=convertView;
            
            if (row==null) {
              LayoutInflater inflater = getActivity().getLayoutInflater();
              row=inflater.inflate(R.layout.skin_list_row, parent, false);
            }
            
            SkinHeader skinHeader=mSkinList.get(position);
            
            TextView   txtName = (TextView)row.findViewById(R.id.skinName);
            txtName.setText(skinHeader.mName);
            TextView   txtVerName = (TextView)row.findViewById(R.id.versionName);
            txtVerName.setText(skinHeader.mVersionName);
            TextView   txtDescription = (TextView)row.findViewById(R.id.skinDescription);
            txtDescription.setText(skinHeader.mDescription);
            // Set logo
            ImageView   imageView = (ImageView)row.findViewById(R.id.icon);
        	// Any other source keeps the icon left over from the recycled row.
        	switch ( skinHeader.mSource ) {
        		case SkinTab.SOURCE_ASSETS:
	            	imageView.setImageResource(R.drawable.icon_assets_source);
	            	break;
        		case SkinTab.SOURCE_PATH_DATA:
	            	imageView.setImageResource(R.drawable.icon_data_source);
	            	break;
        		case SkinTab.SOURCE_PATH_EXTERNAL:
	            	imageView.setImageResource(R.drawable.icon_external_source);
	            	break;
        	}
            // Show selected item with different background color
            boolean isSelected = (position == mSelectedSkinPosition);
            setBackgroundResource(row, isSelected );
	        // Show currently active skin with different color
	        int color;
	    	if ( 	isThisActiveSkin(skinHeader) ) {
	            color = getResources().getColor(R.color.textView_text_selected);
	    	}
	    	else {
	            color = getResources().getColor(R.color.textView_text_normal);
	    	}
	        ((TextView)row.findViewById(R.id.skinName)).setTextColor(color);
	        ((TextView)row.findViewById(R.id.versionName)).setTextColor(color);
	        ((TextView)row.findViewById(R.id.skinDescription)).setTextColor(color);

            return(row);
        }
        
        public void setBackgroundResource(View rowView, boolean select ) {
        	if ( select ) {
        		rowView.setBackgroundResource(R.drawable.list_row_selected);
        	}
        	else {
        		rowView.setBackgroundResource(R.drawable.list_row_normal);
        	}
        	
        }
      }
    
    
    class CompareSkins implements Comparator<SkinHeader> {
    	
 		@Override
		public int compare( SkinHeader s0, SkinHeader s1 ) {
	      // Comparison is case-sensitive, so capitalised names sort before lowercase ones. A null
	      // name throws here, and sortSkins catches that, leaving the list unsorted.
	      return s0.mName.compareTo(s1.mName);
	    } 
	  }

    
    /**
     * Interface implemented by a parent activity so that this fragment can notify
	* it when the menu item selected changes.
     */
    public interface OnSkinSelectedListener {
    	/**
    	 * Called when the user selects a skin.
    	 */
	    public void onSkinSelected( int position );
    }
    
}
