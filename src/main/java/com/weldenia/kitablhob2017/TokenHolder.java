/*
 * Holds a single PrivateCtorToken built during class initialization through the package-level byte
 * constructor, whose byte argument only selects that constructor.
 */
package com.weldenia.kitablhob2017;

//==============================================================================
//Subclass: TokenHolder
//------------------------------------------------------------------------------
final class TokenHolder {
    public static final PrivateCtorToken token = new PrivateCtorToken((byte) 0);
} //==============================================================================
//End of subclass: TokenHolder
//------------------------------------------------------------------------------
