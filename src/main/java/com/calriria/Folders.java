package com.calriria;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static holder of the app's folder paths. Every path stays "" until setFolders() has run.
 */
public class Folders {

	public static final String MAIN_FOLDER_NAME = "CalriRia";

	public static final String SKINS_FOLDER_NAME = "skins";

	public static final String ASSETS_SKINS_FOLDER_NAME = "skins";

	public static final String DEFAULT_PREFS_NAME = "pgpad.prefs";
	public static final String PREFS_SUFFIX = ".prefs";

	private static String mExternalDataFolder = "";
	private static String mExternalSkinFolder = "";

	private static String mInternalDataFolder = "";
	private static String mInternalSkinFolder = "";


	/**
	 * Must run before any getter is used. mkdirs() also creates missing parents; its result is not
	 * checked.
	 */
	public static void setFolders(Context context) {
		mExternalDataFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + MAIN_FOLDER_NAME;
		mExternalSkinFolder = mExternalDataFolder + "/" + SKINS_FOLDER_NAME;

		mInternalDataFolder = context.getFilesDir().getAbsolutePath();
		mInternalSkinFolder = mInternalDataFolder + "/" + SKINS_FOLDER_NAME;

		new File(mExternalDataFolder).mkdirs();
		new File(mExternalSkinFolder).mkdirs();
		new File(mInternalSkinFolder).mkdirs();
	}


	public static String getExternalDataFolder() {
		return mExternalDataFolder;
	}

	
	public static String getExternalDataSkinFolder() {
		return mExternalSkinFolder;
	}



	public static String getInternalDataFolder() {
		return mInternalDataFolder;
	}

	
	public static String getInternalDataSkinFolder() {
		return mInternalSkinFolder;
	}	



	/****************************************************************
	 * Get the folder of a skin
	 * @param location 0 = assets, 1 = internal, 2 = external
	 * @param skin the skin name
	 * @return the folder path, or "" for an unknown location
	 ***************************************************************/
	public static String getSkinFolder(int location, String skin) {

		// The assets path is relative to the assets root, not a file system path.
		switch( location ) {

		case SkinTab.SOURCE_ASSETS:
			return ASSETS_SKINS_FOLDER_NAME + "/" + skin;

		case SkinTab.SOURCE_PATH_DATA:
			return getInternalDataSkinFolder() + "/" + skin;

		case SkinTab.SOURCE_PATH_EXTERNAL:
			return getExternalDataSkinFolder() + "/" + skin;
		}

		return "";
	}



	/****************************************************************
	 * Get a list with the file names in a folder
	 * @param path. The folder's path
	 * @param suffix. The files type (e.g. PGPAD, PNG, ...)
	 * @return The file names list
	 ***************************************************************/
	public static String[] GetFileList(String path, String suffix) {
		// Returns null when the path is not a folder or when no file matches. The suffix is
		// compared with the lowercased path, so it must be given in lowercase, e.g. ".pgpad".
		File dir = new File(path);      
		int count = 0;

		if ( dir.isDirectory() == false ) {
			return null;
		}

		/*
		 * Counts only the desired files
		 */
		File[] list = dir.listFiles();
		if ( list != null ) {
			for( File f : list ) {
				if ( f.isFile() ) {
					String name = f.getAbsolutePath().toLowerCase();					
					if ( name.endsWith(suffix) ) {
						count++;
					}
				}
			}

			if ( count == 0 ) {
				return null;
			}
			
			String[] sList = new String[ count ];

			for(int i = 0; i < count; i++) {
				sList[i] = "";  
			}

			if ( dir.isDirectory() == false ) {
				return null;
			}

			// The folder is listed a second time. j < count keeps the array in bounds if more
			// matching files appear between the two passes.
			list = dir.listFiles();
			
			if ( list != null ) {
				int j = 0;
				
				for( File f : list ) {
					if ( f.isFile() ) {
						if ( j < count ) {
							String name = f.getAbsolutePath().toLowerCase();

							if ( name.endsWith(suffix) ) {

								sList[j]= f.getName(); /* Filename only, no path but with suffix */
								
								j++;
							}
						}
					}
				}

				return sList;
			}
		}

		return null;
	}

