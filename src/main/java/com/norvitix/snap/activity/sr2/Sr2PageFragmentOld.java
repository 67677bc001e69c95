/*
 * Declares an empty class with no fields or methods.
 */
package com.norvitix.snap.activity.sr2;

public class Sr2PageFragmentOld {
}
