/*
 * Quick-login reason codes 60001 and 60002, one per constant.
 */
package com.norvitix.snap.ui.enums

enum class QuickLoginEnum private constructor(val reasonCode: Int) {
    PhoneAlreadyExistsException(60001),
    NewPhoneException(60002);
}
