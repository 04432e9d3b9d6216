package com.CYNEREN.MAYADALHINAWI;

import android.database.DataSetObserver;

/**
 * Passes both change and invalidation of the observed data to the chooser view's adapter, after the base call.
 */
final class ChooserDataObserver extends DataSetObserver {
	
	final ActivityChooserView chooserView;
	
	ChooserDataObserver(ActivityChooserView view)
	{
		super();
		
		chooserView = view;
	}
	
	@Override
	public final void onChanged()
	{
		super.onChanged();
		chooserView.adapter.notifyDataSetChanged();
	}
	
	@Override
	public final void onInvalidated()
	{
		super.onInvalidated();
		chooserView.adapter.notifyDataSetInvalidated();
	}
}
