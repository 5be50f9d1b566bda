/*
 * Base Activity that connects to Google Play billing, looks up in-app product details, starts a
 * purchase for one product id, acknowledges a single updated purchase, consumes owned items and
 * ends the billing connection when destroyed. Call connectBilling first, because the other billing
 * methods call requireNonNull on billingClient. querySkuDetails fills skuDetailsList, which
 * purchaseProduct then searches. purchaseProduct records currentSku, which the purchases-updated
 * callback j reads for cancel and already-owned results. The on* hook methods here only log or do
 * nothing, so subclasses override them to react.
 */
package app.billing.ui;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import c.a.a.a.c0;
import c.a.a.a.d0;
import c.a.a.a.e0;
import c.a.a.a.g0;
import c.a.a.a.h;
import c.a.a.a.i;
import c.a.a.a.i0;
import c.a.a.a.j;
import c.a.a.a.j0;
import c.a.a.a.m;
import c.a.a.a.m0;
import c.a.a.a.o;
import c.a.a.a.q;
import c.a.a.a.r;
import c.a.a.a.r0;
import c.a.a.a.t;
import c.a.a.a.z;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Google Play の課金処理を行う Activity の基底クラス.
 */
public abstract class PurchaseBaseActivity extends AppCompatActivity implements m, c.a.a.a.b_2 {

  /**
   * Every Log.w in this class uses this tag. Because the static block reads the simple name of
   * PurchaseBaseActivity.class, subclasses log under the base class name too.
   */
  public static final String TAG;

  static {
    final String simpleName = PurchaseBaseActivity.class.getSimpleName();
    TAG = simpleName;
  }

  /**
   * 購入結果の通知先としてこの Activity を渡した BillingClient.
   */
  public BillingClient billingClient;

  /**
   * The query listener in querySkuDetails replaces this list only on response code 0, and it may
   * store null there. While it is null, purchaseProduct finds no match and calls
   * onPurchasedProductNotFound.
   */
  public List<? extends SkuDetails> skuDetailsList;

  /**
   * j passes this value through requireNonNull for response codes 1 and 7. A cancel or
   * already-owned update that arrives before any purchaseProduct call therefore throws
   * NullPointerException.
   */
  public String currentSku;

