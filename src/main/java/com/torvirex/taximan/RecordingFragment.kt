/*
 * Records a voice clip from the microphone into a single file in the app's external cache and
 * plays it back, driving one button whose icon follows the shared RecordingViewModel. Setup
 * happens in onActivityCreated: it gets the activity-scoped view model, builds the file path,
 * wires the record/play and clear buttons, and checks on a background executor whether a file
 * already exists. A click plays the saved file when previousRecording is set. Otherwise it checks
 * the microphone permission and toggles through onRecord between startRecording and stopRecording.
 * Those methods only write the recording and previousRecording LiveData, and the view model turns
 * them into the state that the observer maps to icons.
 */
package com.torvirex.taximan

import android.Manifest
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import java.io.File
import java.io.IOException

/**
 * Passed to requestPermissions and matched in onRequestPermissionsResult; a result with any other
 * code is treated as a refusal.
 */
private const val REQUEST_RECORD_AUDIO_PERMISSION = 200

class RecordingFragment : Fragment() {

    private val TAG = RecordingFragment::class.java.simpleName

    /**
     * Its scheduled executor runs the file existence check and the deletion off the main thread.
     */
    val app = Application.getInstance()

    // Requesting permission to RECORD_AUDIO
    private val permissions = arrayOf(Manifest.permission.RECORD_AUDIO)

    /**
     * Assigned only after prepare succeeds in startRecording, and cleared by stopRecording and
     * onDestroy.
     */
    private var recorder: MediaRecorder? = null
    /**
     * Kept so the next startPlaying and onDestroy can release the previous player.
     */
    private var player: MediaPlayer? = null

