/*
 * Receives a bundle lookup result: complete takes the path, or null when absent.
 */
package com.microsoft.codepush.react

interface UpdateProgressListener {
    fun complete(jsBundlePath:String?)
    fun updateProgressChange(  percent:Int)
}
