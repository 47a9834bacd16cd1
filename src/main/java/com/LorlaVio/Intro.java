/*
 * Shows a splash screen while a background thread prepares the local database and, when online,
 * checks for a newer app version, runs a partial sync and downloads images, then opens
 * TipusPermis. The worker thread reaches the UI only through mMainHandler, sending the string
 * codes decoded in handleMessage, which move the progress bar, change the status text or open
 * dialogs. A shown dialog sets alerted, so the worker's final "5" no longer closes the screen, and
 * the dialog's button decides what happens next. When no ad-removal purchase is recorded under
 * "cmp" and the device is online, billing setup starts, and a successful inventory query stores
 * the purchase. onDestroy raises killingnow, which the worker checks before recording the sync
 * date.
 */
package com.LorlaVio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Calendar;

import org.apache.http.conn.ConnectTimeoutException;

public class Intro extends Activity implements IabHelper.OnConsumeFinishedListener, IabHelper.OnIabSetupFinishedListener,
		IabHelper.QueryInventoryFinishedListener {

	// Indica si l'App s'ha de tancar.
	public static volatile boolean killingnow = false;

	/**
	 * Worker that waits out the splash delay, builds the database and runs the version check and
	 * sync off the UI thread.
	 */
	private Thread splashThread;
	private IStaticHandler newHandler;
	protected boolean _active = true;
	/**
	 * While _active is true, the worker waits up to this many milliseconds, in 100 ms steps,
	 * before touching the database.
	 */
	protected int _splashTime = 1000;
	/**
	 * Read once in onCreate; it picks between the offline age check and the update and sync path,
	 * so connectivity changes during the splash are ignored.
	 */
	protected boolean _online = false;
	private Context context;
	private static Handler mMainHandler;
	/**
	 * Keeps the split "6:" message so the cancel dialog can later read its third part.
	 */
	protected String[] missatges;
	/**
	 * Set whenever a dialog is shown, so the "5" that ends the worker does not close the screen
	 * under the dialog; the dialog's button moves on instead.
	 */
	private boolean alerted = false;
	/**
	 * Offline, a value above 30 sends code "1" and shows the update problem dialog.
	 */
	private int dies_from_last_sync = 0;
	private TextView tvMissatges;
	private ProgressBar pBar;
	/**
	 * Copy of the "cmp" preference taken at start; 1 means the ad-removal purchase was found
	 * earlier.
	 */
	private int publi_comprada;
	private Message toMain;
	private UpdateAppManager um = null;
	private DataBaseHelper BaseDades;
	
	/**
	 * Stays null unless no purchase is recorded and the device is online; disposeBillingHelper
	 * checks for that.
	 */
	private IabHelper billingHelper;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A splash closed earlier in the same process left the flag set; this one is not closing.
		killingnow = false;
		// Kept for the UpdateAppManager built later on the worker thread.
		this.context = this;
		BaseDades = new DataBaseHelper(context);
		// Must run before setContentView, because a window feature can only be requested before
		// content is set.
		setFullscreen();
		setContentView(R.layout.splash);

		// Obtain the shared Tracker instance.
		TodoTest_Application application = (TodoTest_Application) getApplication();
		application.getTracker(TodoTest_Application.TrackerName.APP_TRACKER);

		tvMissatges = (TextView) findViewById(R.id.missatges);
		pBar = (ProgressBar) findViewById(R.id.pBarSplash);
		final TextView any = (TextView) findViewById(R.id.any);
		any.setText(Integer.toString((Calendar.getInstance().get(Calendar.YEAR))));
		pBar.setMax(100);
		pBar.setProgress(0);

		// Connectivity is checked once here and not again during this splash.
		if (AppStatus.getInstance(this).isOnline(this)) {
			_online = true;
		}

		SharedPreferences sharedPref = getSharedPreferences("com.LorlaVio.preferencies", MODE_PRIVATE);
		publi_comprada = sharedPref.getInt("cmp", 0);
		// Stores today's day of the year (1 to 366) on every launch.
		sharedPref.edit().putInt("execday", Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).commit();

		if (publi_comprada == 0) {
			if (_online) {
				billingHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
				billingHelper.startSetup(this);
			}

			// Writing 0 makes the "cmp" key exist even on a first launch where getInt fell back to
			// its default.
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt("cmp", 0); // Value to store
			editor.commit();
		}

		// Codes: "1" offline too long, "5" done, "6:confirm:cancel" new version, "7:text" sync
		// alert, "8"/"12" reset progress, "9:n"/"11:n" add n to progress, "10" unzip. "6:" must
		// start the message, since a sync alert may hold it (a time such as 16:00); the other
		// prefix branches use contains, so the first match in this order wins.
		newHandler = new IStaticHandler() {
			@Override
			public void handleMessage(final Message msg)
			{
				// Every message sent in this class carries a String in obj.
				String missatge = (String) msg.obj;
				if (missatge.equals("1")) {
					alerted = true;
					mostrarDialegProblemesUpdate();
				} else
					if (missatge.equals("5")) {
						// The worker sends "5" from its finally block, so it comes after any other
						// code it sent.
						if (!alerted)
							tanca_i_anem();
					} else
						if (missatge.startsWith("6:")) {
							alerted = true;
							// For example "6:Update?:Later" becomes {"6", "Update?", "Later"};
							// part 1 is the question and part 2 the cancel text.
							missatges = missatge.split(":");
							mostrarDialegActualitzar(missatges[1]);
						} else
							if (missatge.contains("7:")) {
								if (missatge.length() > 2) {
									alerted = true;
									// substring(2) drops only the "7:" prefix, so colons inside
									// the alert text survive.
									mostrarDialegParcial(missatge.substring(2));
								}
							} else
								if (missatge.equals("8")) {
									pBar.setProgress(0);
									pBar.setMax(100);
									tvMissatges.setText(R.string.msgActDB);
									pBar.setVisibility(View.VISIBLE);
								} else
									if (missatge.contains("9:")) {
										if (missatge.length() > 2) {
											int prog = pBar.getProgress();
											// For example, progress 40 and "9:15" give 55;
											// ProgressBar keeps the value within 0 to the max of
											// 100.
											pBar.setProgress(Integer.parseInt(missatge.substring(2)) + prog);
										}
									} else
										if (missatge.equals("10")) {
											tvMissatges.setText(R.string.msgUnzipDB);
										} else
											if (missatge.contains("11:")) {
												if (missatge.length() > 3) {
													int prog = pBar.getProgress();
													pBar.setProgress(Integer.parseInt(missatge.substring(3)) + prog);
												}
											} else
												if (missatge.equals("12")) {
													pBar.setProgress(0);
													pBar.setMax(100);
													tvMissatges.setText(R.string.msgActFotos);
												}

			}
		};

        mMainHandler = StaticHandlerFactory.create(newHandler);

		// thread for displaying the SplashScreen
		splashThread = new Thread() {
			@Override
			public void run()
			{
				try {
					int waited = 0;
					// With _splashTime 1000 this is ten sleeps of 100 ms.
					while (_active && (waited < _splashTime)) {
						sleep(100);
						if (_active) {
							waited += 100;
						}
					}
					// The database is created before its age is read, since getDiesFromIniciBBDD
					// needs it open.
					BaseDades.createDataBase(mMainHandler);
					BaseDades.openDataBase();
					dies_from_last_sync = BaseDades.getDiesFromIniciBBDD();
					BaseDades.close();

					// Offline with a recent enough database sends no alert; only the final "5"
					// follows.
					if (!_online) {
						if (dies_from_last_sync > 30) {
							toMain = mMainHandler.obtainMessage();
							toMain.obj = "1";
							mMainHandler.sendMessage(toMain);
						}
					} else {
						um = new UpdateAppManager(context);
						// When a newer version is found, sync and image download are skipped and
						// the question dialog is requested instead.
						if (um.hihaNovaVersioAlPlay()) {
							toMain = mMainHandler.obtainMessage();
							toMain.obj = "6:" + um.confirm + ":" + um.alertCancel;
							mMainHandler.sendMessage(toMain);
						} else {
							um.parcialSync(mMainHandler);
							um.downloadImages(mMainHandler);
							// An empty alertMsg means the sync produced nothing to report, so no
							// dialog is requested.
							if (!um.alertMsg.equals("")) {
								toMain = mMainHandler.obtainMessage();
								toMain.obj = "7:" + um.alertMsg;
								mMainHandler.sendMessage(toMain);
							}
							BaseDades.openDataBase();
							// The sync date is stored only after the partial sync and the image
							// download have returned without throwing, and not when closing the
							// splash cut the sync short.
							if (!killingnow)
								BaseDades.setAvuiUltimaSync();
							BaseDades.close();

						}
					}

				}
				catch (final ConnectTimeoutException cte) {
				}
				catch (final Exception e) {
					e.printStackTrace();
				}
				finally {
					// Sent whether the work finished, threw or timed out, so the screen always
					// tries to move on unless a dialog is showing.
					toMain = mMainHandler.obtainMessage();
					toMain.obj = "5";
					mMainHandler.sendMessage(toMain);
				}

			}
		};

		// Started last, after mMainHandler is assigned, because run sends every message through
		// it.
		splashThread.start();

	}

	@Override
	public void onIabSetupFinished(IabResult result)
	{
		if (result.isSuccess())
		{
			// The inventory is queried with item details; the result arrives in
			// onQueryInventoryFinished.
			billingHelper.queryInventoryAsync(true, this);
		} else
		{
			errorAlIniciar();
		}
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv)
	{
		if (result.isSuccess())
		{
			// Only the stored preference changes here; publi_comprada was already read, so the
			// purchase counts from the next launch.
			if (inv.hasPurchase("tt_elimina_publi")) {
				SharedPreferences sharedPref = getSharedPreferences("com.LorlaVio.preferencies", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putInt("cmp", 1); // Value to store
				editor.commit();
			}

		} else
		{
			errorAlContinuar();
		}
	}

	protected void errorAlContinuar()
	{

	}

	protected void errorAlIniciar()
	{


	}

	private void mostrarDialegParcial(String msg)
	{
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle(getString(R.string.titol_alert_error_update));
		alertbox.setMessage(msg);
		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface arg0, final int arg1)
			{
				// Closes the splash and continues to TipusPermis.
				tanca_i_anem();
			}
		});
		alertbox.show();
	}

	private void mostrarDialegAlertCancel()
	{
		// split() drops a trailing empty alertCancel, so the third part may be missing
		if (missatges.length > 2 && !missatges[2].equals("")) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setTitle(getString(R.string.titol_alert_error_update));
			alertbox.setMessage(missatges[2]);
			alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface arg0, final int arg1)
				{
					tanca_i_anem();
				}
			});
			alertbox.show();
		} else
			// With no cancel text there is nothing to show; the splash still moves on.
			tanca_i_anem();
	}

	private void mostrarDialegActualitzar(String msg)
	{
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle(getString(R.string.titol_alert_error_update));
		alertbox.setMessage(msg);
		alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface arg0, final int arg1)
			{
				mostrarDialegAlertCancel();
			}
		});
		alertbox.setPositiveButton("Si", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface arg0, final int arg1)
			{
				try {
					// If no app handles the market scheme, startActivity throws and the catch
					// opens the web listing instead.
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.LorlaVio"));
					startActivity(intent);
				}
				catch (final Exception e) {
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.LorlaVio"));
					startActivity(intent);
				}
				// Only finishes the splash and does not open TipusPermis, so the app leaves the
				// user on the store page.
				tanca();
			}
		});
		alertbox.show();
	}

	private void mostrarDialegProblemesUpdate()
	{
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle(getString(R.string.titol_alert_error_update));
		alertbox.setMessage(getString(R.string.alert_error_update));
		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface arg0, final int arg1)
			{
				tanca_i_anem();
			}
		});
		// No dialog is shown once the activity is finishing, since its window is going away.
		if (!isFinishing()) alertbox.show();
	}

	public void tanca()
	{
		finish();
	}

	public void tanca_i_anem()
	{
		finish();
		final Intent i = new Intent(this, TipusPermis.class);
		startActivity(i);
	}

	public final void setFullscreen()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected final void onStart()
	{
		// Get an Analytics tracker to report app starts & uncaught exceptions etc.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}

	@Override
	protected final void onStop()
	{
		// Stop the analytics tracking
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	protected final void onPause()
	{
		super.onPause();

	}

	@Override
	protected final void onDestroy()
	{
		// Set first, so a worker still running sees it and skips storing the sync date.
		killingnow = true;
		disposeBillingHelper();
		super.onDestroy();
	}

	private void disposeBillingHelper()
	{
		if (billingHelper != null)
		{
			try
			{
				// An IllegalArgumentException from dispose is logged and ignored, so the helper is
				// still cleared below.
				billingHelper.dispose();
			} catch(IllegalArgumentException ex)
			{
				ex.printStackTrace();
			}
		}

		billingHelper = null;
	}

	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result)
	{
		// Resets "cmp" to 0 after a consume, without checking result.
		SharedPreferences sharedPref = getSharedPreferences("com.LorlaVio.preferencies", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("cmp", 0); // Value to store
		editor.commit();
	}
}
