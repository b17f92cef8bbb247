/*
 * Keeps a flat, ordered list of menu items, each tagged with a parent id, and hands back the
 * children of one parent either as a plain array or as a row-by-column grid for a menu dialog.
 * Items come from addMenuItem or from createMenu, which clears the list and adds one item per
 * matching tag of a compiled XML resource, resolving titles through the stored Context. Most list
 * accesses lock on mItems itself. The menu type caps how many columns the getters report per
 * orientation.
 */
package com.calriria;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;

public class CustomMenu
{
	public static final int ICON_TOP = 1;
	public static final int WIDE_ICON_LEFT = 2;
	public static final int WIDE_TEXT_ONLY = 3;
	
	private Context mMainContext = null;
	
	/**
	 * Inner (non-static) class, so instances are created through a CustomMenu, as addMenuItem
	 * does; its public fields are read directly by the dialog adapter.
	 */
	public class Item
	{
		public final static int ROOT_ID = -1;
		
		public int mID = ROOT_ID; // unique id (but may not be unique when loaded from xml resource)
		public int mParentID = ROOT_ID; // parent id (-1 means root)
		public boolean mEnabled = true; // enable item
		public boolean mIsChecked = false; // check item
		public boolean mHasCheckBox = false; // put checkbox
		public String mTitle = "";
		public String mTitleCond = "";
		/**
		 * -1 means no icon; the dialog draws an icon only for ids above zero.
		 */
		public int mIconResID = -1;
		
		public void setEnabled(boolean enabled)
		{
			mEnabled = enabled;
		}
		
		public void setTitle(String title)
		{
			mTitle = title;
		}
		
		public void setTitleCondensed(String title)
		{
			mTitleCond = title;
		}
		
		public void setIcon(int resID)
		{
			mIconResID = resID;
		}
	}
	
	private int mType = ICON_TOP;
	private int mPortraitColumns = 2;
	private int mLandscapeColumns = 3;
	/**
	 * Insertion order here is the order items appear in the menu.
	 */
	ArrayList<Item> mItems = new ArrayList<Item>();

	public CustomMenu(Context context)
	{
		super();
		mMainContext = context;
	}
	
	public void clear()
	{
		synchronized (mItems)
		{
			mItems.clear();
		}
	}

	public void setType(int type)
	{
		mType = type;
	}
	
	public int getType()
	{
		return mType;
	}

	public void setColumnNum(int portrait, int landskape)
	{
		mPortraitColumns = portrait;
		mLandscapeColumns = landskape;
 	}

	/**
	 * Icon-top menus allow at most two portrait columns, other types always one; setColumnNum(4,
	 * 5) gives 2 for ICON_TOP and 1 otherwise.
	 */
	public int getPortraitColumns()
	{
		if(mType != ICON_TOP) return 1;
		if(mPortraitColumns > 2) return 2;
		return mPortraitColumns;
	}
	
	/**
	 * Icon-top menus are capped at three landscape columns, other types at two; with
	 * setColumnNum(4, 5) this returns 3 or 2, while 1 or 2 pass through unchanged.
	 */
	public int getLandscapeColumns()
	{
		if(mType != ICON_TOP) return mLandscapeColumns > 2 ? 2 : mLandscapeColumns;
		if(mLandscapeColumns > 2) return 3;
		return mLandscapeColumns;
	}

	// add item.
	public void addMenuItem(int id, int parentID, String title, String titleCond, int iconResID)
	{
		Item item = new Item();
		item.mID = id;
		item.mParentID = parentID;
		item.mEnabled = true;
		item.mIsChecked = false;
		item.mHasCheckBox = false;
		item.mTitle = title;
		item.mTitleCond = titleCond;
		item.mIconResID = iconResID;
		// Java monitors are reentrant, so createMenu can reach this through parseItem while
		// already holding the lock.
		synchronized (mItems)
		{
			mItems.add(item);
		}
	}
	
	// returns menu item, which was specified by id in xml resource.
	// note: there may be two or more items, nonetheless this returns only the first.
	public Item findItemByID(int id)
	{
		synchronized (mItems)
		{
			for (Item item : mItems)
			{
				if (item.mID == id) return item;
			}
		}
		return null;
	}
	
	public int getItemNum()
	{
		synchronized (mItems)
		{
			return mItems.size();
		}
	}

	public int getItemNum(int parentID)
	{
		int num = 0;
		for (Item item : mItems)
		{
			if (item.mParentID == parentID) num++;
		}
		return num;
	}
	
