/*
 * Checks the on-disk user caches in the app's files directory. InnerUserCache keeps friend-list
 * data and a last-fetch time per qid, and OfflineCacheManager stores named user files. The tests
 * assert that neither keeps the plaintext on disk. Reads return null once a file's content no
 * longer decrypts, or once an offline file's modification time has been changed.
 */
package com.qihoo.gamecenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.qihoo.gamecenter.sdk.social.plugin.cache.InnerUserCache;
import com.qihoo.gamecenter.sdk.social.plugin.cache.OfflineCacheManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserCacheTest {
    private final Application context = RuntimeEnvironment.getApplication();

    private File file(String folder, String name) {
        // Cache files sit at filesDir/<folder>/<name>, for example innerusercache/gamefriendlist42
        // for qid 42.
        return new File(new File(context.getFilesDir(), folder), name);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void friendListAndLastTimeAreKeptPerQid() throws Exception {
        // Before anything is saved, the friend list reads as null and the last time defaults to
        // "0".
        assertNull(InnerUserCache.getGameFriendListCacheData(context, "42"));
        assertEquals("0", InnerUserCache.getGameFriendListLastTime(context, "42"));

        InnerUserCache.setGameFriendListCacheData(context, "42", "[\"好友\"]");
        InnerUserCache.setGameFriendListLastTime(context, "42", "1700000000");

        assertEquals("[\"好友\"]", InnerUserCache.getGameFriendListCacheData(context, "42"));
        // Data saved for qid 42 is not visible under qid 43, because each qid has its own file
        // name.
        assertNull(InnerUserCache.getGameFriendListCacheData(context, "43"));
        assertEquals("1700000000", InnerUserCache.getGameFriendListLastTime(context, "42"));
        // The saved file does not contain the friend name, so the content is transformed before it
        // is written.
        assertFalse(read(file("innerusercache", "gamefriendlist42")).contains("好友"));

        // Replacing the file with text that is not ciphertext makes the read return null rather
        // than throw.
        Files.write(file("innerusercache", "gamefriendlist42").toPath(), "not a cipher text".getBytes());
        assertNull(InnerUserCache.getGameFriendListCacheData(context, "42"));
    }

    @Test
    public void offlineCacheReadsBackOnlyWhileTheFileIsAsWritten() throws Exception {
        OfflineCacheManager.saveUserCache(context, "user.dat", "{\"qid\":\"42\"}");
        assertEquals("{\"qid\":\"42\"}", OfflineCacheManager.getUserCache(context, "user.dat"));
        // The offline file does not contain the "qid" text either.
        assertFalse(read(file("offlineusercache", "user.dat")).contains("qid"));

        OfflineCacheManager.clearUserCache(context, "user.dat");
        assertNull(OfflineCacheManager.getUserCache(context, "user.dat"));

        OfflineCacheManager.saveUserCache(context, "user.dat", "{\"qid\":\"42\"}");
        File written = file("offlineusercache", "user.dat");
        // The bytes are left untouched, but the modification time is moved back 5 s; that alone
        // makes the read return null.
        written.setLastModified(written.lastModified() - 5000);
        assertNull(OfflineCacheManager.getUserCache(context, "user.dat"));
    }

    @Test
    public void offlineCacheThatFailsToDecryptReadsAsNull() throws Exception {
        OfflineCacheManager.saveUserCache(context, "bad.dat", "content");
        File written = file("offlineusercache", "bad.dat");
        long time = written.lastModified();
        // The modification time is restored after overwriting, so the null read comes from the
        // failed decryption and not from the timestamp check.
        Files.write(written.toPath(), "AAAA".getBytes());
        written.setLastModified(time);
        assertNull(OfflineCacheManager.getUserCache(context, "bad.dat"));
    }
}
