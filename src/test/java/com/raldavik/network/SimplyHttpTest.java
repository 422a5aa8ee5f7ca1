/*
 * Tests the network layer against stub server routes. call() builds a JSON request bound to this
 * object under the name "call". The result reaches onSuccess or onFailed through the
 * @NetworkCallback with that name and type, which stores it in delivered. Route handlers keep the
 * Req in received so tests can check its headers, method and params. failures() counts the
 * statistics rows tagged interfaceCallFailure.
 */
package com.raldavik.network;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;

import com.raldavik.network.bean.CommonResponse;
import com.raldavik.network.bean.CompleteResponse;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.impl.urlconnection.UrlConnection;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.security.Safe;
import com.raldavik.sjlh.app.main.model.BaseEntity;
import com.raldavik.sjlh.app.main.module.connection.ServiceInterface.NetworkManager;
import com.raldavik.sjlh.app.main.module.connection.ServiceInterface.OnResponseListener;
import com.raldavik.statistics.db.StatisticsDBUtil;
import com.raldavik.testsupport.ShopServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import shopstub.Reply;
import shopstub.Req;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SimplyHttpTest extends ShopServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until a callback fires; JUnit makes a new test object per test, so it starts null
     * each time.
     */
    private Object delivered;
    private Req received;

    /**
     * The name must match into(this, "call") for this method to be called.
     */
    @NetworkCallback(name = "call", type = ResponseType.SUCCESS)
    private void onSuccess(CommonResponse response) {
        delivered = response;
    }

    @NetworkCallback(name = "call", type = ResponseType.FAILED)
    private void onFailed(CommonError error) {
        delivered = error;
    }

    private Object call(String path) throws InterruptedException {
        RequestBuilder.obtain().setUrl("http://daily.shop.example" + path).into(this, "call")
                .buildJsonRequest(CommonResponse.class).send();
        // Polls up to 500 times with 10 ms sleeps (about 5 s), idling the main looper each round
        // so work posted there can run.
        for (int i = 0; i < 500 && delivered == null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        return delivered;
    }

    @Test
    public void signedRequestDeliversTheParsedResponse() throws Exception {
        server.route("/infra/ok", req -> {
            received = req;
            return Reply.ok("pong");
        });
        // The query keeps the order b=2&a=1, and the sn header must equal getParamSN over that
        // same string.
        CommonResponse response = (CommonResponse) call("/infra/ok?b=2&a=1");
        assertTrue(response.isStatus());
        assertFalse(response instanceof CommonError);
        assertEquals(Safe.getInstance().getPublicKey(app), received.header("ak"));
        assertEquals(Safe.getInstance().getParamSN(app, "b=2&a=1"), received.header("sn"));
    }

    @Test
    public void aPostedBodyArrivesAsItsFieldsAndItsSuccessIsNoFailure() throws Exception {
        // Launches the modules first; failures() later reads the statistics DB.
        ModuleManager.appLaunch();
        server.route("/infra/form", req -> {
            received = req;
            return Reply.ok("saved");
        });
        Activity activity = Robolectric.setupActivity(Activity.class);
        new NetworkManager(activity, "http://daily.shop.example/infra/form", new OnResponseListener<BaseEntity>(BaseEntity.class) {
            @Override
            public void onResponse(BaseEntity entity) {
                delivered = entity;
            }

            @Override
            public void onError(String error) {
            }
        }).setPost().setBody("lat=31.2&name=" + URLEncoder.encode("人民 广场&1")).setResponseRunUI(activity).connect();
        // The body was URL-encoded, and the server decodes name back to its original text.
        await(() -> delivered != null);
        assertEquals("POST", received.method());
        assertEquals("人民 广场&1", received.param("name"));

        // The sleep gives any late failure record time to appear; a success must add none.
        Thread.sleep(300);
        assertEquals(0, failures());

        // a failed call without a server code is still recorded
        new NetworkManager(activity, "http://daily.shop.example/infra/broken", null).connect();
        await(() -> failures() == 1);
    }

    private int failures() {
        // try-with-resources closes the cursor after counting.
        try (Cursor failures = StatisticsDBUtil.getInstance(app).getDb().rawQuery(
                "select tagvalue from statistics where tagkey = ?", new String[]{"interfaceCallFailure"})) {
            return failures.getCount();
        }
    }

    @Test
    public void theUrlConnectionNetworkReturnsAnErrorAnswersStatusAndBody() throws Exception {
        // Answers with a 404 HTTP status as well as the fail body.
        server.route("/infra/missing", req -> Reply.fail(404, "gone").status(404));
        CompleteResponse answer = new UrlConnection().performRequest(
                RequestBuilder.obtain().setUrl("http://daily.shop.example/infra/missing").buildStringRequest());
        // UrlConnection returns the error status and body rather than failing the call.
        assertEquals(404, answer.getResponseCode());
        assertTrue(new String(answer.getResponseBody(), "UTF-8").contains("gone"));
    }

    @Test
    public void refusedRequestDeliversACommonError() throws Exception {
        // The numeric code 10212 comes back as the string "10212", and the message is kept as
        // sent.
        server.route("/infra/refused", req -> Reply.fail(10212, "not logged in"));
        CommonError error = (CommonError) call("/infra/refused");
        assertEquals("10212", error.getResponseCode());
        assertEquals("not logged in", error.getMessage());
    }
}
