/*
 * Keeps app resources encrypted on disk and hands out decrypted copies through a size-bounded LRU
 * of descriptors backed by a SnappyDB store. store first records a resource as INTERNAL. A
 * separate encryption thread then encrypts the file into SharedCore.storageDir and marks it
 * EXTERNAL with its key. On get, the LRU's create hook decrypts or copies the resource into the
 * app cache directory, and removing an entry deletes that cache file. store, get and delete run on
 * one worker thread, in the order they were submitted, and the LRU key set is saved by sync and
 * reloaded by the constructor.
 */
package tw.rallanex.files;

import android.content.Context;
import android.util.Log;
import android.util.LruCache;

import com.ashokvarma.bottomnavigation.SharedCore;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import tw.rallanex.NativeHandler;

public class FileAdapterCore {
    /**
     * Cache budget of 200 * 1024 * 1024 = 209715200, counted in whatever units
     * ResDescriptor.sizeof reports through sizeOf below.
     */
    private static final int CACHE_SIZE = 200 * 1024 * 1024;

    static class DbKeys {
        /**
         * Each resource is stored under this prefix plus its path, e.g. "res::42/pdf/a.pdf";
         * listResources strips it again.
         */
        private static final String RES_PREFIX = "res::";
        /**
         * Holds the array of resPaths that were in the LRU at the last sync, used to refill the
         * cache on construction.
         */
        private static final String LRU_SNAPSHOT_ARRAY = "lru-snapshot";

        private DbKeys() {
        }
    }

    /**
     * Guards files under SharedCore.tmpDir. store and the encryption task hold the write lock
     * while writing or removing them, and delete holds it for INTERNAL removal. create holds the
     * read lock while copying one into the cache.
     */
    final ReadWriteLock mInternalTmpLock = new ReentrantReadWriteLock();
    /**
     * Single thread, so store, get and delete run one at a time in submission order. A store keeps
     * later requests waiting until its encryption finishes.
     */
    private final ExecutorService mFileStoringWorker = Executors.newSingleThreadExecutor();
    /**
     * Separate thread for encryption, so store can hand the work off and release the tmp write
     * lock before waiting on the result.
     */
    final ExecutorService mEncryptionQueue = Executors.newSingleThreadExecutor();
    final HashFunction mHashMd5Func = Hashing.md5();
    final NativeHandler mCrypto = new NativeHandler();
    static final String TAG = FileAdapterCore.class.getName();
    private Context context;
    DB mStorageDb;
    LruCache<String, ResDescriptor> mLruCache;

