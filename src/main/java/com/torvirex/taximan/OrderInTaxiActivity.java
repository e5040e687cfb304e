/*
 * The classic ride screen: the client is in the taxi (status 5). The driver enters the price and
 * the distance and ends the course, which commits status 6 with both to
 * "/order/<orderId>/statusv2", with the last known location attached. Like its siblings it opens the
 * message/cancel dialog, the route to the destination and the shared action-bar delegate. Its state
 * watchers leave for the dashboard once the order is finished or taken away, and for the cancelled
 * screen on status 7 or 15. Receipts are taken on the tab screen (orderui.OrderInTaxiFragment), for
 * which this class offers dispatchTakePictureIntent and the shared ViewModel.
 */
package com.torvirex.taximan;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import com.torvirex.taximan.databinding.ActivityInCourseBinding;
import com.torvirex.taximan.db.data.models.LatLng;
import com.torvirex.taximan.db.data.models.Order;
import com.torvirex.taximan.lib.db.Database;
import com.torvirex.taximan.lib.db.Model;
import com.torvirex.taximan.lib.db.QueryCriteria;
import com.torvirex.taximan.lib.viewmodel.ViewModelProvider;
import com.torvirex.taximan.orderui.OrderInTaxiFragmentOnActivityCreatedLambdaInlinedDoAfterTextChangedClosure7x1;
import com.torvirex.taximan.transport.dbsync.DbCommitTask;

import java.io.File;
import java.util.ArrayList;

public class OrderInTaxiActivity extends BaseAppCompatActivity {

    static final String TAG = "OrderInTaxiActivity";

    /** Request code of the receipt photo; the fragments' onActivityResult handle it. */
    public static final int REQ_CAPTURE_RECEIPT_IMAGE = 1001;

    /**
     * Holds every watcher future that watch registers; onDestroy and the first attained state
     * cancel them all.
     */
    private final ArrayList<Model.AttainedFuture> mStateAttainedFutures = new ArrayList<>();
    /** Guarded by mStateAttainedFutures. */
    private boolean mDestroyed;
    private final OrderInRequestActivity.MessagesButtonDelegate mMsgBtnDelegate = new OrderInRequestActivity.MessagesButtonDelegate(this);

