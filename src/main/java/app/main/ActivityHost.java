/*
 * Declares what the runtime can ask of the hosting activity: a Gson instance, permission requests
 * answered with two string lists, starting and stopping the location service, billing setup and
 * purchases, update checks, the web view, the picture picker, and back or finish actions.
 */
package app.main;

import com.google.gson.Gson;

import java.util.List;

import jp.draratro.soundar.nijimeguri.purchase.ProductItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public interface ActivityHost {
    Gson getGson();
    void openPicturePicker();
    void finishAndRemoveTask();
    void requestPermissions(List<String> permissions,
                            Function2<? super List<String>, ? super List<String>, Unit> callback);
    void startLocationService();
    void purchaseProduct(String sku);
    void checkForAppUpdate();
    void showWebView();
    void stopLocationService();
    void registerProducts(List<ProductItem> products);
    void connectBilling();
    void performBackButton();
}
