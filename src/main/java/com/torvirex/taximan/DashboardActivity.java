/*
 * The main screen a driver sees after signing in. It checks the signed-in flags in the shared
 * preferences file, then builds one of two layouts: a tabbed layout driven by view-state LiveData,
 * or a classic layout with an available/busy pager. It watches committed changes to the session
 * and settings records so it can react to logout, order assignment and online-status changes.
 * Broadcast receivers are registered in onResume and unregistered in onPause and onStop. The
 * ViewModel runs its own looper thread that keeps a deque of order view controllers and posts the
 * resulting view state back to the observers.
 */
package com.torvirex.taximan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MotionEventCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.torvirex.taximan.db.data.models.Order;
import com.torvirex.taximan.db.data.models.Session;
import com.torvirex.taximan.db.data.models.Setting;
import com.torvirex.taximan.lib.arch.lifecycle.MemoObserver;
import com.torvirex.taximan.lib.db.Database;
import com.torvirex.taximan.lib.db.Model;
import com.torvirex.taximan.lib.db.QueryCriteria;
import com.torvirex.taximan.lib.viewmodel.ViewModelProvider;
import com.torvirex.taximan.orderui.AdDisplayActivity;
import com.torvirex.taximan.orderui.DashboardTabsFragment;
import com.torvirex.taximan.orderui.OrderInitialFragment;
import com.torvirex.taximan.plot.PlotActivity;
import com.torvirex.taximan.regionui.RegionPickFragment;
import com.torvirex.taximan.regionui.RegionsOverviewActivity;
import com.torvirex.taximan.transport.dbsync.DbCommitTask;
import com.torvirex.taximan.util.LinkedBlockingSetQueue;
import com.torvirex.taximan.util.MutableStackLiveData;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.squareup.picasso.Picasso;

import ext.TypefaceSpan;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters here. onCreate builds the UI and registers most observers, onStart
 * attaches the session observer in extended mode, and onResume registers receivers. onPause,
 * onStop and onDestroy undo those steps. Almost every step first reads "LoggedIn" from the
 * package-name + "_prefs" preferences file and stops early when it is false, so many fields can
 * stay null for a signed-out user.
 */
public class DashboardActivity extends BaseAppCompatActivity {

