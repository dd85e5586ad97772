/*
 * A one-method hook the chooser asks before acting on a choice.
 */
package com.weldenia.kitablhob2017;

/**
 * Lets a client take over a chooser choice. Returning true blocks the choice: nothing is
 * recorded and no intent is returned.
 */
interface IntentInterceptor {
    boolean isBlocked();
}
