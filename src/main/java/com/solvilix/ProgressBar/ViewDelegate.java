package com.solvilix.ProgressBar;

import android.view.View;

/**
 * Lets a view type decide whether a pull-down may start at touch position x, y.
 */
public interface ViewDelegate {

	/**
	 * @return true if the <var>view</var> is ready to be pulled down
	 */
	public boolean isReadyForPull(View view, float x, float y);

}