	/**
	 * Maps a drawer row position to a screen to start. Positions 0 to 6 each start an activity.
	 * Position 7 performs local logout bookkeeping on a worker thread. Any other position does
	 * nothing.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {

		/**
		 * Created when onCreate constructs the listener, which happens after the activity has a
		 * context, so getSharedPreferences is usable here. It is the same preferences file that
		 * the rest of the activity reads.
		 */
		final SharedPreferences prefs = getSharedPreferences(getPackageName() + "_prefs", 0);

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id){
			prefs.getString("id", "");

			if("THIS IS DISABLED".equals(true))
			{
				View oView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_new_order_new_nomap, null);

				oView.setBackgroundColor(0x88FF0000);

				final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT
				);

				WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
				wm.addView(oView, params);
			}
			else
			{
				// Positions follow the order of R.array.draweritems_regions, which onCreate uses
				// to build the drawer rows. Reordering that array changes which screen each row
				// opens.
				if (position == 0)
				{
					Intent i1 =  new Intent(DashboardActivity.this, RegionsOverviewActivity.class);
					startActivity(i1);
				}
				else if (position == 1)
				{

					// This is the oldplot PlotActivity, not the plot.PlotActivity imported at the
					// top of the file, whose ViewModel onOptionsItemSelected reads.
					Intent i1 =  new Intent(DashboardActivity.this, com.torvirex.taximan.oldplot.PlotActivity.class);
					startActivity(i1);

				} else {

					switch (position) {
						case 2: {
							startActivity(new Intent(DashboardActivity.this, com.torvirex.taximan.orderui.ListOfOrdersActivity.class));
							break;
						}
						case 3: {
							Intent intentListOfMessages = new Intent(DashboardActivity.this, ListOfMessagesActivity.class);
							startActivity(intentListOfMessages);
							break;
						}
						case 4: {
							Intent intentSettings = new Intent(DashboardActivity.this, SettingsActivity.class);
							startActivity(intentSettings);
							break;
						}
						case 5: {
							Intent intent = new Intent(DashboardActivity.this, HelpActivity.class);
							startActivity(intent);
							break;
						}
						case 6: {
							startActivity(new Intent(DashboardActivity.this, MapActivity.class));
							break;
						}
						case 7:
							// The database work runs off the UI thread. It does not call the
							// server itself. Setting session_id to 0 fires the observer that
							// onCreate registers on that setting, and that observer starts
							// LogoutTask.
							new Thread(new Runnable() {
								public void run() {
									Database db = Application.getInstance().getDatabase();

									// Every save between beginTransaction and commit is committed
									// together. If any of them throws, commit is skipped and the
									// exception is only printed. finalizeTransaction runs in the
									// finally block either way.
									db.beginTransaction(); try {
										Setting ss = (Setting)db.findOrInstantiate(Setting.class,  new QueryCriteria().add("name", "session_id"));

										Setting oids = (Setting)db.findOrInstantiate(Setting.class,  new QueryCriteria().add("name", "order_id"));
										oids.set("value", 0); oids.save();

										Setting myuids = (Setting)db.findOrInstantiate(Setting.class,  new QueryCriteria().add("name", "my_user_id"));
										myuids.set("value", 0); myuids.save();

										// Reads session_id before it is reset further down. If the
										// reset came first, this lookup would ask for rowid "0"
										// instead of the current session.
										Session s = (Session)db.findOrInstantiate(Session.class, new QueryCriteria().add("rowid", ss.getString("value")));

										if(s != null) {
											// The logout timestamp uses the fixed Europe/Sofia
											// zone and the "yyyy-MM-dd HH:mm:ss" pattern, whatever
											// the device's own time zone is.
											SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											sdf.setTimeZone(TimeZone.getTimeZone("Europe/Sofia"));
											s.set("logged_out", sdf.format(new Date()));
											s.save();
										}

										// Writing 0 here is what the session_id committed-observer
										// in onCreate checks for (getLong("value") == 0) before it
										// sends the UserLogout request.
										ss.set("value", 0);
										ss.save();

										db.commit();

									} catch (Database.Exception e) {
										e.printStackTrace();
									} catch (Model.NoSuchAttributeException nsae) {
										nsae.printStackTrace();
									} finally {
										db.finalizeTransaction();
									}
								}
							}).start();

							break;
					}
				}
			}
		}
	}

	public static final String TAG = DashboardActivity.class.getSimpleName();

	/**
	 * Values posted to ViewModel.viewState. Observers in onCreate choose between the dashboard and
	 * the initial-order screen by checking the concrete subclass.
	 */
	public abstract static class ViewState {

		public static abstract class OrderViewState extends ViewState {

			protected final Order mOrder;

			/**
			 * Identity is checked after the type check, so a state always equals itself even when
			 * its order is null. Two distinct states are equal only when both orders are non-null
			 * and Order.equals says they match.
			 */
			@Override
			public boolean equals (Object o) {
				if(!(o instanceof OrderViewState)) return false;
				if(o == this) return true;
				OrderViewState inOrd = (OrderViewState)o;
				final Order ord = inOrd.getOrder();
				final Order myOrd = getOrder();
				if(ord == null || myOrd == null) return false;
				return ord.equals(myOrd);
			}

			/**
			 * The order may be null. ViewModel.initialize seeds viewState with Dashboard(null).
			 */
			public OrderViewState(Order o) {
				mOrder = o;
			}

			public Order getOrder() {
				return mOrder;
			}

			public boolean hasOrder( ) {
				return (mOrder != null);
			}

		}

		/**
		 * In classic mode, observing this state starts an order activity chosen by the order's
		 * status. In extended mode, it shows OrderInitialFragment full screen.
		 */
		public static class InitialOrder extends OrderViewState {

			public InitialOrder(Order o) {
				super(o);
			}

		}

		/**
		 * Any two Dashboard states are equal whatever orders they hold, so dashboard states
		 * carrying different orders compare as the same state.
		 */
		public static class Dashboard extends OrderViewState {

			public Dashboard(Order o) {
				super(o);
			}

			@Override
			public boolean equals (Object o) {
				if(o instanceof Dashboard)
					return true;
				return false;
			}

		}

	}

	/**
	 * Used by mUpdateRequiredReceiver when it starts AppUpdateDialog, and matched in
	 * onActivityResult to handle the downloaded package.
	 */
	private static final int RQCODE_APPUPDATE = 1;
	/**
	 * The zoom level onBackPressed applies when it recentres the map on the last known location.
	 */
	private static final float sTargetMapZoomLevel = 15f;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private String[] mDrawerItemTitles;
	private ActionBarDrawerToggle mDrawerToggle;
	private AlertDialog mDlgLocUpdates;
	ViewPager mPager;
	private ViewPager.OnPageChangeListener mOnPageChngListener;
	/**
	 * Filled in the constructor: pager page 0 maps to "1" and page 1 maps to "2". This is the same
	 * pairing onPageSelected writes into the session's login_status.
	 */
	HashMap<Integer, String> mOnlineStatusMap = new HashMap<Integer, String>();
	private BroadcastReceiver mUpdateRequiredReceiver;
	private BroadcastReceiver mNewOrderBroadcastReceiver;
	private BroadcastReceiver mHeartbeatReceiver;
	private BroadcastReceiver mLostHeartbeatReceiver;
	private BroadcastReceiver mLocationUpdateReceiver;
	MyAdapter mAdapter;
	private LocationRequest mLocationRequest = null;
	private Marker mMarker;
	private GoogleMap mMap;
	/**
	 * These observers are kept in fields because Observable.deleteObserver needs the same
	 * instance. onStop removes mSessionObserver, and onDestroy removes the other three.
	 */
	private Observer mSessionObserver;
	private Observer mRestoreOrderStateObserver;
	private Observer mActionBarOnOffSwitchObserver;
	private Observer mLoginStatusPagerObserver;
	private Setting mSessionIdSetting;
	private Observer mSessionIdObserver;
	/**
	 * mConfigChange is set from the saved bundle in onRestoreInstanceState, and only when the user
	 * is signed in.
	 */
	private float mCurrentMapZoomLevel = -1f;
	private boolean mZoomMode = false;
	private boolean mConfigChange = false;
	private CompoundButton.OnCheckedChangeListener mBtnOnOffOnCheckedChangeListener;
	/**
	 * Built at field initialisation with this activity. onBackPressed forwards to it before
	 * popping the fragment back stack.
	 */
	private com.torvirex.taximan.plot.Delegate mPlotFragmentDelegate = new com.torvirex.taximan.plot.Delegate(this);
	/**
	 * Keyed by order remote id. onStop drains it while holding its monitor and detaches each
	 * observer from the matching Order's committed observable, so any writer must also synchronise
	 * on the map.
	 */
	private LinkedHashMap<Long, Observer> mOrderObserverMap = new LinkedHashMap<>();
	private LocalBroadcastManager mLBM;

	/**
	 * Starts OrderInitialActivity from the application context. That requires
	 * FLAG_ACTIVITY_NEW_TASK, and CLEAR_TASK makes the order screen the only activity in the new
	 * task.
	 */
	private BroadcastReceiver mNewOrderReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The orderId extra is parsed to Long and turned back into a string. A missing or
			// non-numeric extra makes Long.valueOf throw before any activity is started.
			Long ioid = Long.valueOf(intent.getStringExtra("orderId"));
			Intent nextActivityIntent = new Intent(Application.getInstance(), OrderInitialActivity.class);
			nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			nextActivityIntent.putExtra("orderId", ioid.toString());
			nextActivityIntent.putExtra("fromAddress", intent.getStringExtra("fromAddress"));
			nextActivityIntent.putExtra("toAddress", intent.getStringExtra("toAddress"));
			nextActivityIntent.putExtra("fromLat", intent.getStringExtra("fromLat"));
			nextActivityIntent.putExtra("fromLon", intent.getStringExtra("fromLon"));
			nextActivityIntent.putExtra("toLat", intent.getStringExtra("toLat"));
			nextActivityIntent.putExtra("toLon", intent.getStringExtra("toLon"));
			startActivity(nextActivityIntent);
		}
	};

	public DashboardActivity() {
		mOnlineStatusMap.put(0, "1");
		mOnlineStatusMap.put(1, "2");
	}

	@Override
	public void onNewIntent(Intent intent) {

		Bundle extras = intent.getExtras();

		super.onNewIntent(intent);

	}

	/**
	 * Observer removal runs on the shared executor rather than the UI thread. An
	 * IllegalStateException from getSession is swallowed so destruction still completes.
	 * mSessionObserver is not removed here because onStop already does that.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		Application.getInstance().getSTPExecutor().execute(new Runnable() {

			public void run() {
				try {
					Session sess = Application.getInstance().getSession();
					if (sess != null) {
						sess.getCommittedObservable().deleteObserver(mRestoreOrderStateObserver);
						sess.getCommittedObservable().deleteObserver(mActionBarOnOffSwitchObserver);
						sess.getCommittedObservable().deleteObserver(mLoginStatusPagerObserver);
					}
					if (mSessionIdSetting != null)
						mSessionIdSetting.getCommittedObservable().deleteObserver(mSessionIdObserver);

				} catch (IllegalStateException ise) {

				}
			}

		});

	}

	/**
	 * Marks the bundle so that a recreated instance can tell in onRestoreInstanceState that it
	 * came from saved state.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	 {
		savedInstanceState.putBoolean("configChange", true);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * When the user is signed out this returns before reading the flag, so mConfigChange keeps its
	 * default of false.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		SharedPreferences prefs = getSharedPreferences(getPackageName() + "_prefs", 0);
		final boolean loggedIn = prefs.getBoolean("LoggedIn", false);
		if(!loggedIn) return;

		if(savedInstanceState.containsKey("configChange"))
			mConfigChange = savedInstanceState.getBoolean("configChange");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Each unregister is in its own try block, so one receiver that was never registered does not
	 * stop the others from being unregistered. This happens after a signed-out or out-of-service
	 * onResume, or on API levels below 26.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try { unregisterReceiver(mHeartbeatReceiver); } catch(Throwable t) { t.printStackTrace(); }
		try { unregisterReceiver(mLostHeartbeatReceiver); } catch(Throwable t) { t.printStackTrace(); }
		try { unregisterReceiver(mUpdateRequiredReceiver); } catch(Throwable t) { t.printStackTrace(); }
		try { unregisterReceiver(mLocationUpdateReceiver); } catch(Throwable t) { t.printStackTrace(); }
		// ViewModelProviders.of with this activity as owner returns the same ViewModel instance
		// every time this is called, including after recreation. That is why each method can fetch
		// it again rather than keep a field.
		ViewModel viewModel = ViewModelProviders.of(this, ViewModelProvider.Factory.newFromActivity(this)).get(ViewModel.class);
		viewModel.onPause();
	}

	@Override
	public void onUserInteraction() {
	}

	/**
	 * super.onBackPressed is never called here. Back only recentres the map (in zoom mode),
	 * notifies the plot delegate and pops the fragment back stack, so the default finish-on-back
	 * does not happen in this method.
	 */
	@Override
	public void onBackPressed()
	{
		if(mMap != null && mZoomMode) {
			new FusedLastLocHelper(this, new FusedLastLocHelper.LocationCallbacks() {
				public void onResult(Location ... locs) {
					if (locs[0] != null) {
						LatLng lastKnownLocation = new LatLng(
								locs[0].getLatitude(),
								locs[0].getLongitude());

						mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastKnownLocation, sTargetMapZoomLevel));
						if (locs[0].hasBearing()) {
							float bearing = locs[0].getBearing();
							// The second camera move reads the target and zoom that the first move
							// just set, and replaces only the bearing. Swapping the two calls
							// would lose the recentring.
							mMap.moveCamera(CameraUpdateFactory.newCameraPosition(
									new CameraPosition.Builder()
											.target(mMap.getCameraPosition().target)
											.zoom(mMap.getCameraPosition().zoom)
											.bearing(bearing)
											.build()
							));
						}
					}
				}
			});
		}

		mPlotFragmentDelegate.onBackPressed();
		getSupportFragmentManager().popBackStack();
	}

	/**
	 * setupOrderStateHandlers runs before the sign-in check, so a missing session still triggers
	 * logout even when InService is false. Notification id 3 is cancelled on every resume.
	 */
	@Override
	public void onResume() {
		super.onResume();

		setupOrderStateHandlers();

		Application.getInstance().resync();

		NotificationManagerCompat.from(Application.getInstance()).cancel(3);

		SharedPreferences prefs = getSharedPreferences(getPackageName()+"_prefs",0);

		boolean loggedIn = prefs.getBoolean("LoggedIn", false);
		// InService defaults to true when the key is absent, so only an explicit false, such as
		// the one LogoutTask writes, takes this path.
		boolean inService = prefs.getBoolean("InService", true);
		// A value is set on both branches, so observers of the mock-location LiveData receive a
		// fresh value on every resume.
		if(Application.getInstance().isMockLocationEnabled()) {
			Application.getInstance().getMockLocationEnabledLiveData().setValue(true);
		} else {
			Application.getInstance().getMockLocationEnabledLiveData().setValue(false);
		}

		// Returning here skips the receiver registrations below. The matching unregister calls in
		// onPause then fail and are caught.
		if(!loggedIn || !inService) return;

		final ViewModel viewModel = ViewModelProviders.of(this, ViewModelProvider.Factory.newFromActivity(this)).get(ViewModel.class);
		viewModel.onUserInteraction();

		// The GPS and network checks run on the executor and report back with postValue, because
		// setValue may only be called on the main thread. The observers registered in onCreate
		// react to each posted true.
		Application.getInstance().getSTPExecutor().execute(new Runnable() {
			public void run() {
				if (Application.getInstance().isGPSDisabled())
					viewModel.getGPSDisabled().postValue(true);
				if (!Application.getInstance().isNetworkingEnabled())
					viewModel.getNetworkingDisabled().postValue(true);
			}
		});

		String id = prefs.getString("id", "");
		String username = prefs.getString("name", "");
		TextView fldUserName = (TextView)findViewById(R.id.username);
		if(fldUserName != null) {
			fldUserName.setText(username);
		}

		TextView txtVehicleId = (TextView)findViewById(R.id.txtVehicleId);
		if(txtVehicleId != null) {
			txtVehicleId.setText(getResources().getString(R.string.vehicle_id) + ": " + prefs.getString("carNumber", ""));
		}

		if(loggedIn) {
			// Receivers are registered only on API 26 and above, with RECEIVER_NOT_EXPORTED so
			// other apps cannot deliver these actions. On older versions they stay unregistered.
			if (Build.VERSION.SDK_INT >= 26) {
				registerReceiver(mHeartbeatReceiver, new IntentFilter("com.torvirex.taximan.intent.Heartbeat"), RECEIVER_NOT_EXPORTED);
				registerReceiver(mLostHeartbeatReceiver, new IntentFilter("com.torvirex.taximan.intent.LostHeartbeat"), RECEIVER_NOT_EXPORTED);
			}
			if (Build.VERSION.SDK_INT >= 26) {
				registerReceiver(mLocationUpdateReceiver, new IntentFilter("com.torvirex.taximan.intent.LocationUpdate"), RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(mLocationUpdateReceiver, new IntentFilter("com.torvirex.taximan.intent.LocationUpdate"));
			}
		}

		if (Build.VERSION.SDK_INT >= 26) {
			registerReceiver(mUpdateRequiredReceiver, new IntentFilter("com.torvirex.taximan.intent.UpdateRequired"), RECEIVER_NOT_EXPORTED);
		}
	}

	/**
	 * Runs on every resume. The LiveData observer stops location updates when there is no session,
	 * login_status is null, or login_status is 4. Otherwise it starts the foreground services. The
	 * thread then checks, under the database lock, whether a session exists, and signs the user
	 * out if it does not.
	 */
	private void setupOrderStateHandlers() {
		final ViewModel viewModel = ViewModelProviders.of(this, ViewModelProvider.Factory.newFromActivity(this)).get(ViewModel.class);
		viewModel.currentSession.observe(this, new androidx.lifecycle.Observer<Session>() {
			public void onChanged(Session session) {
				if(session == null) {
					Application.getInstance().stopLocationUpdates();
					return;
				}
				Integer ls = null;
				if((ls = session.getInteger("login_status")) == null || ls.intValue() == 4) {
					Application.getInstance().stopLocationUpdates();
					return;
				}
				Application.getInstance().startForegroundServices();
			}
		});

		new Thread(new Runnable() {
			public void run() {
				Database database;
				try {
					database = Application.getInstance().getDatabase();
				} catch(IllegalStateException ise) { return; }
				if(database == null) return;
				// The early return inside try still passes through finally, so the lock is
				// released on every path after it is acquired.
				database.acquireLock();
				try {
					Session sess = Application.getInstance().getSession();
					if(sess != null)
						return;
					final JSONObject updateMsg = new JSONObject();
					try {
						updateMsg.put("MessageId", "UserLogout");
						updateMsg.put("IMEI", "");
						// AsyncTask.execute has to be called on the main thread, so the task is
						// created and started inside runOnUiThread.
						DashboardActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								DashboardActivity.LogoutTask tsk = new DashboardActivity.LogoutTask(DashboardActivity.this);
								tsk.execute("/user/status", updateMsg.toString());
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch(IllegalStateException ise) {
					ise.printStackTrace();
				} finally {
					database.releaseLock();
				}
			}
		}).start();
	}

	/**
	 * Reopens the screen for an order in progress. It is called from the session observer when
	 * order_id changes from 0 to a positive value whose order status is 3, 4 or 5. It uses the
	 * same lock and logout-if-no-session steps as setupOrderStateHandlers. In extended mode it
	 * does nothing.
	 */
	private void restoreOrderState() {
		if(Application.getInstance().getSettings().getExtendedDashboardFeatures())
			return;
		new Thread(new Runnable() {
			public void run() {
				Database database;
				try {
					database = Application.getInstance().getDatabase();
				} catch(IllegalStateException ise) { return; }
				if(database == null) return;
				database.acquireLock();
				try {
					Session sess = Application.getInstance().getSession();
					if(sess == null) {
						final JSONObject updateMsg = new JSONObject();
						try {
							updateMsg.put("MessageId", "UserLogout");
							updateMsg.put("IMEI", "");
							DashboardActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									DashboardActivity.LogoutTask tsk = new DashboardActivity.LogoutTask(DashboardActivity.this);
									tsk.execute("/user/status", updateMsg.toString());
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}
					// Continues only when the session says in_order is 1 and has an order_id. The
					// order is then loaded by matching that value against remote_id.
					if(!sess.has("in_order") || !Integer.valueOf(1).equals(sess.getInteger("in_order")) || !sess.has("order_id"))
						return;
					Order order = (Order)database.find(Order.class, new QueryCriteria().add("remote_id", sess.getString("order_id")));
					if(order == null) return;
					Integer status = order.getInteger("status");
					Integer driver = order.getInteger("driver");
					Integer remoteId = order.getInteger("remote_id");
					Integer secondsArrive = order.getInteger("seconds_arrive");
					Integer minutesArrive = order.getInteger("minutes_arrive");
					String fromLat = order.getString("from_lat");
					String toLat = order.getString("to_lat");
					String fromLon = order.getString("from_lon");
					String toLon = order.getString("to_lon");
					String fromAddress = order.getString("from_address");
					String toAddress = order.getString("to_address");
					// Status 3 opens OrderInRequestActivity, 4 opens OrderAtAddressActivity and 5
					// opens OrderInTaxiActivity. After each of these the dashboard finishes once
					// its post-resume observable fires. Status 12 only builds an intent here, and
					// other values do nothing.
					switch(status) {
						case 3:
							Intent nextActivityIntent = new Intent(DashboardActivity.this, OrderInRequestActivity.class);
							nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							nextActivityIntent.putExtra("fromAddress", fromAddress);
							nextActivityIntent.putExtra("toAddress", toAddress);
							nextActivityIntent.putExtra("orderId", ""+remoteId);
							nextActivityIntent.putExtra("fromLat", fromLat);
							nextActivityIntent.putExtra("fromLon", fromLon);
							nextActivityIntent.putExtra("toLat", toLat);
							nextActivityIntent.putExtra("toLon", toLon);
							// Status 3 passes minutes_arrive unchanged. Statuses 4 and 5 derive
							// minutes from seconds_arrive with integer division, so 150 seconds
							// becomes "2".
							nextActivityIntent.putExtra("MinutesToArrive", ""+minutesArrive);
							Intent serviceIntent =  new Intent(DashboardActivity.this, InRequestTimerService.class);
							startActivity(nextActivityIntent);
							// finish is deferred to the activity's post-resume observable rather
							// than called from this worker thread.
							getOnPostResumeObservable().addObserver(new Observer() {
								@Override
								public void update(Observable observable, Object data) {
									finish();
								}
							});
							break;
						case 4:
							nextActivityIntent = new Intent(DashboardActivity.this, OrderAtAddressActivity.class);
							nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							nextActivityIntent.putExtra("fromAddress", fromAddress);
							nextActivityIntent.putExtra("toAddress", toAddress);
							nextActivityIntent.putExtra("orderId", ""+remoteId);
							nextActivityIntent.putExtra("fromLat", fromLat);
							nextActivityIntent.putExtra("fromLon", fromLon);
							nextActivityIntent.putExtra("toLat", toLat);
							nextActivityIntent.putExtra("toLon", toLon);
							nextActivityIntent.putExtra("MinutesToArrive", ""+(secondsArrive/60));
							startActivity(nextActivityIntent);
							getOnPostResumeObservable().addObserver(new Observer() {
								@Override
								public void update(Observable observable, Object data) {
									finish();
								}
							});
							break;
						case 5:
							nextActivityIntent = new Intent(DashboardActivity.this, OrderInTaxiActivity.class);
							nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							nextActivityIntent.putExtra("fromAddress", fromAddress);
							nextActivityIntent.putExtra("toAddress", toAddress);
							nextActivityIntent.putExtra("orderId", ""+remoteId);
							nextActivityIntent.putExtra("fromLat", fromLat);
							nextActivityIntent.putExtra("fromLon", fromLon);
							nextActivityIntent.putExtra("toLat", toLat);
							nextActivityIntent.putExtra("toLon", toLon);
							nextActivityIntent.putExtra("toLon2", toLon);
							nextActivityIntent.putExtra("MinutesToArrive", ""+(secondsArrive/60));
							startActivity(nextActivityIntent);
							getOnPostResumeObservable().addObserver(new Observer() {
								@Override
								public void update(Observable observable, Object data) {
									finish();
								}
							});
							break;
						case 12:
							nextActivityIntent = new Intent(DashboardActivity.this, OrderInitialActivity.class);

							break;
					}
				} catch(Model.NoSuchAttributeException nsae) {
					nsae.printStackTrace();
				} catch (Database.Exception dbe) {
					dbe.printStackTrace();
				} catch(IllegalStateException ise) {
					ise.printStackTrace();
				} finally {
					database.releaseLock();
				}
			}
		}).start();
	}

	/**
	 * Every ACTION_DOWN anywhere on screen resets the ViewModel's inactivity tracking before
	 * normal dispatch. That inactivity state is one of the two inputs to requiresAdDisplay.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int eventaction = event.getAction();

		switch (eventaction) {
			case MotionEvent.ACTION_DOWN:
				ViewModel viewModel = ViewModelProviders.of(this, ViewModelProvider.Factory.newFromActivity(this)).get(ViewModel.class);
				viewModel.onUserInteraction();
				break;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}

	/**
	 * Only reached for touches that no child view consumed. The listed actions are logged and
	 * marked as consumed, and any other action goes to the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = MotionEventCompat.getActionMasked(event);

		switch(action) {
			case (MotionEvent.ACTION_DOWN) :
				Log.d(TAG,"Action was DOWN");
				return true;
			case (MotionEvent.ACTION_MOVE) :
				Log.d(TAG,"Action was MOVE");
				return true;
			case (MotionEvent.ACTION_UP) :
				Log.d(TAG,"Action was UP");
				return true;
			case (MotionEvent.ACTION_CANCEL) :
				Log.d(TAG,"Action was CANCEL");
				return true;
			case (MotionEvent.ACTION_OUTSIDE) :
				Log.d(TAG,"Movement occurred outside bounds of current screen element");
				return true;
			default :
				return super.onTouchEvent(event);
		}
	}

	/**
	 * Classic mode only sets the application as the active context. Extended mode attaches a
	 * session observer on the executor that keeps the handler thread's controller deque in step
	 * with the orders the session refers to. The heartbeat alarm is set only for a signed-in user.
	 */
	@Override
	public void onStart() {
		final Application app = Application.getInstance();
		super.onStart();

		if(!app.getSettings().getExtendedDashboardFeatures()) {

			app.setActiveContext(app);

		} else {

			final ViewModel viewModel = ViewModelProviders.of(this, ViewModelProvider.Factory.newFromActivity(this)).get(ViewModel.class);
			try {
				final Database database = app.getDatabase();

				app.getSTPExecutor().execute(new Runnable() {

					// These fields belong to the Runnable instance, so they persist across every
					// observer callback. mActiveOrders is the set of orders that currently have a
					// pushed controller.
					private Long mCurrentOrderId = 0L;
					private LinkedHashSet<Order> mActiveOrders = new LinkedHashSet<>();

					// Collects the current orders from order_id plus the comma-separated queue,
					// pushes (what 1) orders not yet active, pops (what -1) active orders no
					// longer listed, and clears (1000000) when none remain. For example, if A and
					// B are active and the session has order_id A and queue "C,", C is pushed, B
					// is popped, and the empty piece after the trailing comma is skipped.
					void commonLogic(Session sCommitted, Session sBefore) throws Model.NoSuchAttributeException, Database.Exception {
						if(sCommitted == null)
							return;
						// Commits with no change are ignored. So are null commits, which also
						// means a null session is never posted to currentSession from here.
						if(sCommitted.equals(sBefore))
							return;
						viewModel.currentSession.postValue(sCommitted);
						this.mCurrentOrderId = sCommitted.getLong("order_id");
						final Order order = (Order) database.find(Order.class, new QueryCriteria().add("remote_id", this.mCurrentOrderId));
						LinkedList<Order> currentOrders = new LinkedList<Order>();
						if (order != null) {
							currentOrders.add(order);
							if(!this.mActiveOrders.contains(order)) {
								this.mActiveOrders.add(order);
								viewModel.getPendingOrdQueue().offer(order);
								final Handler h = viewModel.getHandlerThread().getHandler();
								Message m = h.obtainMessage();
								final int id = viewModel.nextId();
								// arg1 carries the same id that was passed to obtainFor, so the
								// handler can match later messages against the controller at the
								// top of the deque.
								m.obj = OrderViewController.obtainFor(order, h, id);
								m.what = 1;
								m.arg1 = id;
								h.sendMessage(m);
							}
						}
						String queue = sCommitted.getString("queue");
						// A null queue and the literal text "null" are both treated as an empty
						// queue.
						if(queue != null && !queue.equals("null")) {
							final String[] orderIds = queue.split(",");
							for(String orderId: orderIds) {
								if(orderId == null || orderId.isEmpty()) continue;
								final Order o = (Order) database.find(Order.class, new QueryCriteria().add("remote_id", Long.parseLong(orderId)));
								if(o != null) {
									currentOrders.add(o);
									if(!this.mActiveOrders.contains(o)) {
										this.mActiveOrders.add(o);
										viewModel.getPendingOrdQueue().offer(o);
										final Handler h = viewModel.getHandlerThread().getHandler();
										Message m = h.obtainMessage();
										final int id = viewModel.nextId();
										m.obj = OrderViewController.obtainFor(o, h, id);
										m.what = 1;
										m.arg1 = id;
										h.sendMessage(m);
									}
								}
							} /* for */
						}
						// Removal goes through the iterator because the set is being iterated. A
						// pop message only takes effect if that order's controller is at the top
						// of the deque.
						Iterator<Order> it = this.mActiveOrders.iterator();
						while(it.hasNext()) {
							final Order o = it.next();
							if(!currentOrders.contains(o)) {
								it.remove();
								final Handler h = viewModel.getHandlerThread().getHandler();
								Message m = h.obtainMessage();
								final int id = viewModel.nextId();
								m.obj = OrderViewController.obtainFor(o, h, id);
								m.what = -1;
								m.arg1 = id;
								h.sendMessage(m);
							}
						}
						if(currentOrders.size() == 0) {
							final Handler h = viewModel.getHandlerThread().getHandler();
							Message m = h.obtainMessage();
							m.what = 1000000;
							h.sendMessage(m);
						}
					}

					// The observer receives a Model array holding the committed session and the
					// previous one. The first commonLogic call passes null as the previous
					// session, so the initial state is always applied.
					public void run() {
						DashboardActivity.this.mSessionObserver = new Observer() {
							@Override
							public void update(Observable observable, Object o) {
								final Model[] ss = (Model[]) o;
								final Session sCommitted = (Session) ss[0];
								final Session sBefore = (Session) ss[1];
								try {
									commonLogic(sCommitted, sBefore);
								}catch(Model.NoSuchAttributeException | Database.Exception e) { }
								return;
							}
						};
						Session session = app.getSession();
						if (session != null) {
							session.getCommittedObservable().addObserver(mSessionObserver);
							try {
								commonLogic(session, null);
							}catch(Model.NoSuchAttributeException | Database.Exception e) { e.printStackTrace(); }
						}
					}

				});

			} catch(IllegalStateException ise){ }

		}

		SharedPreferences prefs = getSharedPreferences(getPackageName()+"_prefs",0);

		final boolean loggedIn = prefs.getBoolean("LoggedIn", false);

		if(!loggedIn) return;

		// The heartbeat alarm is scheduled on every start, but only for a signed-in user.
		Application.getInstance().setFCMHbAlarm();

	}

	/**
	 * mDrawerToggle is only created when onCreate gets past the sign-in check, hence the null
	 * guard.
	 */
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		final SharedPreferences prefs = getSharedPreferences(getPackageName()+"_prefs",0);
		final boolean loggedIn = prefs.getBoolean("LoggedIn", false);
		if(!loggedIn) return;
        if(mDrawerToggle != null)
		    mDrawerToggle.syncState();
	}

	/**
	 * Day/night is applied before super so the configuration change is handled with the updated
	 * mode, and the toggle then resyncs its indicator.
	 */
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		Application.getInstance().applyDayNight();
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Shared across recreations of the activity. It owns the view-state LiveData, the order queue
	 * and a looper thread through which all controller pushes and pops are serialised.
	 */
	public static class ViewModel extends BaseAppCompatActivity.ViewModel {

		/**
		 * run prepares a looper, creates the deque around viewState and creates the handler, then
		 * loops until onCleared quits it. getHandler, getStack and getLooper return null until run
		 * has assigned them, so callers must wait for the thread to start.
		 */
		class ViewStateHandlerThread extends Thread {

			public Handler getHandler() {
				return mHandler;
			}

			public ViewDeque getStack() {
				return mDeque;
			}

			public Looper getLooper() {
				return mLooper;
			}

			private ViewDeque mDeque;
			private Handler mHandler;
			private Looper mLooper;

			public void run() {
				Looper.prepare();
				mLooper = Looper.myLooper();
				mDeque = new ViewDeque(ViewModel.this.viewState);
				mHandler = new Handler(Objects.requireNonNull(mLooper)) {

					@Override
					public void handleMessage(Message msg) {
						// Thread.interrupted also clears the flag. After onCleared interrupts the
						// thread, any message still queued is dropped.
						if(Thread.interrupted()) return;
						// The top of the deque is read before this message is applied, so pop and
						// move-to-back compare against the controller that was on top beforehand.
						final ViewController currentController = mDeque.peek();

						// clear message
						if(msg.what == 1000000) {
							mDeque.clear();
							return;
						}

						Object obj = msg.obj;

						if(obj instanceof ViewController) {
							final ViewController vc = (ViewController) obj;
							// 1: push, -1: pop, -2: move the current controller to the back
							if (msg.what == 1) {
								mDeque.push(vc);
							} else if (msg.what == -1) {
								// A pop takes effect only when its controller id matches the top.
								// If the top is 5 and a pop arrives for 3, nothing changes and 3
								// stays in the deque.
								if (currentController != null && vc.getId() == currentController.getId())
									mDeque.pop();
							} else if (msg.what == -2) {
								// Rotation: the top controller is moved behind all the others, so
								// the next one becomes current.
								if (currentController != null && vc.getId() == currentController.getId())
									mDeque.addLast(mDeque.pop());
							}
						} else { /* not a view controller */
							// A message without a controller applies only when the deque is empty
							// or when its arg1 matches the current top controller's id. Otherwise
							// it is ignored.
							if(currentController != null && msg.arg1 != currentController.getId()) {
								return;
							}
						}

						// Only an OrderViewState object is published. postValue is used because
						// this runs on the handler thread, not the main thread.
						if(obj instanceof ViewState.OrderViewState) {
							final ViewState.OrderViewState vs = (ViewState.OrderViewState) obj;
							Log.d("ViewDeque", "post viewState" + vs.getClass().getSimpleName());
							viewState.postValue(vs);
						}
					}

				};
				Looper.loop();
			}

		}

		/**
		 * currentSession is posted from the extended-mode session observer and watched by
		 * setupOrderStateHandlers. viewState drives which screen or fragment is shown.
		 */
		public MutableLiveData<ViewState.OrderViewState> viewState = new MutableLiveData<>();
		public MutableStackLiveData<Order> currentOrder = new MutableStackLiveData<Order>();
		public MutableLiveData<Session> currentSession = new MutableLiveData<Session>();
		public MediatorLiveData<Boolean> requiresAdDisplay = new MediatorLiveData<>();
		public MutableLiveData<Boolean> reachedAdEnabledStatus = new MutableLiveData<>();
		public MutableLiveData<String> selectedDirection = new MutableLiveData<>();

		/**
		 * setValue needs the main thread, so initialize is expected to run there. The handler
		 * thread starts right after the initial Dashboard(null) state is set.
		 */
		@Override
		public void initialize(Activity activity) {
			super.initialize(activity);
			ViewState.Dashboard vs = new ViewState.Dashboard(null);
			this.viewState.setValue(vs);
			this.mHandlerThread = new ViewStateHandlerThread();
			this.mHandlerThread.start();

			final MutableLiveData<Boolean> ldInactive = getInactive();
			// When inactivity changes, requiresAdDisplay becomes true only if the user is inactive
			// and reachedAdEnabledStatus is already true. A null status counts as false.
			requiresAdDisplay.addSource(ldInactive, new androidx.lifecycle.Observer<Boolean>() {
				public void onChanged(Boolean t) {
					Boolean t1 = reachedAdEnabledStatus.getValue();
					requiresAdDisplay.setValue(t && t1 != null && t1 );
				}
			});

			requiresAdDisplay.addSource(reachedAdEnabledStatus, new androidx.lifecycle.Observer<Boolean>() {
				public void onChanged(Boolean t) {
					requiresAdDisplay.setValue(t && requiresAdDisplay.getValue());
				}
			});

		}

		/**
		 * nextId is synchronized because it is called from executor threads. The first id is
		 * Integer.MIN_VALUE + 1, and the counter wraps to MIN_VALUE after MAX_VALUE.
		 */
		private int mId = Integer.MIN_VALUE;

		private synchronized int nextId() {
			return ++mId;
		}

		/**
		 * The interrupt is set before the looper quits, so any message that is still handled gets
		 * dropped. The static controller storage is cleared along with the ViewModel.
		 */
		@Override
		public void onCleared() {
			mHandlerThread.interrupt();
			mHandlerThread.getLooper().quit();
			OrderViewController.storage.clear();
		}

		private ViewStateHandlerThread mHandlerThread;

		private ScheduledThreadPoolExecutor mExecutor = new ScheduledThreadPoolExecutor(1);

		public LinkedBlockingSetQueue<Order> getPendingOrdQueue() {
			return mPendingOrdQueue;
		}

		public ViewStateHandlerThread getHandlerThread() {
			return mHandlerThread;
		}

		/**
		 * commonLogic offers each newly active order to this queue when it pushes that order's
		 * controller.
		 */
		private LinkedBlockingSetQueue<Order> mPendingOrdQueue = new LinkedBlockingSetQueue<Order>();

	}

	/**
	 * Downloads a drawable from the URL in params[0] in the background. Only on success does
	 * onPostExecute place it in R.id.user_photo on the main thread.
	 */
	class SetUserPhotoTask extends AsyncTask<String, Void, Boolean> {

		protected Drawable thumb_d;

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				thumb_d = Drawable.createFromStream((InputStream) new URL(params[0]).openStream(), "src");
				return true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A malformed URL or a failed stream gives false, which leaves the current photo
			// untouched.
			super.onPostExecute(result);

			if (result) {
				((ImageView) findViewById(R.id.user_photo)).setImageDrawable(thumb_d);
			}
		}
	}

	/**
	 * Two fixed pages: page 0 shows available and page 1 shows busy. Swiping between them calls
	 * onPageSelected, which asks the server to change the online status.
	 */
	public static class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			return ArrayListFragment.newInstance(position);
		}
	}

	public static class ArrayListFragment extends ListFragment {
		int mNum;

		/**
		 * Create a new instance of ArrayListFragment, providing "num"
		 * as an argument.
		 */
		static ArrayListFragment newInstance(int num) {
			ArrayListFragment f = new ArrayListFragment();

			// Supply num input as an argument.
			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);

			return f;
		}

		/**
		 * When creating, retrieve this instance's number from its arguments.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// With no arguments mNum becomes 1, which shows the busy page.
			mNum = ((getArguments() != null) ? getArguments().getInt("num") : 1);
		}

		/**
		 * The Fragment's UI is a text view showing the available (0)
		 * or busy state.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
						Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_pager_list, container, false);
			TextView tv = (TextView) v.findViewById(R.id.text);
			// Only page 0 gets the positive background. Both pages use the NegativeFg text colour.
			if(mNum == 0) {
				tv.setText(getResources().getString(R.string.available));
				tv.setBackgroundColor(getResources().getColor(R.color.PositiveBgDefault));
				tv.setTextColor(getResources().getColor(R.color.NegativeFg));
			} else {
				tv.setText(getResources().getString(R.string.busy));
				tv.setBackgroundColor(getResources().getColor(R.color.NegativeBgDefault));
				tv.setTextColor(getResources().getColor(R.color.NegativeFg));
			}
			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			Log.i("FragmentList", "Item clicked: " + id);
		}
	}

	/**
	 * Returning false while signed out keeps the options menu hidden.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);

		SharedPreferences prefs = getSharedPreferences(getPackageName()+"_prefs",0);
		final boolean loggedIn = prefs.getBoolean("LoggedIn", false);
		if(!loggedIn) return false;

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Inflates the extended or the classic menu and wires their action views. Both variants end by
	 * tying the on/off switch's visibility to the hasOnOffSwitch setting. When signed out, no menu
	 * is created.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final SharedPreferences prefs = getSharedPreferences(getPackageName()+"_prefs",0);
		final boolean loggedIn = prefs.getBoolean("LoggedIn", false);
		final boolean inService = prefs.getBoolean("InService", true);
		if(!loggedIn) return false;

		final ViewModel model = ViewModelProviders.of(this, ViewModelProvider.Factory.newFromActivity(this)).get(ViewModel.class);

		MenuItem itemOnOff, itemDirection;
		if(Application.getInstance().getSettings().getExtendedDashboardFeatures()) {
			getMenuInflater().inflate(R.menu.menu_login_dashboard_extended, menu);
			itemOnOff = menu.findItem(R.id.menu_login_actionbar_onoff);
			itemDirection = menu.findItem(R.id.menu_login_direction);

			itemOnOff.setActionView(R.layout.actionbar_onoff);

			MenuItem item3 = menu.findItem(R.id.menu_login_fullscreen);
			if(item3 != null) {
				item3.setActionView(R.layout.actionbar_fullscreen);
				View ivFullscreen = item3.getActionView().findViewById(R.id.fullscreenIcon);
				if(ivFullscreen != null) {
					// Tapping the fullscreen icon enters immersive mode, hiding both the status
					// bar and the navigation bar.
					ivFullscreen.setOnClickListener(v -> {
						getWindow().getDecorView().setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_IMMERSIVE
										| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
										| View.SYSTEM_UI_FLAG_FULLSCREEN
						);
					});
				}
			}

			FragmentManager fm = getSupportFragmentManager();
			if(itemDirection != null) {
				// The direction item is both disabled and hidden in the extended menu.
				itemDirection.setEnabled(false);
				itemDirection.setVisible(false);
			}
		} else {
			getMenuInflater().inflate(R.menu.menu_login, menu);
			itemOnOff = menu.findItem(R.id.menu_login_actionbar_onoff);

			itemOnOff.setActionView(R.layout.actionbar_onoff);

			MenuItem item1 = menu.findItem(R.id.menu_login_actionbar_messages);
			MenuItem item2 = menu.findItem(R.id.menu_login_actionbar_plot_orders);

			item1.setActionView(R.layout.actionbar_messages);
			item2.setActionView(R.layout.actionbar_plot_orders);

			final ImageView ivIcon = (ImageView)item1.getActionView().findViewById(R.id.messagesIcon);
			final ImageView ivIconPlot = (ImageView)item2.getActionView().findViewById(R.id.plotIcon);
			final TextView tv = (TextView)item1.getActionView().findViewById(R.id.txtNumMessages);
			final TextView tvPlot = (TextView)item2.getActionView().findViewById(R.id.txtNumPlotOrders);

			final DashboardActivity.ViewModel viewModel = ViewModelProviders.of(this, ViewModelProvider.Factory.newFromActivity(this)).get(ViewModel.class);
			item1.getActionView().setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The new-messages dialog opens only when the unread count is above zero.
					if (viewModel.getNumUnreadMessages().getValue() > 0) {
						NewInboundMessagesDialogFragment newInboundMessagesDialogFragment =
								new NewInboundMessagesDialogFragment();
						newInboundMessagesDialogFragment.show(getSupportFragmentManager(),
								"newmessagesdialog");
					}
				}
			});

			item2.getActionView().setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent i1 = new Intent(DashboardActivity.this, com.torvirex.taximan.oldplot.PlotActivity.class);
					startActivity(i1);
					// Opening the plot screen resets the new-plot-orders set to empty. The memo
					// observer then sees the empty set and restores the plain icon.
					Application.getInstance().getLDNumNewPlotOrders().setValue(new HashSet<>());
				}
			});

			// The red icon and the sound fire when the set first becomes non-empty or grows, for
			// example from 2 ids to 3. A non-empty set that shrinks or stays the same size changes
			// nothing, and an empty set restores the plain icon.
			Application.getInstance().getLDNumNewPlotOrdersMemo().observe(this, new MemoObserver<HashSet<Long>>() {
				// The connection of the last sound; it stays bound while that sound plays
				ServiceConnection lastConnection;

				@Override
				public void onChanged(HashSet<Long> t, HashSet<Long> previous) {
					if(t != null && t.size() > 0) {
						if(previous == null || (t.size() > previous.size())) {
							tvPlot.setVisibility(View.VISIBLE);
							tvPlot.setText("");
							ivIconPlot.setImageResource(R.mipmap.ic_folder_red);
							bindService(new Intent(Application.getInstance(), PlayerService.class), new ServiceConnection() {
								public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
									final PlayerService.LocalBinder binder = (PlayerService.LocalBinder) serviceBinder;
									PlayerService player = binder.getService();
									player.playSoundEntry("robinhood_ding_elegant");
									if (lastConnection != null) unbindService(lastConnection);
									lastConnection = this;
								}

								public void onServiceDisconnected(ComponentName className) {
								}
							}, Context.BIND_AUTO_CREATE);
						}
					} else {
						tvPlot.setText("");
						tvPlot.setVisibility(View.GONE);
						ivIconPlot.setImageResource(R.mipmap.ic_folder);
					}
				}
			}, true);
			// A positive count shows the number with a red icon. Zero hides the badge. A null
			// count leaves the badge unchanged.
			viewModel.getNumUnreadMessages().observe(this, new androidx.lifecycle.Observer<Integer>() {
				public void onChanged (Integer t){
					if (t != null) {
						if(t > 0) {
							tv.setVisibility(View.VISIBLE);
							tv.setText("" + t);
							ivIcon.setImageResource(R.drawable.ic_mail_outline_red_24dp);
						} else {
							tv.setText("");
							tv.setVisibility(View.GONE);
							ivIcon.setImageResource(R.drawable.ic_mail_outline_grey_24dp);
						}
					}
				}
			});
		}

		// The switch is looked up inside the on/off action view. Its visibility follows
		// hasOnOffSwitch, and a null value hides it.
		final SwitchCompat actionBarOnOffSwitch = (SwitchCompat)itemOnOff.getActionView().findViewById(R.id.actionBarOnOffSwitch);
		SettingsRegistry.Companion.on(Application.getInstance()).getHasOnOffSwitch().observe(this, new androidx.lifecycle.Observer<Boolean>() {
			@Override
			public void onChanged (Boolean state){
				if (state != null) {
					if(state) {
						actionBarOnOffSwitch.setVisibility(View.VISIBLE);
					} else {
						actionBarOnOffSwitch.setVisibility(View.GONE);
					}
				} else {
					actionBarOnOffSwitch.setVisibility(View.GONE);
				}
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Does nothing when the button is absent.
	 */
	private static void setDirectionText(Button txDirection, String s) {
		if(txDirection != null)
			txDirection.setText(s);
	}

	/**
	 * A back stack entry is added only when the stack is empty, so repeated picks replace the
	 * fragment without stacking. One back press then returns to the state before the first pick.
	 */
	private void openDirectionPicker(FragmentManager fm, View v) {

		fm.addOnBackStackChangedListener(() -> invalidateOptionsMenu());

		FragmentTransaction ft = fm.beginTransaction();
		if(fm.getBackStackEntryCount() == 0)
			ft.addToBackStack("directions_pick");
		Fragment f = new RegionPickFragment();
		ft.replace(R.id.mainContent, f);
		ft.commit();

	}

	/**
	 * For the update request code, the file named taximan.apk in the app's files directory is made
	 * world-readable and its versionCode compared with the installed one. The dashboard then
	 * finishes after its next resume, whatever the outcome.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {

			case RQCODE_APPUPDATE:

				File file = new File (getFilesDir(), "taximan.apk");

				// setReadable(true, false) removes the owner-only restriction, so the system
				// package installer can read the file.
				file.setReadable(true, false);

				final PackageManager pm = getPackageManager();
				final PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);

				try {

					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

					// Installs only a strictly newer versionCode: installed 41 with archive 42
					// opens the installer, while archive 41 only shows the toast. An unreadable
					// archive makes archiveInfo null, and the resulting exception is caught below.
					if(pInfo.versionCode < archiveInfo.versionCode) {
						Intent pmIntent = new Intent(Intent.ACTION_VIEW);
						pmIntent.setDataAndType(FileProvider.getUriForFile(this, BuildConfig.FILE_PROVIDER_AUTHORITY, file), "application/vnd.android.package-archive");
						pmIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivity(pmIntent);
					} else {
						Toast.makeText(this, "Not updating to an older-than-current version: " +
								"VersionCode : "+archiveInfo.versionCode + ", VersionName : "+ archiveInfo.versionName, Toast.LENGTH_LONG).show();
					}

				} catch (PackageManager.NameNotFoundException nnfe) {
					nnfe.printStackTrace();
				} catch (NullPointerException npe) {
					npe.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				getOnPostResumeObservable().addObserver(new Observer() {
					@Override
					public void update(Observable observable, Object data) {
						try {
							finish();
						} catch(Throwable t) { t.printStackTrace(); }
					}
				});

				break;

			default:

				break;

		}

	}

	/**
	 * Unregisters the new-order receiver that onCreate registered. The session observer and the
	 * per-order observers are detached on the executor, under the map's monitor so the map is not
	 * changed concurrently.
	 */
	@Override
	public void onStop() {
        super.onStop();
		try { unregisterReceiver(mNewOrderBroadcastReceiver); } catch(Throwable t) { t.printStackTrace(); }
		final Application app = Application.getInstance();
		app.getSTPExecutor().execute(() -> {
			Session sess = app.getSession();
			if(sess != null) {
				sess.getCommittedObservable().deleteObserver(mSessionObserver);
			}
			synchronized (mOrderObserverMap) {
				Iterator<Long> it = mOrderObserverMap.keySet().iterator();
				while(it.hasNext()) {
					final Long orderId = it.next();
					final Observer observer = mOrderObserverMap.get(orderId);
					it.remove();
					try {
						// findOrInstantiate is used only to reach the order's observable. The
						// observer is removed only when an order comes back.
						Order order = (Order) app.getDatabase().findOrInstantiate(Order.class, new QueryCriteria().add("remote_id", orderId));
						if (order != null) {
							order.getCommittedObservable().deleteObserver(observer);
						}
					} catch (Database.Exception e) {
						e.printStackTrace();
					}
				}
			}
		});


	}

	/**
	 * The order of setup matters. ViewModel observers, the permission launcher and the background
	 * threads are set up first. Then the sign-in check either redirects to LoginActivity and
	 * returns, or builds the layout for the current mode, the drawer, the action bar, the pager,
	 * the receivers, the location-updates dialog and the emergency-message handler.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mLBM = LocalBroadcastManager.getInstance(Application.getInstance());

		final ViewModel viewModel = ViewModelProviders.of(this, ViewModelProvider.Factory.newFromActivity(this)).get(ViewModel.class);

		// Classic-mode routing. When an InitialOrder state arrives, the order's fields are read
		// and an order activity is started based on its status. In extended mode this observer
		// does nothing, and the extended observer below handles the state instead.
		viewModel.viewState.observe(this, new androidx.lifecycle.Observer<ViewState>() {
			@Override
			public void onChanged (ViewState viewState){
				if(Application.getInstance().getSettings().getExtendedDashboardFeatures())
					return;
				if(viewState instanceof ViewState.Dashboard) {
				} else if(viewState instanceof ViewState.InitialOrder) {
					Order order = ((ViewState.OrderViewState) viewState).getOrder();
					Integer status = -1;
					try {
						status = order.getInteger("status");
					} catch (Model.NoSuchAttributeException e) {
						e.printStackTrace();
					}
					Intent nextActivityIntent;
					Integer remoteId = -1;
					Integer secondsArrive = -1;
					Integer minutesArrive = -1;
					String fromLat = "";
					String toLat = "";
					String fromLon = "";
					String toLon = "";
					String fromAddress = "";
					String toAddress = "";
					// The reads run in sequence, so the first missing attribute leaves every later
					// value at its default. For example, a missing minutes_arrive leaves the
					// coordinates and addresses as empty strings.
					try {
						remoteId = order.getInteger("remote_id");
						secondsArrive = order.getInteger("seconds_arrive");
						minutesArrive = order.getInteger("minutes_arrive");
						fromLat = order.getString("from_lat");
						toLat = order.getString("to_lat");
						fromLon = order.getString("from_lon");
						toLon = order.getString("to_lon");
						fromAddress = order.getString("from_address");
						toAddress = order.getString("to_address");
					} catch(Model.NoSuchAttributeException nsae) { }
					// Status 3 and 12 pass minutes_arrive unchanged, while 4 and 5 pass
					// seconds_arrive / 60. The default -1 for status, which is used when status
					// can't be read, matches no case, so nothing is started.
					switch(status) {
						case 3:

							nextActivityIntent = new Intent(DashboardActivity.this, OrderInRequestActivity.class);
							nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							nextActivityIntent.putExtra("fromAddress", fromAddress);
							nextActivityIntent.putExtra("toAddress", toAddress);
							nextActivityIntent.putExtra("orderId", ""+remoteId);
							nextActivityIntent.putExtra("fromLat", fromLat);
							nextActivityIntent.putExtra("fromLon", fromLon);
							nextActivityIntent.putExtra("toLat", toLat);
							nextActivityIntent.putExtra("toLon", toLon);
							nextActivityIntent.putExtra("MinutesToArrive", ""+minutesArrive);
							startActivity(nextActivityIntent);

							break;
						case 4:

							nextActivityIntent = new Intent(DashboardActivity.this, OrderAtAddressActivity.class);
							nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							nextActivityIntent.putExtra("fromAddress", fromAddress);
							nextActivityIntent.putExtra("toAddress", toAddress);
							nextActivityIntent.putExtra("orderId", ""+remoteId);
							nextActivityIntent.putExtra("fromLat", fromLat);
							nextActivityIntent.putExtra("fromLon", fromLon);
							nextActivityIntent.putExtra("toLat", toLat);
							nextActivityIntent.putExtra("toLon", toLon);
							nextActivityIntent.putExtra("MinutesToArrive", ""+(secondsArrive/60));
							startActivity(nextActivityIntent);

							break;
						case 5:

							nextActivityIntent = new Intent(DashboardActivity.this, OrderInTaxiActivity.class);
							nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							nextActivityIntent.putExtra("fromAddress", fromAddress);
							nextActivityIntent.putExtra("toAddress", toAddress);
							nextActivityIntent.putExtra("orderId", ""+remoteId);
							nextActivityIntent.putExtra("fromLat", fromLat);
							nextActivityIntent.putExtra("fromLon", fromLon);
							nextActivityIntent.putExtra("toLat", toLat);
							nextActivityIntent.putExtra("toLon", toLon);
							nextActivityIntent.putExtra("MinutesToArrive", ""+(secondsArrive/60));
							startActivity(nextActivityIntent);

							break;
						case 12:
							nextActivityIntent = new Intent(DashboardActivity.this, OrderInitialActivity.class);
							nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							nextActivityIntent.putExtra("fromAddress", fromAddress);
							nextActivityIntent.putExtra("toAddress", toAddress);
							nextActivityIntent.putExtra("orderId", ""+remoteId);
							nextActivityIntent.putExtra("fromLat", fromLat);
							nextActivityIntent.putExtra("fromLon", fromLon);
							nextActivityIntent.putExtra("toLat", toLat);
							nextActivityIntent.putExtra("toLon", toLon);
							nextActivityIntent.putExtra("MinutesToArrive", ""+minutesArrive);
							startActivity(nextActivityIntent);
							break;
					}
				}
			}
		});

		// registerForActivityResult must be called before the activity reaches STARTED, which is
		// why it happens here in onCreate. The request is launched on every creation, and a denial
		// only shows a toast.
		requestPermissionLauncher =
				registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
					if (!isGranted) {
						showToast(getResources().getString(R.string.notification_perm_denied_msg));
					}
				});
		requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);

		// The observer ignores the boolean it receives, so any posted value opens the location
		// settings screen. onResume only ever posts true.
		viewModel.getGPSDisabled().observe(this, new androidx.lifecycle.Observer<Boolean>() {
			public void onChanged(Boolean aBoolean) {
				Intent onGPS = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				DashboardActivity.this.startActivity(onGPS);
				Toast.makeText(getBaseContext(), "Taxi Manager: Включете GPS, за да можете да използвате приложението!", Toast.LENGTH_LONG).show();
			}
		});

		viewModel.getNetworkingDisabled().observe(this, new androidx.lifecycle.Observer<Boolean>() {
			public void onChanged(Boolean aBoolean) {
				Toast.makeText(getBaseContext(), "Taxi Manager: Включете връзката за данни, за да можете да използвате приложението!", Toast.LENGTH_LONG).show();
			}
		});

        // A leftover error_report.json is sent on its own thread so that file and network I/O stay
        // off the UI thread.
        new Thread(new Runnable() {

            public void run() {
                File errFile = new File (DashboardActivity.this.getFilesDir().getAbsolutePath()+"/error_report.json");
                if(errFile.exists()) {
                    try {
                        ExceptionReportTask.sendErrorFile(DashboardActivity.this, errFile, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }).start();

		// Registers two observers, off the UI thread because both need the database. The
		// session_id setting observer sends UserLogout when the committed value becomes 0. The
		// session observer reopens an order screen when order_id changes.
		new Thread(new Runnable() {

			public void run() {

				try {
					final SharedPreferences prefs = getSharedPreferences(getPackageName()+"_prefs",0);
					final boolean loggedIn = prefs.getBoolean("LoggedIn", false);
					if(!loggedIn) {
						return;
					}
					Setting ssidSetting = (Setting)Application.getInstance().getDatabase().findOrInstantiate(
							Setting.class,
							new QueryCriteria().add("name", "session_id")
					);
					mSessionIdSetting = ssidSetting;
					ssidSetting.getCommittedObservable().addObserver(mSessionIdObserver = new Observer() {
						@Override
						public void update(Observable observable, Object o) {
							Model[] ss = (Model[])o;
							Setting sCommitted = (Setting)ss[0];
							Setting sBefore = (Setting)ss[1];
							try {
								// Any commit that leaves session_id at 0 sends a logout request,
								// including the commit made by drawer position 7.
								if (sCommitted.getLong("value") == 0) {
									final JSONObject updateMsg = new JSONObject();
									try {
										updateMsg.put("MessageId", "UserLogout");
										updateMsg.put("IMEI", "");
										runOnUiThread(new Runnable() {
											public void run() {
												DashboardActivity.LogoutTask tsk = new DashboardActivity.LogoutTask(DashboardActivity.this);
												tsk.execute("/user/status", updateMsg.toString());
											}
										});
									} catch (JSONException e) {
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} catch (Model.NoSuchAttributeException nsae) {
								nsae.printStackTrace();
							}
						}
					});
				} catch(Model.NoSuchAttributeException nsae) {
					nsae.printStackTrace();
				} catch(Database.Exception dbe) {
					dbe.printStackTrace();
				}

				Session sess = Application.getInstance().getSession();
				Database database = Application.getInstance().getDatabase();
				if(sess != null) {
					sess.getCommittedObservable().addObserver(mRestoreOrderStateObserver = new Observer() {
						@Override
						public void update(final Observable sess, final Object o) {
							final Model[] ss = (Model[]) o;
							final Session sCommitted = (Session) ss[0];
							final Session sBefore = (Session) ss[1];
							try {
								final Long orderId = sCommitted.getLong("order_id");
								final Long orderIdBefore = sBefore.getLong("order_id");
								// Acts only on a change from no order to an order. For example,
								// before 0 and after 1234 with status 4 calls restoreOrderState. A
								// change from 1234 to 5678 does not.
								if (orderIdBefore == 0 && orderId > 0) {
									try {
										Order order = (Order) database.find(Order.class, new QueryCriteria().add("remote_id", orderId));
										if (order == null) return;
										final Integer status = order.getInteger("status");
										if (status == null)
											return;
										if (status.equals(3) || status.equals(4) || status.equals(5)) {
											restoreOrderState();
										}
									} catch (Database.Exception e) {
										e.printStackTrace();
									} catch (Model.NoSuchAttributeException nsae) {
										nsae.printStackTrace();
									}
								}
							} catch (Model.NoSuchAttributeException nsae) {
								nsae.printStackTrace();
							}
						}
					});
				}

			}

		}).start();

		SharedPreferences prefs = getSharedPreferences(getPackageName() + "_prefs", 0);

		final boolean loggedIn = prefs.getBoolean("LoggedIn", false);
		// A signed-out user is sent to LoginActivity and this method returns early. The layout,
		// drawer, toggle and receivers are never created, which is why later methods guard against
		// nulls or return when signed out.
		if (!loggedIn) {
			Intent loginActivityIntent = new Intent(DashboardActivity.this, LoginActivity.class);
			startActivity(loginActivityIntent);
			getOnPostResumeObservable().addObserver(new Observer() {
				@Override
				public void update(Observable observable, Object data) {
					finish();
				}
			});
			return;
		}

		if(Application.getInstance().getSettings().getExtendedDashboardFeatures()) {

			// The extended layout is driven by viewState: tabs for dashboard states and a
			// full-screen fragment for initial orders.
			setContentView(R.layout.activity_dashboard_constraint_extended_tabs);

			viewModel.requiresAdDisplay.observe(this, new androidx.lifecycle.Observer<Boolean>() {
				public void onChanged(Boolean aBoolean) {
					String adUrl = "";
					if(aBoolean && adUrl.length() > 0) {
						Intent intentAdDispl = new Intent(DashboardActivity.this, AdDisplayActivity.class);
						startActivity(intentAdDispl);
						viewModel.getInactive().setValue(false);
					}
				}
			});

			// An InitialOrder hides the action bar and system bars and shows OrderInitialFragment.
			// Any other state restores the bars and ensures DashboardTabsFragment is shown. Each
			// fragment is added only when no fragment with its tag exists yet, so the same state
			// arriving again does not recreate it.
			viewModel.viewState.observe(this, new androidx.lifecycle.Observer<ViewState.OrderViewState>() {
				@Override
				public void onChanged(ViewState.OrderViewState viewState) {
					if(viewState instanceof ViewState.InitialOrder) {
						getSupportActionBar().hide();
						getWindow().getDecorView().setSystemUiVisibility(
							  View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE
						);
						final FragmentManager fm = getSupportFragmentManager();
						String tag = OrderInitialFragment.class.getSimpleName();
						Fragment f = fm.findFragmentByTag(tag);
						if(f == null) {
							f = new OrderInitialFragment();
							final FragmentTransaction ft = fm.beginTransaction();
							ft.replace(R.id.mainContent, f, tag);
							ft.commit();
						}
					} else {
						getSupportActionBar().show();
						getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
						final FragmentManager fm = getSupportFragmentManager();
						// The tag is a fixed literal whose package part differs from the class's
						// own package. Any lookup of this fragment must use the same literal.
						Fragment ff = fm.findFragmentByTag("com.torvirex.taximan.newui.DashboardTabsFragment");
						if(ff == null) {
							final FragmentTransaction ft = fm.beginTransaction();
							ff = new DashboardTabsFragment();
							ft.replace(R.id.mainContent, ff, "com.torvirex.taximan.newui.DashboardTabsFragment");
							ft.commit();
						}
					}
				}
			});

		} else {

			// The classic layout loads the user photo from the stored photoUrl, using the same
			// placeholder image while loading and on error.
			setContentView(R.layout.activity_dashboard_constraint);

			ImageView ivUsrPhoto = (ImageView) findViewById(R.id.imageView2);

			Picasso picasso = Picasso.get();
			// Picasso's debug indicators are enabled only when the app is built debuggable.
			picasso.setIndicatorsEnabled( (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

			if(prefs.contains("photoUrl")) {
				String pUrl = prefs.getString("photoUrl", "");
				if(pUrl.length() > 0 && ivUsrPhoto != null) {
					picasso.load(pUrl).placeholder(R.mipmap.user_photo).error(R.mipmap.user_photo).into(ivUsrPhoto);
				}
			}

		}

		mDrawerItemTitles = getResources().getStringArray(R.array.draweritems_regions);

		String[] drawerItemIcons = getResources().getStringArray(R.array.draweritems_regions_icons);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// Set the adapter for the list view

		SpannableString[] titles = new SpannableString[mDrawerItemTitles.length];
		// k always equals i. Each row is the icon glyph, two spaces, then the title, so the icons
		// array must be at least as long as the titles array.
		for(int i = 0, k = i+0; i < titles.length; i++, k++)
		{
			titles[i] = new SpannableString(drawerItemIcons[k] +"  "+mDrawerItemTitles[k]);
			// The icon font span covers only index 0, the glyph character, so the title keeps the
			// regular font.
			titles[i].setSpan(new TypefaceSpan(this, "fontawesome-webfont.ttf"), 0, 1, Spanned.SPAN_COMPOSING);
		}

		ArrayAdapter<SpannableString> ab = new ArrayAdapter<SpannableString>(
		this, R.layout.drawer_list_item, titles);

		mDrawerList.setAdapter(ab);


		// Set the list's click listener

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());



		Toolbar t = new Toolbar(this);

		SpannableString s = new SpannableString(Application.getInstance().getSettings().getAppTitle());
		s.setSpan(new TypefaceSpan(this, "Roboto-Thin.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// With at least one back stack entry the home indicator becomes a back arrow and the
		// drawer closes. With none, the menu logo is restored.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				FragmentManager fm = getSupportFragmentManager();
				boolean backStackEntryCount = (fm.getBackStackEntryCount() >= 1);
				if(backStackEntryCount) {
					getSupportActionBar().setHomeAsUpIndicator(R.drawable.baseline_arrow_back_24);
					mDrawerLayout.closeDrawer(Gravity.START);
				} else {
					getSupportActionBar().setHomeAsUpIndicator(R.mipmap.logo_1eur_menu_new);
				}
			}
		});

		// Built with a separate Toolbar instance rather than the activity's toolbar. Its callbacks
		// set the home indicator: the open-drawer logo when the drawer is open, and the menu logo
		// when it closes with an empty back stack, so a stacked fragment keeps its back arrow.
		mDrawerToggle = new ActionBarDrawerToggle(
			this,
			mDrawerLayout,
			t,
			R.string.drawer_open,
			R.string.drawer_close) {

				/** Called when a drawer has settled in a completely closed state. */
				public void onDrawerClosed(View view) {
					super.onDrawerClosed(view);

				SpannableString s = new SpannableString(Application.getInstance().getSettings().getAppTitle());
				s.setSpan(new TypefaceSpan(DashboardActivity.this, "Roboto-Thin.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					getSupportActionBar().setHomeAsUpIndicator(R.mipmap.logo_1eur_menu_new);
				}
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);

				SpannableString s = new SpannableString(getResources().getString(R.string.drawer_open_txt));
				s.setSpan(new TypefaceSpan(DashboardActivity.this, "Roboto-Thin.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				getSupportActionBar().setHomeAsUpIndicator(R.mipmap.logo_1eur_menu_drawer_open);
			}
		};

		this.mDrawerLayout.setDrawerListener(mDrawerToggle);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.logo_1eur_menu_new);

		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.taximan_actionbar_color)));

		mPager = (ViewPager) findViewById(R.id.pager);

		// The pager exists only in layouts that have R.id.pager. Without one, the online-status
		// swipe and the session-to-page sync are both skipped.
		if(mPager != null) {

			mAdapter = new MyAdapter(getSupportFragmentManager());
			mPager.setAdapter(mAdapter);
			mOnPageChngListener = new ViewPager.OnPageChangeListener() {
				public void onPageScrollStateChanged(int state) {
				}

				public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
				}

				// A swipe asks the server to change the online status. The swipe is reverted, with
				// the listener detached so the revert does not loop back into this method, when
				// login_status is null or 4, when in_order is 1, or when the commit fails. For
				// example, swiping to page 1 writes login_status 2, and a failure moves the pager
				// back to page 0.
				public void onPageSelected(final int position) {
					Session sess = Application.getInstance().getSession();
					Integer login_status, in_order;
					try {
						login_status = sess.getInteger("login_status");
						in_order = sess.getInteger("in_order");
					} catch (Model.NoSuchAttributeException e) {
						e.printStackTrace();
						return;
					}
					if(login_status == null || login_status.equals(4) || Integer.valueOf(1).equals(in_order)) {
						mPager.removeOnPageChangeListener(mOnPageChngListener);
						mPager.setCurrentItem(position == 0 ? 1 : 0, true);
						mPager.addOnPageChangeListener(mOnPageChngListener);
						return;
					}
					JSONObject rq = new JSONObject();
					try {
						rq.put("MessageId", "UserOnlineStatusV2");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					final DbCommitTask tsk1 = new DbCommitTask(
							DashboardActivity.this,
							"/user/status",
							1,
							new DbCommitTask.Runnable() {
								public boolean run() {
									final DbCommitTask tsk = getTask();
									final Session sess = Application.getInstance().getSession();
									try {
										// login_status is written before in_order is checked. When
										// in_order is 1 the runnable returns false and the session
										// is never added to the task.
										sess.set("login_status", position == 0 ? 1 : 2);
										if (Integer.valueOf(1).equals(sess.getInteger("in_order")))
											return false;
									} catch (Model.NoSuchAttributeException nsae) {
										nsae.printStackTrace();
									}
									tsk.add(sess);
									return true;
								}
							},
							new DbCommitTask.Result() {
								public void onChangesAccepted() {
									Log.d(TAG, "d1: modify online status succeeded");
								}

								public void onChangesRejected() {
									Log.d(TAG, "d2: modify online status rejected");
								}

								// On failure the pager is returned to the previous page. Accepted
								// and rejected results are only logged.
								public void onFailure() {
									mPager.removeOnPageChangeListener(mOnPageChngListener);
									mPager.setCurrentItem(position == 0 ? 1 : 0, true);
									mPager.addOnPageChangeListener(mOnPageChngListener);
								}

								public void onFinally() { }
							},
							rq
					);
					tsk1.tryCommit();
				}

			};
			mPager.addOnPageChangeListener(mOnPageChngListener);

			// Keeps the pager in step with committed sessions: login_status 1 shows page 0, 2
			// shows page 1, and any other value leaves the page unchanged. The listener is
			// detached around setCurrentItem so these programmatic moves do not send a status
			// request.
			Application.getInstance().getSTPExecutor().execute(new Runnable() {

					private void modifyPagerState(Session sCommitted) {
						try {
						final Integer login_status = sCommitted.getInteger("login_status");
						if (login_status != null) {
							if (login_status.equals(1)) {
								mPager.removeOnPageChangeListener(mOnPageChngListener);
								mPager.setCurrentItem(0);
								mPager.addOnPageChangeListener(mOnPageChngListener);
							} else if (login_status.equals(2)) {
								mPager.removeOnPageChangeListener(mOnPageChngListener);
								mPager.setCurrentItem(1);
								mPager.addOnPageChangeListener(mOnPageChngListener);
							}
						}
						} catch (Model.NoSuchAttributeException nsae) {
							nsae.printStackTrace();
						}
					}

					// The observer is stored in mLoginStatusPagerObserver so that onDestroy can
					// remove the same instance. The direct call afterwards applies the state that
					// exists before any commit arrives.
					public void run() {
						Session sess = Application.getInstance().getSession();
						sess.getCommittedObservable().addObserver(mLoginStatusPagerObserver = new Observer() {
							@Override
							public void update(Observable observable, Object o) {
								Model[] ss = (Model[]) o;
								Session sCommitted = (Session) ss[0];
								Session session = (Session) ss[1];
								runOnUiThread(() -> modifyPagerState(sCommitted));
							}
						});
						runOnUiThread(() -> modifyPagerState(sess));
					}

				});

		}

		// Heartbeat broadcasts hide the not-connected banner. Lost-heartbeat broadcasts show it
		// again. Neither does anything when the layout has no banner.
		mHeartbeatReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final View v = findViewById(R.id.containerMsgNotConnected);
				if(v != null) {
					v.setVisibility(View.GONE);
				}
			}
		};

		mLostHeartbeatReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final View v = findViewById(R.id.containerMsgNotConnected);

				if(v != null) {
					v.setVisibility(View.VISIBLE);
				}
			}
		};

		// Opens AppUpdateDialog with the update URL and expects a result under RQCODE_APPUPDATE,
		// which onActivityResult then handles.
		mUpdateRequiredReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Intent intentAppUpdateDialogAcitivity = new Intent(DashboardActivity.this, AppUpdateDialog.class);
				intentAppUpdateDialogAcitivity.putExtra("AppUpdateUrl", intent.getStringExtra("AppUpdateUrl"));
				startActivityForResult(intentAppUpdateDialogAcitivity, RQCODE_APPUPDATE);
			}
		};

		mNewOrderBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};


        // Registered here on API 26 and above. onStop unregisters it, and any failure there is
        // caught.
        if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(mNewOrderBroadcastReceiver, new IntentFilter("com.torvirex.taximan.intent.NewOrder"), RECEIVER_NOT_EXPORTED);
        }

		// Missing latitude or longitude extras default to 0.0.
		mLocationUpdateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				double lat = intent.getDoubleExtra("latitude", 0.0);
				double lon = intent.getDoubleExtra("longitude", 0.0);
				LatLng curLatLng = new LatLng(lat, lon);
			}
		};

		Application.getInstance().getMockLocationEnabledLiveData().observe(DashboardActivity.this, new androidx.lifecycle.Observer<Boolean>() {
			public void onChanged(Boolean t) {
				if(t != null && t) {
				}
			}
		});

		// True dismisses the warning dialog and clears the field. False or null shows a
		// non-cancelable dialog, but only while no dialog is stored in the field, so repeated
		// false values never stack dialogs.
		Application.getInstance().getRequestingLocationUpdates().observe(DashboardActivity.this, new androidx.lifecycle.Observer<Boolean>() {
			public void onChanged(Boolean t) {
				if(t != null && t) {
					try {
						if(mDlgLocUpdates != null)
							mDlgLocUpdates.dismiss();
						mDlgLocUpdates = null;
					} catch(Throwable ise) { }
				} else if(mDlgLocUpdates == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
					builder.setMessage(R.string.msg_not_requesting_location_updates).setTitle(getResources().getString(R.string.attention));
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.app_settings, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", getPackageName(), null);
							intent.setData(uri);
							startActivity(intent);
						}
					});
					mDlgLocUpdates = builder.create();
					mDlgLocUpdates.show();
				}
			}
		});

		// Tapping the right drawer asks for confirmation. Continue dismisses the dialog and sends
		// an urgent NewMessage to "/message/". Cancel only dismisses it.
		View rightDrawer = findViewById(R.id.right_drawer);

		rightDrawer.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);

				LayoutInflater li = LayoutInflater.from(DashboardActivity.this);
				View promptView = li.inflate(R.layout.dialog_continue_x, null);

				builder.setView(promptView);

				builder.setMessage("Желаете ли да продължите?").setTitle(getResources().getString(R.string.app_name));

				builder.setCancelable(true);

				final Button btnContinue = (Button)promptView.findViewById(R.id.btnContinue);

				final AlertDialog dialog = builder.create();

				if(btnContinue != null) {

					btnContinue.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The dialog is dismissed before the request is built. A failure
							// during dismissal is swallowed so the message is still sent.
							final JSONObject rq = new JSONObject();
							try {
								dialog.dismiss();
							} catch(Throwable t) { }
							try {
								rq.put("MessageId", "NewMessage");
								String title = "";
								final Application app = Application.getInstance();
								final Location l = app.getLocation();
								if(l != null) {
									// With PANICBTN_IMPL 1, the location goes into numeric Lat and
									// Lng fields and X is set to 1. With 2, it goes into the Text
									// field as prose. Any other value sends neither. Without a
									// location fix, mode 2 sends an empty Text.
									if(BuildConfig.PANICBTN_IMPL == 1) {
										rq.put("Lat", l.getLatitude()); 
										rq.put("Lng", l.getLongitude()); 
									} else if(BuildConfig.PANICBTN_IMPL == 2) {
										title += "ПАНИК БУТОН, Lat: "+l.getLatitude()+", Lon: "+l.getLongitude();
									}
								}
								if(BuildConfig.PANICBTN_IMPL == 1) {
									rq.put("X", 1); 
								} else if(BuildConfig.PANICBTN_IMPL == 2) {	
									rq.put("Text", title);
								}
								// SentOn uses the device's default time zone, unlike the fixed
								// zone used for the session logout stamp.
								DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								rq.put("SentOn", df.format(new Date()));
								UrgMsgTask tsk = new UrgMsgTask(DashboardActivity.this, 15);
								tsk.execute("/message/", rq.toString());

							} catch (JSONException e) { e.printStackTrace(); }
						}
					});
				}

				TextView txtCancel = (TextView)promptView.findViewById(R.id.txtCancel);

				if(txtCancel != null) {
					txtCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}

				dialog.show();

			}

		});

	}

	/**
	 * The PlotActivity ViewModel is fetched with this activity as owner. While its transient state
	 * is DETAILS every menu item is ignored. Otherwise, home with a non-empty back stack pops it,
	 * and everything else goes to the drawer toggle first.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final PlotActivity.ViewModel vm = ViewModelProviders.of(this, ViewModelProvider.Factory.newFromActivity(this)).get(PlotActivity.ViewModel.class);
		if(vm.getTransientState().getValue() == PlotActivity.ViewModel.State.DETAILS)
			return false;
		if(item.getItemId() == android.R.id.home && getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
			return true;
		}
		if(mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	private ActivityResultLauncher<String> requestPermissionLauncher;

	/**
	 * Requests POST_NOTIFICATIONS only on API 33 and above and only when it has not been granted.
	 * The rationale dialog is shown first when the system indicates it should be.
	 */
	private void askNotificationPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				if (shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS)) {
					showRationaleDialog();
				} else {
					requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
				}
			}
		}
	}
	/**
	 * The Grant button starts the same permission launcher. Cancel only closes the dialog.
	 */
	private void showRationaleDialog() {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this)
				.setTitle("Notification Permission Needed")
				.setMessage("This app needs notification permission to send you important updates. Please grant the permission to receive notifications.")
				.setPositiveButton("Grant", (dialog, which) -> requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS))
				.setNegativeButton("Cancel", null);
		builder.show();
	}

	/**
	 * Posts the JSON in urls[1] to the path in urls[0]. Success means the response body parsed as
	 * JSON. On success, local sign-out runs on the executor and ends at LoginActivity. On failure
	 * nothing changes and the user stays signed in.
	 */
	private class LogoutTask extends ModalSrvAsyncTask<WSHTTPSUrlConnection> {
		protected JSONObject mRespJson;
		protected Intent mNextActivityIntent = new Intent(DashboardActivity.this, LoginActivity.class);
		public LogoutTask(Context ctx) {
			super(new WSHTTPSUrlConnection(ctx));
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.e("AsyncTask", "onPreExecute");
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// Local teardown happens only after a successful server response, so a network failure
			// leaves both the preferences and the database unchanged.
			super.onPostExecute(result);
			if(!result) return;
			Application.getInstance().getSTPExecutor().execute(new Runnable() {
				public void run() {
					SharedPreferences prefs = getSharedPreferences(getPackageName() + "_prefs", 0);
					Database db = Application.getInstance().getDatabase();
					try {
						db.beginTransaction();
						try {
							Setting myuids = (Setting) db.findOrInstantiate(Setting.class, new QueryCriteria().add("name", "my_user_id"));
							myuids.set("value", 0); myuids.save();
							Application.getInstance().stopLocationUpdates();
							db.commit();
						} catch (Database.Exception e) {
							e.printStackTrace();
						} catch (Model.NoSuchAttributeException nsae) {
							nsae.printStackTrace();
						} finally {
							db.finalizeTransaction();
						}
					} catch(IllegalStateException ise) {
						ise.printStackTrace();
					}
					// The database is closed only after the transaction has been finalized. The
					// preference changes below run after that.
					Application.getInstance().closeDatabase();
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("LoggedIn", false);
					editor.putBoolean("InService", false);
					editor.remove("vehicleId");
					editor.remove("photoUrl");
					editor.remove("id");
					// commit writes synchronously, so LoggedIn is already false on disk before
					// LoginActivity starts and reads it.
					editor.commit();
					Application.getInstance().removeFCMHbAlarm();
					startActivity(mNextActivityIntent);
					getOnPostResumeObservable().addObserver(new Observer() {
						@Override
						public void update(Observable observable, Object data) {
							finish();
						}
					});
				}
			});
		}
		@Override
		protected Boolean doInBackground(String... urls) {
			// res becomes true only after the body has been written and the response parsed. Any
			// Throwable before that leaves it false, and the finally block still disconnects.
			boolean res = false;
			final String updateMsg = urls[1];
			try {
				openUrlConnection(urls);
				preparePost(updateMsg);
				DataOutputStream out = new DataOutputStream(getUrlConnection().getOutputStream());
				out.write(updateMsg.getBytes());
				out.close();
				InputStream in = new BufferedInputStream(getUrlConnection().getInputStream());
				String str = convertStreamToString(in);
				mRespJson = new JSONObject(str);
				res = true;
			} catch(Throwable t) {
				t.printStackTrace();
			}
			finally {
				((HttpsURLConnection)getUrlConnection()).disconnect();
			}
			return res;
		}
	}

	/**
	 * A mutable boolean holder. Anonymous classes can change the flag through a final reference.
	 * The Boolean constructor and setter unbox their argument, so passing null throws.
	 */
	private static class BooleanValue {

		private boolean mValue = false;

		public BooleanValue(Boolean bool) {
			mValue = bool;
		}

		public BooleanValue(boolean bool) {
			mValue = bool;
		}

		public boolean getValue() {
			return mValue;
		}

		public void setValue(Boolean bool) {
			mValue = bool;
		}

		public void setValue(boolean bool) {
			mValue = bool;
		}

	}

}
