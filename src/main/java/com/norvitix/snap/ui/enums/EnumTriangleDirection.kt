/*
 * Four triangle directions, each carrying an integer code from 0 to 3.
 */
package com.norvitix.snap.ui.enums

enum class EnumTriangleDirection private constructor(val value: Int){
    TOP(0),
    BOTTOM(1),
    RIGHT(2),
    LEFT(3);
}
