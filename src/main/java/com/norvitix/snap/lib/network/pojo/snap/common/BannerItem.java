/*
 * Banner entry with no members of its own, so it holds exactly Item's state.
 */
package com.norvitix.snap.lib.network.pojo.snap.common;

public class BannerItem extends Item {
}
