/*
 * Loads images by URL for ImageViews and callbacks. Each request first checks this loader's map of
 * soft or weak bitmap references. On a miss, AppsSynCallback runs getBitmap in the background,
 * which reads or writes the cachedImages file when asked to and otherwise downloads and decodes.
 * The foreground half then stores the bitmap in the map, shows it if the view's tag still matches,
 * and calls the callback. The map is not synchronized and is touched only on the calling thread,
 * so load and destroyBitmaps belong on that thread.
 */
package com.drareno.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片异步下载器。下载在后台线程进行，图片设为ImageView的背景，回调在调用线程（UI线程）执行。
 * 可选用本地缓存目录cachedImages，文件名为URL最后一个"/"之后的部分
 */
public class AppsImageLoader {
	/**
	 * Same name as AppsLocalConfig's default preferences file. It is passed to AppsDeviceUtil with
	 * every cache check and size update here and in AppsImageFactory.
	 */
	static final String localDataFileName = "iDesign.data";
	/**
	 * Folder under <storage>/<package> for saved downloads, also used by
	 * AppsImageFactory.saveBitmap.
	 */
	static final String cachedImagesFolder = "cachedImages";
	/** MB; the cachedImages folder is emptied before a save once it has grown past this. */
	static final float cacheSpaceLimit = 100f;

	/**
	 * Down-sampling (inSampleSize) for every loader in the process: 2 decodes at half width and
	 * height.
	 */
	public static int scaleSize = 1;

	/** This loader's own down-sampling; 0 uses scaleSize. */
	private int imageSize;
	/** Bitmaps this loader has loaded, by URL; destroyBitmaps recycles them. */
	private Map<String, Reference<Bitmap>> imageCache = new HashMap<String, Reference<Bitmap>>();

	public AppsImageLoader() {
	}

	/**
	 * Each decode uses imageSize as inSampleSize. BitmapFactory rounds that down to a power of
	 * two, so 3 behaves like 2.
	 */
	public AppsImageLoader(int imageSize) {
		this.imageSize = imageSize;
	}

	/**
	 * Called once for every request, including cache hits and empty URLs, on the thread that made
	 * the request.
	 */
	public interface ImageCallback {
		/**
		 * bitmapOrDrawable is the loaded Bitmap, or null when loading failed.
		 */
		public void imageLoaded(Object bitmapOrDrawable, String imageUrl);
	}

	public void synImage(Context context, String imageUrl, int tag, ImageView imageView, ImageCallback callback) {
		synImage(context, imageUrl, tag, imageView, 0, false, callback);
	}

	/**
	 * isSave: read the image from cachedImages when it is there, and save it there after a
	 * download.
	 */
	public void synImage(Context context, String imageUrl, int tag, ImageView imageView, boolean isSave, ImageCallback callback) {
		synImage(context, imageUrl, tag, imageView, 0, isSave, callback);
	}

	/**
	 * defaultDrawableRes is shown as the background until the image arrives. With no address
	 * nothing loads, and the view keeps only that default (0: no picture at all).
	 */
	public void synImage(Context context, String imageUrl, int tag, ImageView imageView, int defaultDrawableRes, ImageCallback callback) {
		synImage(context, imageUrl, tag, imageView, defaultDrawableRes, false, callback);
	}

	public void synImage(Context context, String imageUrl, int tag, ImageView imageView, int defaultDrawableRes, boolean isSave, ImageCallback callback) {
		// The background is set when a default is given or when there is no URL. With a URL and no
		// default, the view keeps whatever it showed before, such as a recycled cell's old
		// picture, until the new image arrives.
		if (defaultDrawableRes != 0 || AppsCommonUtil.stringIsEmpty(imageUrl)) {
			imageView.setBackgroundResource(defaultDrawableRes);
		}
		load(context, imageUrl, tag, imageView, isSave, false, callback);
	}

	/**
	 * For big images: the bitmap is only weakly held by this loader and not saved locally.
	 */
	public void synWeakImage(Context context, String imageUrl, int tag, ImageView imageView, ImageCallback callback) {
		// No default is set, so the view keeps its current background until the image arrives.
		load(context, imageUrl, tag, imageView, false, true, callback);
	}

	/**
	 * Downloads the image without showing it; the callback gets the bitmap and imageName.
	 */
	public void loadBitmap(Context context, String imageUrl, String imageName, ImageCallback callback) {
		loadBitmap(context, imageUrl, imageName, callback, false);
	}

