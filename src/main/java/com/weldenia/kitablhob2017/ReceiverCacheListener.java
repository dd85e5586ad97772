/*
 * Builds a ServiceCacheListener for the service held by the receiver, so its status changes are
 * broadcast just as the parent's are.
 */
package com.weldenia.kitablhob2017;

/**
 * The listener of a cache map that was just loaded: it reaches the service through the loader's
 * receiver.
 */
final class ReceiverCacheListener extends ServiceCacheListener {
    ReceiverCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        super(receiver.service);
    }
}
