/*
 * Holds the recording flag and the path of the last saved recording as LiveData, and derives from
 * them one RecStates value for the UI through a MediatorLiveData. Each change of either source
 * recomputes the state: recording true gives STOP; otherwise a known path gives PLAY and no path
 * gives RECORD. Only the recording observer checks that the file still exists on disk.
 */
package com.torvirex.taximan

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import java.io.File

class RecordingViewModel : ViewModel() {

    val recording = MutableLiveData<Boolean>()
    /**
     * Null means no recording is known. The fragment sets it after stopping or when a file is
     * found at start-up, and clears it from the clear button.
     */
    val previousRecording:MutableLiveData<String> = MutableLiveData()
    enum class RecStates {
        RECORD,
        PAUSE,
        STOP,
        PLAY
    }
    val recState = MediatorLiveData<RecStates>()
    init {
        recording.value = false
        // Gives observers RECORD as soon as they subscribe, before either source changes.
        recState.value = RecStates.RECORD
        // MediatorLiveData watches its sources only while recState has an active observer.
        recState.addSource(recording, object:Observer<Boolean> {
            override fun onChanged(t:Boolean?) {
                t?.let {
                    if (it) {
                        recState.value = RecStates.STOP
                    } else {
                        // Example: the path is set but the file was deleted, so the state becomes
                        // RECORD rather than PLAY.
                        previousRecording.value?.let {
                            var f = File(it)
                            if (f.exists()) {
                                recState.value = RecStates.PLAY
                            } else {
                                recState.value = RecStates.RECORD
                            }
                        }
                        if (previousRecording.value == null) {
                            recState.value = RecStates.RECORD
                        }
                    }
                }
            }
        })
        // A non-null path gives PLAY when not recording, without checking that the file exists.
        recState.addSource(previousRecording, object:Observer<String> {
            override fun onChanged(t:String?) {
                val rec = recording.value ?: false
                t?.let {
                    if (rec) {
                        recState.value = RecStates.STOP
                    } else {
                        recState.value = RecStates.PLAY
                    }
                }
                if (t == null) {
                    if (rec) {
                        recState.value = RecStates.STOP
                    } else {
                        recState.value = RecStates.RECORD
                    }
                }
            }
        })
    }


}
