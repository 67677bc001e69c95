/*
 * Declares three environment constants in order: Staging, Preproduction, Production.
 */
package com.norvitix.mpsdk.enums

enum class EnvironmentEnum {
    Staging,
    Preproduction,
    Production
}
