/*
 * Shows a dialog for saving a skin's header under a new folder, either as "save as" with editable
 * metadata or as a duplicate where only the folder and storage location can change. onCreate fills
 * the fields from the original header and picks the storage radio button from its source. The OK
 * button runs save, which builds a copy of the header from the fields, checks them one at a time,
 * and stops with a toast at the first bad value. A valid copy goes to the OK listener only after
 * this dialog is dismissed, with a confirmation step first if the target folder already exists.
 */
package com.calriria;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Handles its own button and radio clicks through onClick, so every registered view routes to the
 * same switch on the view id.
 */
public class SkinSaveAsDlg extends Dialog implements View.OnClickListener{
	
	/**
	 * Mode values for dlgType; any value other than DUPLICATE behaves as SAVE_AS, because only
	 * DUPLICATE is tested.
	 */
	public static final int SAVE_AS = 1;
	public static final int DUPLICATE = 2;
	
	/**
	 * Receives the edited copy of the header, never the original, and only after all checks have
	 * passed.
	 */
	public interface OnOKPressedListener {
		public void okPressed(SkinHeader skinHeaderToSave);
	}
	
	private OnOKPressedListener mOKListener;
	private SkinHeader mOrigSkinHeader;
	private int mDlgType = SAVE_AS;

	/**
	 * The content view is set here rather than in onCreate, so the findViewById calls in onCreate
	 * and save can find the layout's views; origSkinHeader is read and copied but never changed by
	 * this dialog.
	 */
	public SkinSaveAsDlg(Context context, SkinHeader origSkinHeader, int dlgType, OnOKPressedListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.skin_save_as_dlg);
		mOrigSkinHeader = origSkinHeader;
		mOKListener = listener;
		mDlgType = dlgType;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		ImageButton buttonCancel = (ImageButton)findViewById(R.id.buttonCancel);
		assert( buttonCancel != null);
		buttonCancel.setOnClickListener(this);
		ImageButton buttonOK = (ImageButton)findViewById(R.id.buttonOK);
		assert( buttonOK != null);
		buttonOK.setOnClickListener(this);
		
		RadioButton dataFolder = (RadioButton)findViewById(R.id.dataFolder);
		assert(dataFolder != null);
		dataFolder.setOnClickListener(this);
		RadioButton external = (RadioButton)findViewById(R.id.external);
		assert(external != null);
		external.setOnClickListener(this);
		
		EditTextWithDelete editName = (EditTextWithDelete)findViewById(R.id.editName);
		assert (editName != null);
		editName.setText(mOrigSkinHeader.mName);
		
		EditTextWithDelete editDescription = (EditTextWithDelete)findViewById(R.id.editDescription);
		assert (editDescription != null);
		editDescription.setText(mOrigSkinHeader.mDescription);
		
		EditTextWithDelete editControling = (EditTextWithDelete)findViewById(R.id.editControling);
		assert (editControling != null);
		editControling.setText(mOrigSkinHeader.mControlling);
		
		EditTextWithDelete editVersionCode = (EditTextWithDelete)findViewById(R.id.editVersionCode);
		assert (editVersionCode != null);
		// The int version code is shown as text by joining it to an empty string; save parses it
		// back.
		editVersionCode.setText("" + mOrigSkinHeader.mVersionCode);
		
		EditTextWithDelete editVersionName = (EditTextWithDelete)findViewById(R.id.editVersionName);
		assert (editVersionName != null);
		editVersionName.setText(mOrigSkinHeader.mVersionName);
		
