package com.weldenia.kitablhob2017;

public final class PrivateCtorTokenB {
    /**
     * Private constructor. Instances come only through the package-level byte overload below.
     */
    private PrivateCtorTokenB() {
    }

    // Package-level entry to the private constructor.
    PrivateCtorTokenB(byte marker) {
        // The marker byte is ignored. It only selects this overload.
        this();
    }
}
