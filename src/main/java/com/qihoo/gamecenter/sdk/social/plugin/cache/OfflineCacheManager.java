/*
 * Stores text caches by file name in an internal "offlineusercache" folder, encrypting them with
 * Cipher and then Base64-encoding them. A modification-time record in SharedPreferences guards
 * each file. saveUserCache zeroes the record, writes the file, then stores the file's
 * lastModified. getUserCache returns content only when the file's current lastModified equals that
 * record, so a file changed elsewhere, or a save that failed partway, reads as null.
 * clearUserCache zeroes the record and deletes the file.
 */
package com.qihoo.gamecenter.sdk.social.plugin.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.util.FileUtil;
import com.qihoo.gamecenter.sdk.social.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.social.plugin.util.Cipher;

import java.io.File;

public class OfflineCacheManager {

	private static final String TAG_OCM = "plugin.OfflineCacheManager";
	private static final String cache_folder_name = "offlineusercache";
	private static final String plugin_cache_time_pref = "sdk_user_cache_time";
	private static final String key = "!o0\"1&_M";

	/**
	 * Created lazily by whichever time helper runs first. Keys are cache file names and values are
	 * lastModified times in milliseconds.
	 */
	private static SharedPreferences cacheTimePrefs = null;
	
    public static void saveUserCache(Context context, String filename, String content)
    {
		Logger.debug(TAG_OCM, "saveUserCache Entry!");

		// An empty name or empty content returns early, leaving any existing file and its record
		// untouched.
		if (TextUtils.isEmpty(filename)) {
			Logger.debug(TAG_OCM, "filename is empty!");
			return;
		}
		
		if (TextUtils.isEmpty(content)) {
			Logger.debug(TAG_OCM, "content null!");
			return;
		}
		
    	String root = getUserCacheFolder(context);
		Logger.debug(TAG_OCM, "root : " + root);
		Logger.debug(TAG_OCM, "filename : " + filename);
        
        if (!TextUtils.isEmpty(root))
        {
            try
            {
            	// Zeroing the record first means that if encoding or writing throws, the record
            	// cannot match the file left behind, and getUserCache returns null for it.
            	resetCacheTime(context, filename);
            	
            	String filecontent = encodeContent(content);
            	
            	FileUtil.writeText(new File(root + "/" + filename), filecontent, "UTF-8");
            	
            	// The record is taken after the write, so it equals the timestamp this write
            	// produced; for example, a file last modified at 5000 ms stores 5000.
            	recordCacheTime(context, filename);            	
            }
            catch (Exception e)
            {
        		Logger.error(TAG_OCM, "saveUserCache exception f: " + filename, e);
            }
        }
    }

    public static String getUserCache(Context context, String filename)
    {
		Logger.debug(TAG_OCM, "getUserCache Entry!");

		if (TextUtils.isEmpty(filename)) {
			Logger.debug(TAG_OCM, "filename is empty!");
			return null;
		}
		
    	// A missing file, a zeroed record or a file modified since the last save all return null
    	// before any read.
    	if (!isCacheValid(context, filename)) {
    		return null;
    	}
    	
    	String str = null;
    	String root = getUserCacheFolder(context);
		Logger.debug(TAG_OCM, "root : " + root);
		Logger.debug(TAG_OCM, "filename: " + filename);
        
        if (!TextUtils.isEmpty(root))
        {
            try
            {
            	String filecontent = FileUtil.readText(new File(root + "/" + filename), "UTF-8");
            	
            	// If reading or decoding throws, the exception is logged and str stays null.
            	str = decodeContent(filecontent);
            	
            }
            catch (Exception e)
            {
        		Logger.error(TAG_OCM, "getUserCache exception f: " + filename, e);
            }
        }
        
        return str;
    }

    public static void clearUserCache(Context context, String filename) {
    	Logger.debug(TAG_OCM, "clearUserCache Entry!");

		if (TextUtils.isEmpty(filename)) {
			Logger.debug(TAG_OCM, "filename is empty!");
			return;
		}
		
    	String root = getUserCacheFolder(context);
		Logger.debug(TAG_OCM, "root : " + root);
		Logger.debug(TAG_OCM, "filename: " + filename);
    	
    	if (!TextUtils.isEmpty(root)) {
    		// The record is zeroed before deletion, so even if the delete does not happen, the
    		// leftover file no longer validates.
    		resetCacheTime(context, filename);
    		
    		FileUtil.delete(new File(root + "/" + filename));
    	}
    }

    
    private static String getUserCacheFolder(Context context) {
		Logger.debug(TAG_OCM, "getUserCacheFolder Entry!");

        String cacheFolder = context.getFilesDir().getAbsolutePath() + File.separator + cache_folder_name;
        File folder = new File(cacheFolder);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        Logger.debug(TAG_OCM, "user cache : " + cacheFolder);
        return cacheFolder;
    }
    
    // 判断缓存文件是否未被修改(修改时间与记录一致)
    private static boolean isCacheValid(Context context, String filename) {
    	String root = getUserCacheFolder(context);
    	
    	if (TextUtils.isEmpty(root)) {
    		return false;
    	}
    	
    	File file = new File(root + "/" + filename);
    	// A directory with the same name also fails validation.
    	if (!file.exists() || !file.isFile()) {
    		return false;
    	}
    	
    	if (cacheTimePrefs == null) {
        	cacheTimePrefs = context.getSharedPreferences(plugin_cache_time_pref, Context.MODE_PRIVATE);
    	}
    	// A missing record defaults to 0, which only matches a file whose lastModified reports 0.
    	long savedTime = cacheTimePrefs.getLong(filename, 0);
    	long fileTime = file.lastModified();
    	
    	if (fileTime == savedTime) {
    		return true;
    	}
    	
    	return false;
    }
    
    private static void recordCacheTime(Context context, String filename) {

    	String root = getUserCacheFolder(context);
    	
    	if (TextUtils.isEmpty(root)) {
    		return;
    	}
    	
    	File file = new File(root + "/" + filename);
    	if (!file.exists() || !file.isFile()) {
    		return;
    	}
    	
    	if (cacheTimePrefs == null) {
        	cacheTimePrefs = context.getSharedPreferences(plugin_cache_time_pref, Context.MODE_PRIVATE);
    	}
		SharedPreferences.Editor editor = cacheTimePrefs.edit();
		editor.putLong(filename, file.lastModified());
		editor.commit();
    }
    
    private static void resetCacheTime(Context context, String filename) {
    	if (cacheTimePrefs == null) {
        	cacheTimePrefs = context.getSharedPreferences(plugin_cache_time_pref, Context.MODE_PRIVATE);
    	}
		SharedPreferences.Editor editor = cacheTimePrefs.edit();
		editor.putLong(filename, 0);
		editor.commit();
    }
    
    private static String encodeContent(String content) {
    	// The content bytes use the platform default charset, and decodeContent rebuilds the
    	// string with the same default. Base64 output is ASCII, so storing it as UTF-8 text loses
    	// nothing.
    	byte [] c = Cipher.encryptBytes(content.getBytes(), key.getBytes());
    	// Base64.DEFAULT inserts line breaks, and decoding with DEFAULT accepts them.
    	byte [] b64 = Base64.encode(c, Base64.DEFAULT);
    	return new String(b64);
    }
    
    private static String decodeContent(String content) {
    	// Reverses encodeContent: it Base64-decodes first, then decrypts with the same key bytes.
    	byte [] b64 = Base64.decode(content.getBytes(), Base64.DEFAULT);
    	byte [] c = Cipher.decryptBytes(b64, key.getBytes());
    	return new String(c);
    }

}