		// In duplicate mode the metadata fields are disabled and focus moves to the folder name,
		// so save picks up the original values unchanged and only the folder and location differ.
		if ( mDlgType == DUPLICATE) {
			TextView title = (TextView)findViewById(R.id.title); 
			assert(title != null);
			title.setText(R.string.SkinSaveAsDlg_Title_Duplicate);
			editName.setEnabled(false);
			editDescription.setEnabled(false);
			editControling.setEnabled(false);
			editVersionCode.setEnabled(false);
			editVersionName.setEnabled(false);
			EditTextWithDelete editFolderName = (EditTextWithDelete)findViewById(R.id.editFolderName);
			assert (editFolderName != null);
			editFolderName.requestFocus();
		}
		
		
		// The folder field gets the last path segment, so "/sdcard/skins/MySkin" gives "MySkin"; a
		// path with no slash, or whose only slash is at index 0, is used whole.
		if ( !mOrigSkinHeader.mPath.isEmpty() ) {
			int ind = mOrigSkinHeader.mPath.lastIndexOf("/"); 
			if ( ind  > 0) {
				EditTextWithDelete editFolderName = (EditTextWithDelete)findViewById(R.id.editFolderName);
				assert (editFolderName != null);
				editFolderName.setText(mOrigSkinHeader.mPath.subSequence(ind+1, mOrigSkinHeader.mPath.length()));
			} else {
				EditTextWithDelete editFolderName = (EditTextWithDelete)findViewById(R.id.editFolderName);
				assert (editFolderName != null);
				editFolderName.setText(mOrigSkinHeader.mPath);
			}
		}
		
