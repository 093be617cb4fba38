/*
 * onInitPromoSdk hands the work to a new thread running prepare. prepare reads the app's
 * meta-data, GETs the ad list and keeps the first icon entry and the first interstitial entry. It
 * saves their images under the files directory and only then replaces the stored ads and files.
 * showInterstitialPromo and onClicked act on whatever that last full success stored, opening ad
 * links with ACTION_VIEW and reporting shows and clicks on separate threads. Every listener call
 * goes through deliver, which decides on the main thread whether to run the call now or park it in
 * held for onResume.
 */
package com.galrovel.android.sdk.promo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrovel.android.sdk.promo.callback.GalrovelPromoListener;
import com.galrovel.android.sdk.promo.constants.APPConfig;
import com.galrovel.android.sdk.promo.constants.Constants;
import com.galrovel.android.sdk.promo.constants.ConstantsHolder;
import com.galrovel.android.sdk.promo.utils.ErrorCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Asks the promo server for ads, downloads their images, shows the interstitial, opens the icon
 * ad and reports shows and clicks. Listener calls arrive on the main thread and are held while
 * paused.
 */
public class GalrovelPromoSDK {
  private static final String TAG = "GalrovelPromoSDK";
  /**
   * A single eager instance, so ads, files, listener and pause state carry over from one init to
   * the next.
   */
  private static final GalrovelPromoSDK instance = new GalrovelPromoSDK();

  /**
   * Its monitor also guards paused. onPause, onResume and the main-thread check in deliver all
   * lock it.
   */
  private final List<Runnable> held = new ArrayList<Runnable>();
  private boolean paused;
  private boolean debug;
  private GalrovelPromoListener listener;
  private String gameId;
  /**
   * These five fields are written together only at the end of a successful prepare. A failed init
   * leaves the previous ads in place.
   */
  private JSONObject iconAd;
  private JSONObject interstitialAd;
  private File bgFile;
  private File okFile;
  private File cancelFile;

  public static GalrovelPromoSDK getInstance() {
    return instance;
  }

  public void setDebug(boolean debug) {
    this.debug = debug;
  }

  public void onInitPromoSdk(final Activity activity, GalrovelPromoListener listener) {
    // Set before the thread starts, so even an early failure has a listener to deliver to.
    this.listener = listener;
    new Thread(new Runnable() {
      @Override
      public void run() {
        final String errorcode = prepare(activity);
        if (errorcode != null) {
          log("prepare failed: " + errorcode);
          deliver(new Runnable() {
            @Override
            public void run() {
              GalrovelPromoSDK.this.listener.onPreparedFail(errorcode);
            }
          });
        }
      }
    }).start();
  }

