package com.artifex.mupdfdemo.addons;

import java.util.HashMap;

import tw.rallanex.MediaPlaylistParser;

/**
 * A two-way map between media items and download ids. put, remove and clear change both maps
 * together so that each lookup mirrors the other.
 */
public class DownloadingItemMap {
    private final HashMap<MediaPlaylistParser.MediaItem, Long> mItemEnitiyDlIdMap = new HashMap<>();
    private final HashMap<Long, MediaPlaylistParser.MediaItem> mDlIdItemEnitiyMap = new HashMap<>();

    public void clear() {
        mDlIdItemEnitiyMap.clear();
        mItemEnitiyDlIdMap.clear();
    }

    public Long getDownloadId(MediaPlaylistParser.MediaItem itemEntity) {
        // Returns -1 when the item is not tracked.
        return mItemEnitiyDlIdMap.get(itemEntity) != null ? mItemEnitiyDlIdMap.get(itemEntity) : -1;
    }

    public MediaPlaylistParser.MediaItem getItemEntity(Long dlId) {
        return mDlIdItemEnitiyMap.get(dlId) != null ? mDlIdItemEnitiyMap.get(dlId) : null;
    }

    /**
     * Putting a tracked item with a new id drops its old id, so the two maps stay mirrors.
     */
    public void put(MediaPlaylistParser.MediaItem entity, long dlId) {
        Long oldId = mItemEnitiyDlIdMap.put(entity, dlId);
        if (oldId != null) mDlIdItemEnitiyMap.remove(oldId);
        mDlIdItemEnitiyMap.put(dlId, entity);
    }

    public void remove(Long dlId) {
        // An unknown id yields null, and removing null from the other map changes nothing unless a
        // null key was stored.
        MediaPlaylistParser.MediaItem entity = mDlIdItemEnitiyMap.get(dlId);
        mDlIdItemEnitiyMap.remove(dlId);
        mItemEnitiyDlIdMap.remove(entity);
    }
}
