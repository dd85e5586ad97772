/*
 * Links a FileCheckTask back to AudioCacheService for one source and target path. A successful
 * delete marks the source uncached and READY, then broadcasts the deletion, while a failure only
 * broadcasts an error for the target path.
 */
package com.weldenia.kitablhob2017;

/**
 * Tells AudioCacheService how the removal of a cached download ended.
 */
final class FileCheckCallback {
    private final AudioCacheService service;
    private final String source;
    private final String to;

    FileCheckCallback(AudioCacheService service, String source, String to) {
        this.service = service;
        this.source = source;
        this.to = to;
    }

    void onDeleted() {
        service.setCached(source, false);
        service.setStatus(source, CacheState.READY);
        service.broadcastDeleted(source, to);
    }

    void onError(String message) {
        service.broadcastFileError(to, message);
    }
}