  /** Returns the ErrorCode of the step that failed, or null once the listener is told. */
  private String prepare(Activity activity) {
    ApplicationInfo app;
    try {
      // GET_META_DATA is what fills app.metaData, which meta reads. Without it every manifest
      // value would come back null.
      app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      return ErrorCode.REQUEST_NOT_WORK;
    }
    gameId = meta(app, ConstantsHolder.NAME_MANIFEST_APPID);
    // Parameters whose value is null, such as a missing channel entry, are left out of the query
    // rather than sent empty.
    byte[] answer = fetch(Constants.url.getAd_3(),
        ConstantsHolder.KEY_GALROVEL_OS, Constants.OS,
        ConstantsHolder.KEY_GALROVEL_SDKVERSION, Constants.VERSION,
        ConstantsHolder.KEY_GALROVEL_GAMEID, gameId,
        ConstantsHolder.KEY_GALROVEL_APPCHANNEL, meta(app, ConstantsHolder.NAME_MANIFEST_APPCHANNEL),
        ConstantsHolder.KEY_GALROVEL_LANG, Locale.getDefault().getLanguage(),
        ConstantsHolder.KEY_GALROVEL_TIME, String.valueOf(System.currentTimeMillis()));
    // A null answer covers a connection error, a timeout and any status other than 200 alike.
    if (answer == null) {
      return ErrorCode.REQUEST_NOT_WORK;
    }
    JSONArray data;
    try {
      String text = new String(answer, APPConfig.NetConfig.DEFAULT_CHAR_SET);
      log("answer: " + text);
      JSONObject json = new JSONObject(text);
      // optString turns a numeric code into text too, so either a string or a number matching
      // CORRECT_CODE passes.
      if (!Constants.CORRECT_CODE.equals(json.optString("code"))) {
        return ErrorCode.CALLBACK_DATA_ERROR;
      }
      // A missing data array stays null. first treats it as empty, so this ends in JSON_DATA_NULL.
      data = json.optJSONArray("data");
    } catch (IOException | JSONException e) {
      return ErrorCode.JSON_DATA_ERROR;
    }
    // Only the first entry of each type is used, and later entries of the same type are ignored.
    final JSONObject icon = first(data, Constants.RESOURCEType_CP);
    final JSONObject interstitial = first(data, Constants.RESOURCEType_IW);
    // Either ad alone is enough. Each one present must then be complete for the init to succeed.
    if (icon == null && interstitial == null) {
      return ErrorCode.JSON_DATA_NULL;
    }
    File dir = new File(activity.getFilesDir(), Constants.dir.DIR_ICON);
    // The result of mkdirs is not checked. If the directory is missing, saving fails in download
    // and yields that image's error code.
    dir.mkdirs();
    File iconFile = null;
    File bg = null;
    File ok = null;
    File cancel = null;
    if (icon != null) {
      // An empty icon link gets its own code before any request is made.
      if (TextUtils.isEmpty(icon.optString("icon"))) {
        return ErrorCode.ICON_URL_NULL;
      }
      if ((iconFile = download(icon, "icon", dir)) == null) {
        return ErrorCode.ICON_DOWNLOAD_ERROR;
      }
    }
    if (interstitial != null) {
      // The images load in the order bg, ok, cancel, and the first failure stops the rest. For
      // example, an entry with bg and ok but no cancel key gives optString an empty link, the
      // request fails, and CANCLE_DOWNLOAD_ERROR is returned.
      if ((bg = download(interstitial, "bg", dir)) == null) {
        return ErrorCode.BG_DOWNLOAD_ERROR;
      }
      if ((ok = download(interstitial, "ok", dir)) == null) {
        return ErrorCode.OK_DOWNLOAD_ERROR;
      }
      if ((cancel = download(interstitial, "cancel", dir)) == null) {
        return ErrorCode.CANCLE_DOWNLOAD_ERROR;
      }
    }
    // Only a fully prepared set replaces the ads and images of an earlier init.
    iconAd = icon;
    interstitialAd = interstitial;
    bgFile = bg;
    okFile = ok;
    cancelFile = cancel;
    final String iconPath = iconFile == null ? null : iconFile.getPath();
    // Both calls sit in one runnable, so the icon call always comes first, and both are held or
    // released together.
    deliver(new Runnable() {
      @Override
      public void run() {
        if (icon != null) {
          listener.onPreparedForIconAD(iconPath, icon.optString("title"), icon.optString("url"));
        }
        if (interstitial != null) {
          listener.onPreparedForInterstitialAD();
        }
      }
    });
    return null;
  }

  private static String meta(ApplicationInfo app, String name) {
    // Manifest values may be numbers or booleans, so the value goes through toString instead of a
    // string cast.
    Object value = app.metaData == null ? null : app.metaData.get(name);
    return value == null ? null : value.toString();
  }

  private static JSONObject first(JSONArray ads, String type) {
    // A null array is treated as having no entries.
    for (int i = 0; ads != null && i < ads.length(); i++) {
      JSONObject ad = ads.optJSONObject(i);
      if (ad != null && type.equals(ad.optString("type"))) {
        return ad;
      }
    }
    return null;
  }

  private File download(JSONObject ad, String key, File dir) {
    byte[] image = fetch(ad.optString(key));
    if (image == null) {
      return null;
    }
    // The name joins the ad id and the key, so id 201 with key icon becomes 201_icon. A later init
    // with the same id overwrites the file.
    File file = new File(dir, ad.optString("id") + "_" + key);
    try {
      FileOutputStream out = new FileOutputStream(file);
      out.write(image);
      out.close();
      return file;
    } catch (IOException e) {
      log("can't save " + file + ": " + e);
      return null;
    }
  }

