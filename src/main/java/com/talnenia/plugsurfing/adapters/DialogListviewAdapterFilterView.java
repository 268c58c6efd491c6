/*
 * Shows a dialog list of checkboxes, one per car name, whose checked states live in a Boolean
 * array passed in by the caller. getView binds each row's box to the array entry at its position.
 * It also installs a listener that writes any change straight back into that same array.
 * getCheckboxValues returns that array itself, so the caller reads the selections after the dialog
 * with no copying step.
 */
package com.talnenia.plugsurfing.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.talnenia.plugsurfing.novofleet.R;

import java.util.ArrayList;

public class DialogListviewAdapterFilterView extends BaseAdapter
{

	private String[] selectCarArray;
	/**
	 * Must be at least as long as selectCarArray and hold no null entries, because getView unboxes
	 * the entry for each shown position.
	 */
	private Boolean[] selectCarArraySelected;
	Context ctx;
	private ArrayList checkBoxList;
	private CheckBox chBox;
	/**
	 * Shared by all rows and replaced on each getView call; the listener reads it when it fires,
	 * not when it is created.
	 */
	ViewHolder viewHolder;
	View view;

	static class ViewHolder
	{
		CheckBox chbox;
		int position;

		public ViewHolder(CheckBox chbox, int position)
		{
			this.chbox = chbox;
			this.position = position;
		}

		public ViewHolder()
		{
		}
	}

	public DialogListviewAdapterFilterView(Context ctx, String[] selectCarArray, Boolean[] selectCarArraySelected)
	{
		this.selectCarArray = selectCarArray;
		this.selectCarArraySelected = selectCarArraySelected;
		this.ctx = ctx;
		checkBoxList = new ArrayList();
	}

	@Override
	public int getCount()
	{
		return selectCarArray.length;
	}

	@Override
	public Object getItem(int position)
	{
		return selectCarArray[position];
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		Log.e("arg0", position + "");
		lastConvertView = convertView;
		view = convertView;
		if (convertView == null)
		{
			LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.listitem_dialog_filterview, parent, false);
		}

		chBox = (CheckBox) view.findViewById(R.id.checkBoxFilterview);
		chBox.setTag(position);
		checkBoxList.add(chBox);

		// This replaces the position tag set just above, so every box carries the whole selection
		// array as its tag.
		chBox.setTag(selectCarArraySelected);
		// The recycled box's listener belongs to its former row, so it is removed before the state is set.
		chBox.setOnCheckedChangeListener(null);
		chBox.setChecked(selectCarArraySelected[position]);

		viewHolder = new ViewHolder(chBox, position);
		chBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Whichever holder is current, its box's tag is the same shared array, so the
				// write lands at this row's captured position; e.g. unticking row 2 sets entry 2
				// to false.
				Boolean[] carSelected = (Boolean[]) viewHolder.chbox.getTag();
				carSelected[position] = isChecked;

				Log.e("carSelected", "" + viewHolder.chbox.getTag());
				Log.e("carSelected", "" + ((ViewHolder) view.getTag()).position);
				Log.e("carSelected", "" + position);
			}
		});

		view.setTag(viewHolder);
		return view;
	}

	View lastConvertView;

	/**
	 * Returns the array given to the constructor, updated in place by the checkbox listeners.
	 */
	public Boolean[] getCheckboxValues()
	{
		return selectCarArraySelected;
	}
}
