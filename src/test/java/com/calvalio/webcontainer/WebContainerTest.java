/*
 * Drives the web container end to end under Robolectric, from opening a page to closing the
 * screen. A temporary HTML page is opened through WebContainer.openWebContainer, and the started
 * WebContainerActivity is built from the captured intent. Page loading is then finished by hand
 * through the shadow WebViewClient. A bridge call from the page is simulated by feeding a JSON
 * message to the WebChromeClient's onJsPrompt, and the native reply is read back from the last
 * JavaScript the shadow web view evaluated. The shared listener records close and third-app
 * requests in events, and the tests compare whole lists of these.
 */
package com.calvalio.webcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.JsPromptResult;

import com.calvalio.webcontainer.bridgehandler.DisposeJSBridgeHandler;
import com.calvalio.webcontainer.jsbridge.JSCallBackFunction;
import com.calvalio.webcontainer.jsbridge.UriIntercept;
import com.calvalio.webcontainer.outer.WebContainer;
import com.calvalio.webcontainer.outer.WebContainerActivity;
import com.calvalio.webcontainer.outer.WebContainerListener;
import com.gs.events.EventListener;
import com.gs.events.GsLogicEventHelper;
import com.obratix.android.proxy.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebContainerTest {
    /**
     * Filled in call order by the listener below; JUnit makes a new test instance per test method,
     * so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    private Application app;
    private String pageUrl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The page registers the listenMessageFromNative handler, which is the name native
        // messages are addressed to in messagesPassBetweenNativeAndPage.
        File page = File.createTempFile("page", ".html");
        Files.writeString(page.toPath(), "<html><body><script>WebViewJavascriptBridge.registerHandler("
                + "'listenMessageFromNative',function(d,r){r('got '+d);});</script></body></html>");
        // A file: URI, so the test can compare it directly with the URL the web view last loaded.
        pageUrl = page.toURI().toString();
    }

    /**
     * Every close and third-app request lands here; the third-app entry keeps the full URL so the
     * policy test can tell the two links apart.
     */
    private final WebContainerListener listener = new WebContainerListener() {
        @Override
        public void onWebContainerCloseCallback() {
            events.add("closed");
        }

        @Override
        public void onWebContainerAskOpenThirdApp(String url) {
            events.add("third:" + url);
        }
    };

    /** Opens the container as a caller does and starts the screen it asked for. */
    private ActivityController<WebContainerActivity> open(BusinessInfo info) {
        // Passes one extra header, X-Test, which the first test finds among the web view's last
        // additional HTTP headers.
        WebContainer.openWebContainer(pageUrl, true, Collections.singletonMap("X-Test", "1"), info, listener);
        // openWebContainer starts the screen rather than returning it, so the intent is taken from
        // the application's list of started activities.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebContainerActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs the activity through create, start, resume and visible, so the web view
        // exists and its load call has been made.
        return Robolectric.buildActivity(WebContainerActivity.class, started).setup();
    }

    /**
     * The shadow web view never finishes loading on its own, so onPageFinished is called with the
     * last loaded URL; this is where the bridge script is injected and held messages are flushed,
     * as the first and third tests assert.
     */
    public static CommonWebView finishLoad(Activity activity, int id) {
        CommonWebView view = activity.findViewById(id);
        ShadowWebView shadow = shadowOf(view);
        shadow.getWebViewClient().onPageFinished(view, shadow.getLastLoadedUrl());
        return view;
    }

    /** The page side of a bridge call: prompt("WebViewJavascriptBridge", json), as the injected script sends it. */
    public static JSONObject callFromPage(CommonWebView view, String handler, String data) throws Exception {
        // The callbackId cb_1 is what the native reply must echo back as responseId.
        String message = new JSONObject().put("handlerName", handler).put("data", data)
                .put("callbackId", "cb_1").toString();
        // A do-nothing confirm listener: the reply reaches the page through evaluated JavaScript,
        // not through the prompt result.
        JsPromptResult result = new JsPromptResult(r -> { });
        // onJsPrompt has to return true, meaning the bridge claimed this prompt instead of letting
        // a dialog show.
        assertTrue(shadowOf(view).getWebChromeClient().onJsPrompt(view, "", "WebViewJavascriptBridge", message, result));
        // A handler may answer by posting to the main looper, so it is drained before the reply is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return lastMessageToPage(view);
    }

    static JSONObject lastMessageToPage(CommonWebView view) throws Exception {
        String js = shadowOf(view).getLastEvaluatedJavascript();
        String prefix = "WebViewJavascriptBridge._handleMessageFromNative(";
        // Passing js as the message makes a failed check show the script that was actually
        // evaluated.
        assertTrue(js, js.startsWith(prefix));
        // Strips the prefix and the last two characters to leave the JSON argument, e.g.
        // WebViewJavascriptBridge._handleMessageFromNative({"a":1}); gives {"a":1}.
        return new JSONObject(js.substring(prefix.length(), js.length() - 2));
    }

    @Test
    public void openWebContainerLoadsPageAnswersBusinessInfoAndReportsClose() throws Exception {
        ActivityController<WebContainerActivity> controller = open(new BusinessInfo() {
            @Override
            public String getGameInfo() {
                return "{\"appid\":\"7001\"}";
            }
        });
        CommonWebView view = finishLoad(controller.get(), R.id.wv_gsc_web_container);
        // The bridge script is injected at page finish, so it is the last JavaScript evaluated
        // before any bridge call.
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge="));
        assertEquals(pageUrl, shadowOf(view).getLastLoadedUrl());
        assertEquals("1", shadowOf(view).getLastAdditionalHttpHeaders().get("X-Test"));

        // getGameInfo answers with the BusinessInfo text unchanged as responseData, tied to the
        // call by responseId.
        JSONObject reply = callFromPage(view, "getGameInfo", "");
        assertEquals("cb_1", reply.getString("responseId"));
        assertEquals("{\"appid\":\"7001\"}", reply.getString("responseData"));

        // A one-element array because the anonymous handler can only capture effectively final
        // locals.
        boolean[] disposed = new boolean[1];
        // Added locally after load; destroying the activity must call this handler's dispose.
        view.addHandlerLocal("disposable", new DisposeJSBridgeHandler() {
            @Override
            public void dispose() {
                disposed[0] = true;
            }

            @Override
            public void handler(android.content.Context context, String arg, JSCallBackFunction callBack) {
            }
        });
        // Tearing the screen down both disposes the handler and reports exactly one close to the
        // listener.
        controller.pause().stop().destroy();
        assertTrue(disposed[0]);
        assertEquals(Collections.singletonList("closed"), events);
    }

    @Test
    public void kvWriteThenKvReadReturnsValue() throws Exception {
        CommonWebView view = finishLoad(open(new BusinessInfo()).get(), R.id.wv_gsc_web_container);
        // Replies carry a JSON string inside responseData, so it is parsed a second time; status
        // "0" marks a successful write.
        JSONObject written = new JSONObject(callFromPage(view, "kvWrite", "{\"key\":\"score\",\"value\":\"42\"}").getString("responseData"));
        assertEquals("0", written.getString("status"));
        JSONObject read = new JSONObject(callFromPage(view, "kvRead", "{\"key\":\"score\"}").getString("responseData"));
        assertEquals("42", read.getString("value"));
        // A key that was never written reads back as an empty value, not as an error.
        JSONObject missing = new JSONObject(callFromPage(view, "kvRead", "{\"key\":\"none\"}").getString("responseData"));
        assertEquals("", missing.getString("value"));
        // Data that is not JSON still gets a reply, with status "-1".
        JSONObject bad = new JSONObject(callFromPage(view, "kvWrite", "not json").getString("responseData"));
        assertEquals("-1", bad.getString("status"));
    }

    @Test
    public void messagesPassBetweenNativeAndPage() throws Exception {
        WebContainerActivity activity = open(new BusinessInfo()).get();
        CommonWebView view = activity.findViewById(R.id.wv_gsc_web_container);
        // sent before the page has loaded: held until the bridge script is in the page
        GsLogicEventHelper.sendMessageToWebContainer("{\"hello\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing has been evaluated yet, so a null last script shows the message was held rather
        // than sent.
        assertNull(shadowOf(view).getLastEvaluatedJavascript());
        finishLoad(activity, R.id.wv_gsc_web_container);
        // Finishing the load injects the bridge and then flushes the held message, so the last
        // evaluated script is that message.
        JSONObject toPage = lastMessageToPage(view);
        assertEquals("listenMessageFromNative", toPage.getString("handlerName"));
        assertEquals("{\"hello\":1}", toPage.getString("data"));

        List<Object> received = new ArrayList<>();
        // cancelAllListenFromWeb at the end removes this listener again, so later tests don't
        // receive page messages.
        GsLogicEventHelper.listenFromWebContainer(new EventListener() {
            @Override
            public void onEvent(Object... args) {
                received.add(args[0]);
            }
        });
        // sendMessageToNative hands the data to the listener as its first argument and answers the
        // page with status "0".
        JSONObject reply = callFromPage(view, "sendMessageToNative", "from page");
        assertEquals(Collections.singletonList("from page"), received);
        assertEquals("0", new JSONObject(reply.getString("responseData")).getString("status"));
        GsLogicEventHelper.cancelAllListenFromWeb();
    }

    @Test
    public void closingOneContainerKeepsTheOtherListeningToNative() throws Exception {
        ActivityController<WebContainerActivity> first = open(new BusinessInfo());
        CommonWebView second = finishLoad(open(new BusinessInfo()).get(), R.id.wv_gsc_web_container);
        // Destroying the first container must not stop the second from receiving, so a message
        // sent afterwards still reaches the second page.
        first.pause().stop().destroy();
        GsLogicEventHelper.sendMessageToWebContainer("{\"still\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"still\":1}", lastMessageToPage(second).getString("data"));
    }

    @Test
    public void viewCreatedInCodeAnswersThePage() throws Exception {
        // A CommonWebView built in code, outside the container screen, still answers bridge calls.
        CommonWebView view = new CommonWebView(Robolectric.buildActivity(Activity.class).setup().get());
        // Load finishing is triggered by hand as in finishLoad, with an empty URL since nothing
        // was loaded.
        shadowOf(view).getWebViewClient().onPageFinished(view, "");
        JSONObject read = new JSONObject(callFromPage(view, "kvRead", "{\"key\":\"none\"}").getString("responseData"));
        assertEquals("", read.getString("value"));
        view.destroy();
    }

    @Test
    public void urlPolicyOpensWhitelistedAppsAndBlocksOthers() {
        WebContainerActivity activity = open(new BusinessInfo()).get();
        CommonWebView view = activity.findViewById(R.id.wv_gsc_web_container);
        android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();

        // the link is loaded once, by the intercept, so the web view is told not to load it again
        assertTrue(client.shouldOverrideUrlLoading(view, "https://example.com/next"));
        // The intercept loads the https link itself, so it shows up as the last loaded URL.
        assertEquals("https://example.com/next", shadowOf(view).getLastLoadedUrl());
        // The same UriIntercept also serves as the download listener, used again at the end of
        // this test.
        assertTrue(shadowOf(view).getDownloadListener() instanceof UriIntercept);

        // An activity for this scheme is added to the shadow package manager, so a view intent for
        // it resolves.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("weixin");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.tencent.mm", "Main"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.tencent.mm", "Main"), filter);
        // Both app links return true so the web view never loads them itself, but only the first
        // is actually started.
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://dl/business"));
        assertEquals("weixin://dl/business", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view, "evil://run"));
        // No activity was started for the second link.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Both links reach the listener in order with their full URLs, whether or not they were
        // started.
        assertEquals(List.of("third:weixin://dl/business", "third:evil://run"), events);

        ((UriIntercept) shadowOf(view).getDownloadListener()).onDownloadStart("https://example.com/a.apk", "", "", "", 1);
        // A download start opens a chooser instead of downloading inside the web view.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