    /**
     * Assigned in onActivityCreated, so onRecord, the recording methods and startPlaying must not
     * run before it, or UninitializedPropertyAccessException is thrown.
     */
    lateinit var fileName:String

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked because exactly one permission is requested; an
        // empty array, as when the request is cancelled, counts as refused.
        var permissionToRecordAccepted = if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
            grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        } else {
            false
        }

        if (!permissionToRecordAccepted) {
            activity?.let { Toast.makeText(it, it.resources.getString(R.string.please_enable_record_permission), Toast.LENGTH_LONG).show() }
        } else {
            // When access is granted, recording starts at once, without a second click.
            onRecord()
        }

    }
    private lateinit var viewModel: RecordingViewModel
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.recording_fragment, container, false)
    }


    /**
     * A null recording flag counts as false, so the first call starts recording.
     */
    fun onRecord() {
        if(viewModel.recording.value ?: false) {
            var prevRec = viewModel.previousRecording.value
            if(prevRec == null) {

            }
            stopRecording()
        } else {
            startRecording()
        }
    }
    fun startRecording() {
        // The flag is set before prepare so the icon switches to stop at once; the catch below
        // resets it if prepare fails.
        viewModel.recording.value = true
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            // MediaRecorder needs the output format after the audio source and before the encoder
            // and prepare.
            setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)

            setOutputFile(fileName)
            setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)

            try {
                prepare()
            } catch (e: IOException) {
                Log.e(TAG, "prepare() failed")
                release()
                viewModel.recording.value = false
                // This return leaves startRecording itself, before the new recorder is assigned to
                // the field, so start is never reached and the field keeps its earlier value.
                return
            }

            start()
        }
    }

    fun stopRecording() {
        recorder?.apply {
            stop()
            release()
        }
        recorder = null
        // The path is published while recording is still true, so the mediator stays at STOP; when
        // the flag drops and the file exists, it moves to PLAY.
        viewModel.previousRecording.value = this.fileName
        viewModel.recording.value = false
    }

    fun onClear() {

    }

    private fun startPlaying() {
        // Releases any earlier player so that repeated taps do not pile up prepared players.
        player?.release()
        player = MediaPlayer().apply {
            // prepare is synchronous, so reading the file happens on the calling thread; an
            // IOException is only logged, and the unprepared player is still stored and released
            // later.
            try {
                setDataSource(fileName)
                prepare()
                start()
            } catch (e: IOException) {
                Log.e(TAG, "prepare() failed")
            }
        }
    }

    companion object {
        fun newInstance() = RecordingFragment()
    }

    override fun onDestroy() {
        super.onDestroy()
        // If the fragment is destroyed mid-recording, the recorder is released without stop, and
        // the flag is reset so that the activity-scoped view model does not stay in STOP.
        recorder?.let {
            it.release()
            viewModel.recording.value = false
        }
        recorder = null
        player?.release()
        player = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model is scoped to the activity, so its state survives fragment recreation. The
        // path is fixed, so each new recording overwrites the last one.
        this.activity?.let { act ->
            viewModel = ViewModelProvider(act).get(RecordingViewModel::class.java)
            // Record to the external cache directory
            fileName = "${act.externalCacheDir?.absolutePath}/com.torvirex.taximan.recording.dat"

            // The buttons are looked up in the activity's view hierarchy; if one is missing, its
            // variable is null and the observer's updates to it do nothing.
            var btn:ImageButton? = act.findViewById<ImageButton>(R.id.btnRecord)?.apply {
                setOnClickListener {
                    // While previousRecording is set, a click only plays the file and never
                    // records, until the clear button resets it.
                    if(viewModel.previousRecording.value!=null) {
                        startPlaying()
                    }
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Request the permission if it is not granted yet
                        if(ContextCompat.checkSelfPermission(act,Manifest.permission.RECORD_AUDIO)!=PackageManager.PERMISSION_GRANTED) {
                            // The permission result arrives in onRequestPermissionsResult, which
                            // starts recording if access is granted.
                            Thread {
                                this@RecordingFragment.requestPermissions(permissions, REQUEST_RECORD_AUDIO_PERMISSION)
                            }.run()
                        } else {
                            onRecord()
                        }
                    } else {
                        // Below API 23 the permission is granted at install time, so no runtime
                        // check is made.
                        onRecord()
                    }
                }

            }
            var btnClear:ImageButton? = act.findViewById<ImageButton>(R.id.btnClearRecording)?.apply {
                setOnClickListener {
                    // The file is deleted on the executor; postValue hands null back to the main
                    // thread, where the view model goes back to RECORD unless a recording is in
                    // progress.
                    app.getSTPExecutor().execute {
                        val f = File(fileName)
                        f.delete()
                        viewModel.previousRecording.postValue(null)
                    }
                }
            }

            // When a file survives from an earlier session, posting its path restores the PLAY
            // state on a fresh start.
            app.getSTPExecutor().execute {
                val f = File(fileName)
                if(f.exists()) {
                    viewModel.previousRecording.postValue(fileName)
                }

            }

            // The observer is bound to viewLifecycleOwner, so it detaches when the view is
            // destroyed. The icon shows what the next click does: a mic to record, stop while
            // recording, play when a file exists. Clear is visible only in PLAY.
            viewModel.recState.observe(viewLifecycleOwner, object:Observer<RecordingViewModel.RecStates> {
                override fun onChanged(t:RecordingViewModel.RecStates?) {
                    t?.let {
                        when (it) {
                            RecordingViewModel.RecStates.RECORD -> {
                                btn?.setImageResource(R.drawable.ic_baseline_mic_none_24)
                                btnClear?.visibility = View.GONE
                            }
                            RecordingViewModel.RecStates.STOP -> {
                                btn?.setImageResource(R.drawable.ic_baseline_stop_24)
                                btnClear?.visibility = View.GONE
                            }
                            RecordingViewModel.RecStates.PLAY -> {
                                btn?.setImageResource(R.drawable.ic_baseline_play_arrow_24)
                                btnClear?.visibility = View.VISIBLE
                            }
                            else -> {
                                // This branch covers PAUSE, which none of the code here sets.
                                btn?.setImageResource(R.drawable.ic_baseline_mic_none_24)
                                btnClear?.visibility = View.GONE
                            }
                        }
                    }

                }
            })

        }
    }

}
