/*
 * Extends TabHost only to hold an AppsTabHostListener, whose tabHostDidBack callback a holder sets
 * through setTabHostListener; it adds no other behavior.
 */
package com.drareno.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class AppsTabHost extends TabHost {
	AppsTabHostListener listener;

	public AppsTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppsTabHost(Context context) {
		super(context);
	}
	
	public void setTabHostListener(AppsTabHostListener listener){
		this.listener = listener;
	}

	public interface AppsTabHostListener{
		void tabHostDidBack();
	}

}
