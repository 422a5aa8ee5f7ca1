/*
 * Tests the main app's place pickers. SearchPlaceActivity searches places by keyword, and
 * ChoiceAddressActivity lists a member's saved addresses. Both report the chosen place by posting
 * action_update_landmark, which the @Before watcher collects into landmarks. search builds the
 * search screen for the home referrer and types the keyword; pick taps the first row and waits for
 * the screen to finish and a landmark to arrive. Effects on the server side are read back from the
 * server's store and its request log.
 */
package com.raldavik.sjlh.app.main.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.raldavik.glue.SActionManager;
import com.raldavik.network.SimplyHttp;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.util.LocationAlloter;
import com.raldavik.sjlh.common.base.BridgeProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.model.Landmark;
import com.raldavik.testsupport.ShopServerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shopstub.Req;
import shopstub.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationPickTest extends ShopServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Landmark> landmarks = new ArrayList<>();

    @Before
    public void watchLandmarks() {
        // Casts argObject to Landmark, so a message carrying any other object would throw
        // ClassCastException inside the watcher.
        SActionManager.getInstance().registerActionWatch((action, msg) -> landmarks.add((Landmark) msg.argObject), "action_update_landmark");
    }

    @Test
    public void pickingASearchedPlaceReturnsItToTheRequester() {
        SearchPlaceActivity activity = search("人民");
        pick(activity);
        assertEquals("1001", landmarks.get(0).getLandmarkId());
        assertEquals("人民广场", landmarks.get(0).getLandmarkName());
        // The requester is told through the result code that the search finished with a pick.
        assertEquals(SearchPlaceActivity.FINISH_SEARCHPLACE, shadowOf(activity).getResultCode());
    }

    @Test
    public void aNewPlaceIsAddedAsALandmarkFirst() {
        // This place is not among the seeded landmarks, so picking it first adds a new landmark;
        // that landmark is the last entry in the home seed's array.
        pick(search("徐家汇公园"));
        JSONArray known = server.store().seed("home").getJSONArray("landmarks");
        String added = known.getJSONObject(known.size() - 1).getString("landmarkId");
        assertEquals("徐家汇公园", known.getJSONObject(known.size() - 1).getString("name"));
        // The landmark reported to the requester carries the id the server just gave the new
        // place.
        assertEquals(added, landmarks.get(0).getLandmarkId());
    }

    @Test
    public void aSearchFindingNothingShowsNothingFound() {
        SearchPlaceActivity activity = search("火星基地");
        // The not-found view appears only after the search has returned nothing, so findViewById
        // is null until then.
        await(() -> activity.findViewById(R.id.state_choiceLocation_noLocation_name) != null);
        assertEquals("火星基地", ((TextView) activity.findViewById(R.id.state_choiceLocation_noLocation_name)).getText().toString());
        activity.findViewById(R.id.state_choiceLocation_noLocation_ok).performClick();
        assertEquals("com.raldavik.feedback.FeedbackActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void choosingAnAddressUpdatesTheLandmark() throws Exception {
        // Logs in as member 10001 by putting a session cookie for the URL prefix into SimplyHttp's
        // cookie manager, so the address list loads for that member.
        SimplyHttp.getConfig().getCookieManager().put(URI.create(UrlProvider.getUrlPrefix()), Collections.singletonMap(
                "Set-Cookie", Collections.singletonList(Store.sessionCookie(server.store().newSession("10001")))));
        // Sets 1001 as the current landmark id before the screen opens.
        BridgeProvider.instance(app).setJSLandmarkId("1001");
        ChoiceAddressActivity activity = Robolectric.setupActivity(ChoiceAddressActivity.class);
        click(activity.findViewById(R.id.choice_address_listView));
        await(() -> !landmarks.isEmpty());

        assertEquals("1001", landmarks.get(0).getLandmarkId());
        assertEquals("西藏中路120号", landmarks.get(0).getLandmarkName());
        // Choosing the address must also send useAddress.do with that address's id, 501, which may
        // arrive after the landmark does.
        await(() -> used("501"));
    }

    private SearchPlaceActivity search(String keyword) {
        // The title carries the city name, and REFER_HOME makes the search act for the home
        // referrer.
        Intent intent = new Intent(app, SearchPlaceActivity.class).putExtra("title", "上海市").putExtra("referType", LocationAlloter.REFER_HOME);
        SearchPlaceActivity activity = Robolectric.buildActivity(SearchPlaceActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.choiceLocation_edit)).setText(keyword);
        return activity;
    }

    private void pick(SearchPlaceActivity activity) {
        click(activity.findViewById(R.id.choiceLocation_locationListView));
        await(() -> activity.isFinishing() && !landmarks.isEmpty());
    }

    /** Taps the first row once the list has rows. */
    private static void click(ListView list) {
        // Rows appear only after the server answers, so the click waits for a non-empty list.
        await(() -> list.getCount() > 0);
        // Passes a fresh row view for position 0, with id 0, as a tap on the first row would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    private boolean used(String addressId) {
        // Holds the request list's monitor while iterating it, then returns true on the first
        // useAddress.do request that carries the given addressId.
        synchronized (server.requests()) {
            for (Req req : server.requests()) {
                if (req.path().equals("/member/useAddress.do") && addressId.equals(req.param("addressId"))) {
                    return true;
                }
            }
        }
        return false;
    }
}
