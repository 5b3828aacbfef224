/*
 * Robolectric tests that drive MainDao and BoardDao against a MockWebServer and check the exact
 * request each call sends. setUp points the portal host at the server through the host system
 * property, so the DAOs keep using PORTAL URLs. Most assertions compare an echoed request line
 * with an expected string; reply replaces the echo with a canned response to reach error branches.
 * Example builds its own client, makes the same kinds of calls and only prints the results.
 */
package com.solmelio.gansu;

import com.google.gson.Gson;
import com.solmelio.gansu.common.base.CommonResponse;
import com.solmelio.gansu.common.network.http.NetworkClient;
import com.solmelio.gansu.dao.model.params.main.*;
import com.solmelio.gansu.dao.model.params.subscribe.CommonParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.*;
import com.solmelio.gansu.dao.model.params.user.*;
import com.solmelio.gansu.dao.network.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.*;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.*;

import static org.junit.Assert.*;

// The server answers a request with its method, path and body as message and id, or with `reply`.
@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    /**
     * The trailing slash matters: the tests append names such as "v" directly, and relative paths
     * resolve under it.
     */
    private static final String PORTAL = "https://county-portal.example/";
    /**
     * As a rule, the server starts before each test and shuts down after it.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();
    /**
     * Null means echo. Once reply sets it, it answers every later request in that test, and each
     * test starts with a fresh instance where it is null again.
     */
    private MockResponse reply;
    private MainDao main;
    private BoardDao board;

    @Before
    public void setUp() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Example echo: a GET to /v with no body trims to "GET /v"; a form POST gives
                // "POST /path siteId=1".
                String echo = (request.getMethod() + " " + request.getPath() + " " + request.getBody().readUtf8()).trim();
                // id carries the echo as well, since branchesAndFailures expects replies with an
                // empty id to fail on some paths.
                return reply != null ? reply : new MockResponse().setBody(new Gson().toJson(Map.of("message", echo, "id", echo)));
            }
        });
        // NetworkClient reads this on every resolve, so it only has to be set before the first
        // request, not before the client is built.
        System.setProperty("host.county-portal.example", server.url("/").toString());
        // Both DAOs share one client and therefore one OkHttpClient.
        NetworkClient client = new NetworkClient(PORTAL);
        main = new MainDao(RuntimeEnvironment.getApplication(), client);
        board = new BoardDao(RuntimeEnvironment.getApplication(), client);
    }

    /**
     * Checks that the reply parsed as a success and that its echoed text equals the expected
     * request; a canned reply would fail this.
     */
    private static void sent(String request, CommonResponse result) {
        assertTrue(result._success);
        assertEquals(request, result.message);
    }

    private void reply(int code, String body) {
        reply = new MockResponse().setResponseCode(code).setBody(body);
    }

    @Test
    public void mainJobs() {
        // Prefixes shared by the POST endpoints; the expected bodies assume siteId comes out of
        // the configuration as 1.
        String config = "POST /configapi/api/config/", points = "POST /integralapi/api/integral/";
        // An absolute jsonUrl under PORTAL is fetched with a plain GET and no parameters.
        sent("GET /v", main.getVersionUpdate(new VersionUpdateParams() {{ put("jsonUrl", PORTAL + "v"); }}));
        sent("GET /s", main.getSplashAd(new RequestSplashADParam() {{ put("jsonUrl", PORTAL + "s"); }}));
        sent(config + "channel/getChildChannelListByCode siteId=1", main.getChildChannelList(new ChannelListParams()));
        sent(config + "channel/getChannelList siteId=1", main.getChannelList(new ChannelListParams()));
        // Setting jsonPath switches getChannelList from the POST endpoint to a GET of that path.
        sent("GET /c", main.getChannelList(new ChannelListParams() {{ put("jsonPath", PORTAL + "c"); }}));
        // The form order comes from iterating the params HashMap, and the expected
        // "siteId=1&id=c2" relies on that order.
        sent(config + "channel/getChannelById siteId=1&id=c2", main.getChannelInfo(new ChannelInfoParams() {{ put("id", "c2"); }}));
        sent(config + "appTpl/getClienttplData siteId=1", main.getAppConfig());
        // false uses the query-string endpoint; true fetches a fixed JSON file without parameters.
        sent("GET /configapi/api/config/site/getSiteInfo?siteId=1", main.getSiteInfo(false));
        sent("GET /json/config/site.sitejson", main.getSiteInfo(true));
        sent("POST /memberapi/api/member/subscribe siteId=1", main.subscribe(new CommonParams()));
        sent(points + "detail/list siteId=1", main.getIntegralDetail(new IntegralDetailParams()));
        sent(points + "user/query siteId=1", main.getPersonalIntegral(new PersonalIntegralParams()));
        sent(points + "rule/display siteId=1", main.getIntegralRule(new IntegralRuleParams()));
        // Opening the app is reported with a GET, so siteId travels in the query string.
        sent("GET /operationapi/api/operation/statistics/openApp?siteId=1", main.reportOpenApp(new OpenAppParams()));
    }

    @Test
    public void branchesAndFailures() {
        // Canned children array: getChildChannelList is expected to move it into list and clear
        // children, while getChannelList leaves list null.
        reply(200, "{\"children\":[{\"id\":\"c2\"}]}");
        var moved = main.getChildChannelList(new ChannelListParams());
        assertEquals("c2", moved.list[0].id);
        assertNull(moved.children);
        assertNull(main.getChannelList(new ChannelListParams()).list);
        // A status-200 reply whose id is empty must come back unsuccessful from the jsonPath
        // channel list and the site JSON paths.
        reply(200, "{\"id\":\"\"}");
        assertFalse(main.getChildChannelList(new ChannelListParams() {{ put("jsonPath", PORTAL); }})._success);
        assertFalse(main.getSiteInfo(true)._success);
        // Non-JSON text goes through ResponseParser's error path, giving _success false.
        reply(200, "not json");
        assertFalse(main.getSplashAd(new RequestSplashADParam() {{ put("jsonUrl", PORTAL); }})._success);
        // A 400 reply with a JSON message keeps the server's text instead of "HTTP 400", as
        // NetworkUtils.call does for parsed bodies.
        reply(400, "{\"message\":\"title is required\"}");
        var refused = board.addBoard(new BoradEditParams());
        assertFalse(refused._success);
        assertEquals("title is required", refused.message);
    }

    @Test
    public void downloads() throws Exception {
        File folder = Files.createTempDirectory("downloads").toFile();
        List<String> progress = new ArrayList<>();
        reply(200, "abc");
        // With a three-byte body, one chunk gives "3 false", then the final call gives "3 true".
        assertTrue(main.downloadFile(folder + "/a", PORTAL + "a/", (current, total, done) -> progress.add(current + " " + done)));
        assertEquals(List.of("3 false", "3 true"), progress);
        // A null callback is accepted, and the same file is written again.
        assertTrue(main.downloadFile(folder + "/a", PORTAL, null));
        // A null target path is expected to report false.
        assertFalse(main.downloadFile(null, PORTAL, null));
        // An empty URL list counts as failure, not as success.
        assertFalse(main.downloadFiles(folder.getPath(), List.of(), null));
        // From here every request gets a 404 with an empty body.
        reply(404, "");
        assertFalse(main.downloadFiles(folder.getPath(), List.of(PORTAL + "b", PORTAL + "c"), null));
        // The 404s leave no b or c files behind; only a remains, holding the first body.
        assertEquals("abc", Files.readString(folder.toPath().resolve("a")));
        assertEquals(List.of("a"), List.of(folder.list()));
        // Exactly two requests reach the server across all the download calls above.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void boardJobs() throws Exception {
        String get = "GET /govapi/api/", post = "POST /govapi/api/";
        CommonParams common = new CommonParams();
        File image = File.createTempFile("board", ".png");
        Files.writeString(image.toPath(), "png");
        // The echoed multipart body begins with the boundary line after the request line.
        String upload = board.uploadBoardImage(new BoradUpLoadParams() {{ file = image; }}).message;
        assertTrue(upload.startsWith(post + "app/image/upload --"));
        // Content-Length 3 matches the three bytes written, and no Content-Type line appears
        // because the part's media type is null.
        assertTrue(upload.contains("; filename=\"" + image.getName() + "\"\r\nContent-Length: 3\r\n\r\npng\r\n"));
        // Without an id, only siteId is sent as a GET query.
        sent(get + "getAppMessageBoradContent?siteId=1", board.getBoardDetail(new GovDetailParams()));
        sent(post + "getAppMessageBoradDomain siteId=1", board.getBoardDomain(common));
        sent(get + "getAppMessageBoradLeaderList?siteId=1", board.getBoardLeaders(common));
        sent(get + "getAppMessageBoradDeptList?siteId=1", board.getBoardDepts(common));
        sent(get + "getAppMessageBoardType?siteId=1", board.getBoardTypes(common));
        sent(get + "appMessageBoradStatistics?siteId=1", board.getBoardStatistics(common));
        sent(post + "addAppMessageBorad siteId=1", board.addBoard(new BoradEditParams()));
        sent(post + "editAppMessageBorad siteId=1", board.editBoard(new BoradEditParams()));
        sent(get + "getAppMessageBoradList?siteId=1", board.getBoardList(new BoradListParams()));
        sent(post + "getAppMessageBoradSearchList siteId=1", board.searchBoard(new BoradSerchParams()));
        // Delete puts the id both in the path and in the form body.
        sent(post + "deleteAppMessageBorad/42 siteId=1&id=42", board.deleteBoard(new GovDetailParams() {{ put("id", "42"); }}));
    }

    // The example: plays the app's part, calling each job with input and printing what comes back.
    @RunWith(RobolectricTestRunner.class)
    public static class Example {
        /**
         * Nothing is asserted; each result is printed as JSON in call order.
         */
        @Test
        public void run() throws Exception {
            NetworkClient client = new NetworkClient(PORTAL);
            MainDao main = new MainDao(RuntimeEnvironment.getApplication(), client);
            BoardDao board = new BoardDao(RuntimeEnvironment.getApplication(), client);
            print(main.getVersionUpdate(new VersionUpdateParams() {{ put("jsonUrl", PORTAL + "json/version.json"); }}));
            print(main.getSplashAd(new RequestSplashADParam() {{ put("jsonUrl", PORTAL + "json/splash.json"); }}));
            print(main.getAppConfig());
            print(main.getSiteInfo(false));
            print(main.getSiteInfo(true));
            print(main.getChildChannelList(new ChannelListParams() {{ put("code", "home"); }}));
            print(main.getChannelList(new ChannelListParams() {{ put("jsonPath", PORTAL + "json/channel/news.json"); }}));
            print(main.getChannelInfo(new ChannelInfoParams() {{ put("id", "c3"); }}));
            print(main.subscribe(new CommonParams() {{ put("userId", "u1"); put("channelId", "c2"); }}));
            print(main.reportOpenApp(new OpenAppParams() {{ put("userId", "u1"); }}));
            print(main.getIntegralRule(new IntegralRuleParams()));
            print(main.getIntegralDetail(new IntegralDetailParams() {{ put("userId", "u1"); }}));
            print(main.getPersonalIntegral(new PersonalIntegralParams() {{ put("userId", "u1"); }}));

            File image = File.createTempFile("board", ".png");
            // Writes a real 8x8 PNG so the upload carries valid image bytes.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
            // print returns its argument, so the upload's url can feed the download below.
            String url = print(board.uploadBoardImage(new BoradUpLoadParams() {{ file = image; }})).url;
            // The progress callback prints current/total after each chunk.
            print(main.downloadFile(image + ".copy", url, (current, total, done) -> print(current + "/" + total)));
            print(main.downloadFiles(image.getParent(), List.of(PORTAL + "files/notes.txt"), null));
            CommonParams common = new CommonParams();
            print(board.getBoardDomain(common));
            print(board.getBoardLeaders(common));
            print(board.getBoardDepts(common));
            print(board.getBoardTypes(common));
            print(board.addBoard(new BoradEditParams() {{ put("title", "Pothole"); put("content", "By the school"); put("typeId", "t1"); }}));
            print(board.addBoard(new BoradEditParams() {{ put("title", "Buses"); put("typeId", "t2"); }}));
            print(board.editBoard(new BoradEditParams() {{ put("id", "2"); put("title", "Night buses"); put("deptId", "p1"); }}));
            print(board.getBoardList(new BoradListParams()));
            print(board.searchBoard(new BoradSerchParams() {{ put("keyword", "school"); }}));
            print(board.deleteBoard(new GovDetailParams() {{ put("id", "1"); }}));
            print(board.getBoardDetail(new GovDetailParams() {{ put("id", "2"); }}));
            print(board.getBoardStatistics(common));
        }

        /**
         * Gson serialises the whole object, including _success and message, and prints plain
         * values such as booleans as JSON literals.
         */
        private static <T> T print(T result) {
            System.out.println(new Gson().toJson(result));
            return result;
        }
    }
}
