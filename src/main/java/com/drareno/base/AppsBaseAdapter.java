/*
 * ArrayAdapter base that keeps the context, the item list in dataSource, an optional parent
 * ListView or GridView and its own AppsImageLoader for subclasses. The resetHeight methods call
 * getView once per item with no recycled view and then set the parent's layout height to fit the
 * items. destroyBitmaps hands cleanup to the loader.
 */
package com.drareno.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.drareno.utilities.AppsImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: AppsBaseAdapter
 * @Description: ListView 基类设配器
 * @param <T>
 *            T
 * 
 */
public class AppsBaseAdapter<T> extends ArrayAdapter<T> {
	/** 列表视图 **/
	protected List<View> dataSourceViews = new ArrayList<View>();
	/** 数据集 **/
	protected List<T> dataSource;
	/** 设配器Context **/
	protected Context context;
	/** 图片下载器 **/
	protected AppsImageLoader imageLoader;
	/** 父视图 **/
	protected View parentView;

	/**
	 * Each constructor keeps the context and list for subclasses and builds a fresh image loader.
	 */
	public AppsBaseAdapter(Context context, int textViewResourceId,
			List<T> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.dataSource = objects;
		initLoader();
	}

	public AppsBaseAdapter(Context context, int resource,
			int textViewResourceId, List<T> objects, View view) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
		this.parentView = view;
		this.dataSource = objects;
		initLoader();
	}

	public AppsBaseAdapter(Context context, int resource,
			int textViewResourceId, List<T> objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
		this.dataSource = objects;
		initLoader();
	}

	/**
	 * @Title: initLoader
	 * @Description: 新建图片下载器
	 * @return void
	 */
	public void initLoader() {
		imageLoader = new AppsImageLoader();
	}

	/**
	 * @Title: initLoader
	 * @Description: 新建图片下载器
	 * @param @param imageSize
	 * @return void
	 */
	public void initLoader(int imageSize) {
		imageLoader = new AppsImageLoader(imageSize);
	}

	/**
	 * @Title: setParentView
	 * @Description: 父视图
	 * @param @param view
	 * @return void
	 */
	public void setParentView(View view) {
		this.parentView = view;
	}

	/**
	 * @Title: resetHeight
	 * @Description: 根据子项测量高度重设父视图高度
	 * @return int
	 */
	public int resetHeight() {
		int totalHeight = 0;
		int count = this.getCount();
		View listViewItem = null;

		for (int i = 0; i < count; i++) {
			if (parentView instanceof ListView) {
				listViewItem = this.getView(i, null, (ListView) parentView);
			} else if (parentView instanceof GridView) {
				listViewItem = this.getView(i, null, (GridView) parentView);
			}
			// measure(0, 0) passes an UNSPECIFIED spec of size 0, so each item reports the height
			// it wants with no limit.
			listViewItem.measure(0, 0);
			totalHeight += listViewItem.getMeasuredHeight();
		}

		if (parentView instanceof ListView) {
			ViewGroup.LayoutParams params = ((ListView) parentView)
					.getLayoutParams();

			// Adds one pixel for each gap between items. Three items of 100 px set 302, while the
			// method returns 300. With no items the height is -1, the value of MATCH_PARENT.
			params.height = totalHeight + (count - 1) * 1;
			((ListView) parentView).setLayoutParams(params);
		} else if (parentView instanceof GridView) {
			ViewGroup.LayoutParams params = ((GridView) parentView)
					.getLayoutParams();
			params.height = totalHeight + (count - 1) * 1;
			((GridView) parentView).setLayoutParams(params);
		}

		return totalHeight;
	}

	/**
	 * @Title: resetHeight
	 * @Description: 按每项高度设置高度
	 * @param @param eachHeight
	 * @return int
	 */
	public int resetHeight(double eachHeight) {
		int count = this.getCount();

		for (int i = 0; i < count; i++) {
			// Items are built and measured, but the height comes only from eachHeight. parentView
			// must be a ListView for these casts.
			View listViewItem = this.getView(i, null, (ListView) parentView);
			listViewItem.measure(0, 0);
		}

		ViewGroup.LayoutParams params = ((ListView) parentView)
				.getLayoutParams();

		// The product is truncated: 44.5 per item times 3 items gives 133.
		params.height = (int) (eachHeight * count);

		((ListView) parentView).setLayoutParams(params);

		return params.height;
	}

	/**
	 * 设置视图
	 * 
	 * @Title: setDataSourceViews
	 * @param @param dataSourceViews
	 * @return void
	 */
	public void setDataSourceViews(List<View> dataSourceViews) {
		// Copies the given views into this adapter's own list, replacing what it held.
		this.dataSourceViews.clear();
		this.dataSourceViews.addAll(dataSourceViews);
	}

	/**
	 * 删除缓存图
	 * @Title: destroyBitmaps
	 * @return void
	 */
	public void destroyBitmaps() {
		// Acts on the loader made by the latest initLoader call.
		imageLoader.destroyBitmaps();
	}
}