  /**
   * BillingClient を作成して課金サービスへ接続する.
   */
  public void connectBilling() {
    // This activity is passed as both callback arguments of the client. Each call builds a new
    // client and replaces the reference held in the field.
    billingClient = new c.a.a.a.d_2(true, this, this);
    BillingClient billingClient = this.billingClient;
    // Its b forwards the setup result to onBillingSetupFinished. The listener is handed to the
    // connection object at impl.g, and it is also called directly at the end for results that need
    // no binding.
    c.a.a.a.e_2 stateListener = new c.a.a.a.e_2() {
          @Override
          public void a() {
          }

          @Override
          public void b(BillingResult billingResult) {
            onBillingSetupFinished(billingResult);
          }
        };
    c.a.a.a.d_2 impl = (c.a.a.a.d_2) billingClient;
    BillingResult result;
    // Three cases end early without binding: impl.b() true gives z.l, impl.a equal to 1 gives z.d,
    // and impl.a equal to 3 gives z.m. onDestroy sets impl.a to 3.
    if (impl.b()) {
      c.b.a.b.e.d.b_2.e("BillingClient", "Service connection is valid. No need to re-initialize.");
      result = z.l;
    } else {
      boolean b;
      if (impl.a == 1) {
        c.b.a.b.e.d.b_2.h("BillingClient", "Client is already in the process of connecting to billing service.");
        result = z.d;
      } else if (impl.a == 3) {
        c.b.a.b.e.d.b_2.h("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
        result = z.m;
      } else {
        // impl.a is set to 1 before the receiver is registered and the service is bound, so a call
        // made in the meantime takes the a == 1 branch.
        impl.a = 1;
        c0 broadcastManager = impl.d;
        d0 updatesReceiver = broadcastManager.b;
        final Context context = broadcastManager.a;
        final IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        // updatesReceiver.b records that registration has happened, so repeated connect attempts
        // do not register the same receiver again.
        if (!updatesReceiver.b) {
          context.registerReceiver(updatesReceiver.c_4.b, intentFilter);
          updatesReceiver.b = true;
        }
        c.b.a.b.e.d.b_2.e("BillingClient", "Starting in-app billing setup.");
        // The connection object is built around stateListener and kept in impl.g, which onDestroy
        // later marks and unbinds.
        impl.g = impl.new a_2(stateListener, null);
        // The intent is limited to the Play Store package. Of the services that
        // queryIntentServices resolves, only the first is used.
        final Intent intent2 = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent2.setPackage("com.android.vending");
        final List queryIntentServices = impl.e.getPackageManager().queryIntentServices(intent2, 0);
        String s = null;
        if (queryIntentServices == null || queryIntentServices.isEmpty()) {
          b = false;
        } else {
          final ServiceInfo serviceInfo = ((ResolveInfo) queryIntentServices.get(0)).serviceInfo;
          if (serviceInfo != null) {
            final String packageName = serviceInfo.packageName;
            final String name = serviceInfo.name;
            // Binding happens only when the resolved package is com.android.vending and the
            // service name is non-null. The flag 1 is Context.BIND_AUTO_CREATE.
            if ("com.android.vending".equals(packageName) && name != null) {
              final ComponentName component = new ComponentName(packageName, name);
              final Intent intent3 = new Intent(intent2);
              intent3.setComponent(component);
              intent3.putExtra("playBillingLibraryVersion", impl.b);
              b = impl.e.bindService(intent3, impl.g, 1);
              if (!b) {
                s = "Connection to Billing service is blocked.";
              }
            } else {
              s = "The device doesn't have valid Play Store.";
              b = false;
            }
          } else {
            b = false;
          }
        }
        // After a successful bind the method returns without calling stateListener. The setup
        // result is left to the connection object impl.g that was passed to bindService.
        if (b) {
          Log.isLoggable("BillingClient", 2);
          return;
        }
        if (s != null) {
          c.b.a.b.e.d.b_2.h("BillingClient", s);
        }
        // Every bind failure resets impl.a to 0 so connectBilling can be tried again. A null
        // serviceInfo or an empty query leaves s null, so nothing is logged in those cases.
        impl.a = 0;
        Log.isLoggable("BillingClient", 2);
        result = z.c_4;
      }
    }
    // Reached only on paths that did not bind, so onBillingSetupFinished runs right away on the
    // caller's thread.
    stateListener.b(result);
  }

  /**
   * 課金処理開始で実行.
   */
  public void onBillingSetupFinished(
      BillingResult billingResult) {
    Log.w(TAG, "このメソッドは上書きする前提: onBillingSetupFinished()");
  }

  /**
   * 指定した SKU の購入フローを開始する.
   */
  public void purchaseProduct(String sku) {
    // The id is recorded before the lookup, so it is set even when the product is not found.
    currentSku = sku;

    SkuDetails skuDetails = null;
    List<? extends SkuDetails> detailsList = this.skuDetailsList;
    if (detailsList != null) {
      // The loop has no break, so when several entries share the id, the last match wins.
      for (SkuDetails details : detailsList) {
        if (TextUtils.equals(details.a(), sku)) {
          skuDetails = details;
        }
      }
    }

    if (skuDetails != null) {
      ArrayList<SkuDetails> skuDetailsParams = new ArrayList<>();
      skuDetailsParams.add(skuDetails);
      // The list holds exactly one element, so the type and package-name checks inside the size >
      // 1 block are skipped.
      if (skuDetailsParams.isEmpty()) {
        throw new IllegalArgumentException("SkuDetails must be provided.");
      }
      for (SkuDetails details : skuDetailsParams) {
        if (details == null) {
          throw new IllegalArgumentException("SKU cannot be null.");
        }
      }

      if (skuDetailsParams.size() > 1) {
        SkuDetails first = skuDetailsParams.get(0);
        String type = first.b();
        for (SkuDetails details : skuDetailsParams) {
          if (!type.equals(details.b())) {
            throw new IllegalArgumentException("SKUs should have the same type.");
          }
        }

        String packageName = first.c();
        if (TextUtils.isEmpty(packageName)) {
          for (SkuDetails details : skuDetailsParams) {
            if (!TextUtils.isEmpty(details.c())) {
              throw new IllegalArgumentException("All SKUs must have the same package name.");
            }
          }
        } else {
          for (SkuDetails details : skuDetailsParams) {
            if (!packageName.equals(details.c())) {
              throw new IllegalArgumentException("All SKUs must have the same package name.");
            }
          }
        }
      }

      // Only g carries data, the chosen SkuDetails. The other fields are null, 0 or false, so the
      // extras built below come from impl state and the sku itself.
      c.a.a.a.f_2 flowParams = new c.a.a.a.f_2(null);
      flowParams.a = null;
      flowParams.b = null;
      flowParams.e = null;
      flowParams.c = null;
      flowParams.d = null;
      flowParams.f = 0;
      flowParams.g = skuDetailsParams;
      flowParams.h = false;

      BillingClient client = this.billingClient;
      Objects.requireNonNull(client);
      final c.a.a.a.d_2 impl = (c.a.a.a.d_2) client;

      BillingResult billingResult;
      // In these labeled blocks, break completed skips impl.c(billingResult), while break failed
      // or falling out of the failed block calls it. An error response code and a started flow use
      // break completed, a timeout uses break failed, and the other outcomes fall through to
      // impl.c.
      completed: {
        failed: {
          if (impl.b()) {
            ArrayList<SkuDetails> skus = new ArrayList<>();
            skus.addAll(flowParams.g);
            SkuDetails firstSku = skus.get(0);
            String skuType = firstSku.b();

            // A subscription sku needs impl.h, and replacing an old sku (flowParams.c non-null)
            // needs impl.i. Each missing capability gets its own result from z.
            if (skuType.equals("subs") && !impl.h) {
              c.b.a.b.e.d.b_2.h("BillingClient", "Current client doesn't support subscriptions.");
              billingResult = z.o;
            } else {
              boolean hasOldSku = flowParams.c != null;
              if (hasOldSku && !impl.i) {
                c.b.a.b.e.d.b_2.h("BillingClient", "Current client doesn't support subscriptions update.");
                billingResult = z.p;
              } else {
                // When every sku has a non-empty c(), allHavePackageName alone counts as an extra
                // parameter, which then requires impl.j.
                boolean allHavePackageName = true;
                for (SkuDetails details : flowParams.g) {
                  if (details.c().isEmpty()) {
                    allHavePackageName = false;
                    break;
                  }
                }

                boolean hasExtraParams = flowParams.h
                    || flowParams.b != null
                    || flowParams.a != null
                    || flowParams.e != null
                    || flowParams.f != 0
                    || allHavePackageName;

                if (hasExtraParams && !impl.j) {
                  c.b.a.b.e.d.b_2.h("BillingClient", "Current client doesn't support extra params for buy" +
                      " intent.");
                  billingResult = z.h;
                } else {
                  // Joins each sku's toString with ", ", so two skus A and B give "A, B". The text
                  // is used only in log messages.
                  String skusText = "";
                  for (int index = 0; index < skus.size(); index++) {
                    skusText = skusText + skus.get(index);
                    if (index < skus.size() - 1) {
                      skusText = skusText + ", ";
                    }
                  }

                  c.b.a.b.e.d.b_2.e("BillingClient", "Constructing buy intent for " + skusText + ", item" +
                      " type: " +
                      skuType);

                  Callable callable;
                  // When impl.j is true, r receives a Bundle of extras. Otherwise q (when an old
                  // sku is set) or t is used, and they get no extras.
                  if (impl.j) {
                    boolean enablePendingPurchases = impl.l;
                    boolean pendingPurchasesAllowed = impl.p;
                    String libraryVersion = impl.b;

                    Bundle extras = new Bundle();
                    extras.putString("playBillingLibraryVersion", libraryVersion);
                    if (flowParams.f != 0) {
                      extras.putInt("prorationMode", flowParams.f);
                    }

                    if (!TextUtils.isEmpty(flowParams.b)) {
                      extras.putString("accountId", flowParams.b);
                    }

                    if (!TextUtils.isEmpty(flowParams.e)) {
                      extras.putString("obfuscatedProfileId", flowParams.e);
                    }

                    if (flowParams.h) {
                      extras.putBoolean("vr", true);
                    }

                    if (!TextUtils.isEmpty(flowParams.c)) {
                      extras.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(flowParams.c)));
                    }

                    if (!TextUtils.isEmpty(flowParams.d)) {
                      extras.putString("oldSkuPurchaseToken", flowParams.d);
                    }

                    // enablePendingPurchases is added only when both impl.l and impl.p are true.
                    if (enablePendingPurchases && pendingPurchasesAllowed) {
                      extras.putBoolean("enablePendingPurchases", true);
                    }

                    if (!firstSku.b.optString("skuDetailsToken").isEmpty()) {
                      extras.putString("skuDetailsToken", firstSku.b.optString("skuDetailsToken"));
                    }

                    if (!TextUtils.isEmpty(firstSku.c())) {
                      extras.putString("skuPackageName", firstSku.c());
                    }

                    if (!TextUtils.isEmpty(impl.r)) {
                      extras.putString("accountName", impl.r);
                    }

                    if (skus.size() > 1) {
                      ArrayList<String> additionalSkus = new ArrayList<>(skus.size() - 1);
                      for (int index = 1; index < skus.size(); index++) {
                        additionalSkus.add(skus.get(index).a());
                      }
                      extras.putStringArrayList("additionalSkus", additionalSkus);
                    }

                    // The version is 9 when impl.l is true, otherwise 7 when flowParams.h is true,
                    // otherwise 6. Since h was set to false above, it is 9 or 6 here.
                    int apiVersion = 6;
                    if (impl.l) {
                      apiVersion = 9;
                    } else if (flowParams.h) {
                      apiVersion = 7;
                    }

                    callable = new r(impl, apiVersion, firstSku, skuType, flowParams, extras);
                  } else {
                    callable = hasOldSku ? new q(impl, flowParams, firstSku) : new t(impl, firstSku, skuType);
                  }

                  // The task is handed to impl.d with a 5000 ms value, and future.get also waits
                  // at most 5000 ms. A TimeoutException or CancellationException yields z.n.
                  Future future = impl.d(callable, 5000L, null);
                  launchFailed: {
                    try {
                      Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                      // A non-zero code from the bundle becomes a BillingResult with the bundle's
                      // debug message. It is passed to impl.d.b.a.j with null purchases, and
                      // impl.c is skipped.
                      int responseCode = c.b.a.b.e.d.b_2.a(buyIntentBundle, "BillingClient");
                      String debugMessage = c.b.a.b.e.d.b_2.g(buyIntentBundle, "BillingClient");
                      if (responseCode != 0) {
                        c.b.a.b.e.d.b_2.h("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                        BillingResult.a_2 resultBuilder = BillingResult.a();
                        resultBuilder.a = responseCode;
                        resultBuilder.b = debugMessage;
                        billingResult = resultBuilder.a();
                        impl.d.b.a.j(billingResult, null);
                        break completed;
                      }

                      // The PendingIntent from the bundle is started through ProxyBillingActivity
                      // with impl.s as result receiver. The purchase outcome arrives later, not in
                      // this method.
                      Intent proxyIntent = new Intent(this, ProxyBillingActivity.class);
                      proxyIntent.putExtra("result_receiver", impl.s);
                      proxyIntent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                      startActivity(proxyIntent);
                    } catch (TimeoutException | CancellationException exception) {
                      c.b.a.b.e.d.b_2.h("BillingClient", "Time out while launching billing flow: ; for sku: " +
                          skusText
                          + "; try to reconnect");
                      billingResult = z.n;
                      break failed;
                    } catch (Exception exception) {
                      c.b.a.b.e.d.b_2.h("BillingClient", "Exception while launching billing flow: ; for sku: " +
                          skusText
                          + "; try to reconnect");
                      break launchFailed;
                    }
                    // Reached only when startActivity returned without throwing.
                    billingResult = z.l;
                    break completed;
                  }
                  billingResult = z.m;
                }
              }
            }
          } else {
            billingResult = z.m;
          }
        }
        impl.c(billingResult);
      }

      this.responseCodeToString(billingResult.a);
    } else {
      onPurchasedProductNotFound();
    }
  }

