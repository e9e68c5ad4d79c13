/*
 * Decodes bitmaps from resources and files, and writes bitmaps to the app's storage directory.
 * saveImageToLocal works through AppsDeviceUtil in two steps. It calls checkCacheSpaceLimit before
 * writing, and appendCachedSize after a successful write, both with the loader's data file name,
 * folder and limit. getLocalPath is the shared naming rule, so an image saved under a name is
 * found again under that name, both here and by AppsImageLoader.
 */
package com.drareno.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工厂：资源图片、本地图片的读取与保存。每次调用都解码出新的Bitmap，调用者可以recycle
 */
public class AppsImageFactory {
	private static AppsImageFactory instance;

	private AppsImageFactory() {
	}

	public static AppsImageFactory getInstance() {
		synchronized ("AppsImageFactory") {
			if (instance == null) {
				instance = new AppsImageFactory();
			}
			return instance;
		}
	}

	/**
	 * Goes through Resources, so XML selectors and shapes work as well as images.
	 */
	@SuppressWarnings("deprecation")
	public Drawable getDrawable(Context context, int resId) {
		return context.getResources().getDrawable(resId);
	}

	/**
	 * A new bitmap decoded from an image resource.
	 */
	public Bitmap getBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * The image file at an absolute path, or null.
	 */
	public Bitmap getImageByPath(Context context, String path) {
		// context is not used; the file is decoded at full size.
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Saves the bitmap in <storage>/<package>/<folder> under the last part of imageName (a URL),
	 * the naming AppsDeviceUtil uses for its cache size, and adds its size to that count.
	 */
	public void saveImageToLocal(Context context, Bitmap bitmap, String imageName, String folder) {
		// The limit check runs before this file is written. A save that pushes the folder over the
		// limit is therefore only acted on at the next save.
		AppsDeviceUtil.getInstance().checkCacheSpaceLimit(context, AppsImageLoader.localDataFileName, folder, AppsImageLoader.cacheSpaceLimit);
		String path = getLocalPath(context, imageName, folder);
		// The format follows the file name: a "png" suffix keeps PNG and anything else is written
		// as JPEG. JPEG has no alpha channel, so transparency is lost for non-png names.
		Bitmap.CompressFormat format = AppsCommonUtil.getSuffix(path).equalsIgnoreCase("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		// The size is recorded only when the write succeeded.
		if (writeBitmap(bitmap, path, format)) {
			AppsDeviceUtil.getInstance().appendCachedSize(context, AppsImageLoader.localDataFileName, imageName, folder);
		}
	}

	/**
	 * The image saved by saveImageToLocal (or by AppsImageLoader) under imageName, or null when
	 * there is none.
	 */
	public Bitmap getImageFromLocal(Context context, String imageName, String folder) {
		return BitmapFactory.decodeFile(getLocalPath(context, imageName, folder));
	}

	/**
	 * Writes the bitmap as a JPEG named fileName in <storage>/<package>/cachedImages and returns
	 * its absolute path, or null when it could not be written.
	 */
	public String saveBitmap(Context context, Bitmap bitmap, String fileName) {
		// Unlike saveImageToLocal, this neither checks the cache limit nor records the size.
		// fileName is also used whole rather than cut at its last "/".
		String path = getStoragePath(context, context.getPackageName() + "/" + AppsImageLoader.cachedImagesFolder) + "/" + fileName;
		return writeBitmap(bitmap, path, Bitmap.CompressFormat.JPEG) ? path : null;
	}

	public String getStoragePath(Context context, String directory) {
		return AppsDeviceUtil.getInstance().getStoragePath(context, directory);
	}

	/**
	 * File for a cached image: the part of imageName after its last "/", in
	 * <storage>/<package>/<folder>.
	 */
	String getLocalPath(Context context, String imageName, String folder) {
		String fileName = imageName.substring(imageName.lastIndexOf("/") + 1);
		return getStoragePath(context, context.getPackageName() + "/" + folder) + "/" + fileName;
	}

	private boolean writeBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// 100 is the highest quality, and PNG ignores the value. compress returns false when
			// the bitmap could not be written.
			return bitmap.compress(format, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				// The stream is closed even when compress threw. A failure while closing is
				// ignored, and the result already computed stands.
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
