/*
 * Drives scan-to-buy on the ScanContainerActivity, started either through a route or through
 * IScan.openScan. openScanner builds the scanner from the started intent and waits until its view
 * model has shop info. show turns text into a QR code image, points the camera.picture system
 * property at it, and pauses and resumes the scanner so the camera reads it. Results are checked
 * in the scanner's views, in dialogs, in the screens it starts, and in the server requests found
 * by lastRequest. @After destroys every scanner and clears every system property set by @Before or
 * show.
 */
package com.raldavik.scanbuy;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.widget.TextView;

import com.garsabex.scan.activity.ScanContainerActivity;
import com.garsabex.scan.activity.ScanTipsActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.raldavik.runtime.IScan;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.scanbuy.viewmodel.ScanBuyViewModel;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.testsupport.ShopServerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import shopstub.Req;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanBuyTest extends ShopServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity home = Robolectric.setupActivity(Activity.class);
    /** The scanners opened, closed after each test: the cart module outlives the test's app and would feed them. */
    private final List<ActivityController<?>> scanners = new ArrayList<>();

    /** Near shop 12 (示例超市人民广场店), as the location stand-in reports it. */
    @Before
    public void locateNearShop12() {
        System.setProperty("location.latitude", "31.2306");
        System.setProperty("location.longitude", "121.4735");
    }

    @After
    public void closeScannersAndClearSettings() {
        for (ActivityController<?> scanner : scanners) {
            // setup() left each scanner resumed, so it is taken down in lifecycle order: pause,
            // stop, destroy.
            scanner.pause().stop().destroy();
        }
        for (String property : new String[]{"location.latitude", "location.longitude", "camera.picture"}) {
            System.clearProperty(property);
        }
    }

    @Test
    public void scanningAnItemCodeAddsItToTheScanBuyCart() throws Exception {
        Router.openUri(UrlProvider.URI_SCAN_BUY, home);
        // Sets up the screen the route started; openScanner then takes the scanner that screen
        // started.
        open();
        ActivityController<ScanContainerActivity> scanner = openScanner();
        TextView count = scanner.get().findViewById(R.id.cart_item_count);
        // The count stays empty until the cart has loaded, so parsing waits until then.
        await(() -> !count.getText().toString().isEmpty());
        int before = Integer.parseInt(count.getText().toString());

        show(scanner, "6901234567892");
        // One scan must add exactly one item; for example, a count of 3 must become 4.
        await(() -> count.getText().toString().equals(String.valueOf(before + 1)));
        Req add = lastRequest("/lianhua/smg/cart/item/add");
        assertEquals("6901234567892", add.param("code"));
        // Shop 12 is the nearest shop for the coordinates set in @Before.
        assertEquals("12", add.param("shop"));
    }

    @Test
    public void aShopCodeSwitchesTheShop() throws Exception {
        // Opens the scanner directly in "scan" mode, with no route screen in between.
        ModuleManager.getModule(IScan.class).openScan(home, "com.raldavik.scanbuy.view.ScanBuySupplier",
                Collections.singletonMap("mode", "scan"));
        ActivityController<ScanContainerActivity> scanner = openScanner();

        show(scanner, "SMGSHOP13");
        // A shop code asks for confirmation first; pressing OK switches the shop name and then
        // reloads the cart for shop 13.
        await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(com.raldavik.sjlh.common.R.id.ok_cancel_dialog_ok).performClick();
        assertEquals("当前店铺： 示例超市徐家汇店",
                ((TextView) scanner.get().findViewById(R.id.shop_name)).getText().toString());
        // lastRequest finds the newest getMemberCart request, so the wait ends only once that
        // request carries shop 13.
        await(() -> "13".equals(lastRequest("/lianhua/smg/cart/getMemberCart").param("shop")));
    }

    @Test
    public void aUrlThatIsNotAllowedGoesToTheTips() throws Exception {
        ModuleManager.appLaunch(); // as the guide screen does: the interception takes its whitelist from the config
        ModuleManager.getModule(IScan.class).openScan(home, "com.raldavik.scanbuy.view.ScanBuySupplier",
                Collections.singletonMap("mode", "scan"));
        ActivityController<ScanContainerActivity> scanner = openScanner();

        // The interception refuses it: its host is not in the config's interception whitelist.
        show(scanner, "http://promo.other.example/");
        // The refused URL starts the tips screen, which open() then builds from its intent.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity tips = open();
        assertTrue(tips instanceof ScanTipsActivity);
        // The tips screen shows the scanned text unchanged.
        assertEquals("http://promo.other.example/", ((TextView) tips.findViewById(com.garsabex.scan.R.id.scan_tip2)).getText().toString());
    }

    /** Opens the scanner the router started and waits for the nearest shop, which comes from the location. */
    private ActivityController<ScanContainerActivity> openScanner() {
        ActivityController<ScanContainerActivity> scanner = Robolectric.buildActivity(ScanContainerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        scanners.add(scanner);
        // ViewModelProviders.of with the scanner activity returns that activity's own view model,
        // the one its views use.
        ScanBuyViewModel model = ViewModelProviders.of(scanner.get()).get(ScanBuyViewModel.class);
        await(() -> model.getShopInfoGeneralLiveData().getValue() != null);
        return scanner;
    }

    /** Puts a QR code of the text before the camera, which opens again on resume. */
    private static void show(ActivityController<?> scanner, String text) throws Exception {
        // 240 by 240 QR code. A set matrix cell becomes black (0) and a clear cell becomes white
        // (0xFFFFFF).
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // Writes to a temporary PNG that is deleted when the JVM exits, and the property gives its
        // path.
        File file = File.createTempFile("code", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        System.setProperty("camera.picture", file.getPath());
        scanner.pause().resume();
    }

    private Activity open() throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Builds the class named in the intent; asSubclass throws ClassCastException if that class
        // is not an Activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    private static Req lastRequest(String path) {
        Req last = null;
        // Walks an array copy rather than the live collection. The last match wins, and null is
        // returned if the path was never requested.
        for (Req req : server.requests().toArray(new Req[0])) {
            if (req.path().equals(path)) {
                last = req;
            }
        }
        return last;
    }
}
