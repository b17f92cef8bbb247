/*
 * Holds named styles, each a list of appearance items keyed by state. Names are trimmed and must
 * be unique within the list, and an item added for a state that is already present is merged into
 * the existing item rather than added twice.
 */
package com.calriria;

import java.util.ArrayList;

public class Styles {
	ArrayList<Style> mStyleList = new ArrayList<Styles.Style>();
	
	public Style createNewStyle() {
		return new Style();
	}
	
	/**
	 * Returns false and adds nothing when a style with the same trimmed name exists; names are
	 * compared with case.
	 */
	public boolean addStyle(Style style) {
		style.mStyleName = style.mStyleName.trim();
		Style s = findStyle(style.mStyleName); 
		if ( s != null ) {
			return false;
		}
		mStyleList.add(style);
		return true;
	}
	
	public Style findStyle(final String styleName) {
		for ( Style s : mStyleList ) {
			if ( s.mStyleName.equals(styleName) ) {
				return s;
			}
		}
		return null;
	}
	
	class Style {
		 
		public String mStyleName = "";
		ArrayList<Appearance> mItemList = new ArrayList<Appearance>();
		
		/**
		 * The new style holds the clone of each item in the same order; its name keeps the default
		 * empty value.
		 */
		@Override
		protected Style clone() {  
			Style st = new Style();
			for ( Appearance item :  mItemList ) {
				st.mItemList.add(item.clone());
			}
			return st;
		}
		
		public boolean isOK() {
			if ( mStyleName.length() == 0 ) {
				return false;
			}
			return true;
		}
		
		/**
		 * An item for a new state is appended; for a known state copyWhatIsFilled merges it into
		 * the stored item. Returns true in both cases.
		 */
		public boolean addItem(Appearance item) {
			Appearance it = findItem(item.mState);
			if ( it == null ) {
				mItemList.add(item);
			} else {
				it.copyWhatIsFilled(item);
			}
			return true;
		}
		
		public Appearance findItem(int state) {
			for ( Appearance item : mItemList ) {
				if ( item.mState == state ) {
					return item;
				}
			}
			return null;
		}
		
		
	}

}
