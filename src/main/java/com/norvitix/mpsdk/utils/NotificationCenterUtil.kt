package com.norvitix.mpsdk.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import java.util.ArrayList
import java.util.HashMap

object NotificationCenterUtil {

    /**
     * This map keeps receivers per notification name so one type can unregister all of its
     * receivers at once.
     */
    private val eventHandlers = HashMap<String, ArrayList<BroadcastReceiver>>()

    /** 监听Notification事件
     * @param context Context
     * @param notification Notification Type
     * @param responseHandler Notification Receiver
     */
    fun addObserver(context: Context, notification: NotificationType, responseHandler: BroadcastReceiver) {
        // Adding the same receiver twice stores it twice.
        eventHandlers.getOrPut(notification.name) { ArrayList() }.add(responseHandler)
        // The filter action is the enum name, which matches the action used in postNotification.
        LocalBroadcastManager.getInstance(context).registerReceiver(responseHandler,
            IntentFilter(notification.name)
        )
    }

    /**
     * 取消监听Notification事件
     * @param notification Notification Type
     */
    fun removeObserver(context: Context, notification: NotificationType) {
        // LocalBroadcastManager drops a receiver for every filter, so receivers observing other
        // types are registered again for those types.
        val manager = LocalBroadcastManager.getInstance(context)
        eventHandlers.remove(notification.name)?.distinct()?.forEach { receiver ->
            manager.unregisterReceiver(receiver)
            eventHandlers.forEach { (name, receivers) ->
                receivers.filter { it === receiver }.forEach { manager.registerReceiver(receiver, IntentFilter(name)) }
            }
        }
    }

    /**
     * 取消监听Notification事件
     * @param responseHandler Notification Receiver
     */
    fun removeObserver(context: Context,
                       responseHandler: BroadcastReceiver
    ) {
        // The receiver is also dropped from eventHandlers.
        eventHandlers.values.forEach { receivers -> receivers.removeAll { it === responseHandler } }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(responseHandler)
    }

    /**
     *发送Notification事件
     * @param notification Notification Type
     * @param params Notification Params
     */
    fun postNotification(context: Context, notification: NotificationType, params: Bundle?) {
        val intent = Intent(notification.name)
        if (params != null) {
            intent.putExtras(params)
        }
        // Only receivers in this process get it, delivered asynchronously.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