  /**
   * Called from the consume listener with the consumed purchase's b() when the response code is 0.
   */
  public void onConsumed(String sku) {
    Log.w(TAG, "onConsumed");
  }

  /**
   * Called from j with currentSku when the response code is 7.
   */
  public void onItemAlreadyOwned(String sku) {
    Log.w(TAG, "onItemAlreadyOwned");

  }

  /**
   * Ends the connection in this order: impl.d.a(), marking the connection object, unbinding,
   * clearing f and stopping q. Any exception is only logged, and the finally block sets impl.a to
   * 3 either way.
   */
  @Override
  public void onDestroy() {
    BillingClient client = this.billingClient;
    // With no client created there is nothing to end, so only the framework's onDestroy runs.
    if (client == null) { super.onDestroy(); return; }
    c.a.a.a.d_2 impl = (c.a.a.a.d_2) client;
    try {
      impl.d.a();
      if (impl.g != null) {
        c.a.a.a.d_2.a_2 connection = impl.g;
        // Both fields change while holding connection.a's monitor, so code that syncs on that
        // object sees them change together.
        synchronized (connection.a) {
          connection.c_4 = null;
          connection.b = true;
        }
      }

      // Unbinds only when both the connection and impl.f are set, then drops the connection.
      if (impl.g != null && impl.f != null) {
        c.b.a.b.e.d.b_2.e("BillingClient", "Unbinding from service.");
        impl.e.unbindService(impl.g);
        impl.g = null;
      }

      impl.f = null;
      if (impl.q != null) {
        // shutdownNow stops the tasks still running on q, and the reference is dropped.
        impl.q.shutdownNow();
        impl.q = null;
      }
    } catch (Exception exception) {
      c.b.a.b.e.d.b_2.h("BillingClient", "There was an exception while ending connection: " + exception);
    } finally {
      impl.a = 3;
    }

    super.onDestroy();
  }

