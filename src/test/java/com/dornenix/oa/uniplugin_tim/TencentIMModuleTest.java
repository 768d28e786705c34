/*
 * Drives the module's JS-facing methods end to end under Robolectric, calling each one the way the
 * runtime would. Each helper wraps a module method reference as a Call, parses single-quoted
 * options with fastjson, passes a fresh JsAnswers as the callback and reads back what was
 * answered. start initialises a module on a fresh temporary docPath before every test, and
 * dropToken clears the Env push token after it. Tests switch users mid-test by logging in again
 * with another ID. Listener tests keep the collector returned by listen and compare its answer
 * count before and after removal.
 */
package com.dornenix.oa.uniplugin_tim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * TencentIMModule as the uni-app runtime calls it: one JSON options object and a JS callback per
 * call, over the in-process IM stand-in. The stand-in's store lives as long as the process, so
 * every test uses user and group IDs of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class TencentIMModuleTest {
    /**
     * Gives each test fresh folders for docPath and media files, removed after the test, so no
     * download folder or media file carries over into another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The module under test, initialised in start; most tests reach its methods through references
     * such as im::login.
     */
    private TencentIMModule im;
    /**
     * The docPath the shared module was initialised with; the init-error test reuses it to supply
     * a valid path.
     */
    private File doc;

    /**
     * Matches the shape of every module JS method, options then callback, so a reference like
     * im::sendMessage can go to call, listen or sendToSelf; the throws clause lets methods that
     * declare checked exceptions fit.
     */
    private interface Call {
        void run(JSONObject options, JSCallback callback) throws Exception;
    }

    /** Calls a JS method with options written as JSON (single quotes allowed); the last answer. */
    private static JSONObject call(Call method, String options) throws Exception {
        // A fresh collector per call, so last() can only hold an answer to this call; if the
        // module never answers, the friend-application test shows that the caller gets null.
        JsAnswers answers = new JsAnswers();
        method.run(JSON.parseObject(options), answers);
        return answers.last();
    }

    /**
     * Registers a listener with empty options and returns the whole collector, because a listener
     * answers many times and tests later count or filter those answers.
     */
    private static JsAnswers listen(Call method) throws Exception {
        JsAnswers answers = new JsAnswers();
        method.run(new JSONObject(), answers);
        return answers;
    }

    /**
     * Collects one field from each object of the array in order, so a whole list can be compared
     * with Arrays.asList; a missing key puts null in that place.
     */
    private static List<Object> values(JSONArray list, String key) {
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            values.add(list.getJSONObject(i).get(key));
        }
        return values;
    }

    /**
     * Reads elem.text from every message; an elem without text gives null and a message without
     * elem throws, so it is used only on lists of text messages.
     */
    private static List<Object> texts(JSONArray messages) {
        List<Object> texts = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            texts.add(messages.getJSONObject(i).getJSONObject("elem").get("text"));
        }
        return texts;
    }

    /**
     * Linear search for the first object whose key equals value, or null; equals is called on the
     * argument, so entries missing the key are skipped, and a caller chaining a getter on a null
     * result fails with a NullPointerException.
     */
    private static JSONObject find(JSONArray list, String key, Object value) {
        for (int i = 0; i < list.size(); i++) {
            if (value.equals(list.getJSONObject(i).get(key))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Passes a new module through JsAnswers.onPage and asserts that init succeeds on the given
     * docPath with a fixed app ID, so a test that needs a second module, as the download test
     * does, gets one ready to log in.
     */
    private static TencentIMModule started(File doc) throws Exception {
        TencentIMModule module = JsAnswers.onPage(new TencentIMModule());
        assertTrue(call(module::init, "{docPath:'" + doc + "',sdkAppID:1400000001}").getBooleanValue("status"));
        return module;
    }

    /**
     * Logging in again with another ID makes that user the current one for later calls on im; the
     * friend, group and conversation tests switch sides this way.
     */
    private void login(String userID) throws Exception {
        // Success means eventType onSuccess; a refused login answers with a code and no eventType,
        // as the init-error test checks.
        assertEquals("onSuccess", call(im::login, "{userID:'" + userID + "',userSig:'sig'}").getString("eventType"));
    }

    /**
     * Writes UTF-8 content to a named file under the temp root; download checks later compare
     * saved files against this content.
     */
    private File media(String name, String content) throws Exception {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Returns only messageList; count caps the page, and the tests assert that the newest message
     * comes first.
     */
    private JSONArray c2cHistory(String userID, int count) throws Exception {
        return call(im::getC2CHistoryMessageList, "{userID:'" + userID + "',count:" + count + "}")
                .getJSONArray("messageList");
    }

    /**
     * Same as c2cHistory for a group conversation, also newest first.
     */
    private JSONArray groupHistory(String groupID, int count) throws Exception {
        return call(im::getGroupHistoryMessageList, "{groupID:'" + groupID + "',count:" + count + "}")
                .getJSONArray("messageList");
    }

    /** Creates a text message and sends it; the sent message as answered. */
    private JSONObject sendText(String text, String target) throws Exception {
        // The module keeps the created message between calls, and sendMessage sends that one, so
        // the create has to come first.
        assertTrue(call(im::createTextMessage, "{text:'" + text + "'}").getBooleanValue("status"));
        // target is a bare JSON fragment, either receiver:'user' for one-to-one or
        // groupID:'group', wrapped in braces here.
        JSONObject sent = call(im::sendMessage, "{" + target + "}");
        assertTrue(sent.getBooleanValue("status"));
        return sent.getJSONObject("message");
    }

    /**
     * filter is passed straight through: 0 lists every member, and t9 pins down what 2 and 3
     * return; nextSeq 0 asks for the first page.
     */
    private JSONArray members(String groupID, int filter) throws Exception {
        return call(im::getGroupMemberList, "{groupID:'" + groupID + "',filter:" + filter + ",nextSeq:0}")
                .getJSONArray("memberList");
    }

    /**
     * Runs before every test, so im is always a module initialised on a fresh doc folder.
     */
    @Before
    public void start() throws Exception {
        doc = tmp.newFolder("doc");
        im = started(doc);
    }

    /**
     * Clears the token that t16 sets through Env.setToken, so initPush in another test sees no
     * token whatever order JUnit runs tests in.
     */
    @After
    public void dropToken() {
        Env.setToken(null, null, 0);
    }

    @Test
    public void t1InitMakesDownloadFolderAndSdkEventsGoToListenerUntilRemoved() throws Exception {
        // A separate module rather than im, so the SDK listener is attached before init and can
        // hear the connect event that init raises.
        TencentIMModule module = JsAnswers.onPage(new TencentIMModule());
        JsAnswers sdk = listen(module::setSDKListener);
        File folder = tmp.newFolder("t1");
        // logLevel is optional; passing 2 checks that init accepts it.
        assertTrue(call(module::init, "{docPath:'" + folder + "',sdkAppID:1400000001,logLevel:2}")
                .getBooleanValue("status"));
        // init creates tencentIM/download under docPath, where received media is saved later.
        assertTrue(new File(folder, "tencentIM/download").isDirectory());
        // init reached the SDK listener with onConnectSuccess exactly once.
        assertEquals(1, sdk.with("eventType", "onConnectSuccess").size());

        assertEquals("onSuccess", call(module::login, "{userID:'t1-ann',userSig:'sig'}").getString("eventType"));
        assertTrue(call(module::setSelfInfo, "{nickName:'Ann'}").getBooleanValue("status"));
        // The self-info change reaches the SDK listener with the new nickName under info.
        assertEquals("Ann", sdk.last().getJSONObject("info").getString("nickName"));
        // Removal answers the old listener once more with onRemove; after that its count must not
        // grow when self info changes again.
        call(module::removeSDKListener, "{}");
        assertEquals("onRemove", sdk.last().getString("eventType"));
        int seen = sdk.all.size();
        call(module::setSelfInfo, "{nickName:'Ann 2'}");
        assertEquals(seen, sdk.all.size());

        // After destroy, login answers without eventType, so it no longer reports success.
        call(module::destroy, "{}");
        assertNull(call(module::login, "{userID:'t1-ann',userSig:'sig'}").getString("eventType"));
    }

    @Test
    public void initAnswersErrorsWithoutDocPathOrAppIDAndLoginWithoutSig() throws Exception {
        TencentIMModule module = JsAnswers.onPage(new TencentIMModule());
        // Init errors come back as an answer carrying a code rather than an exception: 911 without
        // docPath, -1 when sdkAppID is 0.
        assertEquals(911, call(module::init, "{sdkAppID:1400000001}").getIntValue("code"));
        assertEquals(-1, call(module::init, "{docPath:'" + doc + "',sdkAppID:0}").getIntValue("code"));

        // Uses im, initialised in start; an empty userSig is refused with a code and no eventType.
        JSONObject refused = call(im::login, "{userID:'t2-nosig',userSig:''}");
        assertNotNull(refused.get("code"));
        assertNull(refused.get("eventType"));
    }

    @Test
    public void t2LoginLogoutUserAndStatus() throws Exception {
        login("t2-bob");
        assertEquals("t2-bob", call(im::getLoginUser, "{}").getString("userID"));
        // loginStatus reads 0 while logged in and 2 after logout.
        assertEquals(0, call(im::getLoginStatus, "{}").getIntValue("loginStatus"));
        assertEquals("onSuccess", call(im::logout, "{}").getString("eventType"));
        // With nobody logged in, getLoginUser answers code -1 instead of a userID.
        assertEquals(-1, call(im::getLoginUser, "{}").getIntValue("code"));
        assertEquals(2, call(im::getLoginStatus, "{}").getIntValue("loginStatus"));
    }

    @Test
    public void t3SelfInfoIsWhatUsersInfoShows() throws Exception {
        login("t3-cat");
        // Each field set here must come back unchanged from getUsersInfo for the same ID.
        assertTrue(call(im::setSelfInfo, "{nickName:'Cat',faceUrl:'http://f/cat.png',selfSignature:'meow',"
                + "gender:2,allowType:0}").getBooleanValue("status"));
        JSONObject cat = call(im::getUsersInfo, "{userIDList:['t3-cat']}").getJSONArray("infoList").getJSONObject(0);
        assertEquals("Cat", cat.getString("nickName"));
        assertEquals("http://f/cat.png", cat.getString("faceUrl"));
        assertEquals("meow", cat.getString("selfSignature"));
        assertEquals(2, cat.getIntValue("gender"));
        assertEquals(0, cat.getIntValue("allowType"));
    }

    @Test
    public void t4CreatedMessagesOfEveryKindAreSent() throws Exception {
        // The media files only need to exist with some bytes; the image holds three, and the image
        // elem's size must equal that length.
        File image = media("pic.png", "png");
        String sound = media("voice.amr", "amr").getPath();
        String file = media("report.pdf", "pdf").getPath();
        String video = media("clip.mp4", "mp4").getPath();
        Call[] creates = {im::createTextMessage, im::createCustomMessage, im::createFaceMessage,
                im::createFileMessage, im::createImageMessage, im::createImageMessage, im::createLocationMessage,
                im::createSoundMessage, im::createVideoMessage};
        String[] options = {"{text:'hi eve'}", "{customMsg:'k=1'}", "{index:3,dataMsg:'smile'}",
                "{filePath:'" + file + "',fileName:'r.pdf'}", "{img:'file://" + image + "'}", "{img:'" + image + "'}",
                "{desc:'here',longitude:113.9,latitude:22.5}", "{path:'" + sound + "',duration:4}",
                "{videoFilePath:'" + video + "',type:'mp4',duration:9.7,snapshotPath:'" + image + "'}"};
        login("t4-dan");
        // Each message is sent right after it is created, because sendMessage sends whatever was
        // created just before.
        for (int i = 0; i < creates.length; i++) {
            assertTrue(options[i], call(creates[i], options[i]).getBooleanValue("status"));
            assertTrue(options[i], call(im::sendMessage, "{receiver:'t4-eve'}").getBooleanValue("status"));
        }
        // 20 exceeds the nine messages sent, so one page holds all of them.
        JSONArray history = c2cHistory("t4-eve", 20);
        // Newest first, so elemType reads the creates in reverse: video 5, sound 4, location 7,
        // both images 3, file 6, face 8, custom 2, text 1.
        assertEquals(Arrays.asList(5, 4, 7, 3, 3, 6, 8, 2, 1), values(history, "elemType"));
        // Index 0 is the video created with duration 9.7; read as an int, its duration is 9.
        assertEquals(9, history.getJSONObject(0).getJSONObject("elem").getIntValue("duration"));
        assertEquals(4, history.getJSONObject(1).getJSONObject("elem").getIntValue("duration"));
        assertEquals("here", history.getJSONObject(2).getJSONObject("elem").getString("desc"));
        assertEquals(image.length(), history.getJSONObject(4).getJSONObject("elem").getJSONArray("imageList")
                .getJSONObject(0).getLongValue("size"));
        // The file elem takes its name from the fileName option, r.pdf, not from the path's
        // report.pdf.
        assertEquals("r.pdf", history.getJSONObject(5).getJSONObject("elem").getString("name"));
        assertEquals("smile", history.getJSONObject(6).getJSONObject("elem").getString("data"));
        assertEquals("k=1", history.getJSONObject(7).getJSONObject("elem").getString("customMsg"));
        assertEquals("hi eve", history.getJSONObject(8).getJSONObject("elem").getString("text"));
    }

    @Test
    public void imageFromAContentUriIsReadThroughTheResolver() throws Exception {
        // The content URI names no real file; Robolectric's shadow resolver is told to serve the
        // byte stream for it.
        Uri uri = Uri.parse("content://media/external/images/media/42");
        byte[] png = "png bytes of a shared picture".getBytes(StandardCharsets.UTF_8);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png));
        login("t4-ivy");
        assertTrue(call(im::createImageMessage, "{img:'" + uri + "'}").getBooleanValue("status"));
        assertTrue(call(im::sendMessage, "{receiver:'t4-jon'}").getBooleanValue("status"));
        // The stored size is the length of the bytes registered for the URI, 29 here, which shows
        // the image was read through the resolver.
        assertEquals(png.length, c2cHistory("t4-jon", 1).getJSONObject(0).getJSONObject("elem")
                .getJSONArray("imageList").getJSONObject(0).getLongValue("size"));
    }

    @Test
    public void t5SendCallsStoreTextsAndCustomData() throws Exception {
        login("t5-fay");
        // The group is created first so that the group sends have a target.
        call(im::createGroup, "{groupType:'Work',groupID:'t5-team',groupName:'Team'}");
        assertTrue(call(im::sendC2CTextMessage, "{text:'hello gus',userID:'t5-gus'}").getBooleanValue("status"));
        assertTrue(call(im::sendC2CCustomMessage, "{customMsg:'c2c data',userID:'t5-gus'}").getBooleanValue("status"));
        assertTrue(call(im::sendGroupTextMessage, "{text:'hello team',groupID:'t5-team',priority:1}")
                .getBooleanValue("status"));
        assertTrue(call(im::sendGroupCustomMessage, "{customMsg:'group data',groupID:'t5-team'}")
                .getBooleanValue("status"));

        // In each conversation the custom message was sent after the text, so it comes first in
        // the newest-first history.
        JSONArray c2c = c2cHistory("t5-gus", 10);
        assertEquals("c2c data", c2c.getJSONObject(0).getJSONObject("elem").getString("customMsg"));
        assertEquals("hello gus", c2c.getJSONObject(1).getJSONObject("elem").getString("text"));
        JSONArray group = groupHistory("t5-team", 10);
        assertEquals("group data", group.getJSONObject(0).getJSONObject("elem").getString("customMsg"));
        assertEquals("hello team", group.getJSONObject(1).getJSONObject("elem").getString("text"));
    }

    @Test
    public void t6ListenersHearMessagesOnceAndNothingAfterRemoval() throws Exception {
        login("t6-hal");
        call(im::createGroup, "{groupType:'Work',groupID:'t6-grp',groupName:'G'}");
        JsAnswers advanced = listen(im::setAdvancedMsgListener);
        JsAnswers simple = listen(im::setSimpleMsgListener);
        // Sending to one's own ID delivers the message back to the sender's listeners, which lets
        // a single logged-in user observe receipt.
        call(im::sendC2CTextMessage, "{text:'note to self',userID:'t6-hal'}");
        call(im::sendGroupCustomMessage, "{customMsg:'group data',groupID:'t6-grp'}");
        // Two sends give two advanced answers, so neither message is delivered twice.
        assertEquals(2, advanced.all.size());
        assertEquals("note to self", advanced.all.get(0).getJSONObject("message").getJSONObject("elem")
                .getString("text"));
        // The simple listener answers by kind: the text arrives as onRecvC2CTextMessage with text,
        // and the group data as onRecvGroupCustomMessage with customData.
        assertEquals("note to self", simple.with("eventType", "onRecvC2CTextMessage").get(0).getString("text"));
        assertEquals("group data", simple.with("eventType", "onRecvGroupCustomMessage").get(0)
                .getString("customData"));

        // Unlike removeSDKListener, these removals add no answer of their own: both counts are
        // still 2 after the next send.
        call(im::removeAdvancedMsgListener, "{}");
        call(im::removeSimpleMsgListener, "{}");
        call(im::sendC2CTextMessage, "{text:'unheard',userID:'t6-hal'}");
        assertEquals(2, advanced.all.size());
        assertEquals(2, simple.all.size());

        // Fresh collectors each hear exactly the one later send, so the removed listeners were not
        // still registered beside them.
        JsAnswers again = listen(im::setAdvancedMsgListener);
        JsAnswers simpleAgain = listen(im::setSimpleMsgListener);
        call(im::sendC2CTextMessage, "{text:'heard once',userID:'t6-hal'}");
        assertEquals(1, again.all.size());
        assertEquals(1, simpleAgain.all.size());
        call(im::removeAdvancedMsgListener, "{}");
        call(im::removeSimpleMsgListener, "{}");
    }

    @Test
    public void t7HistoryPagesReadMarksAndLocalInsert() throws Exception {
        login("t7-ivy");
        call(im::createGroup, "{groupType:'Work',groupID:'t7-grp',groupName:'G'}");
        // Inviting jon makes him a member, so the group counts as unread for him later in this
        // test.
        call(im::inviteUserToGroup, "{groupID:'t7-grp',userIDList:['t7-jon']}");
        for (String text : new String[]{"c1", "c2", "c3"}) {
            sendText(text, "receiver:'t7-jon'");
        }
        sendText("g1", "groupID:'t7-grp'");
        // A page of two, newest first, gives c3 then c2.
        JSONArray page = c2cHistory("t7-jon", 2);
        assertEquals(Arrays.asList("c3", "c2"), texts(page));
        // Passing the older message's msgID as lastMsgID continues after it, which leaves only c1.
        assertEquals(Arrays.asList("c1"), texts(call(im::getC2CHistoryMessageList, "{userID:'t7-jon',count:2,"
                + "lastMsgID:'" + page.getJSONObject(1).getString("msgID") + "'}").getJSONArray("messageList")));
        // insertGroupMessageToLocalStorage stores the message created just before, under the given
        // sender, without sendMessage.
        call(im::createTextMessage, "{text:'imported'}");
        assertTrue(call(im::insertGroupMessageToLocalStorage, "{groupID:'t7-grp',sender:'t7-jon'}")
                .getBooleanValue("status"));
        JSONArray group = groupHistory("t7-grp", 5);
        // The inserted message is newest, ahead of g1, and carries t7-jon as sender.
        assertEquals(Arrays.asList("imported", "g1"), texts(group));
        assertEquals("t7-jon", group.getJSONObject(0).getString("sender"));

        // Switching to jon shows the receiving side of the same messages.
        login("t7-jon");
        JSONArray conversations = call(im::getConversationList, "{nextSeq:0,count:10}").getJSONArray("conversationList");
        // Conversation IDs are the peer or group ID prefixed with c2c_ or group_; the three
        // one-to-one sends are unread here, and the group counts 1 although it holds g1 and the
        // inserted message.
        assertEquals(3, find(conversations, "conversationID", "c2c_t7-ivy").getIntValue("unreadCount"));
        assertEquals(1, find(conversations, "conversationID", "group_t7-grp").getIntValue("unreadCount"));
        assertTrue(call(im::markC2CMessageAsRead, "{userID:'t7-ivy'}").getBooleanValue("status"));
        assertTrue(call(im::markGroupMessageAsRead, "{groupID:'t7-grp'}").getBooleanValue("status"));
        conversations = call(im::getConversationList, "{nextSeq:0,count:10}").getJSONArray("conversationList");
        // After both marks, the list holds exactly these two conversations, both at 0 unread.
        assertEquals(Arrays.asList(0, 0), values(conversations, "unreadCount"));
        login("t7-ivy");
        // Back as ivy, the newest message to jon reports isPeerRead once jon has marked the
        // conversation read.
        assertTrue(c2cHistory("t7-jon", 1).getJSONObject(0).getBooleanValue("isPeerRead"));
    }

    @Test
    public void messagesAreRevokedAndDeletedByIdInTheirConversation() throws Exception {
        login("t7-rev");
        call(im::createGroup, "{groupType:'Work',groupID:'t7-rgrp',groupName:'G'}");
        sendText("keep", "groupID:'t7-rgrp'");
        String revoked = sendText("take back", "groupID:'t7-rgrp'").getString("msgID");
        String deleted = sendText("forget", "groupID:'t7-rgrp'").getString("msgID");
        // A one-to-one message, so revoke is checked both by userID and by groupID.
        String oops = sendText("oops", "receiver:'t7-pal'").getString("msgID");
        // revokeMessage finds the message by msgID in the conversation named by groupID or userID.
        assertTrue(call(im::revokeMessage, "{msgID:'" + revoked + "',groupID:'t7-rgrp'}").getBooleanValue("status"));
        assertTrue(call(im::revokeMessage, "{msgID:'" + oops + "',userID:'t7-pal'}").getBooleanValue("status"));
        assertTrue(call(im::deleteMessageFromLocalStorage, "{msgID:'" + deleted + "',groupID:'t7-rgrp'}")
                .getBooleanValue("status"));

        // The deleted message is gone from history; the revoked one keeps its place with status 4,
        // against 1 for the untouched one.
        JSONArray group = groupHistory("t7-rgrp", 10);
        assertEquals(Arrays.asList("take back", "keep"), texts(group));
        assertEquals(Arrays.asList(4, 1), values(group, "status"));
        assertEquals(4, c2cHistory("t7-pal", 1).getJSONObject(0).getIntValue("status"));
    }

    @Test
    public void t8GroupsAreCreatedChangedJoinedQuitAndDismissed() throws Exception {
        login("t8-kim");
        // Group events are collected from here on, including those raised by the three creates.
        JsAnswers events = listen(im::setGroupListener);
        assertEquals("t8-pub", call(im::createGroup, "{groupType:'Meeting',groupID:'t8-pub',groupName:'Pub'}")
                .getString("groupID"));
        // Without groupID the module generates one, starting with @TGS#.
        String auto = call(im::createGroup, "{groupType:'Meeting',groupName:'Auto'}").getString("groupID");
        assertTrue(auto.startsWith("@TGS#"));
        // memberList adds lee, so memberCount below is 2 with the creator.
        assertEquals("t8-work", call(im::createGroupWithMemberList, "{groupInfo:{groupID:'t8-work',groupType:'Work',"
                + "groupName:'Work',notification:'n',groupAddOpt:0},memberList:[{userID:'t8-lee'}]}").getString("groupID"));
        assertTrue(call(im::setGroupInfo, "{groupID:'t8-work',groupName:'Work 2',faceUrl:'http://f/w.png'}")
                .getBooleanValue("status"));
        assertTrue(call(im::setReceiveMessageOpt, "{groupID:'t8-work',opt:2}").getBooleanValue("status"));
        JSONObject work = call(im::getGroupsInfo, "{groupIDList:['t8-work']}").getJSONArray("groupResultList")
                .getJSONObject(0).getJSONObject("groupInfo");
        assertEquals("Work 2", work.getString("groupName"));
        assertEquals("http://f/w.png", work.getString("faceUrl"));
        assertEquals("n", work.getString("notification"));
        assertEquals(0, work.getIntValue("groupAddOpt"));
        // The info merges createGroupWithMemberList's notification and groupAddOpt with
        // setGroupInfo's later name and face.
        assertEquals(2, work.getIntValue("memberCount"));
        JSONArray joined = call(im::getJoinedGroupList, "{}").getJSONArray("groupList");
        assertEquals(2, find(joined, "groupID", "t8-work").getIntValue("recvOpt"));
        // Three creates give three onGroupCreated; the last event carries the name change in
        // infoList, so setReceiveMessageOpt raised none after it.
        assertEquals(3, events.with("eventType", "onGroupCreated").size());
        assertEquals("Work 2", events.last().getJSONArray("infoList").getJSONObject(0).getString("value"));

        call(im::removeGroupListener, "{}");
        assertTrue(call(im::dismissGroup, "{groupID:'t8-pub'}").getBooleanValue("status"));
        // Four events in all: removal adds none, and the dismissal that follows it is not heard.
        assertEquals(4, events.all.size());
        // A dismissed group answers getGroupsInfo with a non-zero resultCode.
        assertFalse(call(im::getGroupsInfo, "{groupIDList:['t8-pub']}").getJSONArray("groupResultList")
                .getJSONObject(0).getIntValue("resultCode") == 0);
        // As lee: joining the generated group and quitting work leaves only the generated group
        // joined.
        login("t8-lee");
        assertTrue(call(im::joinGroup, "{groupID:'" + auto + "',msg:'hi'}").getBooleanValue("status"));
        assertTrue(call(im::quitGroup, "{groupID:'t8-work'}").getBooleanValue("status"));
        assertEquals(Arrays.asList(auto), values(call(im::getJoinedGroupList, "{}").getJSONArray("groupList"),
                "groupID"));
    }

    @Test
    public void t9MembersAreInvitedNamedMutedPromotedKickedAndOwnershipMoves() throws Exception {
        login("t9-own");
        call(im::createGroup, "{groupType:'Public',groupID:'t9-grp',groupName:'G'}");
        // Each invited user gets result 1.
        assertEquals(Arrays.asList(1, 1, 1), values(call(im::inviteUserToGroup,
                "{groupID:'t9-grp',userIDList:['t9-ann','t9-ben','t9-cid']}").getJSONArray("resultList"), "result"));
        // Members are listed creator first, then the invitees in the order invited.
        assertEquals(Arrays.asList("t9-own", "t9-ann", "t9-ben", "t9-cid"), values(members("t9-grp", 0), "userID"));
        assertTrue(call(im::setGroupMemberInfo, "{groupID:'t9-grp',info:{userID:'t9-ann',nameCard:'Annie'}}")
                .getBooleanValue("status"));
        assertTrue(call(im::muteGroupMember, "{groupID:'t9-grp',userID:'t9-ann',seconds:60}").getBooleanValue("status"));
        assertTrue(call(im::setGroupMemberRole, "{groupID:'t9-grp',userID:'t9-ben',role:1}").getBooleanValue("status"));
        assertTrue(call(im::kickGroupMember, "{groupID:'t9-grp',memberList:['t9-cid'],reason:'bye'}")
                .getBooleanValue("status"));

        // cid, who was kicked, gets no entry; only ann and ben come back.
        JSONArray info = call(im::getGroupMembersInfo, "{groupID:'t9-grp',memberList:['t9-ann','t9-ben','t9-cid']}")
                .getJSONArray("memberList");
        assertEquals(Arrays.asList("t9-ann", "t9-ben"), values(info, "userID"));
        assertEquals("Annie", info.getJSONObject(0).getString("nameCard"));
        // muteUntil becomes a positive value after the 60-second mute.
        assertTrue(info.getJSONObject(0).getLongValue("muteUntil") > 0);
        // Roles read back as they are set: 0 member, 1 admin, 2 owner.
        assertEquals(Arrays.asList(0, 1), values(info, "role"));
        // filter 2 lists only ben, the member given role 1.
        assertEquals(Arrays.asList("t9-ben"), values(members("t9-grp", 2), "userID"));
        assertTrue(call(im::transferGroupOwner, "{groupID:'t9-grp',userID:'t9-ben'}").getBooleanValue("status"));
        // After the transfer, filter 3 lists only ben, now holding role 2.
        JSONArray owners = members("t9-grp", 3);
        assertEquals(Arrays.asList("t9-ben"), values(owners, "userID"));
        assertEquals(2, owners.getJSONObject(0).getIntValue("role"));
    }

    @Test
    public void t10JoinApplicationsReachTheOwnerAndAreHandledByIndex() throws Exception {
        login("t10-own");
        call(im::createGroup, "{groupType:'Public',groupID:'t10-grp',groupName:'G'}");
        // Each applicant logs in and applies; neither becomes a member until the owner accepts.
        login("t10-amy");
        assertTrue(call(im::joinGroup, "{groupID:'t10-grp',msg:'let me in'}").getBooleanValue("status"));
        login("t10-bo");
        assertTrue(call(im::joinGroup, "{groupID:'t10-grp',msg:'me too'}").getBooleanValue("status"));

        login("t10-own");
        // Back as owner, both applications are pending: unreadCount 2 and type 0 for each.
        JSONObject list = call(im::getGroupApplicationList, "{}");
        assertEquals(2, list.getIntValue("unreadCount"));
        // Accept and refuse pick an application by index into the list last fetched, so each index
        // is looked up from the fromUser order rather than assumed.
        List<Object> from = values(list.getJSONArray("applicationList"), "fromUser");
        assertEquals(Arrays.asList(0, 0), values(list.getJSONArray("applicationList"), "type"));
        assertEquals("me too", find(list.getJSONArray("applicationList"), "fromUser", "t10-bo").getString("requestMsg"));
        assertTrue(call(im::setGroupApplicationRead, "{}").getBooleanValue("status"));
        assertTrue(call(im::acceptGroupApplication, "{reason:'ok',index:" + from.indexOf("t10-bo") + "}")
                .getBooleanValue("status"));
        assertTrue(call(im::refuseGroupApplication, "{reason:'no',index:" + from.indexOf("t10-amy") + "}")
                .getBooleanValue("status"));
        // Only the accepted applicant joins, after the creator.
        assertEquals(Arrays.asList("t10-own", "t10-bo"), values(members("t10-grp", 0), "userID"));
        list = call(im::getGroupApplicationList, "{}");
        assertEquals(0, list.getIntValue("unreadCount"));
        // The refused application stays in the list, with the refusal reason as handleMsg, and
        // nothing is unread.
        assertEquals("no", find(list.getJSONArray("applicationList"), "fromUser", "t10-amy").getString("handleMsg"));
    }

    @Test
    public void t11FriendsAreAddedRemarkedCheckedAndDeleted() throws Exception {
        login("t11-pal");
        // pal sets allowType 0 first; after that the add below takes effect at once, with
        // resultCode 0 and pal in the list.
        call(im::setSelfInfo, "{allowType:0}");
        login("t11-me");
        JsAnswers events = listen(im::setFriendListener);
        assertEquals(0, call(im::addFriend, "{userID:'t11-pal',friendRemark:'Pal',addWording:'hi',addType:0}")
                .getJSONObject("result").getIntValue("resultCode"));
        JSONArray friends = call(im::getFriendList, "{}").getJSONArray("infoList");
        assertEquals(Arrays.asList("Pal"), values(friends, "friendRemark"));
        assertTrue(call(im::setFriendInfo, "{userID:'t11-pal',friendRemark:'Old pal'}").getBooleanValue("status"));
        JSONObject info = call(im::getFriendsInfo, "{userIDList:['t11-pal']}").getJSONArray("resultList")
                .getJSONObject(0);
        assertEquals("Old pal", info.getJSONObject("friendInfo").getString("friendRemark"));
        // relation reads 0 and checkFriend's relationType 0 while pal is a friend.
        assertEquals(0, info.getIntValue("relation"));
        assertEquals(0, call(im::checkFriend, "{userID:'t11-pal',checkType:0}").getJSONObject("result")
                .getIntValue("relationType"));
        // The friend listener has answered twice by now; removal keeps it at two through the
        // deletion.
        assertEquals(2, events.all.size());

        call(im::removeFriendListener, "{}");
        assertTrue(call(im::deleteFromFriendList, "{userIDList:['t11-pal'],deleteType:0}").getBooleanValue("status"));
        assertTrue(call(im::getFriendList, "{}").getJSONArray("infoList").isEmpty());
        // After deletion, checkFriend reports relationType 3 where it was 0.
        assertEquals(3, call(im::checkFriend, "{userID:'t11-pal',checkType:0}").getJSONObject("result")
                .getIntValue("relationType"));
        assertEquals(2, events.all.size());
    }

    @Test
    public void t12FriendApplicationsAreHandledByIndex() throws Exception {
        for (String user : new String[]{"t12-a", "t12-b", "t12-c"}) {
            login(user);
            // addType 1 here; the applications stay pending, as the count of three below shows.
            call(im::addFriend, "{userID:'t12-me',addWording:'from " + user + "',addType:1}");
        }
        login("t12-me");
        // Before the list is fetched there is nothing to pick by index: no answer, nothing accepted.
        assertNull(call(im::acceptFriendApplication, "{index:0,type:0}"));
        JSONObject list = call(im::getFriendApplicationList, "{}");
        assertEquals(3, list.getIntValue("unreadCount"));
        // Indexes for accept, refuse and delete are taken from this fetched order.
        List<Object> from = values(list.getJSONArray("applicationList"), "userID");
        assertEquals("from t12-b", find(list.getJSONArray("applicationList"), "userID", "t12-b").getString("addWording"));
        assertTrue(call(im::setFriendApplicationRead, "{}").getBooleanValue("status"));
        // Accept and refuse answer the handled user's ID under result.
        assertEquals("t12-a", call(im::acceptFriendApplication, "{index:" + from.indexOf("t12-a") + ",type:0}")
                .getJSONObject("result").getString("userID"));
        assertEquals("t12-b", call(im::refuseFriendApplication, "{index:" + from.indexOf("t12-b") + "}")
                .getJSONObject("result").getString("userID"));
        // Deleting answers only status; c's application is dropped without making a friend.
        assertTrue(call(im::deleteFriendApplication, "{index:" + from.indexOf("t12-c") + "}").getBooleanValue("status"));

        // All three applications are handled, so the list is empty and only t12-a became a friend.
        assertTrue(call(im::getFriendApplicationList, "{}").getJSONArray("applicationList").isEmpty());
        assertEquals(Arrays.asList("t12-a"), values(call(im::getFriendList, "{}").getJSONArray("infoList"), "userID"));
    }

    @Test
    public void t13FriendGroupsHoldTheirFriends() throws Exception {
        // Both users allow adding directly, so me's addFriend calls below complete without
        // applications.
        for (String user : new String[]{"t13-x", "t13-y"}) {
            login(user);
            call(im::setSelfInfo, "{allowType:0}");
        }
        login("t13-me");
        call(im::addFriend, "{userID:'t13-x',addType:0}");
        call(im::addFriend, "{userID:'t13-y',addType:0}");
        // createFriendGroup answers one result per user placed in the group.
        assertEquals(Arrays.asList("t13-x"), values(call(im::createFriendGroup, "{groupName:'work',userIDList:['t13-x']}")
                .getJSONArray("resultList"), "userID"));
        assertTrue(call(im::addFriendsToFriendGroup, "{groupName:'work',userIDList:['t13-y']}").getBooleanValue("status"));
        assertTrue(call(im::deleteFriendsFromFriendGroup, "{groupName:'work',userIDList:['t13-x']}")
                .getBooleanValue("status"));
        assertTrue(call(im::renameFriendGroup, "{oldName:'work',newName:'job'}").getBooleanValue("status"));
        // An empty group is created and deleted, so only the renamed group remains.
        call(im::createFriendGroup, "{groupName:'temp',userIDList:[]}");
        assertTrue(call(im::deleteFriendGroup, "{groupNameList:['temp']}").getBooleanValue("status"));

        // An empty groupNameList returns every friend group.
        JSONArray groups = call(im::getFriendGroups, "{groupNameList:[]}").getJSONArray("groupList");
        assertEquals(Arrays.asList("job"), values(groups, "groupName"));
        // friendList holds plain user IDs; after the moves only t13-y is in job.
        assertEquals(Arrays.asList("t13-y"), groups.getJSONObject(0).getJSONArray("friendList"));
    }

    @Test
    public void t14BlackListHoldsWhoWasAddedAndNotRemoved() throws Exception {
        login("t14-me");
        assertTrue(call(im::addToBlackList, "{userIDList:['t14-spam','t14-troll']}").getBooleanValue("status"));
        // The black list keeps insertion order, and deleting one user leaves the other.
        assertEquals(Arrays.asList("t14-spam", "t14-troll"), values(call(im::getBlackList, "{}")
                .getJSONArray("infoList"), "userID"));
        assertTrue(call(im::deleteFromBlackList, "{userIDList:['t14-troll']}").getBooleanValue("status"));
        assertEquals(Arrays.asList("t14-spam"), values(call(im::getBlackList, "{}").getJSONArray("infoList"), "userID"));
    }

    @Test
    public void t15ConversationsAreListedDraftedAndDeleted() throws Exception {
        login("t15-me");
        JsAnswers events = listen(im::setConversationListener);
        // The send to pat and the group send open two conversations; by the draft there are two
        // onNewConversation and one onConversationChanged.
        call(im::sendC2CTextMessage, "{text:'one',userID:'t15-pat'}");
        call(im::createGroup, "{groupType:'Work',groupID:'t15-grp',groupName:'Room'}");
        call(im::sendGroupTextMessage, "{text:'two',groupID:'t15-grp'}");
        assertTrue(call(im::setConversationDraft, "{conversationID:'c2c_t15-pat',draftText:'unsent'}")
                .getBooleanValue("status"));
        assertEquals(2, events.with("eventType", "onNewConversation").size());
        assertEquals(1, events.with("eventType", "onConversationChanged").size());

        JSONObject page = call(im::getConversationList, "{nextSeq:0,count:10}");
        JSONArray list = page.getJSONArray("conversationList");
        // Most recent first, the group then c2c; type 1 marks the group and 0 the c2c
        // conversation.
        assertEquals(Arrays.asList("group_t15-grp", "c2c_t15-pat"), values(list, "conversationID"));
        assertEquals(Arrays.asList(1, 0), values(list, "type"));
        assertEquals("unsent", list.getJSONObject(1).getString("draftText"));
        // The draft and the last message are carried on the conversation entries.
        assertEquals("two", list.getJSONObject(0).getJSONObject("lastMessage").getJSONObject("elem").getString("text"));

        call(im::removeConversationListener, "{}");
        assertTrue(call(im::deleteConversation, "{conversationID:'group_t15-grp'}").getBooleanValue("status"));
        call(im::sendC2CTextMessage, "{text:'three',userID:'t15-pat'}");
        // After removal, the deletion and third send add nothing, so the count stays at 3.
        assertEquals(3, events.all.size());
        // Deleting the group conversation leaves only the c2c one, which the new send kept.
        assertEquals(Arrays.asList("c2c_t15-pat"), values(call(im::getConversationList, "{nextSeq:0,count:10}")
                .getJSONArray("conversationList"), "conversationID"));
    }

    @Test
    public void t16PushConfigFromEnvTokenOrOptionsAndBackgroundState() throws Exception {
        // These four must carry @JSMethod for the runtime to call them; every public method with
        // each name, overloads included, is checked.
        for (String name : new String[]{"initPush", "setOfflinePushConfig", "doBackground", "doForeground"}) {
            for (Method method : TencentIMModule.class.getMethods()) {
                assertTrue(name, !method.getName().equals(name) || method.isAnnotationPresent(JSMethod.class));
            }
        }
        login("t16-me");
        JsAnswers noToken = new JsAnswers();
        // initPush takes only a callback; without a token in Env it answers code "error".
        im.initPush(noToken);
        assertEquals("error", noToken.last().getString("code"));
        // Sets a vendor, token and number in Env; dropToken clears them after the test.
        Env.setToken("Xiaomi", "xm-token", 12345);
        JsAnswers withToken = new JsAnswers();
        im.initPush(withToken);
        assertTrue(withToken.last().getBooleanValue("status"));

        assertTrue(call(im::setOfflinePushConfig, "{businessID:678,token:'tok'}").getBooleanValue("status"));
        assertTrue(call(im::doBackground, "{unreadCount:5}").getBooleanValue("status"));
        assertTrue(call(im::doForeground, "{}").getBooleanValue("status"));
        call(im::logout, "{}");
        // After logout, doBackground answers with a code instead of status.
        assertNotNull(call(im::doBackground, "{unreadCount:5}").get("code"));
    }

    /** Creates a media message, sends it to oneself, and answers what the listener heard of it. */
    private List<JSONObject> sendToSelf(Call create, String options, JsAnswers listener) throws Exception {
        // The count before the send, so only this send's answers are returned.
        int before = listener.all.size();
        assertTrue(call(create, options).getBooleanValue("status"));
        // t6-media is the ID the download test logs in as, so this is a send to oneself.
        assertTrue(call(im::sendMessage, "{receiver:'t6-media'}").getBooleanValue("status"));
        // Copied, so later answers to the listener do not change the returned list.
        return new ArrayList<>(listener.all.subList(before, listener.all.size()));
    }

    /** The file that a message's path ("_doc/...") names under docPath holds the content. */
    private static void assertHolds(File docPath, String jsPath, String content) throws Exception {
        // Drops the _doc/ prefix and resolves the rest under docPath; the file must sit directly
        // in tencentIM/download.
        File file = new File(docPath, jsPath.substring("_doc/".length()));
        assertEquals(new File(docPath, "tencentIM/download"), file.getParentFile());
        assertEquals(content, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void receivedMediaIsDownloadedIntoTheDownloadFolderOnce() throws Exception {
        File receiverDoc = tmp.newFolder("receiver");
        // A second module on its own docPath listens as the receiver, so its download folder is
        // checked apart from the sender's.
        TencentIMModule receiver = started(receiverDoc);
        JsAnswers received = listen(receiver::setAdvancedMsgListener);
        JsAnswers sender = listen(im::setAdvancedMsgListener);
        File image = media("photo.png", "image bytes");
        login("t6-media");

        List<JSONObject> heard = sendToSelf(im::createImageMessage, "{img:'" + image + "'}", received);
        // The image send reaches the receiver four times: the message, then answers about
        // downloads, the fourth holding a three-key download object.
        assertEquals(4, heard.size());
        assertEquals(3, heard.get(3).getJSONObject("download").size());
        // Each image listed in the message was saved under the receiver's download folder with the
        // original bytes.
        for (Object each : heard.get(0).getJSONObject("message").getJSONObject("elem").getJSONArray("imageList")) {
            assertHolds(receiverDoc, ((JSONObject) each).getString("path"), "image bytes");
        }
        heard = sendToSelf(im::createSoundMessage, "{path:'" + media("voice.amr", "sound bytes") + "',duration:2}",
                received);
        // For sound, the second answer is the download, with eventType onSuccess.
        assertEquals("onSuccess", heard.get(1).getJSONObject("download").getString("eventType"));
        assertHolds(receiverDoc, heard.get(0).getJSONObject("message").getJSONObject("elem").getString("path"),
                "sound bytes");
        heard = sendToSelf(im::createVideoMessage, "{videoFilePath:'" + media("clip.mp4", "video bytes")
                + "',type:'mp4',duration:3,snapshotPath:'" + image + "'}", received);
        // The video gives three answers, and both the video and its snapshot are saved in the
        // download folder.
        assertEquals(3, heard.size());
        JSONObject video = heard.get(0).getJSONObject("message").getJSONObject("elem");
        assertHolds(receiverDoc, video.getString("path"), "video bytes");
        assertHolds(receiverDoc, video.getJSONObject("snapshot").getString("path"), "image bytes");
        heard = sendToSelf(im::createFileMessage, "{filePath:'" + media("notes.txt", "file bytes")
                + "',fileName:'notes.txt'}", received);
        String path = heard.get(0).getJSONObject("message").getJSONObject("elem").getString("path");
        // The saved file name ends in an underscore and the original name, notes.txt.
        assertTrue(path.endsWith("_notes.txt"));
        assertHolds(receiverDoc, path, "file bytes");

        // The sender's copies were fetched when the sends were answered: its listener hears each
        // message once and fetches nothing again.
        assertEquals(4, sender.all.size());
        for (JSONObject event : sender.all) {
            assertNull(event.get("download"));
        }
        call(receiver::removeAdvancedMsgListener, "{}");
        call(im::removeAdvancedMsgListener, "{}");
    }
}
