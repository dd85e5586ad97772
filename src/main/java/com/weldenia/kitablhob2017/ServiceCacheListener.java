/*
 * Forwards each status change, with its uri, to AudioCacheService.broadcastStatusChange. The
 * service is fixed at construction, so one listener serves one service.
 */
package com.weldenia.kitablhob2017;

/**
 * Broadcasts the cache's state changes through AudioCacheService.
 */
class ServiceCacheListener implements CacheCallback {
    private final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String uri, CacheState status) {
        service.broadcastStatusChange(uri, status);
    }
}