	/**
	 * Gives the direct children in insertion order, or null when there are none, never an empty
	 * array; counting first sizes the array exactly for the second pass.
	 */
	public Item[] getItemArray(int parentID)
	{
		synchronized (mItems)
		{
			int num = getItemNum(parentID);
			if(num == 0) return null;
			Item[] array = new Item[num];
			num = 0;
			for (Item item : mItems)
			{
				if (item.mParentID == parentID)
				{
					array[num] = item;
					num++;
				}
			}
			return array;
		}
	}

	/**
	 * Fills rows left to right in insertion order and returns null when there are no children.
	 * columns must be positive because it is a divisor. Rows round up: 5 items in 3 columns give 2
	 * rows, and cell [1][2] stays null.
	 */
	public Item[][] getItemArray(int parentID, int columns)
	{
		synchronized (mItems)
		{
			int itemnum = getItemNum(parentID);
			if(itemnum == 0) return null;
			int rownum = itemnum / columns;
			if(rownum * columns < itemnum) rownum++;
			Item[][] array = (Item[][])Array.newInstance(Item.class, rownum, columns);
			int row = 0, col = 0;
			for (Item item : mItems)
			{
				if (item.mParentID != parentID) continue;
				array[row][col] = item;
				col++;
				if(col >= columns)
				{
					row++;
					col = 0;
				}
			}
			return array;
		}
	}

	/**
	 * Returns false, leaving the list empty, if the resource is missing or any item fails to
	 * parse. The whole pull loop holds the mItems lock, so readers never see a half-loaded menu.
	 */
	public boolean createMenu(int menuXmlID)
	{
		XmlResourceParser parser;
		try
		{
			parser = mMainContext.getResources().getXml(menuXmlID);
		}
		catch (Resources.NotFoundException e)
		{
			return false;
		}
		int eventType;
		try
		{
			synchronized (mItems)
			{
				mItems.clear();
				eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					switch (eventType)
					{
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							String name = parser.getName();
							// Matches any tag whose name contains "item". Every item is added with
							// the root parent, so nesting in the XML is flattened into root items.
							if(name.contains("item")) if(!parseItem(parser, Item.ROOT_ID)) {parserErrorEnd(parser); return false;}
							break;
						case XmlPullParser.END_TAG:
							name = parser.getName();
							if(name.contains("Item"))
							{
							}
							break;
					}
					eventType = parser.next();
				}
			}
			parser.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			parserErrorEnd(parser);
			return false;
		}
		return true;
	}
	
	/**
	 * Drops any items parsed so far; exceptions from close are swallowed so the caller still just
	 * returns false.
	 */
	private void parserErrorEnd(XmlResourceParser parser)
	{
		try
		{
			mItems.clear();
			parser.close();
		}catch(Exception e){}
	}
	
	/**
	 * Reads id, icon, title and titleCondensed in any order, ignoring other attributes; a tag with
	 * fewer than three attributes is rejected. Each value must be '@' followed by a decimal
	 * resource id; any other form, or a string id that does not resolve, throws and yields false.
	 */
	private boolean parseItem(XmlResourceParser parser, int parentID)
	{
		int attrNum = parser.getAttributeCount();
		if(attrNum < 3) return false;
		String id = "@-1";
		String icon = "@-1";
		String title = "@";
		String titleCond = "@";
		try
		{
			for(int i = 0; i < attrNum; i++)
			{
				if(parser.getAttributeName(i).equals("id"))
				{
					id = parser.getAttributeValue(i);
				}
				if(parser.getAttributeName(i).equals("icon"))
				{
					icon = parser.getAttributeValue(i);
				}
				if(parser.getAttributeName(i).equals("title"))
				{
					title = parser.getAttributeValue(i);
				}
				if(parser.getAttributeName(i).equals("titleCondensed"))
				{
					titleCond = parser.getAttributeValue(i);
				}
			}
			addMenuItem(
					getIDFromAttributeValue(id), parentID,
					getStringFromAttributeValue(title), getStringFromAttributeValue(titleCond),
					getIDFromAttributeValue(icon));
		}catch(Exception e){e.printStackTrace();return false;}
		return true;
	}

	/**
	 * Drops the '@' and parses the rest, so the default "@-1" becomes -1.
	 */
	private int getIDFromAttributeValue(String str) throws Exception
	{
		if(str.charAt(0) != '@') throw new Exception();
		return Integer.valueOf(str.substring(1));
	}

	/**
	 * After the same '@' parse, the number is looked up as a string resource through the Context.
	 */
	private String getStringFromAttributeValue(String str) throws Exception
	{
		if(str.charAt(0) != '@') throw new Exception();
		int id = Integer.valueOf(str.substring(1));
		str = mMainContext.getString(id);
		return str;
	}
}
