/*
 * Describes a stored resource by size, location, path, cache name and crypto key, and reuses
 * instances through a shared pool. Callers take one from newInstance, fill it with the chained
 * setters or fromPojo, and hand it back with recycle, which clears every field first. The path is
 * kept as segments split on File.separator and joined again when it is read or converted.
 * ResDescriptorPojo is the flat form, with location as its int index and path as one string.
 */
package tw.rallanex.files;

import android.support.v4.util.Pools;

import com.ashokvarma.bottomnavigation.SharedCore;

import java.io.File;

/**
 * 資源描述資料
 */
public class ResDescriptor {
    /**
     * Holds up to 20 recycled descriptors; when it is full, release drops the extra one, and
     * releasing one that is already pooled throws IllegalStateException.
     */
    private static final Pools.SynchronizedPool<ResDescriptor> sPool = new Pools.SynchronizedPool<>(20);
    private String mCacheName = null;
    private String mCryptoKey;
    /**
     * Only a freshly constructed descriptor starts at INTERNAL; one taken from the pool still has
     * the NOT_EXIST location, zero size and null fields that recycle left.
     */
    private ResLocation mLocation = ResLocation.INTERNAL;
    private String[] mResPath;
    private long mSize;

    private ResDescriptor() {
    }

    public static ResDescriptor newInstance() {
        ResDescriptor descriptor = sPool.acquire();
        if (descriptor == null) {
            return new ResDescriptor();
        } else {
            return descriptor;
        }
    }

    public static ResDescriptor newInstance(ResDescriptorPojo pojo) {
        return newInstance().fromPojo(pojo);
    }

    public ResDescriptorPojo asPojo() {
        ResDescriptorPojo pojo = new ResDescriptorPojo();
        pojo.setSize(mSize);
        pojo.setLocation(mLocation.index());
        pojo.setResPath(this.getResPath());
        pojo.setCacheName(mCacheName);
        pojo.setCryptoKey(mCryptoKey);
        return pojo;
    }

    @Override
    protected void finalize() throws Throwable {
        recycle();
        super.finalize();
    }

    public ResDescriptor fromPojo(ResDescriptorPojo pojo) {
        mSize = pojo.getSize();
        mLocation = ResLocation.parseIndex(pojo.getLocation());
        // A null path throws NullPointerException here. With "/" as separator, "books/a.png"
        // becomes ["books", "a.png"], a leading slash adds an empty first segment, and trailing
        // empty segments are dropped.
        mResPath = pojo.getResPath().split(File.separator);
        mCacheName = pojo.getCacheName();
        mCryptoKey = pojo.getCryptoKey();
        return this;
    }

    public String getCacheName() {
        return mCacheName;
    }

    public String getCryptoKey(){
        return mCryptoKey;
    }

    public ResLocation getLocation() {
        return mLocation;
    }

    public String getResPath() {
        return SharedCore.joinPath(mResPath);
    }

    /**
     * Returns the internal array itself, so changing its elements changes this descriptor's path.
     */
    public String[] getResPathSegments() {
        return mResPath;
    }

    /**
     * After this call the caller must stop using the descriptor, since newInstance may hand the
     * same object to another caller.
     */
    public void recycle(){
        mSize = 0;
        mLocation = ResLocation.NOT_EXIST;
        mResPath = null;
        mCacheName = null;
        mCryptoKey = null;
        sPool.release(this);
    }

    public void setCacheName(String cacheName) {
        mCacheName = cacheName;
    }

    public void setCryptoKey(String cryptoKey){
        mCryptoKey = cryptoKey;
    }

    public ResDescriptor setLocation(ResLocation location) {
        mLocation = location;
        return this;
    }

    public ResDescriptor setResPath(String resPath) {
        mResPath = resPath.split(File.separator);
        return this;
    }

    public ResDescriptor setSize(long size) {
        mSize = size;
        return this;
    }

    public long sizeof() {
        return mSize;
    }

    public static class ResDescriptorPojo {
        private String cacheName;
        private String cryptoKey;
        private int location;
        private String resPath;
        private long size;

        public String getCacheName() {
            return cacheName;
        }

        public String getCryptoKey() {
            return cryptoKey;
        }

        public int getLocation() {
            return location;
        }

        public String getResPath() {
            return resPath;
        }

        public long getSize() {
            return size;
        }

        public void setCacheName(String cacheName) {
            this.cacheName = cacheName;
        }

        public void setCryptoKey(String cryptoKey) {
            this.cryptoKey = cryptoKey;
        }

        public void setLocation(int location) {
            this.location = location;
        }

        public void setResPath(String resPath) {
            this.resPath = resPath;
        }

        public void setSize(long size) {
            this.size = size;
        }
    }
}
