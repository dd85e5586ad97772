/*
 * Holds up to fifteen ad network instances in static fields and forwards the activity lifecycle to
 * each one that is non-null, always in the same fixed order. As the FallbackListener, it keeps a
 * shared fallback position in fallbackIndex: resetFallback sets it back to 0, and showNextFallback
 * advances it, marks the chosen network as being in fallback with this manager as its listener,
 * and asks it to draw into a container found inside the given ad view. All state is static, so
 * every instance moves the same index and sees the same networks. In this class only
 * showNextFallback creates a network, and only the LeadBolt one.
 */
package com.weldenia.kitablhob2017;

import android.app.Activity;
import android.view.View;

//==============================================================================
// Class: AdFallbackManager
//------------------------------------------------------------------------------
public final class AdFallbackManager implements FallbackListener {
    /**
     * A constant false: every test of it here takes its false branch, so maxFallbackIndex is 9 and
     * the match inside showNextFallback's scan is never taken.
     */
    private static final boolean debugMode = false;
    private static final boolean unusedFlag = false;
    /**
     * Worked: debugMode false gives max(0, 9) = 9, and true would give max(1, 9) = 9, so the
     * inclusive upper bound of the fallback scan is 9 either way.
     */
    private static final int maxFallbackIndex = Math.max(debugMode ? 1 : 0, 9);
    private static int slotC = -1; // unused
    private static int slotD = -1;
    private static int slotE = -1;
    private static int slotF = -1; // unused
    private static int slotG = -1;
    private static int slotH = -1;
    private static int slotI = 0;
    private static int slotJ = -1;
    private static int slotK = -1;
    private static int slotL = -1;
    private static int slotM = -1;
    private static int slotN = -1;
    private static int slotO = -1;
    private static int slotP = -1;
    private static int slotQ = -1;
    private static int slotR = -1;
    private static int slotS = -1;
    private static int slotT = -1;
    private static int slotU = -1;
    private static int slotV = -1;
    private static int slotW = -1;
    private static int slotX = -1;
    private static int slotY = -1;
    private static int slotZ = -1;
    private static int slotAUpper = -1;
    private static int slotBUpper = -1;
    private static int slotCUpper = -1;
    private static int slotDUpper = -1;
    private static int slotEUpper = -1;
    private static int slotFUpper = -1;
    /**
     * All network fields are static and start null. Each lifecycle forwarder checks for null
     * first, so a network gets callbacks only from the moment a reference is stored, and callbacks
     * it missed before then are not replayed.
     */
    private static SecondAdNetwork secondNetwork = null;
    private static ThirdAdNetwork thirdNetwork = null;
    private static FourthAdNetwork fourthNetwork = null;
    private static SixthAdNetwork sixthNetwork = null;
    /**
     * The one network showNextFallback can create itself. Once built it stays in this field, is
     * reused by later fallbacks, and from then on also receives onCreate, onResume and onPause.
     */
    private static LeadBoltAdNetwork leadBoltNetwork = null;
    private static TenthAdNetwork tenthNetwork = null;
    private static TwelfthAdNetwork twelfthNetwork = null;
    private static FifteenthAdNetwork fifteenthNetwork = null;
    /**
     * The fifth, ninth, eleventh, thirteenth and fourteenth slots hold the NoOpFallbackNetwork
     * types, whose availability check, show and showFallback all return false; their lifecycle
     * calls go to the methods they inherit from AdNetwork.
     */
    private static NoOpFallbackNetworkA fifthNetwork = null;
    private static EighthAdNetwork eighthNetwork = null;
    private static FirstAdNetwork firstNetwork = null;
    private static NoOpFallbackNetworkD ninthNetwork = null;
    private static NoOpFallbackNetworkE eleventhNetwork = null;
    private static NoOpFallbackNetworkC thirteenthNetwork = null;
    private static NoOpFallbackNetworkB fourteenthNetwork = null;
    private static boolean pendingFlag = false;
    /**
     * Shared position in the fallback sequence. It starts at 0, resetFallback returns it to 0, and
     * showNextFallback increments it before scanning, so the first scan after a reset begins at 1.
     */
    private static int fallbackIndex = 0;

    static void onDestroy() {
    }