  /**
   * 購入状態の変化があった場合
   */
  @Override
  public void j(
      BillingResult billingResult,
      List<? extends j> purchases) {
    // Code 0 goes on to handle purchases, 7 goes to onItemAlreadyOwned, 1 goes to onUserCanceled,
    // and any other code goes to onPurchaseError. For example, code 3 calls onPurchaseError(3).
    int responseCode = billingResult.a;

    if (responseCode != 0) {

      if (responseCode != 7) {
        if (responseCode != 1) {
          this.onPurchaseError(responseCode);
          return;
        }

        String canceledSku = this.currentSku;
        Objects.requireNonNull(canceledSku);
        this.onUserCanceled(canceledSku);
        return;
      }

      String ownedSku = this.currentSku;
      Objects.requireNonNull(ownedSku);
      this.onItemAlreadyOwned(ownedSku);
      return;
    }
    j purchase;

    // On code 0 the list must be non-null. Only a list of exactly one purchase is handled, and
    // empty or longer lists are just logged.
    Objects.requireNonNull(purchases);
    if (purchases.size() == 1) {
      purchase = purchases.get(0);

      /**
       * 承認の処理
       */
      if ((purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2) == 1
          && !purchase.c.optBoolean("acknowledged", true)) {
        // Reached only when purchaseState is not 4 (a missing key counts as 1) and acknowledged is
        // explicitly false. A missing acknowledged key defaults to true, which skips
        // acknowledgement.
        String token = purchase.a();
        if (token == null) {
          throw new IllegalArgumentException("Purchase token must be set");
        }

        c.a.a.a.a_2 acknowledgeParams = new c.a.a.a.a_2(null);
        acknowledgeParams.a = token;
        BillingClient client = billingClient;
        Objects.requireNonNull(client);
        c.a.a.a.d_2 impl = (c.a.a.a.d_2) client;
        BillingResult result;

        // Not connected gives z.m, an empty token gives z.j, and impl.l false gives z.b. If impl.d
        // returns null, impl.f() supplies the result. These cases report through t right away.
        // When impl.d returns non-null, t is not called here, and this activity has been handed to
        // m0 and r0.
        if (!impl.b()) {
          result = z.m;
          t(result);
        } else if (TextUtils.isEmpty(acknowledgeParams.a)) {
          c.b.a.b.e.d.b_2.h("BillingClient", "Please provide a valid purchase token.");
          result = z.j;
          t(result);
        } else if (!impl.l) {
          result = z.b;
          t(result);
        } else if (impl.d(new m0(impl, acknowledgeParams, this), 30000L, new r0(this)) == null) {
          result = impl.f();
          t(result);
        }
      }
      purchase.b();

    }
    else
    {
      Log.w(TAG, "onPurchasesUpdated １つのみに対応");
    }


  }

