/*
 * View model that only carries a LiveData of AlertDialog, handed in at construction, as adapter
 * data.
 */
package com.norvitix.snap.ui.activity.base

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import unnamed.AlertDialog

class CommonRecyclerViewModel(application: Application, val adapterData: MutableLiveData<AlertDialog>) : AndroidViewModel(application) {
}
