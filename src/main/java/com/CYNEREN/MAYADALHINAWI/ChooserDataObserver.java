package com.CYNEREN.MAYADALHINAWI;

import android.database.DataSetObserver;

/**
 * Passes both change and invalidation of the observed data to chooserView.b, after the base call.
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
		chooserView.b.notifyDataSetChanged();
	}
	
	@Override
	public final void onInvalidated()
	{
		super.onInvalidated();
		chooserView.b.notifyDataSetInvalidated();
	}
}
