/*
 * Subtype of BasicPojo with no members of its own, carrying BasicPojo's state under a separate
 * type.
 */
package com.norvitix.snap.lib.network.pojo.snap.following;

import com.norvitix.snap.lib.network.pojo.snap.common.BasicPojo;

public class FollowingPojo extends BasicPojo {
}
