/*
 * Shows the user's business card: name, vehicle id, a photo and a branding image. Lifecycle events
 * are passed on to a BtnFreeBusyDelegate built in onCreate. Once the activity exists,
 * onActivityCreated asks Util.findViewByIdWithPolling for the image views. When one is handed
 * back, the name, vehicle id and photo URL are read from the private package-named preferences,
 * and the photo is loaded with Picasso. The branding image follows the LiveData from
 * SettingsRegistry.getBrandingURL instead, so it reloads whenever that URL changes while the view
 * exists.
 */
package com.torvirex.taximan.orderui

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.torvirex.taximan.R
import com.torvirex.taximan.SettingsRegistry
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class BusinessCardFragment() : Fragment() {





    /**
     * Assigned in onCreate and used by each later lifecycle method; reading it before onCreate
     * would throw UninitializedPropertyAccessException.
     */
    lateinit var btnFreeBusyDelegate: BtnFreeBusyDelegate;


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        // The delegate gets this fragment and receives onCreate, onActivityCreated, onResume,
        // onPause, onDestroyView and onDetach, each after the matching super call.
        btnFreeBusyDelegate =
                BtnFreeBusyDelegate(this);
        btnFreeBusyDelegate.onCreate();

        // With no options menu, the activity does not call this fragment's menu callbacks.
        setHasOptionsMenu(false);
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {



        val bru = SettingsRegistry.getBrandingURL().value;
        if (bru!=null && bru?.length!! > 0) {
        }

        val l = R.layout.fragment_business_card;
        // attachToRoot is false; the fragment manager attaches the returned view.
        val v: View? = inflater.inflate(
            l,
            container,
            false
        );

        return v;
    }

    override fun onResume() {
        super.onResume();
        btnFreeBusyDelegate.onResume();
        activity?.let {

        }

    }

    /**
     * Like onResume, onDetach, onDestroyView and onPause pass through to the delegate after the
     * framework call.
     */
    override fun onDetach() {
        super.onDetach()
        btnFreeBusyDelegate.onDetach();
    }

    override fun onDestroyView() {
        super.onDestroyView()
        btnFreeBusyDelegate.onDestroyView();
    }

    override fun onPause() {
        super.onPause()
        btnFreeBusyDelegate.onPause();
    }



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // When the activity is null, nothing below runs, including the delegate's
        // onActivityCreated. Inside, it is the activity, which the callbacks below use for
        // preferences and view lookups.
        activity?.let {
            Util.findViewByIdWithPolling<ImageView, Fragment>(this, R.id.imageView2, object :
                Util.SimpleResultCallback<ImageView, Fragment> {
                override fun onResult(v: ImageView, f: Fragment) {
                    val ivUsrPhoto: ImageView = v
                    // Kotlin's infix and binds tighter than !=, so this is true when the
                    // debuggable flag bit is set; Picasso then draws its source indicators on
                    // loaded images.
                    val isDebug = 0 != it.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE
                    // The file name is the package name plus _prefs, so for package a.b it is
                    // a.b_prefs.
                    val spf = it.getSharedPreferences(
                            it.packageName + "_prefs",
                            Context.MODE_PRIVATE
                    );

                    // A missing key yields the empty default, so the text fields are then set to
                    // empty text rather than left with their layout text.
                    val usrId = spf.getString("id", "")
                    var username = spf.getString("name", "")

                    // These views are looked up on the activity, not on this fragment's view; when
                    // the layout has none, the null check skips the write.
                    val fldUserName = it.findViewById(R.id.username) as TextView?;
                    if (fldUserName != null) {
                        fldUserName.text = username
                    }
                    val txtVehicleId = it.findViewById(R.id.txtVehicleId) as TextView?;
                    if (txtVehicleId != null) {
                        txtVehicleId.text = spf.getString("carNumber", "")
                    }


                        // Only a stored, nonempty photoUrl starts a load; otherwise the image view
                        // keeps what the layout set.
                        if (spf.contains("photoUrl")) {
                            spf.getString("photoUrl", "")?.let { url ->
                                if (url.length > 0) {
                                    // Exceptions thrown while setting up the request are printed
                                    // instead of escaping onResult; failures during the
                                    // asynchronous load reach onError below.
                                    try {
                                        Picasso.get().
                                        setIndicatorsEnabled(isDebug)
                                        // logo1 is shown while loading and stays if the load
                                        // fails.
                                        Picasso.get().load(url)
                                                .placeholder(R.drawable.logo1)
                                                .error(R.drawable.logo1)
                                                .into(ivUsrPhoto,
                                                object : Callback {
                                                    override fun onSuccess() {
                                                    }

                                                    override fun onError(e: Exception) {
                                                        e.printStackTrace()
                                                    }
                                                });
                                    } catch (t: Throwable) {
                                        t.printStackTrace();
                                    }
                                }
                            };
                        }



                }

                override fun onFinished() {

                }
            })
            Util.findViewByIdWithPolling<ImageView, Fragment>(this, R.id.imageView2, object :
                Util.SimpleResultCallback<ImageView, Fragment> {
                override fun onResult(v: ImageView, f: Fragment) {
                    val ivUsrPhoto: ImageView = v
                    val isDebug = 0 != it.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE
                    val spf = it.getSharedPreferences(
                            it.packageName + "_prefs",
                            Context.MODE_PRIVATE
                    );

                    val usrId = spf.getString("id", "")
                    var username = spf.getString("name", "")

                    val fldUserName = it.findViewById(R.id.username) as TextView?;
                    if (fldUserName != null) {
                        fldUserName.text = username
                    }
                    val txtVehicleId = it.findViewById(R.id.txtVehicleId) as TextView?;
                    if (txtVehicleId != null) {
                        txtVehicleId.text = spf.getString("carNumber", "")
                    }


                    if (spf.contains("photoUrl")) {
                        spf.getString("photoUrl", "")?.let { url ->
                            if (url.length > 0) {
                                try {
                                    Picasso.get().
                                    setIndicatorsEnabled(isDebug)
                                    Picasso.get().load(url)
                                            .placeholder(R.drawable.logo1)
                                            .error(R.drawable.logo1)
                                            .into(ivUsrPhoto,
                                            object : Callback {
                                                override fun onSuccess() {
                                                }

                                                override fun onError(e: Exception) {
                                                    e.printStackTrace()
                                                }
                                            });
                                } catch (t: Throwable) {
                                    t.printStackTrace();
                                }
                            }
                        };
                    }



                }

                override fun onFinished() {

                }
            })
            Util.findViewByIdWithPolling<ImageView, Fragment>(this, R.id.branding, object :
                    Util.SimpleResultCallback<ImageView, Fragment> {
                override fun onResult(v: ImageView, f: Fragment) {
                    val ivUsrPhoto: ImageView = v
                    val isDebug = 0 != it.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE



                    val spf = SettingsRegistry.on(it);


                    // Observing with viewLifecycleOwner ends the subscription at onDestroyView, so
                    // a recreated view gets a fresh observer and the old image view is no longer
                    // written. LiveData passes its current value when observation starts, so an
                    // already set URL loads right away.
                    SettingsRegistry.getBrandingURL().observe(viewLifecycleOwner, Observer {url:String->


                            if (url.length > 0) {
                                // An empty URL leaves the current image; each new nonempty one
                                // replaces it, with logo1 as placeholder and on error.
                                try {
                                    Picasso.get().
                                    setIndicatorsEnabled(isDebug)

                                    ivUsrPhoto?.let {
                                        Picasso.get().load(url)
                                                .placeholder(R.drawable.logo1)
                                                .error(R.drawable.logo1)
                                                .into(ivUsrPhoto
                                        );
                                    }
                                } catch (t: Throwable) {
                                    t.printStackTrace();
                                }
                            }


                    })




                }

                override fun onFinished() {

                }
            })
            // Runs after the three polls are registered, and only when the activity is non-null.
            btnFreeBusyDelegate.onActivityCreated();
        }




    }

}
