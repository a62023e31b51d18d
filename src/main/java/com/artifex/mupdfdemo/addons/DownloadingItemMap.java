/*
 * Keeps a two-way link between playlist media items and long download ids in two HashMaps, one per
 * direction. put and remove each update both maps together, so a lookup works from either side.
 */
package com.artifex.mupdfdemo.addons;

import java.util.HashMap;

import tw.rallanex.MediaPlaylistParser;

public class DownloadingItemMap {
    private final HashMap<MediaPlaylistParser.MediaItem, Long> mItemDownloadIdMap = new HashMap<>();
    private final HashMap<Long, MediaPlaylistParser.MediaItem> mDownloadIdItemMap = new HashMap<>();

    public void clear() {
        mDownloadIdItemMap.clear();
        mItemDownloadIdMap.clear();
    }

    /**
     * Returns -1 when the item has no download id.
     */
    public Long getDownloadId(MediaPlaylistParser.MediaItem itemEntity) {
        return mItemDownloadIdMap.get(itemEntity) != null ? mItemDownloadIdMap.get(itemEntity) : -1;
    }

    public MediaPlaylistParser.MediaItem getItemEntity(Long dlId) {
        return mDownloadIdItemMap.get(dlId) != null ? mDownloadIdItemMap.get(dlId) : null;
    }

    /**
     * Putting a tracked item with a new id drops its old id, so the two maps stay mirrors.
     */
    public void put(MediaPlaylistParser.MediaItem entity, long dlId) {
        Long oldId = mItemDownloadIdMap.put(entity, dlId);
        if (oldId != null) mDownloadIdItemMap.remove(oldId);
        mDownloadIdItemMap.put(dlId, entity);
    }

    /**
     * Finds the item through the id first, because the reverse entry can only be removed once that
     * item is known.
     */
    public void remove(Long dlId) {
        MediaPlaylistParser.MediaItem entity = mDownloadIdItemMap.get(dlId);
        mDownloadIdItemMap.remove(dlId);
        mItemDownloadIdMap.remove(entity);
    }
}
