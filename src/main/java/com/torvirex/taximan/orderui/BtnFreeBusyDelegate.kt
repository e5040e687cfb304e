/*
 * Drives a free/busy toggle button inside a fragment: the button shows whether the current
 * session's login_status is 1, and pressing it commits a new status. The nested ViewModel,
 * obtained per activity, reads the session on a background executor, watches it for commits and
 * publishes a Boolean through LiveData. onActivityCreated is where the wiring happens: it locates
 * the button, mirrors that Boolean into the checked state and hides the button whenever the
 * dashboard view state carries an order. A press goes through onCheckedChangeListener, which
 * builds a DbCommitTask2 and flips the toggle back if the commit is rejected or fails.
 */
package com.torvirex.taximan.orderui

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.ToggleButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import com.torvirex.taximan.Application
import com.torvirex.taximan.DashboardActivity
import com.torvirex.taximan.R
import com.torvirex.taximan.db.data.models.Session
import com.torvirex.taximan.lib.db.Model
import com.torvirex.taximan.transport.dbsync.DbCommitTask2
import java.util.Observer
import org.json.JSONException
import org.json.JSONObject

class BtnFreeBusyDelegate { companion object{
    val TAG = BtnFreeBusyDelegate::class.java.simpleName
}
    lateinit var fragment: Fragment
    private lateinit var mLoginStatusPagerObserver: Observer

    constructor(fragment: Fragment) {
        this.fragment = fragment
    }

    constructor(activity: FragmentActivity) {
        TODO("Not yet done")
    }

    class ViewModel : androidx.lifecycle.ViewModel() {
        private lateinit var mLoginStatusPagerObserver: Observer
        /**
         * Keeps the session the observer was attached to, so onCleared detaches from that same
         * object even if the application's session has been replaced since.
         */
        private var mObservedSession: Session? = null

        /**
         * Holds no value until a session has been read; once posted it is true only when
         * login_status is 1.
         */
        val available:MutableLiveData<Boolean> = MutableLiveData()
        init {
            run {
                val appl = Application.getInstance()
                val ex = appl.getSTPExecutor()
                // Lookup and registration happen off the main thread, so available is filled
                // asynchronously; with no session nothing is registered and available never
                // receives a value.
                ex.execute {
                    val session = appl.session
                    if (session!=null) {
                        mLoginStatusPagerObserver = Observer { o, arg ->
                            // The argument holds the committed session and the session before the commit.
                            val ss:Array<Model<*>> = arg as Array<Model<*>>
                            val sCommitted:Session = ss.get(0) as Session
                            val sBefore:Session = ss.get(1) as Session
                            // Posts only when the commit actually changed the session, compared
                            // with equals.
                            if (sCommitted!=sBefore){
                                setState(sCommitted)
                            }
                        }
                        session.committedObservable.addObserver(mLoginStatusPagerObserver)
                        mObservedSession = session
                        setState(session)
                    }
                }
            }
        }

        override fun onCleared() {
            super.onCleared()
            // The observer is assigned on the executor and only when a session existed, so it may
            // still be uninitialized here; reading it unchecked would throw
            // UninitializedPropertyAccessException.
            if (::mLoginStatusPagerObserver.isInitialized) {
                mObservedSession?.committedObservable?.deleteObserver(mLoginStatusPagerObserver)
            }
        }

        fun setState(sCommitted: Session) {
            try {
                val os =
                    sCommitted.getInteger("login_status")
                // For example login_status 1 gives true, while 2 or a missing value gives false.
                val s :Boolean =
                    os!=null && os.toInt()==1
                // postValue rather than setValue because this can run off the main thread, as it
                // does from the executor.
                available.postValue(s)
            } catch (e: Model.NoSuchAttributeException) {
                e.printStackTrace()
            }
        }

    }

    fun onCreate(){
        fragment.activity?.let{ activity->
            run{
            }
        }
    }

