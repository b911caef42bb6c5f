/*
 * Callback for a click on a list item, given the clicked view and its position.
 */
package com.galnero.listener;

import android.view.View;

public interface RecyclerItemClickListener {

	public void onItemClick(View v, int pos);
}
