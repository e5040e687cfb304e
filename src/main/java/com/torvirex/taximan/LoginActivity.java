/*
 * Signs a driver in: the login button stores the entered car number, username and password in the
 * app's private preferences, then runs LoginTask to POST a UserLogin message to "/user/status". On
 * a successful reply the task writes the profile and notification method to preferences, imports
 * the returned models into the local database in one transaction, and returns true. onPostExecute
 * then waits for the activity's post-resume observable before opening the dashboard. Any refusal
 * or error shows a toast and leaves the user on this screen.
 */
package com.torvirex.taximan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.torvirex.taximan.db.data.models.Session;
import com.torvirex.taximan.db.data.models.Setting;
import com.torvirex.taximan.lib.db.Database;
import com.torvirex.taximan.lib.db.Model;
import com.torvirex.taximan.lib.db.QueryCriteria;
import com.torvirex.taximan.lib.db.modelrepr.json.Extractor;
import com.torvirex.taximan.lib.db.modelrepr.json.Reader;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;
import java.util.Observer;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseAppCompatActivity {
	public static final int RESULT_LOGIN_SUCCESS = 1;
	public static final int RESULT_LOGIN_FAILED = 2;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();

		Button  loginBtn  	= (Button)  findViewById(R.id.button);
		final EditText		usernameField	= (EditText) 	findViewById(R.id.username);
		final EditText		passwordField	= (EditText) 	findViewById(R.id.password);
		final EditText		carNumberField	= (EditText)	findViewById(R.id.txtCarNumber);

		// The same preferences file name is rebuilt in doInBackground, so both places read and
		// write one store; the fields are prefilled from it on each create.
		final SharedPreferences prefs = getSharedPreferences(getPackageName()+"_prefs", MODE_PRIVATE);
		carNumberField.setText(prefs.getString("carNumber", ""));
		usernameField.setText(prefs.getString("username", ""));
		passwordField.setText(prefs.getString("password", ""));

		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String 	username = usernameField.getText().toString().trim();
				String 	password = passwordField.getText().toString().trim();


				SharedPreferences.Editor editor = prefs.edit();
				String carNumber = carNumberField.getText().toString().trim();
				editor.putString("carNumber", carNumber);
				editor.putString("username", username);
				editor.putString("password", password);
				// vehicleId is blanked before every attempt and only refilled from a successful
				// server reply, so a failed login leaves no vehicle id from an earlier session.
				editor.putString("vehicleId", "");
				editor.commit();

				Application.getInstance().getSettings().setCarNumber(carNumber);

				String REQUEST_METHOD = "/user/status";
				JSONObject updateMsg = new JSONObject();
				try {
					updateMsg.put("MessageId", "UserLogin");
					// getPackageInfo can throw, and that exception lands in the generic catch
					// below, which only prints it, so no task runs and nothing is shown to the
					// user.
					updateMsg.put("IMEI", "TBA");
					updateMsg.put("AppVersionCode",
							getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
					LoginTask task = new LoginTask(LoginActivity.this);
					// Argument 0 is the request path handed to openUrlConnection and argument 1 is
					// the JSON body; doInBackground reads them in that order.
					task.execute(REQUEST_METHOD, updateMsg.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown for this activity.
		return false;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private class LoginTask extends ModalSrvAsyncTask<WSHTTPSUrlConnection> {
		protected JSONObject mRespJson;
		protected Intent mNextActivityIntent = new Intent(LoginActivity.this, DashboardActivity.class);

		public LoginTask(Context ctx) {
			super(new WSHTTPSUrlConnection(ctx));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.e("AsyncTask", "onPreExecute");
		}

		@Override
		protected void onPostExecute(Boolean successfull) {
			super.onPostExecute(successfull);
			if (successfull) {
				getOnPostResumeObservable().addObserver(new Observer() {
					@Override public void update(Observable observable, Object data) {
						getOnPostResumeObservable().deleteObserver(this);
						if (Application.getInstance().getNotificationMethod().equals(Application.NotificationMethod.ZMQ_PUBSUB)) {
							Intent newOrderListenerServiceIntent = new Intent(LoginActivity.this, NewOrderListenerService.class);
							startService(newOrderListenerServiceIntent);
						}

						Intent dashBoardActivityIntent = new Intent(LoginActivity.this, DashboardActivity.class);
						startActivity(dashBoardActivityIntent);

						//Here again we subscribe for the post-resume observable so that finishing is delayed
						getOnPostResumeObservable().addObserver(new Observer() {
							@Override public void update(Observable observable, Object data) {
								finish();
							}

						});

					}

				});

			}

		}

		@Override
		protected Boolean doInBackground(String... params) {
			String updateMsg = params[1];
			try {
				openUrlConnection(params);
				String reqParam = updateMsg;
				preparePost(reqParam);
				DataOutputStream out = new DataOutputStream(getUrlConnection().getOutputStream());
				out.write(reqParam.getBytes());
				out.close();
				InputStream res = new BufferedInputStream(getUrlConnection().getInputStream());
				String respStr = convertStreamToString(res);
				// A body that is not valid JSON throws JSONException, which goes to the generic
				// catch and shows the authentication failure toast.
				mRespJson = new JSONObject(respStr);

				SharedPreferences prefs = getSharedPreferences(getPackageName()+"_prefs", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();

				// Prefixing "" and comparing with "1" matches the flag whether the server sent the
				// number 1 or the string "1". These three refusal checks run before anything is
				// committed, so a refused login stores no login state.
				if (mRespJson.has("UserStopped") &&
						("" + mRespJson.getString("UserStopped")).equals("1")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getContext(), "Спрян от ЦДП. Обадете се в офиса!", Toast.LENGTH_LONG).show();
						}
					});
					return false;
				}

				if (mRespJson.has("VehicleStopped") &&
						("" + mRespJson.getString("VehicleStopped")).equals("1")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getContext(), "Спрян от ЦДП. Обадете се в офиса!", Toast.LENGTH_LONG).show();
						}
					});
					return false;
				}

				if (mRespJson.has("VehicleInUse") &&
						("" + mRespJson.getString("VehicleInUse")).equals("1")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getContext(), "В системата вече има друг шофьор на този автомобил!", Toast.LENGTH_LONG).show();
						}
					});
					return false;
				}

				// getString throws if PhotoUrl, Name, Id, VehicleId or NotificationMethod is
				// missing. Because this happens before editor.commit, a missing key commits
				// nothing and the generic catch reports failure.
				editor.putString("photoUrl", mRespJson.getString("PhotoUrl"));
				editor.putBoolean("LoggedIn", true);
				editor.putBoolean("InService", true);
				editor.putString("name", mRespJson.getString("Name"));
				if (mRespJson.has("AppTitle")) {
					String at = mRespJson.getString("AppTitle");
					// An empty AppTitle is ignored, so the title kept from an earlier login stays
					// in place.
					if (at.length() > 0) {
						editor.putString("AppTitle", at);
						Application.getInstance().getSettings().setAppTitle(at);
					}
				}
				editor.putString("id", mRespJson.getString("Id"));
				editor.putString("vehicleId", mRespJson.getString("VehicleId"));

				//change notification method
				String nm = mRespJson.getString("NotificationMethod");
				editor.putString("NotificationMethod", nm);
				// The codes map as follows: 1 is GFB, 2 is ZMQ_PUBSUB and 3 is ZMQ_REQROUTER. Any
				// other code is still stored in preferences but leaves the current method
				// unchanged.
				if (nm.equals("1")) {
					Application.getInstance().changeNotificationMethod(Application.NotificationMethod.GFB);
				} else if (nm.equals("2")) {
					Application.getInstance().changeNotificationMethod(Application.NotificationMethod.ZMQ_PUBSUB);
				} else if (nm.equals("3")) {
					Application.getInstance().changeNotificationMethod(Application.NotificationMethod.ZMQ_REQROUTER);
				}

				editor.commit();

				// This runs after the commit. A non-numeric VehicleId throws
				// NumberFormatException, so the login is reported as failed even though
				// preferences were already written.
				Application.getInstance().getSettings().setVehicleId(Long.valueOf(mRespJson.getString("VehicleId")));

				Database db = Application.getInstance().getDatabase();

				Extractor e = new Extractor(mRespJson);
				db.beginTransaction();
				try {
					for (JSONObject o: e.getModelsJSON()) {
						Reader r = new Reader(Application.getInstance().getDatabase());
						Model m = r.readModel(o);
						try {
							// A Database.Exception from one model is printed and skipped, so the
							// remaining models are still saved and committed with the same
							// transaction.
							m.save();
							if (m instanceof Session) {
								// A saved Session also records its rowid as the session_id setting
								// and its user_id as my_user_id. findOrInstantiate updates an
								// existing row with that name instead of adding a duplicate.
								Setting setting = db.findOrInstantiate(Setting.class, new QueryCriteria().add("name", "session_id"));
								setting.set("value", m.getString("rowid"));
								setting.save();

								setting = db.findOrInstantiate(Setting.class, new QueryCriteria().add("name", "my_user_id"));
								setting.set("value", m.getString("user_id"));
								setting.save();
							}

						}
						catch (Database.Exception ex) {
							ex.printStackTrace();
						}
					}
					db.commit();

					Runnable setupRunnable = new Runnable() {

						@Override
						public void run() {
							// Listener setup runs on its own thread after the commit, so the
							// imported rows are already in place and doInBackground returns
							// without waiting for it.
							Application.getInstance().setupDatabaseListeners();
						}
					};
					Thread t = new Thread(setupRunnable);
					t.start();
				}
				finally {
					// This runs whether or not commit was reached, which closes the transaction
					// even when reading a model throws.
					db.finalizeTransaction();
				}
				return true;
			} catch (IOException ex) {
				try {
					// HTTPS error replies surface here as an IOException; the status code and
					// error body are only logged, and the user sees the generic authentication
					// toast.
					int responseCode = ((HttpsURLConnection)getUrlConnection()).getResponseCode();
					InputStream errstream = ((HttpsURLConnection)getUrlConnection()).getErrorStream();
					String errmsg = errstream != null ? SrvUrlConnection.convertStreamToString(errstream) : "";
					Log.d("Dbg1", "Udate loc. failed: " + responseCode + " " + errmsg);
					if (errstream != null) errstream.close();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getContext(), "Неуспешно удостоверяване на самоличността. Моля, уверете се, че въвеждате правилните потребителско име и парола и опитайте отново.", Toast.LENGTH_LONG).show();
						}
					});

				} catch (IOException e1) {
					e1.printStackTrace();
				}
				return false;
			} catch (Exception ex) {
				ex.printStackTrace();

				runOnUiThread(new Runnable()
				{
					@Override
					public void run() {
						Toast.makeText(getContext(),"Неуспешно удостоверяване на самоличността. Моля, уверете се, че въвеждате правилните потребителско име и парола и опитайте отново.",Toast.LENGTH_LONG).show();
					}
				});
				return false;
			} finally {
				// The connection is disconnected on every path, including the early returns for a
				// stopped user, a stopped vehicle or a vehicle already in use.
				if (getUrlConnection() != null) {
					((HttpsURLConnection) getUrlConnection()).disconnect();
				}
			}
		}


	}

	/**
	 * Left empty, so the back key does nothing on the login screen.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Permission results are ignored here.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
	}

}
