/*
 * Shows a CustomMenu's root items in an untitled dialog as a list whose rows each hold up to a
 * fixed number of cells. onCreate picks the column count for the current orientation, fillListBox
 * turns the menu's item grid into one MenuRow per list row recording how many cells are filled,
 * and the adapter draws each row in the layout for the menu type. Tapping an enabled cell passes
 * the item id and the position given at construction to the listener, then dismisses. A static
 * flag shared by all instances records whether a menu dialog is open.
 */
package com.calriria;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calriria.CustomMenu.Item;

import java.util.ArrayList;

public class CustomMenuDlg extends Dialog implements View.OnClickListener
{
	private CustomMenu mMenu = null;
	private int mColumns = 2;
	/**
	 * Row i of this grid backs list row i of mList.
	 */
	private Item[][] mArray = null;
	private CustomMenuAdapter mAdapter = null;
	private OnMenuItemClickListener mClickListener;
	private OnDetachedFromWindow mDetachListener;
	/**
	 * Handed back unchanged to the click listener with every item id.
	 */
	private int mContextItemPos = -1;
	private static boolean mIsOpened = false;
	private ArrayList<MenuRow> mList = new ArrayList<MenuRow>();
	
	public interface OnMenuItemClickListener
	{
		void menuItemPressed(int id, int pos);
	}

	public interface OnDetachedFromWindow
	{
		void detachedFromWindow();
	}