  /** GETs url with the given name, value pairs (null values left out); null unless HTTP 200. */
  private byte[] fetch(String url, String... params) {
    try {
      StringBuilder query = new StringBuilder(url);
      // A trailing name without a value is ignored, because each step needs both i and i + 1.
      for (int i = 0; i + 1 < params.length; i += 2) {
        if (params[i + 1] != null) {
          // The first kept pair starts with '?' unless the url already has one, and the rest use
          // '&'. For url u with pairs (a, "1"), (b, null), (c, "x y"), the result is u?a=1&c=x+y.
          query.append(query.indexOf("?") < 0 ? '?' : '&').append(params[i]).append('=')
              .append(URLEncoder.encode(params[i + 1], APPConfig.NetConfig.DEFAULT_CHAR_SET));
        }
      }
      log("request: " + query);
      HttpURLConnection connection = (HttpURLConnection) new URL(query.toString()).openConnection();
      // Without these timeouts, an unreachable server could block the preparing thread
      // indefinitely instead of producing an error code.
      connection.setConnectTimeout(APPConfig.NetConfig.CONNECT_TIME_OUT);
      connection.setReadTimeout(APPConfig.NetConfig.READ_TIME_OUT);
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        log("HTTP " + connection.getResponseCode() + " from " + query);
        return null;
      }
      InputStream in = connection.getInputStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      for (int n; (n = in.read(buffer)) > 0; ) {
        body.write(buffer, 0, n);
      }
      in.close();
      return body.toByteArray();
    } catch (IOException e) {
      log("request failed: " + e);
      return null;
    }
  }

  /**
   * Each report runs on its own thread and ignores the answer. It is called from the main thread,
   * where a blocking fetch cannot run.
   */
  private void report(final JSONObject ad, final String event) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        fetch(Constants.url.getEventReport_3(), ConstantsHolder.KEY_GALROVEL_GAMEID, gameId,
            "id", ad.optString("id"), "event", event);
      }
    }).start();
  }

  /** Shows the bg image with the ok and cancel images as buttons (ids button1 and button2). */
  public void showInterstitialPromo(final Activity activity) {
    // Captured once, so the ok button opens the ad that was shown, even if a later init replaces
    // interstitialAd while the dialog is open.
    final JSONObject ad = interstitialAd;
    if (ad == null) {
      log("no interstitial prepared");
      return;
    }
    final Dialog dialog = new Dialog(activity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // A single listener serves both buttons. Any click closes the dialog, and only the ok image
    // also opens the link.
    View.OnClickListener click = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
        if (view.getId() == android.R.id.button1) {
          open(activity, ad);
        }
      }
    };
    LinearLayout buttons = new LinearLayout(activity);
    buttons.addView(image(activity, okFile, android.R.id.button1, click));
    buttons.addView(image(activity, cancelFile, android.R.id.button2, click));
    LinearLayout layout = new LinearLayout(activity);
    layout.setOrientation(LinearLayout.VERTICAL);
    // The bg image has no id and no listener, so tapping it does nothing.
    layout.addView(image(activity, bgFile, View.NO_ID, null));
    layout.addView(buttons);
    dialog.setContentView(layout);
    dialog.show();
    // A show is reported every time the dialog opens, not once per ad.
    report(ad, "show");
  }

  private static ImageView image(Activity activity, File file, int id, View.OnClickListener click) {
    ImageView view = new ImageView(activity);
    view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
    view.setId(id);
    view.setOnClickListener(click);
    return view;
  }

  public void onClicked(Activity activity) {
    final String errorcode;
    // No prepared icon ad, or one with an empty link, gives NOT_DOWNLOAD_URL without trying to
    // open anything. The listener is told in every case.
    if (iconAd == null || TextUtils.isEmpty(iconAd.optString("url"))) {
      errorcode = ErrorCode.NOT_DOWNLOAD_URL;
    } else {
      errorcode = open(activity, iconAd) ? ErrorCode.PREPARED_ON_SUCCESS : ErrorCode.DOWNLOAD_URL_ERROR;
    }
    log("clicked: " + errorcode);
    deliver(new Runnable() {
      @Override
      public void run() {
        listener.onClickedCallback(errorcode);
      }
    });
  }

  /** False when the url has no scheme or no app opens it. */
  private boolean open(Activity activity, JSONObject ad) {
    // Text such as "no scheme" parses to a Uri without a scheme, so it is rejected before any
    // start is attempted.
    Uri uri = Uri.parse(ad.optString("url"));
    if (uri.getScheme() == null) {
      return false;
    }
    try {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    } catch (ActivityNotFoundException e) {
      return false;
    }
    // A click is reported only after the start succeeded.
    report(ad, "click");
    return true;
  }

  public void onPause() {
    synchronized (held) {
      paused = true;
    }
  }

  public void onResume() {
    synchronized (held) {
      paused = false;
      // Held calls go through post, not deliver, so they run in their original order and still run
      // if another pause comes before the looper reaches them.
      for (Runnable call : held) {
        post(call);
      }
      held.clear();
    }
  }

  /** Runs a listener call on the main thread, or holds it while paused. */
  private void deliver(final Runnable call) {
    // The hold decision is made when the posted runnable runs, not when deliver is called. A call
    // posted just before onPause is therefore held too.
    post(new Runnable() {
      @Override
      public void run() {
        synchronized (held) {
          if (paused) {
            held.add(call);
            return;
          }
        }
        // Before the first init the listener is null, and the call is dropped instead of held.
        if (listener != null) {
          call.run();
        }
      }
    });
  }

  private static void post(Runnable call) {
    // A fresh Handler on the main looper lets any thread, including the preparing and reporting
    // threads, post here.
    new Handler(Looper.getMainLooper()).post(call);
  }

  private void log(String message) {
    if (debug) {
      Log.i(TAG, message);
    }
  }
}