	/**
	 * With isSave the image is also kept in cachedImages under imageName, where
	 * AppsImageFactory.getImageFromLocal(context, imageName, "cachedImages") finds it.
	 */
	public void loadBitmap(final Context context, final String imageUrl, final String imageName, final ImageCallback callback, final boolean isSave) {
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			public Object callback() {
				// imageName names the local file, so a URL can be saved under a chosen name. The
				// result never enters imageCache, so destroyBitmaps does not recycle it.
				return getBitmap(context, imageUrl, imageName, isSave);
			}
		}, new AppsSynCallback.ForegroundCallback() {
			public void callback(Object object) {
				// The callback receives imageName in place of the URL.
				callback.imageLoaded(object, imageName);
			}
		});
	}

	/**
	 * Recycles the bitmaps this loader loaded and forgets them.
	 */
	public void destroyBitmaps() {
		// References already cleared by the garbage collector return null and are skipped.
		for (Reference<Bitmap> reference : imageCache.values()) {
			Bitmap bitmap = reference.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				// Drawing a recycled bitmap throws, so this should run only once the views using
				// these bitmaps no longer draw.
				bitmap.recycle();
			}
		}
		imageCache.clear();
	}

	private void load(final Context context, final String imageUrl, final int tag, final ImageView imageView, final boolean isSave, final boolean weak, final ImageCallback callback) {
		if (AppsCommonUtil.stringIsEmpty(imageUrl)) {
			// An empty URL still calls back, with null, so callers get one callback per request.
			callback.imageLoaded(null, imageUrl);
			return;
		}
		Reference<Bitmap> reference = imageCache.get(imageUrl);
		Bitmap cached = reference == null ? null : reference.get();
		// A bitmap recycled elsewhere counts as a miss and is loaded again.
		if (cached != null && !cached.isRecycled()) {
			// A hit is shown and reported synchronously, before synImage returns.
			showImage(context, tag, imageView, cached);
			callback.imageLoaded(cached, imageUrl);
			return;
		}
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			public Object callback() {
				// The URL also serves as the file name, so the local file is named by the part
				// after its last "/".
				return getBitmap(context, imageUrl, imageUrl, isSave);
			}
		}, new AppsSynCallback.ForegroundCallback() {
			public void callback(Object object) {
				Bitmap bitmap = (Bitmap) object;
				if (bitmap != null) {
					// Soft references survive until memory runs low; weak ones may go at the next
					// collection, which suits large images. A failed load leaves the map
					// unchanged, so the next request tries again.
					imageCache.put(imageUrl, weak ? new WeakReference<Bitmap>(bitmap) : new SoftReference<Bitmap>(bitmap));
					showImage(context, tag, imageView, bitmap);
				}
				callback.imageLoaded(bitmap, imageUrl);
			}
		});
	}

	/**
	 * Only while the view still carries the tag of this request, so a recycled list cell does not
	 * show an older image.
	 */
	@SuppressWarnings("deprecation")
	private void showImage(Context context, int tag, ImageView imageView, Bitmap bitmap) {
		// The tag is compared as an Integer, so the view must have been tagged with
		// setTag(Integer) using the same number. A view with no tag, or a tag of another type,
		// never shows the image.
		if (Integer.valueOf(tag).equals(imageView.getTag())) {
			imageView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	/**
	 * Runs on the background thread. With isSave the local file is used when it decodes, and a
	 * download is written there first.
	 */
	private Bitmap getBitmap(Context context, String imageUrl, String imageName, boolean isSave) {
		try {
			String path = null;
			if (isSave) {
				path = AppsImageFactory.getInstance().getLocalPath(context, imageName, cachedImagesFolder);
				// A file that exists but fails to decode falls through to a fresh download, which
				// overwrites it.
				if (new File(path).exists()) {
					Bitmap bitmap = decode(path, null);
					if (bitmap != null) {
						return bitmap;
					}
				}
			}
			// A download error throws and ends in null before anything is written.
			byte[] data = download(imageUrl);
			if (isSave) {
				// The raw downloaded bytes are written, not a re-encoded bitmap. The file
				// therefore keeps the server's format and full size even when decoding samples
				// down.
				AppsDeviceUtil.getInstance().checkCacheSpaceLimit(context, localDataFileName, cachedImagesFolder, cacheSpaceLimit);
				FileOutputStream out = new FileOutputStream(path);
				out.write(data);
				out.close();
				AppsDeviceUtil.getInstance().appendCachedSize(context, localDataFileName, imageName, cachedImagesFolder);
			}
			// Down-sampling applies here. Null comes back when the bytes are not an image, though
			// with isSave they were already saved.
			return decode(null, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private Bitmap decode(String path, byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// An inSampleSize of 1 or less decodes at full size.
		options.inSampleSize = imageSize > 0 ? imageSize : scaleSize;
		if (path != null) {
			return BitmapFactory.decodeFile(path, options);
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private byte[] download(String imageUrl) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
		// Both timeouts are 15 s. When one expires it throws, and the load ends with null.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// The whole body is buffered in memory before it is decoded.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// disconnect runs even when reading throws.
			connection.disconnect();
		}
	}
}