    static void onStart() {
        if (firstNetwork != null) {
            FirstAdNetwork tempFirst = firstNetwork;
        }
        if (secondNetwork != null) {
            SecondAdNetwork tempSecond = secondNetwork;
        }
        if (thirdNetwork != null) {
            ThirdAdNetwork tempThird = thirdNetwork;
        }
        if (fourthNetwork != null) {
            FourthAdNetwork tempFourth = fourthNetwork;
        }
        if (fifthNetwork != null) {
            NoOpFallbackNetworkA tempFifth = fifthNetwork;
        }
        if (sixthNetwork != null) {
            SixthAdNetwork tempSixth = sixthNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltAdNetwork tempLeadBolt = leadBoltNetwork;
        }
        if (eighthNetwork != null) {
            EighthAdNetwork tempEighth = eighthNetwork;
        }
        if (ninthNetwork != null) {
            NoOpFallbackNetworkD tempNinth = ninthNetwork;
        }
        if (tenthNetwork != null) {
            TenthAdNetwork tempTenth = tenthNetwork;
        }
        if (eleventhNetwork != null) {
            NoOpFallbackNetworkE tempEleventh = eleventhNetwork;
        }
        if (twelfthNetwork != null) {
            TwelfthAdNetwork tempTwelfth = twelfthNetwork;
        }
        if (thirteenthNetwork != null) {
            NoOpFallbackNetworkC tempThirteenth = thirteenthNetwork;
        }
        if (fourteenthNetwork != null) {
            NoOpFallbackNetworkB tempFourteenth = fourteenthNetwork;
        }
        if (fifteenthNetwork != null) {
            FifteenthAdNetwork tempFifteenth = fifteenthNetwork;
        }
    }

