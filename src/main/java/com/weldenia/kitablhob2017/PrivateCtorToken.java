package com.weldenia.kitablhob2017;

public final class PrivateCtorToken {
    /**
     * Private constructor. Instances come only through the package-level byte overload below.
     */
    private PrivateCtorToken() {}

    // Package-level entry to the private constructor.
    PrivateCtorToken(byte marker) {
        // The marker byte is ignored. It only selects this overload.
        this();
    }
}