	/****************************************************************
	 * Delete a file or folder, recursively
	 * @param file
	 * @return 
	 ***************************************************************/
	public static boolean deleteRecursive(File file) {
		// Children are deleted first because File.delete() only removes empty folders. The return
		// value reflects only the top-level delete. A folder that cannot be listed has no children.
		File[] children = file.isDirectory() ? file.listFiles() : null;
		if ( children != null ) {
			for( File child : children ) {
				deleteRecursive(child);
			}
		}

		return file.delete();
	}

	// *****************************************************************
	/**
	 * File Copy
	 * @param in input stream
	 * @param out output stream
	 * @return
	 * *****************************************************************/
	public static boolean copyFile(InputStream in, FileOutputStream out) {
		// Copies in 1 KB chunks until end of stream. It neither closes nor flushes the streams;
		// the caller does that.
		final byte[] b = new byte[1024];
		int read;

		try {
			while ((read = in.read(b)) != -1) {
				out.write(b, 0, read);
			}

			return true;
		} catch(IOException e) {

		}

		return false;
	}


	/****************************************************************
	 * Check if the current asset file can be copied
	 * @param fileName file name
	 * @return true/false
	 ***************************************************************/
	private static boolean isCopyAllowed(String fileName) {

		// Skins.xml and any *.old file are skipped unless the copy forces overwrite.
		String f = fileName.toLowerCase();

		if ( f.equalsIgnoreCase( "skins.xml" ) ) {
			return false;
		}

		if ( f.endsWith(".old") ) {
			return false;
		}

		return true;
	}
	
	

	/******************************************************************
	 * Copies all files from assets to destination folder
	 * @param context
	 * @param src source folder
	 * @param dst destination folder
	 * @param overwrite true = copy every file, without checking isCopyAllowed
	 * @return true if succeed, otherwise false
	 * ***************************************************************/
	public static boolean copyAllFilesFromAssets(Context context, String src, String dst, boolean overwrite) {
		try {
			String[] filesAssets = context.getResources().getAssets().list(src);

			if( filesAssets != null ) {
				for(int i=0; i < filesAssets.length; i++) {
					if( overwrite || isCopyAllowed(filesAssets[i]) ) {
						InputStream in = context.getResources().getAssets().open(src + "/" + filesAssets[i]);

						if( in != null ) {
							File f = new File(dst + "/" + filesAssets[i]);
							// false = truncate any existing file rather than append to it.
							FileOutputStream out = new FileOutputStream(f, false);

							if( copyFile(in,out) == false ) {
								in.close();
								out.close();
								return false;
							}

							out.close();
							in.close();
						}
					}
				}
			}

			return true;
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		return false;
	}



	/******************************************************************
	 * Copies all files from an folder to destination folder
	 * @param src source folder
	 * @param dst destination folder
	 * @param overwrite true = copy every file, without checking isCopyAllowed
	 * @return true if succeed, otherwise false
	 * ***************************************************************/
	public static boolean copyAllFilesFromFolder(String src, String dst, boolean overwrite) {
		File fSrc = new File(src);
		File fDst = new File(dst);
		FileInputStream in;
		FileOutputStream out;

		// Both folders must already exist. Only plain files at the top level are copied;
		// subfolders are ignored.
		if ( fSrc.isDirectory() == false || fDst.isDirectory() == false) {
			return false;
		}

		File[] filesList = fSrc.listFiles();
		for( File file : filesList ) {
			if( file.isFile() ) {						
				if(overwrite || isCopyAllowed(file.getName()) ) {
					try {
						in = new FileInputStream(file);
						out = new FileOutputStream( dst + "/" + file.getName() );

						if( copyFile(in,out) == false ) {
							in.close();
							out.close();
							return false;
						}

						in.close();
						out.close();

					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
				}
			}
		}

		return true;
	}



}