    public FileAdapterCore(Context context) {
        this.context = context;
        try {
            // If opening fails, the exception is only printed and mStorageDb stays null.
            mStorageDb = DBFactory.open(context, "storage-db");
            Log.i(TAG, "DB open");
        } catch (SnappydbException e) {
            e.printStackTrace();
        }

            mLruCache = new LruCache<String, ResDescriptor>(CACHE_SIZE) {
                @Override
                protected int sizeOf(String key, ResDescriptor value) {
                    // Weight of an entry against CACHE_SIZE; the long from sizeof is cast to int.
                    return (int) value.sizeof();
                }

                @Override
                protected ResDescriptor create(final String resPath) {
                    // Runs inside mLruCache.get on a miss. If the DB read throws, res stays null;
                    // LruCache then caches nothing and get returns null.
                    ResDescriptor res = null;
                    try {
                        res = ResDescriptor.newInstance(
                                mStorageDb.getObject(
                                        DbKeys.RES_PREFIX + resPath,
                                        ResDescriptor.ResDescriptorPojo.class
                                )
                        );
                        // EXTERNAL entries with a key are decrypted from under SharedCore.storageDir. INTERNAL
                        // entries are copied from under SharedCore.tmpDir. Other locations get no cache file.
                        switch (res.getLocation()) {
                            case EXTERNAL: {
                                // A null key means there is no encrypted copy to decrypt, so the
                                // descriptor is returned without a cache name.
                                final String passwd = res.getCryptoKey();
                                if (null != passwd) {
                                    File srcFile = new File(SharedCore.storageDir, res.getResPath());
                                    File cachedFile = createCachedFile(res.getResPath());
                                    Log.d("hrthrthrthrth", "srcFile: " + srcFile.length());
                                    try {
                                        mCrypto.cryptFile(srcFile, cachedFile, passwd);

                                        // put in cache for other requests
                                    } catch (IOException e) {
                                        Log.e(
                                                TAG,
                                                "Decrypt file" + srcFile.getName() + " failed"
                                        );
                                        e.printStackTrace();
                                        // Leaves the cache name unset, so getCacheFile sees null
                                        // and returns null for this request.
                                        break;
                                    }
                                    res.setCacheName(cachedFile.getName());
                                    // Persists the cache name so that an entry reloaded from the
                                    // snapshot can find this file again after a restart.
                                    updateResDescriptor(res);
                                }
                                break;
                            }
                            case INTERNAL: {
                                Lock copyLock = FileAdapterCore.this.mInternalTmpLock.readLock();

                                // The read lock stops store, encryption and delete from writing or
                                // removing the tmp file in the middle of the copy.
                                copyLock.lock();
                                try {
                                    File src = new File(
                                            SharedCore.tmpDir,
                                            res.getResPath()
                                    );
                                    File dest = createCachedFile(res.getResPath());

                                    try (FileChannel srcCh = new FileInputStream(src).getChannel();
                                         FileChannel destCh = new FileOutputStream(dest).getChannel()) {
                                        destCh.transferFrom(srcCh, 0, srcCh.size());
                                    }

                                    res.setCacheName(dest.getName());
                                    updateResDescriptor(res);
                                } catch (IOException e) {
                                    // On failure the descriptor is returned without a cache name,
                                    // the same outcome as a failed decrypt.
                                    Log.e(TAG, "Copy file to cache error");
                                } finally {
                                    copyLock.unlock();
                                }
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    } catch (SnappydbException e) {
                        e.printStackTrace();
                    }
                    return res;
                }

                @Override
                protected void entryRemoved(
                        boolean evicted, String key, ResDescriptor oldValue, ResDescriptor newValue
                ) {
                    // Called on eviction, on explicit remove and when put replaces an entry. The
                    // old entry's decrypted or copied file is deleted, so the cache directory
                    // follows the LRU.
                    if (null != oldValue) {
                        String cachedName = oldValue.getCacheName();
                        if (null != cachedName) {
                            File cached = new File(context.getCacheDir(), cachedName);
                            if (cached.exists()) {
                                FileUtils.deleteQuietly(cached);
                            }
                        }
                    }
                }
            };

        try {
            // Restores the entries saved by sync. put does not call create, so nothing is
            // decrypted here; getCacheFile later checks each stored cache name and rebuilds any
            // file that no longer exists.
            if (mStorageDb.exists(DbKeys.LRU_SNAPSHOT_ARRAY)) {
                String[] initKeys = mStorageDb.getArray(
                        DbKeys.LRU_SNAPSHOT_ARRAY, String.class
                );
                for (String resPath : initKeys) {
                    Log.d("thrthrthr", "Create: " + resPath);
                    // Skips paths deleted after the snapshot was written; sync never writes an
                    // empty key set, so an old snapshot can name removed resources.
                    if (mStorageDb.exists(DbKeys.RES_PREFIX + resPath)) {
                        ResDescriptor desc = ResDescriptor.newInstance(
                                mStorageDb.getObject(
                                        DbKeys.RES_PREFIX + resPath,
                                        ResDescriptor.ResDescriptorPojo.class
                                )
                        );
                        mLruCache.put(resPath, desc);
                    }
                }
            }
        } catch (SnappydbException e) {
            Log.e(TAG, "Retrieve LRU snapshot failed");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Names the cache file by the MD5 hex of resPath plus the current time as text, giving a
     * 32-character name in the app cache directory.
     */
    final File createCachedFile(String resPath) {
        Date date = new Date();
        HashCode nameMd5 = mHashMd5Func.newHasher()
                .putString(resPath, StandardCharsets.UTF_8)
                .putString(date.toString(), StandardCharsets.UTF_8)
                .hash();
        return new File(context.getCacheDir(), nameMd5.toString());
    }

    final Callable<Boolean> createEncryptionTask(final File file, final String resPath) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean ret = false;

                // Runs on mEncryptionQueue; store releases its own write lock before waiting on
                // this task, otherwise this lock call could not proceed.
                final Lock tmpWriteLock = mInternalTmpLock.writeLock();
                tmpWriteLock.lock();

                // For "42/pdf/a.pdf" the segments are [42, pdf, a.pdf]. The last segment is
                // dropped, so the output goes to SharedCore.storageDir/42/pdf, named after that last segment,
                // where create looks for it.
                String[] dirs = resPath.split(File.separator);
                StringBuilder storedDirBuilder = new StringBuilder(SharedCore.storageDir.getAbsolutePath());
                for (int idx = 0; idx < dirs.length - 1; ++idx) {
                    storedDirBuilder.append(File.separator);
                    storedDirBuilder.append(dirs[idx]);
                }

                File storedDir = new File(storedDirBuilder.toString());
                // Creates the parent directories of the encrypted copy under storageDir.
                storedDir.mkdirs();

                File encFile = new File(storedDir, dirs[dirs.length - 1]);
                SecureRandom random = new SecureRandom();

                // Per-file key: the MD5 hex of the current time text and a random long. It goes to
                // cryptFile as a 32-character string and is saved in the descriptor, where create
                // reads it back for decryption.
                HashCode fileKey = mHashMd5Func.newHasher()
                        .putString(new Date().toString(), StandardCharsets.UTF_8)
                        .putLong(random.nextLong())
                        .hash();

                try {

                    Log.d("hrthrthrthrth", "Service: " + file.getAbsolutePath());
                    Log.d("hrthrthrthrth", "Service: " +  file.length());

                    Log.d("hrthrthrthrth", "storedDir: " + storedDir.getAbsolutePath());
                    mCrypto.cryptFile(file, encFile, fileKey.toString());

                    try {
                        ResDescriptor.ResDescriptorPojo storedRes = mStorageDb.getObject(
                                DbKeys.RES_PREFIX + resPath,
                                ResDescriptor.ResDescriptorPojo.class
                        );

                        // Only an existing entry is updated; store writes one before submitting
                        // this task. Setting EXTERNAL makes create decrypt from storageDir from
                        // then on.
                        if (null != storedRes) {
                            storedRes.setCryptoKey(fileKey.toString());
                            storedRes.setLocation(ResLocation.EXTERNAL.index());
                            if (mStorageDb.exists(DbKeys.RES_PREFIX + resPath)) {
                                mStorageDb.put(DbKeys.RES_PREFIX + resPath, storedRes);
                            }
                        }
                    } catch (SnappydbException e) {
                        e.printStackTrace();
                    }

                    ret = true;
                } catch (Exception e) {
                    Log.e(TAG, "Encrypt stored file: " + encFile.getName() + " error");
                    encFile.delete();
                } finally {
                    // The source file is removed whether or not encryption succeeded, and the
                    // write lock is released on every path.
                    file.delete();
                    tmpWriteLock.unlock();
                }

                return ret;
            }
        };
    }

    /**
     * storageDir is checked before tmpDir, so a resource present in both is reported as EXTERNAL.
     */
    private ResLocation findNonCacheFile(String resPath) {
        File fileExt = new File(SharedCore.storageDir, resPath);
        if (fileExt.exists()) {
            return ResLocation.EXTERNAL;
        }

        File fileInt = new File(SharedCore.tmpDir, resPath);
        if (fileInt.exists()) {
            return ResLocation.INTERNAL;
        }

        return ResLocation.NOT_EXIST;
    }

    /**
     * Loops until a cache file exists or the resource is gone from disk. A missing cache file
     * drops the LRU entry, forgets its name and re-detects and persists the location. The next get
     * then rebuilds the file through create. Returns null for NOT_EXIST and when create could not
     * build a cache file.
     */
    final File getCacheFile(String resPath) {
        File ret = null;
        while (true) {
            // Check existed in LruCache:
            ResDescriptor desc = mLruCache.get(resPath);
            if (null == desc || null == desc.getCacheName()) {
                // No descriptor, or create could not decrypt or copy the file into the cache
                break;
            }
            // Check still valid for cache file:
            String cacheFileName = desc.getCacheName();
            File cacheRes = new File(context.getCacheDir(), cacheFileName);
            Log.d("hrthrthrthrth", "getCacheFile: " + cacheRes.length());
            Log.d("hrthrthrthrth", "getCacheFile: " +cacheRes.getAbsolutePath());
            // A hit saves the LRU key set before returning, so entries create has just added
            // survive a restart.
            if (cacheRes.exists()) {
                // Cache file exists, return
                this.sync();
                ret = cacheRes;
                break;
            } else {
                // Cache file not exists, get rid of
                mLruCache.remove(resPath);
                // find internal/external:
                ResLocation loc = findNonCacheFile(resPath);
                // The remove above has already deleted the stale cache file through entryRemoved.
                // If neither storageDir nor tmpDir holds the resource, null is returned and the DB
                // entry stays as it was.
                if (ResLocation.NOT_EXIST == loc) {
                    // Should not exists
                    break;
                }
                // Saving the found location with no cache name makes the next loop's get miss, so
                // create rebuilds the file. For example, a wiped cache directory for an EXTERNAL
                // entry costs one fresh decryption, and the second pass returns the new file.
                desc.setLocation(loc);
                desc.setCacheName(null);
                updateResDescriptor(desc);
                // Try to do copy to cache (if external it decrypted & caching => it will restart loop) and return
            }
        }

        return ret;
    }

    /**
     * Writes the descriptor back under its res:: key. A DB failure is only printed, so the stored
     * entry can lag behind the in-memory one.
     */
    final void updateResDescriptor(ResDescriptor desc) {
        String resPath = desc.getResPath();
        try {
            mStorageDb.put(DbKeys.RES_PREFIX + resPath, desc.asPojo());
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the LRU snapshot before closing, so the next construction can reload it.
     */
    public void CloseDB() {
        try {
            if (mStorageDb != null) {
                sync();
                mStorageDb.close();
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queued on the storing worker, and returns false when there is no entry. Otherwise it drops
     * the LRU entry, which deletes its cache file, and saves the snapshot again. It then removes
     * the source file for the recorded location and finally the DB entry.
     */
    public Future<Boolean> delete(final String resPath) {
        return mFileStoringWorker.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean ret = false;
                try {
                    if (mStorageDb.exists(DbKeys.RES_PREFIX + resPath)) {
                        ResDescriptor desc = ResDescriptor.newInstance(
                                mStorageDb.getObject(
                                        DbKeys.RES_PREFIX + resPath,
                                        ResDescriptor.ResDescriptorPojo.class
                                )
                        );
                        // Remove from cache
                        mLruCache.remove(resPath);

                        FileAdapterCore.this.sync();

                        switch (desc.getLocation()) {
                            case EXTERNAL: {
                                File file = new File(SharedCore.storageDir, resPath);
                                FileUtils.deleteQuietly(file);
                                break;
                            }
                            case INTERNAL: {
                                // The write lock stops create from copying a tmp file while it is
                                // being removed.
                                Lock writeLock = FileAdapterCore.this.mInternalTmpLock.writeLock();

                                writeLock.lock();
                                File file = new File(SharedCore.tmpDir, resPath);
                                FileUtils.deleteQuietly(file);
                                writeLock.unlock();
                                break;
                            }
                            default:
                                break;
                        }

                        mStorageDb.del(DbKeys.RES_PREFIX + resPath);

                        Log.d("thrthrthr", "delete: " + resPath);

                        ret = true;
                    }
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }

                return ret;
            }
        });
    }

    /**
     * Checks only for the DB entry, not for any file; a DB error gives false.
     */
    public boolean exists(String resPath) {
        boolean ret = false;
        try {
            ret = mStorageDb.exists(DbKeys.RES_PREFIX + resPath);
        } catch (SnappydbException e) {
        }

        return ret;
    }

    /**
     * Runs on the storing worker, so it waits behind earlier stores and their encryption. It
     * returns null for unknown paths and for locations other than EXTERNAL and INTERNAL. A DB
     * exception completes the Future exceptionally.
     */
    public Future<File> get(final String resPath) {
        Log.e("resPath", "resPath :" + resPath);
        return mFileStoringWorker.submit(new Callable<File>() {
            @Override
            public File call() throws SnappydbException {
                File ret = null;
                if (mStorageDb.exists(DbKeys.RES_PREFIX + resPath)) {
                    ResDescriptor desc = ResDescriptor.newInstance(
                            mStorageDb.getObject(DbKeys.RES_PREFIX + resPath, ResDescriptor.ResDescriptorPojo.class)
                    );
                    switch (desc.getLocation()) {
                        case EXTERNAL:
                        case INTERNAL:
                            // Always get file in cached directory
                            ret = getCacheFile(resPath);
                            break;
                        default:
                            desc.recycle();
                            break;
                    }
                }

                return ret;
            }
        });
    }

    /**
     * A null or empty prefix lists everything. Otherwise this is a plain prefix match, so "4" also
     * matches "42/...". The "res::" prefix is stripped from results. Returns null if the DB
     * throws.
     */
    public List<String> listResources(String prefix) {
        List<String> output = null;
        try {
            Log.v("FileAdapterService", "listResources: " + prefix);
            String[] keys;
            if (null == prefix || 0 >= prefix.length()) {
                keys = mStorageDb.findKeys(DbKeys.RES_PREFIX);
            } else {
                keys = mStorageDb.findKeys(DbKeys.RES_PREFIX + prefix);
            }
            output = new ArrayList<>();
            for (String key : keys) {
                output.add(key.substring(DbKeys.RES_PREFIX.length()));
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        return output;
    }


    /**
     * Writes an INTERNAL descriptor sized to the file, hands encryption to mEncryptionQueue and
     * waits for it, so the Future yields the encryption task's result. The write lock is released
     * before waiting, because the task takes the same lock on another thread.
     */
    public Future<Boolean> store(final File file, final String resPath) {
        return mFileStoringWorker.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws SnappydbException, InterruptedException, ExecutionException {
                Lock tmpWriteLock = mInternalTmpLock.writeLock();
                tmpWriteLock.lock();

                ResDescriptor desc = ResDescriptor.newInstance();
                desc.setResPath(resPath)
                        .setLocation(ResLocation.INTERNAL)
                        .setSize(file.length());
                mStorageDb.put(DbKeys.RES_PREFIX + resPath, desc.asPojo());

                Future<Boolean> encryptionFut = mEncryptionQueue.submit(createEncryptionTask(file, resPath));
                tmpWriteLock.unlock();

                return encryptionFut.get();
            }
        });
    }

    /**
     * Saves the current LRU keys as the snapshot array. An empty cache writes nothing and leaves
     * the previous snapshot in place.
     */
    public void sync() {
        try {
            if (mStorageDb != null) {
                Set<String> keySet = mLruCache.snapshot().keySet();
                if (keySet.size() > 0) {
                    String[] snapShotKeys = new String[keySet.size()];
                    keySet.toArray(snapShotKeys);
                    mStorageDb.put(DbKeys.LRU_SNAPSHOT_ARRAY, snapShotKeys);
                }
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
    }
}