		// Any source other than external, assets included, selects the data folder, so a skin
		// loaded from assets is saved to the data folder by default.
		if ( mOrigSkinHeader.mSource != SkinTab.SOURCE_PATH_EXTERNAL ) {
			// setChecked alone does not set the info text, so the matching handler is called by
			// hand to fill folderInfo for the first display.
			dataFolder.setChecked(true);
			onDataFolderPressed();
		} else {
			external.setChecked(true);
			onExternalPressed();
		}
		 
	}

	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.buttonCancel:
			dismissDlg();
			break;
		case R.id.buttonOK:
			save();
			break;
		case R.id.dataFolder:
			onDataFolderPressed();
			break;
		case R.id.external:
			onExternalPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only the info text under the radio buttons changes here; the chosen location is read from
	 * the external button's checked state in save.
	 */
	private void onDataFolderPressed() {
		TextView text = (TextView)findViewById(R.id.folderInfo);
		assert(text != null);
		text.setText(getContext().getString(R.string.SkinSaveAsDlg_DataInfo));
	}
	
	private void onExternalPressed() {
		TextView text = (TextView)findViewById(R.id.folderInfo);
		assert(text != null);
		text.setText(getContext().getString(R.string.SkinSaveAsDlg_PrimaryStorageInfo));
	}
	
	/**
	 * Any exception from dismiss is dropped, so the callers in save still go on to call the OK
	 * listener.
	 */
	private void dismissDlg() {
		try {
			dismiss();
		} catch (Exception e) {
			 
		}
	}
	
	/**
	 * Builds the header to save from the fields and checks them in this order: version code, name,
	 * version name, folder name, then a duplicate into the same folder, then an existing folder;
	 * each failure shows a toast and returns, leaving the dialog open for a correction.
	 */
	private void save() {
		// Works on a copy made by the SkinHeader copy constructor, so a failed check leaves the
		// caller's header as it was.
		final SkinHeader skinHeaderToSave = new SkinHeader(mOrigSkinHeader);
		EditTextWithDelete editName = (EditTextWithDelete)findViewById(R.id.editName);
		assert (editName != null);
		skinHeaderToSave.mName = editName.getText().toString().trim();
		
		EditTextWithDelete editDescription = (EditTextWithDelete)findViewById(R.id.editDescription);
		assert (editDescription != null);
		skinHeaderToSave.mDescription = editDescription.getText().toString().trim();
		
		EditTextWithDelete editControling = (EditTextWithDelete)findViewById(R.id.editControling);
		assert (editControling != null);
		skinHeaderToSave.mControlling = editControling.getText().toString().trim();
		
		// The version code field is read here but parsed below, inside the try that catches text
		// that is not a whole number.
		EditTextWithDelete editVersionCode = (EditTextWithDelete)findViewById(R.id.editVersionCode);
		assert (editVersionCode != null);
		
		EditTextWithDelete editVersionName = (EditTextWithDelete)findViewById(R.id.editVersionName);
		assert (editVersionName != null);
		skinHeaderToSave.mVersionName = editVersionName.getText().toString().trim();
		
		EditTextWithDelete editFolderName = (EditTextWithDelete)findViewById(R.id.editFolderName);
		assert (editFolderName != null);
		String folderName = editFolderName.getText().toString().trim();
		
		try {
			// Integer.valueOf rejects an empty field, letters or a number beyond the int range,
			// for example "1.2" or "abc", and all of these take the catch branch.
			skinHeaderToSave.mVersionCode = Integer.valueOf(editVersionCode.getText().toString().trim());
		} catch (NumberFormatException e) {
			MessageDlg.Toast(getContext(), getContext().getString(R.string.SkinSaveAsDlg_BadVersionCode), Toast.LENGTH_LONG);
			e.printStackTrace();
			return;
		}
		
		if ( skinHeaderToSave.mName.isEmpty()) {
			MessageDlg.Toast(getContext(), getContext().getString(R.string.SkinSaveAsDlg_EmptyName), Toast.LENGTH_LONG);
			return;
		}
		
		if ( skinHeaderToSave.mVersionName.isEmpty()) {
			MessageDlg.Toast(getContext(), getContext().getString(R.string.SkinSaveAsDlg_BadVersionName), Toast.LENGTH_LONG);
			return;
		}
		
		if ( folderName.isEmpty()) {
			MessageDlg.Toast(getContext(), getContext().getString(R.string.SkinSaveAsDlg_EmptyFolderName), Toast.LENGTH_LONG);
			return;
		}
		
		RadioButton external = (RadioButton)findViewById(R.id.external);
		assert(external != null);
		if ( external.isChecked() ) {
			skinHeaderToSave.mSource = SkinTab.SOURCE_PATH_EXTERNAL; 
		} else {
			skinHeaderToSave.mSource = SkinTab.SOURCE_PATH_DATA; 
		}
		
		// The full path comes from the chosen source and the trimmed folder name, and it replaces
		// the original path on the copy.
		skinHeaderToSave.mPath = Folders.getSkinFolder(skinHeaderToSave.mSource, folderName);
		
		// Duplicating a skin from disk into the very folder it was loaded from is refused, with
		// case ignored, so "MySkin" and "myskin" count as the same folder; skins from assets skip
		// this check.
		if ( mDlgType == DUPLICATE && mOrigSkinHeader.mSource != SkinTab.SOURCE_ASSETS &&
				mOrigSkinHeader.mPath.equalsIgnoreCase(skinHeaderToSave.mPath)) {
			MessageDlg.Toast(getContext(), getContext().getString(R.string.SkinSaveAsDlg_OriginalAndDestFoldersEquals),
					Toast.LENGTH_LONG);
			return;
		}
		
		File dir = new File(skinHeaderToSave.mPath);
		// An existing folder needs confirmation: OK on the warning dismisses this dialog and hands
		// over the copy, while Cancel does nothing and leaves this dialog open.
		if ( dir.exists() ) {
			MessageDlg alertWarning = new MessageDlg(getContext(),
					null,
					new MessageDlg.CancelListener() {
						public void cancelPressed() {}
					},
					new MessageDlg.OKListener() {
						public void okPressed(String editTextValue) {
							dismissDlg();
							mOKListener.okPressed(skinHeaderToSave);
						}
					},
					null);
			alertWarning.setTitle(R.string.SkinSaveAsDlg_FolderExistsTitle);
			alertWarning.setMessage(R.string.SkinSaveAsDlg_FolderExistsText);
			alertWarning.setStopAttitude(true);
			alertWarning.show();
		} else {
			dismissDlg();
			mOKListener.okPressed(skinHeaderToSave);
		}
	}
}
