// Stand-in: an ad network that is not part of this app; it is never available and shows no ad.
package com.weldenia.kitablhob2017;

/**
 * Adds no members of its own, so all its behaviour is inherited from UnavailableAdNetwork.
 */
public final class FifteenthAdNetwork extends UnavailableAdNetwork {
}
