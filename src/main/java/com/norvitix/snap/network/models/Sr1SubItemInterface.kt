/*
 * Empty interface that declares no members for implementers to provide.
 */
package com.norvitix.snap.network.models

interface Sr1SubItemInterface {
}
