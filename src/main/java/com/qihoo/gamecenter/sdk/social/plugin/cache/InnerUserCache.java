/*
 * Keeps a per-user game friend list on disk and a per-user "last time" string in
 * SharedPreferences, both keyed by qid. The setter encrypts the list text with Cipher and writes
 * it as a UTF-8 file in a private folder under the app's files directory. The getter reads that
 * file back and decrypts it. Reading gives null when the file is missing or reading or decrypting
 * throws.
 */
package com.qihoo.gamecenter.sdk.social.plugin.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.FileUtil;
import com.qihoo.gamecenter.sdk.social.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.social.plugin.util.Cipher;

import java.io.File;

public class InnerUserCache {
	
	private static final String	TAG_IUCM						= "Plugin.InnerUserCacheMgr";
	private static final String	pkey_gamefriendlist				= "gamefriendlist";	
	private static final String	key	= "!o0\"1&_M";
	

    /**
     * Created on the first getPrefs call and reused by later calls, so every qid's timestamp lives
     * in the same "inner_user_cache_pre" file.
     */
    private static SharedPreferences prefs = null;
	
	private static SharedPreferences getPrefs(Context context)
	{
		if (prefs == null) {
			prefs = context.getSharedPreferences("inner_user_cache_pre", Context.MODE_PRIVATE);
		}
		return prefs;
	}
	
	/**
	 * 获取cache文件夹路径
	 */
    private static String getCacheFolder(Context context) {
        String cacheFolder = context.getFilesDir().getAbsolutePath() + File.separator
        + "innerusercache" + File.separator;
        File folder = new File(cacheFolder);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return cacheFolder;
    }
	
    public static String getGameFriendListLastTime(Context context, String qid) {
		Logger.debug(TAG_IUCM, "getGameFriendListLastTime Entry!");
    	
    	// Defaults to "0" when nothing was stored for this user; for example, qid "123" looks up
    	// key game_friend_list_lasttime_123.
    	return getPrefs(context).getString("game_friend_list_lasttime_" + qid , "0");
    }
    
    public static void setGameFriendListLastTime(Context context, String qid, String lasttime) {
		Logger.debug(TAG_IUCM, "setGameFriendListLastTime Entry! qid: " + qid + "lasttime: " + lasttime);
    	
		SharedPreferences.Editor editor = getPrefs(context).edit();
    	editor.putString("game_friend_list_lasttime_" + qid, lasttime);
    	// commit writes synchronously, so a following get sees the new value.
    	editor.commit();
    }

    public static String getGameFriendListCacheData(Context context, String qid)
    {
		Logger.debug(TAG_IUCM, "getGameFriendListCacheData Entry! qid: " + qid);

    	String data = null;
        
    	String cacheFolder = getCacheFolder(context);
    	// The file name is the fixed prefix followed by qid, for example gamefriendlist123 for qid
    	// "123".
    	String fileName = cacheFolder + File.separator + pkey_gamefriendlist + qid;
        
    	try {
    		File f = new File(fileName);
    		if (!f.exists()) {
    			Logger.debug(TAG_IUCM, "friendlist cache file not exist!");
                return data;
    		}
    		
    		data = FileUtil.readText(f, "UTF-8");
    		// An empty file is returned as an empty string without being decrypted.
    		if (!TextUtils.isEmpty(data))
    		{
    			data = Cipher.decryptString(data, key);
    		}
    	}catch (Exception e) {			
    		Logger.error(TAG_IUCM, "", e);
    		Logger.debug(TAG_IUCM, "getGameFriendListCacheData Exception return null");

    		// Read and decrypt failures are reported as null, just like a missing file, so callers
    		// cannot tell the two apart.
    		return null;
    	}
    	
        return data;
    }

    
    public static void setGameFriendListCacheData(Context context, String qid, String data)
    {
		Logger.debug(TAG_IUCM, "setGameFriendListCacheData Entry! qid: " + qid);
    	
    	String cacheFolder = getCacheFolder(context);
    	String fileName = cacheFolder + File.separator + pkey_gamefriendlist + qid;
    	
    	try {    		
    		// Failures are only logged; callers get no signal that the cache was not written.
    		FileUtil.writeText(new File(fileName), Cipher.encryptString(data, key), "UTF-8");
    	} catch (Exception e) {
    		Logger.error(TAG_IUCM, "", e);
    	}
    }
}
