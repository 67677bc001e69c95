/*
 * Single-method callback that receives one item of type T.
 */
package com.norvitix.snap.activity.widget;

public interface ListItemClickListener<T>{
	public void onClickListener(T item); 
}
