/*
 * A callback that receives the Echo the user clicked.
 */
package com.brirefen.android.ui;

import com.brirefen.android.model.Echo;

public interface EchoClickListener {
	public void onEchoClicked(Echo echo);
}