	public CustomMenuDlg(Context context, CustomMenu menu, int pos, OnMenuItemClickListener listener, OnDetachedFromWindow listenerDetached)
	{
		super(context);
		mIsOpened = true;
		mMenu = menu;
		mContextItemPos = pos;
		mClickListener = listener;
		mDetachListener = listenerDetached;
		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_menu_dlg);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// determine the orientation
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			mColumns = mMenu.getPortraitColumns();
		}
		else
		{
			mColumns = mMenu.getLandscapeColumns();
		}

		ListView list = ((ListView) findViewById(R.id.customMenuList));
		list.setDividerHeight(0);
		// mColumns must already be set, since both the grid and the per-row counts are built from
		// it.
		fillListBox(Item.ROOT_ID);
	}
	
	/**
	 * The listener is called before dismiss is requested.
	 */
	private void onMenuItemPressed(int id)
	{
		if (mClickListener != null)
		{
			mClickListener.menuItemPressed(id, mContextItemPos);
		}
		dismiss();
	}
	
	@Override
	public void onClick(View v)
	{

	}
	
	/**
	 * Clears the shared open flag however the dialog was closed, then notifies the detach
	 * listener.
	 */
	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		mIsOpened = false;
		if(mDetachListener != null) mDetachListener.detachedFromWindow();
	}

	/**
	 * When PGPActivity.enableHideAndroidUI() is true, the window is shown non-focusable,
	 * hideAndroidUI is applied to its decor view, and only then is the flag cleared so the dialog
	 * can take focus again.
	 */
	@Override
	public void show()
	{
		if(PGPActivity.enableHideAndroidUI())
		{
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			PGPActivity.hideAndroidUI(getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
		{
			super.show();
		}
	}

	/**
	 * The flag is set in the constructor, before show, and cleared on detach or by resetOpened.
	 */
	public static boolean isAlreadyOpened()
	{
		return mIsOpened;
	}
	
	public static void resetOpened()
	{
		mIsOpened = false;
	}
	
	/**
	 * Number of filled cells in one list row, from 1 up to the column count.
	 */
	class MenuRow
	{
		int mColumns;
	}
	
	/**
	 * The first call creates and attaches the adapter, then measures its first row with measure(0,
	 * 0), which passes unspecified specs so the row reports its natural width; the list is set to
	 * that width. Later calls only refresh the adapter.
	 */
	private void notifyDataChanged()
	{
		if (mAdapter == null)
		{
			mAdapter = new CustomMenuAdapter(getContext());
			((ListView) findViewById(R.id.customMenuList)).setAdapter(mAdapter);
			if(mArray.length > 0)
			{
				FrameLayout view = new FrameLayout(getContext());
				View row = mAdapter.getView(0, null, view);
				row.measure(0, 0);
				int width = row.getMeasuredWidth();
				ListView list = (ListView) findViewById(R.id.customMenuList);
				list.getLayoutParams().width = width;
			}
		}
		else
		{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * num drops by the column count per row and the last row takes the remainder: 5 items in 2
	 * columns give 3 rows with counts 2, 2, 1.
	 */
	private void fillListBox(int id)
	{
		mArray = mMenu.getItemArray(id, mColumns);
		// A menu without items shows an empty list.
		if (mArray == null) mArray = new Item[0][];
		mList.clear();
		int num = mMenu.getItemNum(id);
		for(int i = 0; i < mArray.length; i++)
		{
			MenuRow row = new MenuRow();
			if(num >= mColumns)
			{
				row.mColumns = mColumns;
			}
			else
			{
				row.mColumns = num;
			}
			num -= mColumns;
			mList.add(row);
		}
		notifyDataChanged();
	}

	class CustomMenuAdapter extends ArrayAdapter<MenuRow>
	{
		CustomMenuAdapter(Context context)
		{
			super(context, R.layout.custom_menu_row, mList);
		}

		/**
		 * Any type other than the three constants yields null.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			switch (mMenu.getType())
			{
				case CustomMenu.ICON_TOP:
					return getIconTopView(position, convertView, parent);
				case CustomMenu.WIDE_ICON_LEFT:
					return getWideView(position, convertView, parent, View.VISIBLE);
				case CustomMenu.WIDE_TEXT_ONLY:
					return getWideView(position, convertView, parent, View.GONE);
			}
			return null;
		}

		/**
		 * The first switch shows exactly as many of the three cells as the row holds and binds a
		 * click to each; the second falls through from case 3 to 2 to 1, so a row with count n
		 * fills cells n-1 down to 0.
		 */
		private View getIconTopView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			if (row == null)
			{
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.custom_menu_row, parent, false);
			}
			int columns = mList.get(position).mColumns;
			switch (columns)
			{
				case 1:
					((LinearLayout) row.findViewById(R.id.Layout0)).setVisibility(View.VISIBLE);
					((LinearLayout) row.findViewById(R.id.Layout1)).setVisibility(View.GONE);
					((LinearLayout) row.findViewById(R.id.Layout2)).setVisibility(View.GONE);
					setOnClickListener((LinearLayout) row.findViewById(R.id.Layout0), mArray[position][0].mID);
					break;
				case 2:
					((LinearLayout) row.findViewById(R.id.Layout0)).setVisibility(View.VISIBLE);
					((LinearLayout) row.findViewById(R.id.Layout1)).setVisibility(View.VISIBLE);
					((LinearLayout) row.findViewById(R.id.Layout2)).setVisibility(View.GONE);
					setOnClickListener((LinearLayout) row.findViewById(R.id.Layout1), mArray[position][1].mID);
					setOnClickListener((LinearLayout) row.findViewById(R.id.Layout0), mArray[position][0].mID);
					break;
				case 3:
					((LinearLayout) row.findViewById(R.id.Layout0)).setVisibility(View.VISIBLE);
					((LinearLayout) row.findViewById(R.id.Layout1)).setVisibility(View.VISIBLE);
					((LinearLayout) row.findViewById(R.id.Layout2)).setVisibility(View.VISIBLE);
					setOnClickListener((LinearLayout) row.findViewById(R.id.Layout2), mArray[position][2].mID);
					setOnClickListener((LinearLayout) row.findViewById(R.id.Layout1), mArray[position][1].mID);
					setOnClickListener((LinearLayout) row.findViewById(R.id.Layout0), mArray[position][0].mID);
					break;
			}
			switch (columns)
			{
				case 3:
					if (mArray[position][2] != null) fillItem(
							mArray[position][2],
							(TextView) row.findViewById(R.id.name2),
							(ImageView) row.findViewById(R.id.icon2));
				case 2:
					if (mArray[position][1] != null) fillItem(
							mArray[position][1],
							(TextView) row.findViewById(R.id.name1),
							(ImageView) row.findViewById(R.id.icon1));
				case 1:
					if (mArray[position][0] != null) fillItem(
							mArray[position][0],
							(TextView) row.findViewById(R.id.name0),
							(ImageView) row.findViewById(R.id.icon0));
			}
			return row;
		}

		/**
		 * Wide rows have at most two cells; visibility is VISIBLE for WIDE_ICON_LEFT and GONE for
		 * WIDE_TEXT_ONLY and decides how fillItem treats the icon.
		 */
		private View getWideView(int position, View convertView, ViewGroup parent, int visibility)
		{
			View row = convertView;
			if (row == null)
			{
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.custom_menu_wide_row, parent, false);
			}
			int columns = mList.get(position).mColumns;
			switch (columns)
			{
				case 1:
					((LinearLayout) row.findViewById(R.id.Layout0)).setVisibility(View.VISIBLE);
					((LinearLayout) row.findViewById(R.id.Layout1)).setVisibility(View.GONE);
					setOnClickListener((LinearLayout) row.findViewById(R.id.Layout0), mArray[position][0].mID);
					break;
				case 2:
					((LinearLayout) row.findViewById(R.id.Layout0)).setVisibility(View.VISIBLE);
					((LinearLayout) row.findViewById(R.id.Layout1)).setVisibility(View.VISIBLE);
					setOnClickListener((LinearLayout) row.findViewById(R.id.Layout0), mArray[position][0].mID);
					setOnClickListener((LinearLayout) row.findViewById(R.id.Layout1), mArray[position][1].mID);
					break;
			}
			switch (columns)
			{
				case 2:
					if (mArray[position][0] != null) fillItem(
							mArray[position][0],
							(TextView) row.findViewById(R.id.name0),
							(ImageView) row.findViewById(R.id.icon0), visibility);
					if (mArray[position][1] != null) fillItem(
							mArray[position][1],
							(TextView) row.findViewById(R.id.name1),
							(ImageView) row.findViewById(R.id.icon1), visibility);
					break;
				case 1:
					if (mArray[position][0] != null) fillItem(
							mArray[position][0],
							(TextView) row.findViewById(R.id.name0),
							(ImageView) row.findViewById(R.id.icon0), visibility);
			}
			fillItem(mArray[position][0],
					(TextView) row.findViewById(R.id.name0),
					(ImageView) row.findViewById(R.id.icon0), visibility);
			return row;
		}

		/**
		 * The icon is shown only for a positive resource id; otherwise it is GONE and the title
		 * takes its space.
		 */
		private void fillItem(Item item, TextView title, ImageView icon)
		{
			showEnabled(item, title);
			title.setText(item.mTitle);
			if (item.mIconResID > 0)
			{
				icon.setImageResource(item.mIconResID);
				icon.setVisibility(View.VISIBLE);
			}
			else
			{
				icon.setVisibility(View.GONE);
			}
		}

		/**
		 * With icons enabled, a missing icon becomes INVISIBLE, keeping its space so titles line
		 * up; text-only rows remove it with GONE.
		 */
		private void fillItem(Item item, TextView title, ImageView icon, int visibility)
		{
			showEnabled(item, title);
			title.setText(item.mTitle);
			if (visibility == View.VISIBLE)
			{
				if (item.mIconResID > 0)
				{
					icon.setImageResource(item.mIconResID);
					icon.setVisibility(View.VISIBLE);
				}
				else
				{
					icon.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				icon.setVisibility(View.GONE);
			}
		}

		/**
		 * A disabled item's cell is dimmed and does not act.
		 */
		private void showEnabled(Item item, TextView title)
		{
			// The title's direct parent view is treated as the cell and gets the enabled state and
			// the 40% opacity.
			View cell = (View) title.getParent();
			cell.setEnabled(item.mEnabled);
			cell.setAlpha(item.mEnabled ? 1f : 0.4f);
		}

		/**
		 * Setting a new listener replaces one left on a recycled row, so the cell always reports
		 * the id of the item now bound to it; clicks on a view that is not enabled are ignored.
		 */
		private void setOnClickListener(LinearLayout layout, final int id)
		{
			layout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (v.isEnabled()) onMenuItemPressed(id);
				}
			});
		}
	}

}
