/*
 * Supplies device details and tracks the size of an image cache folder. The cache size, in
 * megabytes, is stored through AppsLocalConfig under "LocalCachedImageSize", with -1 meaning
 * unknown or just reset. appendCachedSize adds each new file's size to the stored value.
 * checkCacheSpaceLimit empties the folder and writes -1 when the value is -1 or above the limit,
 * and clearAllCache forces that wipe. Folders resolve under external storage when it is mounted,
 * otherwise under a data/data path for the package.
 */
package com.drareno.utilities;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;

public class AppsDeviceUtil{
	private static AppsDeviceUtil instance;
	
	private AppsDeviceUtil() {
	}
	
	public static AppsDeviceUtil getInstance() {
		// A string literal is interned, so every caller locks the same object.
		synchronized ("AppsDeviceUtil") {
			if(instance == null){
				instance = new AppsDeviceUtil();
			}
			return instance;
		}
	}
	
	public String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			// A null id becomes "", so callers always get a non-null string.
			return deviceId == null ? "" : deviceId;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Any exception while reading the id also yields "".
		return "";
	}

	public String getPlatform() {
		return "Android";
	}

	public boolean isAvaiableSpace(int sizeMb) {
		boolean hasSpace = false;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String sdcard = Environment.getExternalStorageDirectory().getPath();
			StatFs statFs = new StatFs(sdcard);
			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks();
			// Bytes are converted to whole megabytes by integer division: 1000 blocks of 4096
			// bytes is 4096000 bytes, which gives 3.
			long availableSpare = (blocks * blockSize) / (1024 * 1024);
			AppsLog.d("剩余空间", "availableSpare = " + availableSpare);
			// The comparison is strict, so exactly sizeMb free reports false; unmounted storage
			// also reports false.
			if (availableSpare > sizeMb) {
				hasSpace = true;
			}
		}
		return hasSpace;
	}
	
	public void checkCacheSpaceLimit(Context context,String localDataFileName,String cachedImagesFolder,float limitSize){
		// The default of -1 makes a missing value take the reset branch.
		float localCacheSize = (Float) AppsLocalConfig.readConfig(
				context, localDataFileName, "LocalCachedImageSize",
				Float.valueOf(-1), 3);

		// With the size unknown, the folder contents are not counted, so the folder is rebuilt
		// empty to match a counter that starts again from 0.
		if (localCacheSize <= -1) {
			String storagePath = getStoragePath(context, context.getPackageName()+"/"+cachedImagesFolder);
			File file = new File(storagePath);
			AppsLog.e("==",	"|"+storagePath+" = "+file.exists()+" : "+file.delete());
			if (file.exists()) {
				deleteFolderFile(storagePath, true);
			}
			// mkdir creates only the last level; mkdirs also creates any missing parents.
			if (!file.mkdir()) {
				file.mkdirs();
			}
			AppsLocalConfig.saveConfig(
					context, localDataFileName, "LocalCachedImageSize",
					Float.valueOf(-1), 3, true);
			AppsLog.e("== -1",	"删除缓冲区");
		}
		//如果缓存超过限制，则清空缓存
		else if (localCacheSize > limitSize) {
			// The folder is emptied and the counter set to -1, so the next append restarts the
			// total from 0.
			String storagePath = getStoragePath(context, context.getPackageName()+"/"+cachedImagesFolder);
			File file = new File(storagePath);
			if (file.exists()) {
				deleteFolderFile(storagePath, true);
			}
			if (!file.mkdir()) {
				file.mkdirs();
			}
			AppsLocalConfig.saveConfig(
					context, localDataFileName, "LocalCachedImageSize",
					Float.valueOf(-1), 3, true);
			AppsLog.e(">> "+limitSize,	"删除缓冲区");
		}
	}
	
	public void appendCachedSize(Context context,String localDataFileName,String cachedFileUrl,String cachedImagesFolder) {
		// Both overloads lock on the same literal, so their read-add-write updates of the stored
		// size do not interleave.
		synchronized ("appendCachedSize") {
			// A null or empty url is ignored. The file name is the text after the last '/', so a
			// url ending "/b.jpg" gives "b.jpg"; a url with no '/' is used whole, because -1 + 1
			// is 0.
			if (cachedFileUrl!= null&&!cachedFileUrl.equals("")) {
				String cachedFileName = cachedFileUrl.substring(cachedFileUrl
						.lastIndexOf("/") + 1);
				String storagePath = getStoragePath(context, context.getPackageName()+"/"+cachedImagesFolder);
				File file = new File(storagePath + "/" + cachedFileName);
				// Size in megabytes as a float; a file that does not exist has length 0 and adds
				// nothing.
				float cachedFileSize = (file.length() * 1.0f)
						/ (1024 * 1024);

				float localCacheSize = (Float) AppsLocalConfig
						.readConfig(context, localDataFileName,
								"LocalCachedImageSize",
								Float.valueOf(-1),
								3);
				// A stored -1 counts as 0 before the new size is added.
				if (localCacheSize <= -1) {
					localCacheSize = 0;
				}
				AppsLocalConfig.saveConfig(context, localDataFileName,
						"LocalCachedImageSize", Float.valueOf(localCacheSize
								+ cachedFileSize), 3,
						true);
			}
		}
	}
	
	public void appendCachedSize(Context context,String localDataFileName,String cachedFileUrl,String cachedImagesFolder,float cacheSpaceLimit) {
		synchronized ("appendCachedSize") {
			if (cachedFileUrl!= null&&!cachedFileUrl.equals("")) {
				String cachedFileName = cachedFileUrl.substring(cachedFileUrl.lastIndexOf("/") + 1);
				// The limit is checked before the file is measured, so if the check wipes the
				// folder, the file is measured after the wipe.
				checkCacheSpaceLimit(context, localDataFileName, cachedImagesFolder, cacheSpaceLimit);

				String storagePath = getStoragePath(context, context.getPackageName()+"/"+cachedImagesFolder);
				File file = new File(storagePath + "/" + cachedFileName);
				float cachedFileSize = (file.length() * 1.0f)/ (1024 * 1024);

				float localCacheSize = (Float) AppsLocalConfig.readConfig(context, localDataFileName,
								"LocalCachedImageSize",
								Float.valueOf(-1),3);
				if (localCacheSize <= -1) {
					localCacheSize = 0;
				}
				// For example, a stored 4.5 plus a 0.5 MB file saves 5.0.
				float sizeCount = localCacheSize+ cachedFileSize;
				AppsLog.e("size",sizeCount+" = "+localCacheSize+" + "+cachedFileSize);
				AppsLocalConfig.saveConfig(context, localDataFileName,
						"LocalCachedImageSize", Float.valueOf(sizeCount), 3,true);
			}
		}
	}
	
	public void clearAllCache(Context context,String localDataFileName,String cachedImagesFolder) {
		// Writing -1 first makes checkCacheSpaceLimit always take its reset branch, whatever the
		// limit argument.
		AppsLocalConfig.saveConfig(context, localDataFileName,"LocalCachedImageSize", Float.valueOf(-1), 3,true);
		checkCacheSpaceLimit(context, localDataFileName, cachedImagesFolder, 1);
	}
	
	/**
	 * Returns the path string and creates the directory if it does not exist yet.
	 */
	public String getStoragePath(Context context,String directory) {
		String path = null;
		if (hasSDCard()) {
			path = Environment.getExternalStorageDirectory().getPath() + "/" + directory;
		}else{
			path = "data/data/" + context.getPackageName() + "/" + directory;
		}
		File file = new File(path);
		if (!file.exists()) {
			if (!file.mkdir()) {
				file.mkdirs();
			}
		}
		return path;
	}
	
	private boolean hasSDCard(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Deletes depth-first: every child is removed with deleteThisPath true before its parent is
	 * considered. With deleteThisPath false, the top path is emptied but kept.
	 */
	public void deleteFolderFile(String filePath,boolean deleteThisPath) {
		if(!AppsCommonUtil.stringIsEmpty(filePath)){
			File file = new File(filePath);
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i=0;i<files.length;i++) {
					deleteFolderFile(files[i].getAbsolutePath(), true);
				}
			}
			if (deleteThisPath) {
				if (!file.isDirectory()) {
					Log.e("delete", file.getAbsolutePath()+" |");
					file.delete();
				} else {
					// A directory is removed only if it is empty after its children were
					// processed, so any child that failed to delete keeps it in place.
					if (file.listFiles().length == 0) {
						file.delete();
					}
				}
			}
		}
	}
}
