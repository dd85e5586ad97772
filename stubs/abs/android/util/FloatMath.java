// Stand-in: android.util.FloatMath, which SDK 35 no longer has. ActionBarSherlock's AnimatorProxy
// calls floor and ceil; they hand on to java.lang.Math.
package android.util;

public final class FloatMath {
    private FloatMath() {
    }

    public static float floor(float value) {
        return (float) Math.floor(value);
    }

    public static float ceil(float value) {
        return (float) Math.ceil(value);
    }
}
