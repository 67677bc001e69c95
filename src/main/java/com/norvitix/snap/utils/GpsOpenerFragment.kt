/*
 * Runs one location lookup through permission and GPS checks. requestLocation checks fine-location
 * permission first, then whether GPS is on, then returns a cached fix or starts a live one. When
 * something is missing it prompts with the system permission request, a confirm dialog or a
 * settings screen, and keeps the caller's callback in pendingCallback so onActivityResult and
 * onRequestPermissionsResult can resume the chain. Results reach the caller as onLocation, as
 * onDenied when GPS stays off, or as onError when permission is refused.
 */
package com.norvitix.snap.utils

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import com.norvitix.snap.NorviTixApplication
import com.norvitix.snap.location.GpsManagerBase
import com.norvitix.snap.location.NorviTixLocation
import com.norvitix.snap.ui.activity.base.CommonConfirmDialogFragment
import com.norvitix.snap.ui.activity.base.CommonLoadingFragment
import com.sotwtm.util.Log

import unnamed.DialogStateListener
import unnamed.LocationCallback
import unnamed.LocationProviders

/**
 * retainInstance in onCreate keeps this same instance across configuration changes, so the request
 * flags and pendingCallback survive while a settings screen or prompt is open.
 */
class GpsOpenerFragment : Fragment(), ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Set once the GPS dialog or location settings screen has been shown. A later ensureGpsEnabled
     * in the same cycle answers onDenied instead of prompting again, until requestLocation is
     * called with reset.
     */
    private var settingsRequested = false
    /**
     * The permission counterpart of settingsRequested: once set, a repeat ensureLocationPermission
     * answers onError until a reset.
     */
    private var permissionRequested = false
    /**
     * When true, the next prompt skips its dialog and opens the matching settings screen directly.
     * The first prompt that reads it sets it back to false, so it applies only once.
     */
    private var openGpsSettings = false
    /**
     * Callback of the latest prompt, read by the result handlers, which do not receive the
     * original arguments. Each new prompt overwrites it.
     */
    private var pendingCallback: LocationCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    /**
     * With reset true, a fresh cycle starts and dialogs or settings screens may be shown. With
     * reset false, GPS off ends in onDenied without prompting, and a permission case needing a
     * rationale ends in onError. Example: permission granted, GPS on and a cached fix present
     * gives onLocation at once, with no loading fragment.
     */
    fun requestLocation(reset: Boolean, openGpsSettings: Boolean, callback: LocationCallback?) {
        // Returns without calling the callback when the fragment has no activity.
        if (isDetached || isRemoving || activity == null) return

        if (reset) {
            settingsRequested = false
            permissionRequested = false
        }

        this.openGpsSettings = openGpsSettings
        val context = NorviTixApplication.getInstance()
        if (ActivityCompat.checkSelfPermission(
                context,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED)
            ensureLocationPermission(reset, callback)
        else {
            // GPS state is read only after permission is known to be granted.
            val manager = LocationProviders.host.getManager(context)
            if (!manager.isGpsEnabled){
                if (reset) ensureGpsEnabled(callback)
                else callback?.onDenied()
            }
            else callback?.run{
                // A null lastLocation() falls through the elvis operator to a live lookup. A
                // non-null one goes straight to the callback's onLocation.
                LocationProviders.host.getManager(NorviTixApplication.getInstance()).lastLocation()
                    ?.let(::onLocation)?:requestGpsLocation(callback)
            }
        }
    }

    private fun ensureGpsEnabled (callback: LocationCallback?){
        // Locking on this makes the check-and-set of settingsRequested atomic, so two overlapping
        // calls cannot both prompt.
        synchronized(this){
            if (!settingsRequested) {
                settingsRequested = true
                pendingCallback = callback
                // Both branches lead to location settings: directly, or through the dialog's
                // Settings button. The return then arrives in onActivityResult under
                // REQUEST_GPS_SETTINGS.
                if (openGpsSettings) {
                    openGpsSettings = false
                    openLocationSettings()
                }
                else showLocationUnavailableDialog(callback)
            }else callback?.onDenied()
        }
    }

    private fun ensureLocationPermission (reset: Boolean, callback: LocationCallback?){
        synchronized(this) {
            // Rechecked here as well because onActivityResult calls this method directly.
            if (isDetached || isRemoving || activity == null) return

            if (!permissionRequested) {
                permissionRequested = true
                pendingCallback = callback
                // A rationale case means the system prompt is skipped. With reset, the user is
                // sent to app details settings or shown the explanation dialog. Otherwise the
                // request fails with onError.
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (reset) {
                        if (openGpsSettings) {
                            openGpsSettings = false
                            openAppSettings()
                        }
                        else showPermissionRequestDialog(callback)
                    }
                    else callback?.onError()
                } else {
                    // Asks for fine and coarse location together. The answer arrives in
                    // onRequestPermissionsResult, and only fine location is checked there.
                    requestPermissions(
                        arrayOf(
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION
                        ), REQUEST_LOCATION_PERMISSION
                    )
                }
            }else callback?.onError()
        }
    }

    /**
     * resultCode is not read. Both settings screens return here, and the real permission and GPS
     * state is checked again instead.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val context = NorviTixApplication.getInstance()
        when(requestCode) {
            // If GPS is now on, this starts a live lookup when permission is held, or resumes the
            // permission step with reset true. If GPS is still off, it answers onDenied.
            REQUEST_GPS_SETTINGS ->
                if (LocationProviders.host.getManager(context).isGpsEnabled){
                    if (ActivityCompat.checkSelfPermission(context,
                            android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        requestGpsLocation(pendingCallback)
                    else ensureLocationPermission(true, pendingCallback)
                }else pendingCallback?.onDenied()
            // Reached when returning from the app details screen, because openAppSettings reuses
            // this request code. If permission is granted, the GPS check follows; otherwise the
            // result is onError.
            REQUEST_LOCATION_PERMISSION ->
                if (ActivityCompat.checkSelfPermission(
                        context,
                        android.Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ){
                    val manager = LocationProviders.host.getManager(context)
                    if (manager.isGpsEnabled) requestGpsLocation(pendingCallback)
                    else ensureGpsEnabled(pendingCallback)
                }else pendingCallback?.onError()

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
        permissions: Array<out String>, grantResults: IntArray) {
        if (isDetached || isRemoving || activity == null) return
        when(requestCode) {
            REQUEST_LOCATION_PERMISSION -> {
                // Only the first result, fine location, is checked. getOrNull turns an empty
                // result array into null, which counts as refused and gives onError.
                if (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED) {
                    LocationProviders.host.getManager(NorviTixApplication.getInstance())
                        .also { if (it.isGpsEnabled) requestGpsLocation(pendingCallback)
                                else ensureGpsEnabled(pendingCallback) }
                } else pendingCallback?.onError()
            }
        else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * The strings are passed to CommonConfirmDialogFragment under these argument keys. The dialog
     * cannot be dismissed by back press, so the user must choose Settings, which opens location
     * settings, or Cancel, which gives onDenied.
     */
    private fun showLocationUnavailableDialog(callback: LocationCallback?) {
        val dialog = CommonConfirmDialogFragment()
        val args = Bundle().apply {
            putString("title", "alert_location_unavailable_title")
            putString("message", "alert_location_unavailable_message")
            putString("positiveBtnString", "settings")
            putString("negativeBtnString", "cancel")
        }
        dialog.arguments = args
        dialog.setPositiveListener(View.OnClickListener{ onUnavailableSettingsClick(it) })
        dialog.isCancelable = false
        dialog.setNegativeListener(View.OnClickListener{ onUnavailableCancel(callback, it) })

        try {
            // The tag is the class name so that requestGpsLocation can find and remove this
            // dialog. If the commit throws, the error is only logged and the callback is not
            // called.
            childFragmentManager.beginTransaction()
                .add(dialog, CommonConfirmDialogFragment::class.java.name)
                .commitAllowingStateLoss()
        } catch (e: Exception) {
            Log.e("Error on show open GPS dialog", e)
        }
    }

    private fun showUnavailableDialog(dialogCallback: (() -> Unit)?){
        val dialog = CommonConfirmDialogFragment()
        val args = Bundle().apply{
            putString("title",
                "alert_location_unavailable_title")
            putString("message",
                "alert_location_unavailable_message")
        }
        dialog.setNegativeButtonVisible(true)
        dialog.arguments = args

        dialog.isCancelable = false
        dialog.setPositiveListener(View.OnClickListener{ onDialogCancel(dialogCallback, it) })

        try{
            childFragmentManager.beginTransaction().
                add(dialog, CommonConfirmDialogFragment::class.java.name).
                commitAllowingStateLoss()
        }catch (e: Exception) {
            Log.e("Error on show open GPS dialog", e)
        }
    }

    /**
     * Same pattern as the GPS dialog: Settings opens app details and Cancel answers onError.
     */
    private fun showPermissionRequestDialog(callback: LocationCallback?) {
        val dialog = CommonConfirmDialogFragment()
        val args = Bundle().apply {
            putString("title", "alert_location_unavailable_title")
            putString("message", "permission_request")
            putString("positiveBtnString", "settings")
            putString("negativeBtnString", "cancel")
        }
        dialog.arguments = args
        dialog.setPositiveListener(View.OnClickListener{ onPermissionSettingsClick(it) })
        dialog.isCancelable = false
        dialog.setNegativeListener( View.OnClickListener { onPermissionCancel(callback, it) })

        try {
            childFragmentManager.beginTransaction()
                .add(dialog, CommonConfirmDialogFragment::class.java.name)
                .commitAllowingStateLoss()
        } catch (e: Exception) {
            Log.e("Error on show request GPS permission dialog", e)
        }

    }

    private fun onUnavailableSettingsClick(view: View) {
        openLocationSettings()
    }

    private fun onUnavailableCancel(callback: LocationCallback?, view: View) = callback?.onDenied()
    private fun onDialogCancel(callback: (()->Unit)?, view: View) = callback?.invoke()
    private fun onPermissionSettingsClick( view: View){
        openAppSettings()
    }
    private fun onPermissionCancel(callback: LocationCallback?, view: View) = callback?.onError()

    /**
     * In one transaction, this removes any confirm dialog with the shared tag and adds a loading
     * fragment. It then asks the manager for a fix, and the listener dismisses the loading
     * fragment before passing the fix on.
     */
    private fun requestGpsLocation(callback: LocationCallback?) {
        val context = NorviTixApplication.getInstance()
        val loadingFragment = CommonLoadingFragment(callback as DialogStateListener?)
        try{
            val trans = childFragmentManager.beginTransaction()
            childFragmentManager.findFragmentByTag(CommonConfirmDialogFragment::class.java.name)?.let(trans::remove)
            trans.add(loadingFragment, CommonLoadingFragment::class.java.name)
            trans.commitAllowingStateLoss()
        }catch (e: Exception){
            Log.e("Error on show loading for GPS", e)
        }

        val manager = LocationProviders.host.getManager(context)
        manager.requestLocation(object: GpsManagerBase.LocationListener{
            override fun onLocationReceived(manager: GpsManagerBase, location: NorviTixLocation) {
                Log.d("onReceivedLocation: $location")
                try {
                    loadingFragment.dismissAllowingStateLoss()
                } catch (e: Exception){ Log.e("Error on dismiss loading for GPS", e) }
                callback?.onLocation(location)
            }

            override fun onLocationFailed(manager: GpsManagerBase) {
                Log.d("onFailedLocation")
                try {
                    loadingFragment.dismissAllowingStateLoss()
                    onUnavailable()
                } catch (e: Exception){ Log.e("Error on dismiss loading for GPS", e) }
                // When the live lookup fails, the callback still gets onLocation, with whatever
                // last location the manager holds.
                callback?.run { onLocation(LocationProviders.host.getManager(NorviTixApplication.getInstance()).lastLocation()) }
            }

        }, 1000, true)
    }

    // Called when a GPS lookup fails; currently does nothing.
    private fun onUnavailable() {
    }

    /**
     * The return from this screen is handled in onActivityResult under REQUEST_GPS_SETTINGS.
     */
    private fun openLocationSettings() {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        startActivityForResult(intent, REQUEST_GPS_SETTINGS)
    }


    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package URI opens this app's details page, where the user can grant location
        // permission by hand.
        val uri = Uri.parse("package:com.norvitix.snap")
        intent.data = uri
        // Reuses the permission request code, so the return goes to the permission branch of
        // onActivityResult.
        startActivityForResult(intent, REQUEST_LOCATION_PERMISSION)
    }

    companion object {
        /**
         * This code appears in both onRequestPermissionsResult and onActivityResult; the two uses
         * do not clash because each result arrives through its own callback.
         */
        private const val REQUEST_LOCATION_PERMISSION = 1323
        private const val REQUEST_GPS_SETTINGS = 32534
    }
}