  @Override
  public void t(BillingResult billingResult) {
    int responseCode = billingResult.a;
    if (responseCode != 0) {
      responseCodeToString(responseCode);
    }
    onAcknowledgePurchaseResponse(billingResult);
  }

  /**
   * 承認の結果: 上書きする前提.
   */
  public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
  }


  public void querySkuDetails(List<String> skuList) {
    for (String skuId : skuList) {
      String.valueOf(skuId);
    }

    /**
     * SKUリストを作成
     */
    ArrayList<String> skus = new ArrayList<>(skuList);

    BillingClient client = this.billingClient;
    Objects.requireNonNull(client);
    // On code 0 the listener stores details (even null) in skuDetailsList and reports a copy, or
    // an empty list when details are null. On other codes it reports an empty list and leaves the
    // earlier skuDetailsList in place.
    o listener = new o() {
      @Override
      public void a(BillingResult billingResult, List<SkuDetails> details) {
        int responseCode = billingResult.a;
        if (responseCode == 0) {
          skuDetailsList = details;
          if (details == null) {
            onSkuDetailsResponse(responseCode, Collections.<SkuDetails>emptyList());
          } else {
            ArrayList<SkuDetails> result = new ArrayList<>(details.size());
            for (SkuDetails detail : details) {
              result.add(detail);
            }
            onSkuDetailsResponse(responseCode, result);
          }
        } else {
          onSkuDetailsResponse(responseCode, Collections.<SkuDetails>emptyList());
        }
      }
    };
    c.a.a.a.d_2 impl = (c.a.a.a.d_2) client;
    BillingResult result;
    // Without a connection, z.m goes straight to the listener, so onSkuDetailsResponse runs on the
    // caller's thread.
    if (!impl.b()) {
      result = z.m;
    } else {
      if (TextUtils.isEmpty("inapp")) {
        c.b.a.b.e.d.b_2.h("BillingClient",
            "Please fix the input params. SKU type can't be empty.");
        result = z.g;
      } else {
        // A non-null return means the task was scheduled and the listener will be called later. A
        // null return takes its result from impl.f(), delivered with null details.
        if (impl.d(new e0(impl, "inapp", skus, null, listener), 30000L, new g0(listener)) != null)
          return;

        result = impl.f();
      }
    }
    listener.a(result, null);
  }

  /**
   * 関数枠だけ.
   */
  public void onSkuDetailsResponse(
      int responseCode,
      List<? extends SkuDetails> skuDetails) {

    /**
     * 上書きする前提... なので中身は不要.
     */
    Log.w(TAG, "このメソッドは上書きする前提: onResponseQuerySkuList()");

  }


  /**
   * Called by j for response codes other than 0, 1 and 7.
   */
  public void onPurchaseError(int responseCode) {
    Log.w(TAG, "onPurchaseError");
    responseCodeToString(responseCode);
  }

  /**
   * Called by purchaseProduct when the id is not in skuDetailsList, including before any
   * successful query.
   */
  public void onPurchasedProductNotFound() {
    /**
     * 上書きする前提... なので中身は不要.
     */
    Log.w(TAG, "このメソッドは上書きする前提: onStartPurchasedNotFoundProduct()");
  }

  public void onUserCanceled(String sku) {
    /**
     * 上書きする前提... なので中身は不要.
     */
    Log.w(TAG, "onUserCanceled");

  }


  /**
   * 指定した SKU の購入済みアイテムを消費する.
   */
  public void consumePurchase(final String sku) {
    // Reads the client's stored "inapp" purchases through a(). On code 0 it keeps those whose
    // purchaseState is not 4 (a missing key counts as 1). On any other code the list is empty and
    // nothing is consumed.
    BillingClient queryClient = this.billingClient;
    Objects.requireNonNull(queryClient);
    j.a_2 purchasesResult = queryClient.a("inapp");
    List<j> purchasedList;
    if (purchasesResult.b.a == 0) {
      Iterable purchasesIterable = purchasesResult.a;
      Objects.requireNonNull(purchasesIterable);
      ArrayList<j> filtered = new ArrayList<>();

      for (Object item : purchasesIterable) {
        j candidate = (j) item;
        boolean purchased = (candidate.c.optInt("purchaseState", 1) != 4 ? 1 : 2)
            == 1;

        if (purchased)
          filtered.add(candidate);
      }
      purchasedList = filtered;
    } else {
      purchasedList = Collections.emptyList();
    }

    final List<j> purchasedItems = purchasedList;
    int size = purchasedItems.size();
    // Each kept purchase that is acknowledged (a missing key counts as true) and whose b() equals
    // sku gets its own consume request, so several matches send several requests.
    for (int index = 0; index < size; index++) {
      j purchase = purchasedItems.get(index);
      boolean acknowledged = purchase.c.optBoolean("acknowledged", true);
      if (acknowledged && TextUtils.equals(purchase.b(), sku)) {
          String purchaseToken = purchase.a();
          // A null token throws, which also stops the loop before any remaining purchases are
          // handled.
          if (purchaseToken == null) {
            throw new IllegalArgumentException(
                "Purchase token must be set");
          }

          h tokenParams =
              new h(null);
          tokenParams.a = purchaseToken;
          BillingClient client = billingClient;
          Objects.requireNonNull(client);

          // The listener matches the returned token against a() of the kept purchases (the last
          // match wins). It calls onConsumed only for code 0 with a match, and has no failure
          // callback.
          i listener = new i() {
            @Override
            public void a(BillingResult billingResult, String purchaseToken) {
              int responseCode = billingResult.a;

              j perchase = null;
              for (j item : purchasedItems) {
                Objects.requireNonNull(item);
                boolean aboutToken = TextUtils.equals(item.a(), purchaseToken);
                if (aboutToken) {
                  perchase = item;
                }
              }

              if (responseCode == 0 && perchase != null) {
                onConsumed(perchase.b());
              }
            }
          };

          final c.a.a.a.d_2 Billing = (c.a.a.a.d_2) client;
          BillingResult result;
          // Without a connection the result is z.m. A non-null return from Billing.d means the
          // consume was scheduled and its result arrives through the listener, so the loop moves
          // on. A null return takes its result from impl.f().
          if (!Billing.b()) {
            result = z.m;
          } else {
            j0 sub = new j0(Billing, tokenParams, listener);
            if (Billing.d(sub, 30000L, new i0(listener, tokenParams)) != null) {
              continue;
            }
            result = Billing.f();
          }

          // A result that did not go through the scheduled task is reported to the same listener
          // with this purchase's token.
          listener.a(result, tokenParams.a);

      }
    }


  }

  /**
   * Maps the codes -2 through 8 to their names. Any other code, for example 12, gives an empty
   * string.
   */
  public String responseCodeToString(int responseCode) {
    String name;
    switch (responseCode) {
      case -2:
        name = "FEATURE_NOT_SUPPORTED";
        break;
      case -1:
        name = "SERVICE_DISCONNECTED";
        break;
      case 0:
        name = "OK";
        break;
      case 1:
        name = "USER_CANCELED";
        break;
      case 2:
        name = "SERVICE_UNAVAILABLE";
        break;
      case 3:
        name = "BILLING_UNAVAILABLE";
        break;
      case 4:
        name = "ITEM_UNAVAILABLE";
        break;
      case 5:
        name = "DEVELOPER_ERROR";
        break;
      case 6:
        name = "ERROR";
        break;
      case 7:
        name = "ITEM_ALREADY_OWNED";
        break;
      case 8:
        name = "ITEM_NOT_OWNED";
        break;
      default:
        name = "";
    }

    return name;
  }

}
