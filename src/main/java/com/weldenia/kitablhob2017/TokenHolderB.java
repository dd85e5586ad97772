/*
 * Holds a single PrivateCtorTokenB built during class initialization through the package-level
 * byte constructor, whose byte argument only selects that constructor.
 */
package com.weldenia.kitablhob2017;

//==============================================================================
//Subclass: TokenHolderB
//------------------------------------------------------------------------------
final class TokenHolderB {
    public static final PrivateCtorTokenB token = new PrivateCtorTokenB((byte) 0);
} //==============================================================================
//End of subclass: TokenHolderB
//------------------------------------------------------------------------------
