/*
 * Receives the store's product list and forwards it through the activity's platform runtime as a
 * PurchaseRegistProducts event, always with a true flag and the message "success".
 */
package app.main;

import java.util.List;
import java.util.Objects;

import jp.draratro.soundar.nijimeguri.MainActivity;
import jp.draratro.soundar.nijimeguri.PlatformRuntime;
import jp.draratro.soundar.nijimeguri.purchase.StoreProduct;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class StoreProductsCallback extends Lambda<Unit> implements Function1<List<? extends StoreProduct>, Unit> {

    public final MainActivity activity;

    public StoreProductsCallback(MainActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public Unit invoke(List<? extends StoreProduct> storeProducts) {
        PlatformRuntime runtime = this.activity.platformRuntime;

        // A null runtime throws here before any event is sent, so this callback must only run
        // after the activity has set platformRuntime.
        Objects.requireNonNull(runtime);
        runtime.sendEvent("PurchaseRegistProducts", activity.gson.toJson(new MainActivity.PurchaseRegistProductsEvent(true, "success", kotlin.collections.CollectionsKt.toList(storeProducts))));
        return Unit.INSTANCE;
    }
}
