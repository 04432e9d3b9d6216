/*
 * Callback that receives two lists at once through onListsReady.
 */
package com.CYNEREN.MAYADALHINAWI;

import java.util.List;

public interface DualListCallback
{

    public abstract void onListsReady(List list, List list1);
}
