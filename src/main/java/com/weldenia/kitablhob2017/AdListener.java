package com.weldenia.kitablhob2017;

/**
 * Callback passed to {@link AdNetwork#show}. No member is used, so it declares none.
 */
public interface AdListener {
}