    /**
     * Starts the camera for the receipt of the order. The photo is written to
     * filesDir/images/<orderId>_receipt_tmp.jpg, a path kept in the activity-scoped
     * ViewModel.tmpImagePath, where the fragment's onActivityResult(1001) picks it up.
     */
    public static void dispatchTakePictureIntent(String orderId, Fragment fragment) {
        final File dir = new File(fragment.requireContext().getFilesDir(), "images");
        dir.mkdirs();
        // The name is fixed per order, so a second capture for the same order overwrites the first
        // temporary file.
        final File image = new File(dir, orderId + "_receipt_tmp.jpg");
        // The path is stored before the camera starts, in the activity-scoped ViewModel, so it
        // outlives a fragment recreated while the camera is in front.
        ViewModelProviders.of(fragment.requireActivity(), ViewModelProvider.Factory.newFromActivity(fragment.requireActivity()))
                .get(ViewModel.class).tmpImagePath.setValue(image.getAbsolutePath());
        final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A content Uri of the app's FileProvider (files/images/), which the camera app may write to
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(fragment.requireContext(), BuildConfig.FILE_PROVIDER_AUTHORITY, image));
        // Without this grant the camera app could not write to the content Uri.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Started from the fragment so that the result comes back to the fragment's
        // onActivityResult.
        fragment.startActivityForResult(takePictureIntent, REQ_CAPTURE_RECEIPT_IMAGE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting mDestroyed under the list lock means a watch call still running on the
        // background thread cancels its new future instead of keeping it.
        synchronized (mStateAttainedFutures) {
            mDestroyed = true;
            for (final Model.AttainedFuture f : mStateAttainedFutures) {
                // Cancelled watchers fire no navigation for an activity that is gone.
                f.cancel(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActivityInCourseBinding b = ActivityInCourseBinding.inflate(getLayoutInflater());
        setContentView(b.getRoot());

        final Bundle extras = getIntent().getExtras();
        // The starting intent must carry extras; orderId, fromAddress, toAddress, toLat and toLon
        // are all read from them.
        final String orderId = extras.getString("orderId");
        b.txtOrderNum.setText(getResources().getString(R.string.request_number1) + orderId);
        b.txtFromAddress.setText(getResources().getString(R.string.from) + extras.getString("fromAddress"));
        b.txtToAddress.setText(getResources().getString(R.string.to) + extras.getString("toAddress"));
        b.btnToggleDetails.setOnClickListener(new DetailsToggleClickListener(this, b.detailsContainer));
        // Receipts are taken on the tab screen only.
        b.btnScanReceipt.setVisibility(View.GONE);
        b.imageAdditionalActionsContainer.setVisibility(View.GONE);

        // Both ViewModels come from the same activity-scoped provider, so the fragments on this
        // activity see the same instances.
        final ViewModel viewModel = ViewModelProviders.of(this, ViewModelProvider.Factory.newFromActivity(this)).get(ViewModel.class);
        // The action-bar delegate reads the phone from OrderInRequestActivity.ViewModel.
        final OrderInRequestActivity.ViewModel rqViewModel = ViewModelProviders.of(this, ViewModelProvider.Factory.newFromActivity(this)).get(OrderInRequestActivity.ViewModel.class);
        // After recreation, the price kept in the ViewModel is put back into the field.
        if (viewModel.price.getValue() != null) {
            b.txtPrice.setText(viewModel.price.getValue());
        }
        b.txtPrice.addTextChangedListener(new OrderInTaxiFragmentOnActivityCreatedLambdaInlinedDoAfterTextChangedClosure7x1(viewModel));

        // toLat and toLon go into the daddr query as given, and ACTION_VIEW lets the system choose
        // the app that opens the URL.
        b.btnRouteToAddress.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?daddr=" + extras.getString("toLat") + "," + extras.getString("toLon")))));

        // The message button opens CancelOrderDialogFragment with the order id; if sending fails,
        // its callback shows the no-connection toast.
        b.btnNewMsg.setOnClickListener(v -> {
            CancelOrderDialogFragment f = new CancelOrderDialogFragment();
            Bundle args = new Bundle();
            args.putString("orderId", orderId);
            f.setArguments(args);
            f.setFailCallback(new NewOutboundMessageDialogFragment.FailCallback() {
                @Override
                public void onFailure() {
                    Toast.makeText(OrderInTaxiActivity.this,
                            getResources().getString(R.string.no_connection_to_system), Toast.LENGTH_LONG).show();
                }
            });
            f.show(getFragmentManager(), "canceldialog");
        });

        // End course: price and distance as entered (0 when empty or not a number), status 5 -> 6.
        b.btnEndCourse.setOnClickListener(v -> {
            // Both values are read at the click, before the location lookup, so later edits do not
            // change what is sent.
            final Float price = parseOrZero(b.txtPrice.getText().toString());
            final Float distance = parseOrZero(b.txtDistance.getText().toString());
            new FusedLastLocHelper(OrderInTaxiActivity.this, new FusedLastLocHelper.LocationCallbacks() {
                @Override
                public void onResult(final Location... location) {
                    // The database work moves off the location callback onto the STP executor.
                    Application.getInstance().getSTPExecutor().execute(() -> {
                        // Without a location the LatLng stays empty and is still sent with the
                        // commit.
                        final LatLng ll = new LatLng();
                        if (location.length > 0 && location[0] != null) {
                            ll.set("lat", "" + location[0].getLatitude());
                            ll.set("lng", "" + location[0].getLongitude());
                        }
                        try {
                            final Order o = (Order) Application.getInstance().getDatabase().findOrInstantiate(Order.class,
                                    new QueryCriteria().add("remote_id", orderId));
                            // The Runnable adds the order to the task and edits it, the Result
                            // callbacks report whether the change was accepted, and ll goes along
                            // as the position.
                            new DbCommitTask(OrderInTaxiActivity.this, "/order/" + orderId + "/statusv2", 2,
                                    new DbCommitTask.Runnable() {
                                        @Override
                                        public boolean run() {
                                            getTask().add(o);
                                            // Price, distance and status change only while the
                                            // stored status is still 5; otherwise the order is
                                            // committed as it is, so a status 7 set meanwhile is
                                            // kept.
                                            if (o.has("status") && o.getInteger("status").intValue() == 5) {
                                                o.set("price", price);
                                                o.set("distance", distance);
                                                o.set("status", 6);
                                            }
                                            return true;
                                        }
                                    },
                                    new DbCommitTask.Result() {
                                        @Override
                                        public void onChangesAccepted() {
                                            // postValue works from any thread, so clearing the
                                            // kept price does not depend on which thread reports
                                            // acceptance.
                                            viewModel.price.postValue(null);
                                        }

                                        @Override
                                        public void onChangesRejected() {
                                        }

                                        @Override
                                        public void onFailure() {
                                            // Toasts need the main thread, hence runOnUiThread.
                                            runOnUiThread(() -> Toast.makeText(OrderInTaxiActivity.this,
                                                    getResources().getString(R.string.no_connection_to_system), Toast.LENGTH_LONG).show());
                                        }

                                        @Override
                                        public void onFinally() {
                                        }
                                    }, ll).tryCommit();
                        } catch (Database.Exception | Model.NoSuchAttributeException e) {
                            e.printStackTrace();
                        }
                    });
                }
            });
        });

        // The lookup and the watcher setup run on a plain thread, off the main thread.
        new Thread(() -> {
            try {
                final Order o = (Order) Application.getInstance().getDatabase().findOrInstantiate(Order.class,
                        new QueryCriteria().add("remote_id", orderId));
                // Only a non-null phone is posted, so the action-bar delegate keeps any earlier
                // value otherwise.
                if (o.getString("phone") != null) {
                    rqViewModel.phone.postValue(o.getString("phone"));
                }
                // Status 7 or 15: the order was cancelled.
                watch(o, new Model.CompositeStateQuery(Model.CompositeStateQuery.Predicate.OR,
                        new Model.AttrStateQuery("status", 7), new Model.AttrStateQuery("status", 15)), () -> {
                    // Built only once status 7 or 15 is seen; the cancelled screen gets the same
                    // orderId.
                    final Intent i = new Intent(OrderInTaxiActivity.this, OrderCancelledActivity.class);
                    i.putExtra("orderId", orderId);
                    return i;
                });
                // Status 6 (the course ended), or no longer this driver's order: back to the dashboard.
                watch(o, new Model.CbStateQuery() {
                    @Override
                    public boolean isAttained(Model tgt) {
                        final Integer status = tgt.getInteger("status");
                        final Long driver = tgt.getLong("driver");
                        // For example, status 5 with driver 0 attains this, but status 7 with
                        // driver 0 does not, so cancelled orders are left to the first watcher.
                        return (status != null && status == 6) || (driver != null && driver == 0L && status != null && status != 7 && status != 15);
                    }
                }, () -> {
                    // With NEW_TASK, CLEAR_TASK drops this screen and the rest of the task, so
                    // only the dashboard remains.
                    final Intent i = new Intent(OrderInTaxiActivity.this, DashboardActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    return i;
                });
            } catch (Database.Exception | Model.NoSuchAttributeException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Defers building the next screen's Intent until a watched state is attained.
     */
    private interface IntentFactory {
        Intent create();
    }

    /** Once the order attains the state, cancels all watchers and moves on after the next resume. */
    private void watch(final Order o, final Model.StateQuery query, final IntentFactory next) {
        // onAttained returns a future that can be cancelled to stop watching; interrupted is
        // empty, so a cancelled watcher does nothing more.
        final Model.AttainedFuture future = o.onAttained(query, new Model.OnAttainedCallback() {
            @Override
            public void attained(Model.StateQuery state, Model model) {
                getOnPostResumeObservable().addObserver((observable, data) -> {
                    startActivity(next.create());
                    finish();
                });
                // The first state attained cancels every watcher, itself included, so the other
                // destination is never also opened.
                synchronized (mStateAttainedFutures) {
                    for (final Model.AttainedFuture f : mStateAttainedFutures) {
                        f.cancel(true);
                    }
                }
            }

            @Override
            public void interrupted(Model.StateQuery state, Model model) {
            }
        });
        // If onDestroy has already run, the new future is cancelled at once instead of being kept.
        synchronized (mStateAttainedFutures) {
            if (mDestroyed) {
                future.cancel(true);
            } else {
                mStateAttainedFutures.add(future);
            }
        }
    }

    /**
     * For example, "12.5" gives 12.5, while "" or "abc" throw NumberFormatException and give 0.
     */
    private static Float parseOrZero(String s) {
        try {
            return Float.valueOf(s);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delegate adds its items first; the superclass result decides whether the menu is
        // shown.
        mMsgBtnDelegate.onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed here and does nothing.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Activity-scoped state shared with orderui.OrderInTaxiFragment and OrderDetailsFragment: the
     * entered price, the receipt image paths, the payment status, the voucher flag and the phone.
     */
    public static class ViewModel extends androidx.lifecycle.ViewModel {
        /**
         * Camera target path, set by dispatchTakePictureIntent before the capture starts.
         */
        public final MutableLiveData<String> tmpImagePath = new MutableLiveData<>();
        public final MutableLiveData<String> receiptImagePath = new MutableLiveData<>();
        /**
         * The entered price as text; cleared to null once the end-of-course commit is accepted.
         */
        public final MutableLiveData<String> price = new MutableLiveData<>();
        public final MutableLiveData<String> paymentStatus = new MutableLiveData<>();
        public final MutableLiveData<Boolean> hasVoucher = new MutableLiveData<>();
        public final MutableLiveData<String> phone = new MutableLiveData<>();
    }
}
