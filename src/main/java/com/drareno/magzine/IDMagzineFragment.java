/*
 * Shows a magazine's pages in a gallery. onCreate fills dataSource from the cached pages, and
 * onCreateView binds the adapter and requests the list once. The response replaces dataSource,
 * rebuilds the per-page views and replaces the cache. updateUI must follow every change to
 * dataSource, so that the adapter's page views line up with its rows.
 */
package com.drareno.magzine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.drareno.R;
import com.drareno.activity.IDMagzineBrowserActivity;
import com.drareno.base.AppsPageFragment;
import com.drareno.base.AppsRootFragment;
import com.drareno.common.AppsCacheManager;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsImageLoader;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.views.AppsFriendlyGallery;
import com.drareno.vo.AppsArticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 杂志详情. The pages of one magazine (fragmentInfo.id), one page per gallery position, loaded from
 * "visitor/member/magzine/list.htm" with the magazine's id and cached under that id. Tapping a page
 * opens it in IDMagzineBrowserActivity.
 */
public class IDMagzineFragment extends AppsPageFragment implements
		AppsFriendlyGallery.AppsFriendlyGalleryListener {

	private AppsFriendlyGallery gallery;
	private IDMagzineFragmentAdapter adapter;
	/**
	 * The adapter is built on this list, so the list is changed in place with clear and addAll
	 * rather than replaced.
	 */
	private List<Object> dataSource = new ArrayList<Object>();

	/**
	 * Kept on the fragment instance, so recreating the view does not send the request again.
	 */
	private boolean viewDidLoad = false;

	public IDMagzineFragment(AppsRootFragment rootFragment, int containerId) {
		super(rootFragment, containerId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cached pages are shown before the first response arrives.
		String url = request.toUrl("visitor/member/magzine/list.htm", generateParams());
		List<Map<String, Object>> maps = AppsCacheManager.defaultManager()
				.fromListCache(getActivity(), url, fragmentInfo.getId() + "-" + "mmmmm");
		for (int i = 0; i < maps.size(); i++) {
			// Pages of every cached page file are appended in page order; a file without pageList
			// adds nothing.
			List<AppsArticle> pages = (List<AppsArticle>) maps.get(i).get("pageList");
			if (pages != null) {
				dataSource.addAll(pages);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_magzine, container, false);

		gallery = (AppsFriendlyGallery) view.findViewById(R.id.gallery);
		// The adapter is kept when the view is recreated, so it stays bound to dataSource.
		if (adapter == null) {
			adapter = new IDMagzineFragmentAdapter(getActivity(), 0, 0, dataSource);
		}
		gallery.setAdapter(adapter);
		gallery.setListener(this);
		updateUI();

		// The pages are requested once, when the view is first created.
		if (!viewDidLoad) {
			viewDidLoad = true;
			// The loading dialog shows only when no cached pages are on screen; otherwise the
			// request runs without it.
			requestData(dataSource.size() == 0);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		setTitle("杂志详情");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter's page bitmaps are released, and the pending request is cancelled so no
		// response is handled after destruction.
		adapter.destroyBitmaps();
		request.cancelRequest();
	}

	public Map<String, String> generateParams() {
		Map<String, String> params = new HashMap<String, String>();
		// The magazine id is the only parameter, so every load of a magazine has the same url and
		// so the same cache folder.
		params.put("magzineId", fragmentInfo.getId());
		return params;
	}

	public void requestData(boolean mask) {
		if (mask) {
			showLoadingDialog(AppsCommonUtil.getString(getActivity(), R.string.str_app_loading), this);
		}
		request.post(this, "visitor/member/magzine/list.htm", generateParams(), "requestData");
	}

	/**
	 * The adapter looks up a page view for each position before it draws the page, so every page
	 * gets an IDMagzineView sized to the screen at the page's width-to-height ratio.
	 */
	private void updateUI() {
		List<View> pageViews = new ArrayList<View>();
		for (int i = 0; i < dataSource.size(); i++) {
			AppsArticle page = (AppsArticle) dataSource.get(i);
			// Multiplying by 1.0f makes the division floating point, so a page 600 wide and 800
			// high gives 0.75, not 0.
			int size[] = AppsCommonUtil.fitScreenSize(getActivity(), page.getWidth() * 1.0f / (page.getHeight() * 1.0f));
			IDMagzineView pageView = new IDMagzineView(getActivity());
			pageView.setSize(size[0], size[1]);
			pageViews.add(pageView);
		}
		adapter.setDataSourceViews(pageViews);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The page is downloaded into the local image store, which IDMagzineBrowserActivity reads by
	 * the name passed as imagePath.
	 */
	@Override
	public void friendlyGalleryDidTap(AppsFriendlyGallery view) {
		int position = gallery.getSelectedItemPosition();
		// Nothing is selected while no page has loaded.
		if (position == AdapterView.INVALID_POSITION) {
			return;
		}
		AppsArticle page = (AppsArticle) dataSource.get(position);
		String url = page.getCoverBigImg();
		showLoadingToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_downloading), this);
		new AppsImageLoader().loadBitmap(getActivity(), url, url, new AppsImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Object obj, String imagePath) {
				// A null result means the download failed, and a failure toast shows for 1500
				// milliseconds instead.
				if (obj != null) {
					dismissToast();
					Intent intent = new Intent(getActivity(), IDMagzineBrowserActivity.class);
					intent.putExtra("imagePath", imagePath);
					getActivity().startActivity(intent);
				} else {
					showToast(AppsCommonUtil.getString(getActivity(), R.string.str_app_downloading_fail), 1500);
				}
			}
		}, true);
	}

	@Override
	public void httpRequestDidFinish(final AppsHttpRequest request, String method,
			String responseStr, String tag) {
		final String json = AppsCommonUtil.replaceCallback(responseStr, "null");

		if (tag.equals("requestData")) {
			// Parsing runs off the main thread; dataSource and the views change only in the
			// foreground callback.
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				@Override
				public Object callback() {
					return AppsArticle.toPageList(json);
				}
			}, new AppsSynCallback.ForegroundCallback() {
				@SuppressWarnings("unchecked")
				@Override
				public void callback(Object object) {
					if (object != null) {
						try {
							Map<String, Object> result = (Map<String, Object>) object;
							List<AppsArticle> pages = (List<AppsArticle>) result.get("pageList");
							if (pages != null) {
								// A parsed response without pageList leaves the shown pages as
								// they are, though it is still cached.
								dataSource.clear();
								dataSource.addAll(pages);
								updateUI();
							}
							// The cache is replaced only after a successful parse.
							AppsCacheManager.defaultManager().clearAll(getActivity(),
									request.absoluteUrl, fragmentInfo.getId() + "-" + "mmmmm");
							// Saved as page 0 after clearAll, so the folder holds only this
							// response, which onCreate reads on the next visit.
							AppsCacheManager.defaultManager().save(getActivity(),
									request.absoluteUrl, fragmentInfo.getId() + "-" + "mmmmm", json, 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The dialog closes whether or not the response parsed.
					dismissLoading();
				}
			});
		}
	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String method, String tag) {
		dismissLoading();
	}

	@Override
	public void onCancelLoadingDialog() {
		dismissLoading();
		// Besides closing the dialog, the request is cancelled, so a late response does not
		// replace the shown pages.
		request.cancelRequest();
	}
}