    /**
     * Fans onCreate out in a fixed order: first to sixth, then LeadBolt in seventh place, then
     * eighth to fifteenth. onResume and onPause use the same order, so an earlier network is
     * always notified before the later ones.
     */
    static void onCreate(Activity activity) {
        if (firstNetwork != null) {
            firstNetwork.onCreate(activity);
        }
        if (secondNetwork != null) {
            secondNetwork.onCreate(activity);
        }
        if (thirdNetwork != null) {
            thirdNetwork.onCreate(activity);
        }
        if (fourthNetwork != null) {
            fourthNetwork.onCreate(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.onCreate(activity);
        }
        if (sixthNetwork != null) {
            sixthNetwork.onCreate(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onCreate(activity);
        }
        if (eighthNetwork != null) {
            eighthNetwork.onCreate(activity);
        }
        if (ninthNetwork != null) {
            ninthNetwork.onCreate(activity);
        }
        if (tenthNetwork != null) {
            tenthNetwork.onCreate(activity);
        }
        if (eleventhNetwork != null) {
            eleventhNetwork.onCreate(activity);
        }
        if (twelfthNetwork != null) {
            twelfthNetwork.onCreate(activity);
        }
        if (thirteenthNetwork != null) {
            thirteenthNetwork.onCreate(activity);
        }
        if (fourteenthNetwork != null) {
            fourteenthNetwork.onCreate(activity);
        }
        if (fifteenthNetwork != null) {
            fifteenthNetwork.onCreate(activity);
        }
    }

    static void onStop() {
        if (firstNetwork != null) {
            FirstAdNetwork tempFirst = firstNetwork;
        }
        if (secondNetwork != null) {
            SecondAdNetwork tempSecond = secondNetwork;
        }
        if (thirdNetwork != null) {
            ThirdAdNetwork tempThird = thirdNetwork;
        }
        if (fourthNetwork != null) {
            FourthAdNetwork tempFourth = fourthNetwork;
        }
        if (fifthNetwork != null) {
            NoOpFallbackNetworkA tempFifth = fifthNetwork;
        }
        if (sixthNetwork != null) {
            SixthAdNetwork tempSixth = sixthNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltAdNetwork tempLeadBolt = leadBoltNetwork;
        }
        if (eighthNetwork != null) {
            EighthAdNetwork tempEighth = eighthNetwork;
        }
        if (ninthNetwork != null) {
            NoOpFallbackNetworkD tempNinth = ninthNetwork;
        }
        if (tenthNetwork != null) {
            TenthAdNetwork tempTenth = tenthNetwork;
        }
        if (eleventhNetwork != null) {
            NoOpFallbackNetworkE tempEleventh = eleventhNetwork;
        }
        if (twelfthNetwork != null) {
            TwelfthAdNetwork tempTwelfth = twelfthNetwork;
        }
        if (thirteenthNetwork != null) {
            NoOpFallbackNetworkC tempThirteenth = thirteenthNetwork;
        }
        if (fourteenthNetwork != null) {
            NoOpFallbackNetworkB tempFourteenth = fourteenthNetwork;
        }
        if (fifteenthNetwork != null) {
            FifteenthAdNetwork tempFifteenth = fifteenthNetwork;
        }
    }

    /**
     * Same null-checked fan-out as onCreate, passing the resumed activity to each stored network.
     */
    static void onResume(Activity activity) {
        if (firstNetwork != null) {
            firstNetwork.onResume(activity);
        }
        if (secondNetwork != null) {
            secondNetwork.onResume(activity);
        }
        if (thirdNetwork != null) {
            thirdNetwork.onResume(activity);
        }
        if (fourthNetwork != null) {
            fourthNetwork.onResume(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.onResume(activity);
        }
        if (sixthNetwork != null) {
            sixthNetwork.onResume(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onResume(activity);
        }
        if (eighthNetwork != null) {
            eighthNetwork.onResume(activity);
        }
        if (ninthNetwork != null) {
            ninthNetwork.onResume(activity);
        }
        if (tenthNetwork != null) {
            tenthNetwork.onResume(activity);
        }
        if (eleventhNetwork != null) {
            eleventhNetwork.onResume(activity);
        }
        if (twelfthNetwork != null) {
            twelfthNetwork.onResume(activity);
        }
        if (thirteenthNetwork != null) {
            thirteenthNetwork.onResume(activity);
        }
        if (fourteenthNetwork != null) {
            fourteenthNetwork.onResume(activity);
        }
        if (fifteenthNetwork != null) {
            fifteenthNetwork.onResume(activity);
        }
    }

    /**
     * Only the shared index is reset; the networks, and the listener and inFallback values set on
     * them earlier, are left as they are.
     */
    @Override
    public final void resetFallback() {
        fallbackIndex = 0;
    }

    /**
     * A null ad view returns at once and leaves fallbackIndex unchanged. Otherwise the index
     * advances by one even when no network is chosen. Example: after resetFallback, a first call
     * scans 1 to 9 and leaves the index at 1; a second call scans 2 to 9 and leaves it at 2.
     */
    @Override
    public final void showNextFallback(Activity activity, View ad) {
        if (ad != null) {
            AdNetwork adNetwork = null;
            fallbackIndex = fallbackIndex + 1;
            // Positions are tried from the advanced index through maxFallbackIndex inclusive. A
            // match stores its position back into fallbackIndex and breaks out, so the next call
            // continues after it.
            for (int i = fallbackIndex; i <= maxFallbackIndex; ++i) {
                // The only candidate needs debugMode set and a position of -1; with debugMode
                // false the test fails at every position and adNetwork stays null.
                if (debugMode && i == -1) {
                    fallbackIndex = i;
                    if (leadBoltNetwork == null) {
                        // Created on first use and then kept in the static field for later
                        // fallbacks.
                        leadBoltNetwork = new LeadBoltAdNetwork();
                    }
                    adNetwork = leadBoltNetwork;
                    break;
                }
            }
            // Listener and inFallback are set on the chosen network before showFallback runs, so
            // both are already in place during that call.
            if (adNetwork != null) {
                adNetwork.fallbackListener = this;
                adNetwork.inFallback = true;
            }
            if (adNetwork != null) {
                // The container is looked up inside the passed ad view by the network's own id. If
                // the lookup returns null nothing is shown, but fallbackIndex keeps its new value.
                View contentView = ViewUtil.findView(ad, adNetwork.getContainerId());
                if (contentView != null) {
                    adNetwork.showFallback(activity, contentView);
                }
            }
        }
    }

    /**
     * Same null-checked fan-out as onCreate, passing the pausing activity.
     */
    static void onPause(Activity activity) {
        if (firstNetwork != null) {
            firstNetwork.onPause(activity);
        }
        if (secondNetwork != null) {
            secondNetwork.onPause(activity);
        }
        if (thirdNetwork != null) {
            thirdNetwork.onPause(activity);
        }
        if (fourthNetwork != null) {
            fourthNetwork.onPause(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.onPause(activity);
        }
        if (sixthNetwork != null) {
            sixthNetwork.onPause(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onPause(activity);
        }
        if (eighthNetwork != null) {
            eighthNetwork.onPause(activity);
        }
        if (ninthNetwork != null) {
            ninthNetwork.onPause(activity);
        }
        if (tenthNetwork != null) {
            tenthNetwork.onPause(activity);
        }
        if (eleventhNetwork != null) {
            eleventhNetwork.onPause(activity);
        }
        if (twelfthNetwork != null) {
            twelfthNetwork.onPause(activity);
        }
        if (thirteenthNetwork != null) {
            thirteenthNetwork.onPause(activity);
        }
        if (fourteenthNetwork != null) {
            fourteenthNetwork.onPause(activity);
        }
        if (fifteenthNetwork != null) {
            fifteenthNetwork.onPause(activity);
        }
    }
}
//==============================================================================
//End of class: AdFallbackManager
//------------------------------------------------------------------------------
