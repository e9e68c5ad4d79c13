/*
 * Looks up views by resource id, either in an Activity's content (the Context overloads cast the
 * context to Activity) or under a given View. Each method casts the result to the requested widget
 * type, and the listener overloads also attach a click listener before returning it. An id whose
 * view has a different type throws ClassCastException; a missing id returns null from the plain
 * lookups.
 */
package com.drareno.utilities;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class AppsUIFactory {
	private static AppsUIFactory factory;
	private AppsUIFactory() {
	}
	/**
	 * Created lazily on the first call; the factory keeps no per-call state, so all callers share
	 * the one instance.
	 */
	public static AppsUIFactory defaultFactory() {
		if (factory == null) {
			factory = new AppsUIFactory();
		}
		return factory;
	}
	/**
	 * Throws NullPointerException when the id is not found, because the listener is set on the
	 * result before it is returned; the Context must be an Activity.
	 */
	public Button findButtonById(Context context, int buttonId, View.OnClickListener onClickListener) {
		Button button = (Button) ((Activity) context).findViewById(buttonId);
		button.setOnClickListener(onClickListener);
		return button;
	}
	/**
	 * Searches only this view's subtree, which suits inflated rows or fragment root views.
	 */
	public Button findButtonById(View view, int buttonId, View.OnClickListener onClickListener) {
		Button button = (Button) view.findViewById(buttonId);
		button.setOnClickListener(onClickListener);
		return button;
	}
	/**
	 * Returns null if the id is absent from the Activity's current content view.
	 */
	public LinearLayout findLinearLayoutById(Context context, int layoutId) {
		return (LinearLayout) ((Activity) context).findViewById(layoutId);
	}
	public LinearLayout findLinearLayoutById(View view, int layoutId) {
		return (LinearLayout) view.findViewById(layoutId);
	}
	/**
	 * Listener variants of each layout lookup behave like findButtonById: a missing id fails on
	 * setOnClickListener instead of returning null.
	 */
	public LinearLayout findLinearLayoutById(Context context, int layoutId, View.OnClickListener onClickListener) {
		LinearLayout layout = (LinearLayout) ((Activity) context).findViewById(layoutId);
		layout.setOnClickListener(onClickListener);
		return layout;
	}
	public LinearLayout findLinearLayoutById(View view, int layoutId, View.OnClickListener onClickListener) {
		LinearLayout layout = (LinearLayout) view.findViewById(layoutId);
		layout.setOnClickListener(onClickListener);
		return layout;
	}
	public RelativeLayout findRelativeLayoutById(Context context, int layoutId) {
		return (RelativeLayout) ((Activity) context).findViewById(layoutId);
	}
	public RelativeLayout findRelativeLayoutById(View view, int layoutId) {
		return (RelativeLayout) view.findViewById(layoutId);
	}
	
	public RelativeLayout findRelativeLayoutById(Context context, int layoutId, View.OnClickListener onClickListener) {
		RelativeLayout layout = (RelativeLayout) ((Activity) context).findViewById(layoutId);
		layout.setOnClickListener(onClickListener);
		return layout;
	}
	public RelativeLayout findRelativeLayoutById(View view, int layoutId, View.OnClickListener onClickListener) {
		RelativeLayout layout = (RelativeLayout) view.findViewById(layoutId);
		layout.setOnClickListener(onClickListener);
		return layout;
	}
	public ImageView findImageViewById(Context context, int imageViewId) {
		return (ImageView) ((Activity) context).findViewById(imageViewId);
	}
	public ImageView findImageViewById(View view, int imageViewId) {
		return (ImageView) view.findViewById(imageViewId);
	}
	/**
	 * ImageButton lookups always take a listener; passing null leaves the found button without a
	 * click listener.
	 */
	public ImageButton findImageButtonById(Context context, int imageButtonId, View.OnClickListener listener) {
		ImageButton imageView = (ImageButton) ((Activity) context).findViewById(imageButtonId);
		imageView.setOnClickListener(listener);
		return imageView;
	}
	public ImageButton findImageButtonById(View view, int imageButtonId, View.OnClickListener listener) {
		ImageButton imageView = (ImageButton) view.findViewById(imageButtonId);
		imageView.setOnClickListener(listener);
		return imageView;
	}
	public TextView findTextViewById(Context context, int textViewId) {
		return (TextView) ((Activity) context).findViewById(textViewId);
	}
	public TextView findTextViewById(View view, int textViewId) {
		return (TextView) view.findViewById(textViewId);
	}
	public EditText findEditTextById(Context context, int editTextId) {
		return (EditText) ((Activity) context).findViewById(editTextId);
	}
	public EditText findEditTextById(View view, int editTextId) {
		return (EditText) view.findViewById(editTextId);
	}
	public ListView findListViewById(Context context, int listViewId) {
		return (ListView) ((Activity) context).findViewById(listViewId);
	}
	public ListView findListViewById(View view, int listViewId) {
		return (ListView) view.findViewById(listViewId);
	}
	/**
	 * Untyped lookups skip the cast, so they cannot throw ClassCastException and suit callers that
	 * only need a View.
	 */
	public View findViewById(View view, int id) {
		return view.findViewById(id);
	}
	public View findViewById(Context context, int id) {
		return ((Activity) context).findViewById(id);
	}
	/**
	 * WebView and ScrollView lookups follow the same null-on-missing rule as the other plain
	 * lookups.
	 */
	public WebView findWebViewById(Context context, int id) {
		return (WebView) ((Activity) context).findViewById(id);
	}
	public WebView findWebViewById(View view, int id) {
		return (WebView) view.findViewById(id);
	}
	public ScrollView findScrollViewById(Context context, int id) {
		return (ScrollView) ((Activity) context).findViewById(id);
	}
	public ScrollView findScrollViewById(View view, int id) {
		return (ScrollView) view.findViewById(id);
	}
}
