/*
 * Declares an empty model with no fields and no parsing.
 */
package com.norvitix.snap.lib.network.models.api;

public class SearchUserApiModel {
}