    fun onActivityCreated() {
        fragment.activity?.let { activity ->
            val loginStatusPagerViewModel = ViewModelProviders.of(activity).get(ViewModel::class.java)
            val vModelActivity = ViewModelProviders.of(activity,
                com.torvirex.taximan.lib.viewmodel.ViewModelProvider.Factory.newFromActivity(
                    activity
                )
            ).get(DashboardActivity.ViewModel::class.java)
            // Find button.
            Handler(Looper.getMainLooper()).let {
                Util.findViewByIdWithPolling(fragment,
                    R.id.btnFreeBusy,
                    object: Util.SimpleResultCallback<ToggleButton, Fragment>{
                        override fun onResult(btn: ToggleButton, f: Fragment) {
                                // Attach the commit listener as soon as the button has been found.
                                btn.setOnCheckedChangeListener(onCheckedChangeListener)
                                loginStatusPagerViewModel.available.observe(
                                    fragment.viewLifecycleOwner,
                                    object : androidx.lifecycle.Observer<Boolean> {
                                        override fun onChanged(t: Boolean?) {
                                            // LiveData delivers nothing before the first post, so
                                            // until then the button keeps its laid-out state; a
                                            // posted null disables it.
                                            if (t != null){
                                                btn.isEnabled = true
                                                btn.setOnCheckedChangeListener(null) // Avoid triggering the listener while updating the state.
                                                btn.isChecked = t
                                                btn.setOnCheckedChangeListener(onCheckedChangeListener)
                                            }else{
                                                btn.isEnabled = false
                                            }
                                        }

                                    })
                                vModelActivity.viewState.observe(
                                    fragment.viewLifecycleOwner,
                                    object : androidx.lifecycle.Observer<DashboardActivity.ViewState.OrderViewState?> {
                                        override fun onChanged(t: DashboardActivity.ViewState.OrderViewState?) {
                                            if (t != null){
                                                // Hidden while an order is present; visible when
                                                // there is no order or no view state at all.
                                                if (t.order != null) {
                                                    btn.setVisibility(View.GONE);
                                                }else{
                                                    btn.setVisibility(View.VISIBLE);

                                                }
                                            }else{
                                                btn.setVisibility(View.VISIBLE);
                                            }
                                        }

                                    })
                            }

                        override fun onFinished() { }
                    }

                 )
            }
        }
    }
    fun onResume() {
    }
    fun onPause() {
        fragment.activity?.let { activity ->
            run{
            }
        }
    }

    fun onDetach() {
    }

    fun onDestroyView() {
        fragment.activity?.let { activity ->
            run{
            }
        }
    }

    val onCheckedChangeListener
    = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        if (buttonView!=null && buttonView.isPressed()) {
            // The message carries only the MessageId.
            val message = JSONObject()
            try {

                message.put("MessageId", "UserOnlineStatusV2")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val task = DbCommitTask2(
                fragment.activity,
                "/user/status",
                2,
                16,
                object : DbCommitTask2.DesiredState() {
                    // Applies the change to the task's own reference of the session, not the
                    // shared one, and returns whether the status may be committed.
                    override fun tryAttain(): Boolean {
                        // Update the login status on the task's reference of the user session.
                        this.task
                        val myself =
                            Application.getInstance().getSession()
                        if (myself != null) {
                            val `is` = isChecked
                            try {
                                val refMyself : Session = this.task.ref(myself)
                                // Checked maps to 1 and unchecked to 2, matching setState, where
                                // only 1 counts as available.
                                refMyself.set("login_status", if (`is`) 1 else 2)
                                val inOrder = refMyself.getInteger("in_order")
                                // Attainable only while the user is not in an order.
                                    return (inOrder == null ||
                                            inOrder != 1)

                            } catch (throwable: Throwable) {
                                throwable.localizedMessage
                                // Any error while reading or writing attributes makes the state
                                // unattainable.
                                return false
                            }
                        }
                        // Without a session there is nothing to update, so the state is
                        // unattainable.
                        return false
                    }
                },
                object : DbCommitTask2.Result() {
                    override fun onChangesAccepted() {
                    }

                    override fun onChangesRejected() {
                        // Revert back the checked status.

                        Handler(Looper.getMainLooper()).run {
                            // Flip the button back to the state it had before the press.
                            buttonView.isChecked = !isChecked
                        }
                    }

                    override fun onFailure() {
                        Handler(Looper.getMainLooper()).run {
                            buttonView.isChecked =
                                !isChecked
                        }
                    }

                    override fun onFinally() {
                        val appl = Application.getInstance()
                        // The sync runs on the general executor rather than on the thread calling
                        // onFinally.
                        appl.getExecutor()
                            .execute {
                                appl
                                    .sendLocationAndSyncUpdate()
                            }
                    }
                }, message
            )
            // Results come back through the Result callbacks above.
            task.tryCommit()

        }
    }



}
