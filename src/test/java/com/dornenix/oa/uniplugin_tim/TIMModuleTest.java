/*
 * Drives TIMModule end to end through its JS-facing methods. Each call gets a fresh JsAnswers as
 * its callback, and ask() returns the last answer recorded so a test can read its event, code and
 * payload fields. Before every test a new module is built and initialised into a "tim" folder
 * under a temporary root. Every test logs in with IDs carrying its own prefix. The m1 to m14 tests
 * each walk one feature, and the tests after them check refusals and edge paths that those
 * features rely on.
 */
package com.dornenix.oa.uniplugin_tim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * TIMModule as the uni-app runtime calls it: plain arguments, answers {event: ...} on the JS
 * callback, over the in-process IM stand-in. The stand-in's store lives as long as the process, so
 * every test uses user and group IDs of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class TIMModuleTest {
    /**
     * No test asserts on it; it is only passed through to each init call.
     */
    private static final int APP_ID = 1400000001;

    /**
     * JUnit makes a new temporary root before each test and deletes it afterwards, so the init
     * folder and the media files never carry over from one test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Recreated in initModule for every test; all calls in a test go to this instance.
     */
    private TIMModule module;
    /**
     * The download folder given to init. downloaded() and the rule tests compare answer paths with
     * its canonical form, and the media refusal test lists it, so it must exist after init.
     */
    private File folder;

    /**
     * Lets a module call be written as a lambda over its callback, so ask() can supply a fresh
     * JsAnswers and the refusal test can loop over a list of calls.
     */
    private interface Call {
        void run(JsAnswers callback);
    }

    @Before
    public void initModule() {
        module = JsAnswers.onPage(new TIMModule());
        // The folder does not exist yet under the new temporary root, so init is what creates it.
        folder = new File(tmp.getRoot(), "tim");
        // This init's answers are not checked here; m1 checks a second init's callback, and the
        // first rule test shows that a later init with an empty path leaves this folder in use.
        module.init(APP_ID, folder.getPath(), new JsAnswers());
    }

    @After
    public void dropToken() {
        // Env.setToken is static, so a token that m12 or the push refusal test set would otherwise
        // still be there for later tests in the process.
        Env.setToken(null, null, 0);
    }

    // ---- one test per job ----

    @Test
    public void m1_initStartsTheSdkOnItsCallbackAndUnInitStopsIt() {
        // A folder distinct from the one initModule used, so isDirectory proves that this init
        // call created it.
        File dir = new File(tmp.getRoot(), "m1");
        JsAnswers sdk = new JsAnswers();
        module.init(APP_ID, dir.getPath(), sdk);
        // init answers onConnectSuccess exactly once on the callback it was given.
        assertEquals(1, sdk.with("event", "onConnectSuccess").size());
        assertTrue(dir.isDirectory());

        login("m1-ann");
        ask(cb -> module.setSelfInfo(JSON.parseObject("{\"nickName\":\"Ann One\"}"), cb));
        // The init callback keeps receiving SDK events after init: setSelfInfo, answered on
        // another callback, still reaches it as onSelfInfoUpdated with the new info.
        JSONObject updated = sdk.with("event", "onSelfInfoUpdated").get(0);
        assertEquals("Ann One", updated.getJSONObject("info").getString("nickName"));

        // After unInitSDK the login user reads as empty, and a new login answers code 6013 instead
        // of onSuccess.
        module.unInitSDK();
        assertEquals("", module.getLoginUser());
        assertEquals(6013, ask(cb -> module.login("m1-ann", "sig", cb)).getIntValue("code"));
    }

    @Test
    public void m2_loginPicksTheUserAndLogoutDropsIt() {
        login("m2-bo");
        assertEquals("m2-bo", module.getLoginUser());
        // Status reads 1 while logged in and 3 after logout.
        assertEquals(1, module.getLoginStatus());

        assertEquals("onSuccess", ask(cb -> module.logout(cb)).getString("event"));
        assertEquals("", module.getLoginUser());
        assertEquals(3, module.getLoginStatus());
    }

    @Test
    public void m3_getUsersInfoAnswersWhatSetSelfInfoStored() {
        login("m3-cy");
        JSONObject info = JSON.parseObject(
                "{\"nickName\":\"Cy\",\"faceUrl\":\"http://f/cy.png\",\"selfSignature\":\"hey\",\"gender\":1,\"allowType\":2}");
        assertEquals("onSuccess", ask(cb -> module.setSelfInfo(info, cb)).getString("event"));

        // Asks for the logged-in user and for one that never set info. Results follow request
        // order, and the unknown user still gets an entry with its userID but a null nickName.
        JSONArray users = ask(cb -> module.getUsersInfo(list("m3-cy", "m3-other"), cb)).getJSONArray("userFullInfoList");
        JSONObject me = users.getJSONObject(0);
        assertEquals("Cy", me.getString("nickName"));
        assertEquals("http://f/cy.png", me.getString("faceUrl"));
        assertEquals("hey", me.getString("selfSignature"));
        assertEquals(1, me.getIntValue("gender"));
        assertEquals(2, me.getIntValue("allowType"));
        assertEquals("m3-other", users.getJSONObject(1).getString("userID"));
        assertNull(users.getJSONObject(1).getString("nickName"));
    }

    @Test
    public void m4_everySendKindIsStoredInTheHistory() throws IOException {
        login("m4-me");
        String to = "m4-peer";
        // The files hold short text, not real media; only their paths and some elem fields are
        // checked here.
        File pic = media("m4.png", "png");
        File voice = media("m4.amr", "voice");
        File clip = media("m4.mp4", "video");
        File snap = media("m4-snap.png", "snap");
        File doc = media("m4.pdf", "pdf");
        // Every send goes to the peer with a null group and 0 as the fourth argument; sent() fails
        // the test unless the answer is onSuccess.
        sent(ask(cb -> module.sendTextMessage("hello four", to, null, 0, cb)));
        sent(ask(cb -> module.sendCustomMessage(JSON.parseObject("{\"k\":\"v\"}"), to, null, 0, cb)));
        sent(ask(cb -> module.sendImageMessage(pic.getPath(), to, null, 0, cb)));
        sent(ask(cb -> module.sendSoundMessage(voice.getPath(), 3, to, null, 0, cb)));
        sent(ask(cb -> module.sendVideoMessage(clip.getPath(), "mp4", 5, snap.getPath(), to, null, 0, cb)));
        sent(ask(cb -> module.sendFileMessage(doc.getPath(), "report.pdf", to, null, 0, cb)));
        sent(ask(cb -> module.sendLocationMessage("pier", 113.5, 22.25, to, null, 0, cb)));
        sent(ask(cb -> module.sendFaceMessage(7, JSON.parseObject("{\"f\":1}"), to, null, 0, cb)));

        // A null lastMsgID asks for the newest page, and a count of 20 is above the 8 sends, so
        // all of them come back.
        JSONArray history = c2cHistory(to, 20, null);
        assertEquals(8, history.size());
        // newest first: face, location, file, video, sound, image, custom, text
        assertEquals(7, elem(history, 0).getIntValue("index"));
        // The face elem keeps index 7 and the data as the JSON text it was given.
        assertEquals("{\"f\":1}", elem(history, 0).getString("data"));
        assertEquals("pier", elem(history, 1).getString("desc"));
        // The send took 113.5 then 22.25, and the elem reports 22.25 as latitude.
        assertEquals(22.25, elem(history, 1).getDoubleValue("latitude"), 0);
        assertEquals("report.pdf", elem(history, 2).getString("fileName"));
        // The video elem keeps the snapshot path and duration 5, and the sound elem just below it
        // keeps duration 3.
        assertEquals(snap.getPath(), elem(history, 3).getString("snapshotPath"));
        assertEquals(5, elem(history, 3).getIntValue("duration"));
        assertEquals(3, elem(history, 4).getIntValue("duration"));
        assertEquals(pic.getPath(), elem(history, 5).getString("path"));
        assertEquals("{\"k\":\"v\"}", elem(history, 6).getString("data"));
        assertEquals("hello four", elem(history, 7).getString("text"));
        // userID is read from the message, not from its elem, and names the peer.
        assertEquals(to, history.getJSONObject(7).getString("userID"));
    }

    @Test
    public void m5_oneListenerHearsAndCachesWhatReachesTheUser() {
        login("m5-me");
        JsAnswers replaced = new JsAnswers();
        JsAnswers heard = new JsAnswers();
        // A second listener replaces the first, so replaced must end with no answers at all.
        module.setAdvancedMsgListener(replaced);
        module.setAdvancedMsgListener(heard);
        // no send callback, so only the listener can have cached the message
        module.sendTextMessage("to myself", "m5-me", null, 0, null);
        assertTrue(replaced.all.isEmpty());
        List<JSONObject> received = heard.with("event", "onRecvNewMessage");
        assertEquals(1, received.size());
        // The msgID is taken from the listener's event, and revokeMessage then has to find it.
        String msgID = received.get(0).getJSONObject("msg").getString("msgID");

        // The revoke succeeds and the same listener hears onRecvMessageRevoked carrying that
        // msgID.
        assertEquals("onSuccess", ask(cb -> module.revokeMessage(msgID, cb)).getString("event"));
        assertEquals(msgID, heard.with("event", "onRecvMessageRevoked").get(0).getString("msgID"));

        // After removal another self-message adds no onRecvNewMessage, so the count stays at 1.
        module.removeAdvancedMsgListener();
        module.sendTextMessage("not heard", "m5-me", null, 0, null);
        assertEquals(1, heard.with("event", "onRecvNewMessage").size());
    }

    @Test
    public void m6_historyPagesByCachedIdAndRevokeDeleteAndReadMarksAreStored() {
        // This login order lets m6-me own the group and makes m6-peer a member before any message
        // is sent, so the group messages count as unread for the peer.
        login("m6-peer");
        login("m6-me");
        ask(cb -> module.createGroup("Meeting", "m6-grp", "Six", cb));
        login("m6-peer");
        assertEquals("onSuccess", ask(cb -> module.joinGroup("m6-grp", "", cb)).getString("event"));
        login("m6-me");
        // m6-me sends three messages to the peer and two to the group; the msgIDs kept serve as
        // paging anchors and as revoke and delete targets.
        sendText("one", "m6-peer", null);
        String two = sendText("two", "m6-peer", null);
        String three = sendText("three", "m6-peer", null);
        sendText("g1", null, "m6-grp");
        String g2 = sendText("g2", null, "m6-grp");

        // An empty lastMsgID behaves like null and returns the newest two, newest first.
        JSONArray page = c2cHistory("m6-peer", 2, "");
        assertEquals(Arrays.asList("three", "two"), texts(page));
        // Paging from two returns only what is older than it, here just one.
        assertEquals(Arrays.asList("one"), texts(c2cHistory("m6-peer", 2, two)));
        // Group history pages the same way: before g2 only g1 remains, even with count 5.
        JSONArray groupPage = ask(cb -> module.getGroupHistoryMessageList("m6-grp", 5, g2, cb)).getJSONArray("messageList");
        assertEquals(Arrays.asList("g1"), texts(groupPage));

        // Revoke keeps three in history with status 6, while delete removes two, leaving three and
        // one.
        assertEquals("onSuccess", ask(cb -> module.revokeMessage(three, cb)).getString("event"));
        assertEquals("onSuccess", ask(cb -> module.deleteMessageFromLocalStorage(two, cb)).getString("event"));
        JSONArray left = c2cHistory("m6-peer", 10, null);
        assertEquals(Arrays.asList("three", "one"), texts(left));
        assertEquals(6, left.getJSONObject(0).getIntValue("status"));

        // As receiver, the peer still counts all three c2c messages as unread despite the revoke
        // and the delete, plus the two group messages.
        login("m6-peer");
        assertEquals(3, unread("c2c_m6-me"));
        assertEquals(2, unread("group_m6-grp"));
        // Marking both conversations read brings both counts to 0.
        assertEquals("onSuccess", ask(cb -> module.markC2CMessageAsRead("m6-me", cb)).getString("event"));
        assertEquals("onSuccess", ask(cb -> module.markGroupMessageAsRead("m6-grp", cb)).getString("event"));
        assertEquals(0, unread("c2c_m6-me"));
        assertEquals(0, unread("group_m6-grp"));
        login("m6-me");
        // Back as sender, one sits at index 1 after three, and it now shows isPeerRead.
        assertTrue(c2cHistory("m6-peer", 10, null).getJSONObject(1).getBooleanValue("isPeerRead"));
    }

    @Test
    public void m7_groupsAreCreatedChangedJoinedLeftAndDismissed() {
        login("m7-own");
        JsAnswers events = new JsAnswers();
        // The listener is set before create, so onGroupCreated is among the five events counted at
        // the end.
        module.setGroupListener(events);
        // createGroup answers the new group's ID as value.
        assertEquals("m7-grp", ask(cb -> module.createGroup("Public", "m7-grp", "Seven", cb)).getString("value"));
        // groupAddOpt 2 here and receive option 2 below are both read back through getGroupsInfo.
        JSONObject change = JSON.parseObject(
                "{\"groupID\":\"m7-grp\",\"groupName\":\"Seven+\",\"introduction\":\"intro\",\"groupAddOpt\":2}");
        assertEquals("onSuccess", ask(cb -> module.setGroupInfo(change, cb)).getString("event"));
        assertEquals("onSuccess", ask(cb -> module.setReceiveMessageOpt("m7-grp", 2, cb)).getString("event"));
        JSONObject info = groupInfo("m7-grp");
        assertEquals("Seven+", info.getString("groupName"));
        assertEquals("intro", info.getString("introduction"));
        assertEquals(2, info.getIntValue("groupAddOpt"));
        assertEquals(2, info.getIntValue("recvOpt"));

        login("m7-guest");
        // After groupAddOpt was set to 2, the guest's join puts it in the group at once with role
        // 200. In m10, joins to an unchanged Public group become applications instead.
        assertEquals("onSuccess", ask(cb -> module.joinGroup("m7-grp", "hi", cb)).getString("event"));
        JSONArray joined = ask(cb -> module.getJoinedGroupList(cb)).getJSONArray("groupInfoList");
        assertEquals("m7-grp", joined.getJSONObject(0).getString("groupID"));
        assertEquals(200, joined.getJSONObject(0).getIntValue("role"));
        assertEquals("onSuccess", ask(cb -> module.quitGroup("m7-grp", cb)).getString("event"));
        // With no groups left, groupInfoList reads as null rather than as an empty array.
        assertNull(ask(cb -> module.getJoinedGroupList(cb)).getJSONArray("groupInfoList"));

        login("m7-own");
        // After dismissGroup the lookup still answers, but its entry carries resultCode 10010.
        assertEquals("onSuccess", ask(cb -> module.dismissGroup("m7-grp", cb)).getString("event"));
        JSONObject gone = ask(cb -> module.getGroupsInfo(list("m7-grp"), cb)).getJSONArray("groupInfoResultList").getJSONObject(0);
        assertEquals(10010, gone.getIntValue("resultCode"));
        // The guest's join and quit ran on the same module, so this listener heard them too; each
        // of the five events must arrive exactly once.
        for (String event : list("onGroupCreated", "onGroupInfoChanged", "onMemberEnter", "onQuitFromGroup",
                "onGroupDismissed")) {
            assertEquals(event, 1, events.with("event", event).size());
        }
    }

    @Test
    public void m8_groupAttributesHoldWhatWasInitSetAndDeleted() {
        login("m8-own");
        ask(cb -> module.createGroup("Meeting", "m8-grp", "Eight", cb));
        JsAnswers events = new JsAnswers();
        // The listener is set after create, so it records only the attribute events that follow.
        module.setGroupListener(events);
        // init stores a and b, set overwrites b and adds c, and delete removes a.
        assertEquals("onSuccess", ask(cb -> module.initGroupAttributes("m8-grp", map("a", "1", "b", "2"), cb)).getString("event"));
        assertEquals("onSuccess", ask(cb -> module.setGroupAttributes("m8-grp", map("b", "20", "c", "3"), cb)).getString("event"));
        assertEquals("onSuccess", ask(cb -> module.deleteGroupAttributes("m8-grp", list("a"), cb)).getString("event"));

        // Null keys return the whole map.
        assertEquals(JSON.parseObject("{\"b\":\"20\",\"c\":\"3\"}"), attributes("m8-grp", null));
        // A listed key that no longer exists, such as a, is left out of the answer.
        assertEquals(JSON.parseObject("{\"c\":\"3\"}"), attributes("m8-grp", list("c", "a")));
        // The listener's last event carries the whole map as it stands after the delete.
        assertEquals(JSON.parseObject("{\"b\":\"20\",\"c\":\"3\"}"),
                events.last().getJSONObject("groupAttributeMap"));

        // A second init replaces everything, so only z remains; an empty key list also returns the
        // whole map.
        ask(cb -> module.initGroupAttributes("m8-grp", map("z", "9"), cb));
        assertEquals(JSON.parseObject("{\"z\":\"9\"}"), attributes("m8-grp", list()));
    }

    @Test
    public void m9_membersAreInvitedChangedMutedPromotedKickedAndGivenTheGroup() {
        login("m9-own");
        ask(cb -> module.createGroup("Public", "m9-grp", "Nine", cb));
        // The owner is invited along with two new users: each new user gets result 1, and the
        // owner, already a member, gets 2.
        JSONArray invited = ask(cb -> module.inviteUserToGroup("m9-grp", list("m9-a", "m9-b", "m9-own"), cb))
                .getJSONArray("groupMemberOperationResultList");
        assertEquals(1, invited.getJSONObject(0).getIntValue("result"));
        assertEquals(2, invited.getJSONObject(2).getIntValue("result"));
        JSONObject card = JSON.parseObject("{\"userID\":\"m9-a\",\"nameCard\":\"A card\"}");
        assertEquals("onSuccess", ask(cb -> module.setGroupMemberInfo("m9-grp", card, cb)).getString("event"));
        // A mute of 60 shows up as a nonzero muteUntil.
        assertEquals("onSuccess", ask(cb -> module.muteGroupMember("m9-grp", "m9-a", 60, cb)).getString("event"));
        assertEquals("onSuccess", ask(cb -> module.setGroupMemberRole("m9-grp", "m9-b", 300, cb)).getString("event"));
        JSONArray infos = ask(cb -> module.getGroupMembersInfo("m9-grp", list("m9-a", "m9-b"), cb))
                .getJSONArray("groupMemberFullInfoList");
        assertEquals("A card", infos.getJSONObject(0).getString("nameCard"));
        assertTrue(infos.getJSONObject(0).getLongValue("muteUntil") > 0);
        assertEquals(300, infos.getJSONObject(1).getIntValue("role"));

        JSONArray kicked = ask(cb -> module.kickGroupMember("m9-grp", list("m9-a"), "bye", cb))
                .getJSONArray("groupMemberOperationResultList");
        assertEquals(1, kicked.getJSONObject(0).getIntValue("result"));
        // After the kick and the transfer only two members are left, m9-own listed first now at
        // role 200 and m9-b at 400; both numeric arguments of the list call are 0.
        assertEquals("onSuccess", ask(cb -> module.transferGroupOwner("m9-grp", "m9-b", cb)).getString("event"));
        JSONArray members = ask(cb -> module.getGroupMemberList("m9-grp", 0, 0, cb))
                .getJSONObject("groupMemberInfoResult").getJSONArray("memberInfoList");
        assertEquals(2, members.size());
        assertEquals("m9-own", members.getJSONObject(0).getString("userID"));
        assertEquals(200, members.getJSONObject(0).getIntValue("role"));
        assertEquals("m9-b", members.getJSONObject(1).getString("userID"));
        assertEquals(400, members.getJSONObject(1).getIntValue("role"));
    }

    @Test
    public void m10_applicationsAreReadThenAcceptedOrRefusedByTheirAppID() {
        login("m10-own");
        ask(cb -> module.createGroup("Public", "m10-grp", "Ten", cb));
        // Each joiner logs in in turn, and each join of the Public group becomes a pending
        // application for the owner.
        login("m10-x");
        ask(cb -> module.joinGroup("m10-grp", "x asks", cb));
        login("m10-y");
        ask(cb -> module.joinGroup("m10-grp", "y asks", cb));
        login("m10-own");
        JSONObject result = applications();
        // Both applications are unread until setGroupApplicationRead; afterwards the count is 0
        // while the list still holds both.
        assertEquals(2, result.getIntValue("unreadCount"));
        assertEquals("onSuccess", ask(cb -> module.setGroupApplicationRead(cb)).getString("event"));
        result = applications();
        assertEquals(0, result.getIntValue("unreadCount"));
        JSONObject fromX = from(result, "m10-x");
        JSONObject fromY = from(result, "m10-y");
        assertEquals("x asks", fromX.getString("requestMsg"));

        // Accept and refuse take the appID as listed, so applications() has been read first.
        assertEquals("onSuccess", ask(cb -> module.acceptGroupApplication(fromX.getString("appID"), "welcome", cb)).getString("event"));
        assertEquals("onSuccess", ask(cb -> module.refuseGroupApplication(fromY.getString("appID"), "full", cb)).getString("event"));
        // Only the accepted user is found among the members.
        assertEquals(list("m10-x"), memberIDs("m10-grp", list("m10-x", "m10-y")));
        result = applications();
        // Handled entries keep their outcome: y shows handleResult 0, and x shows 1, handleStatus
        // 2 and the welcome text.
        assertEquals(0, from(result, "m10-y").getIntValue("handleResult"));
        assertEquals("welcome", from(result, "m10-x").getString("handledMsg"));
        assertEquals(1, from(result, "m10-x").getIntValue("handleResult"));
        assertEquals(2, from(result, "m10-x").getIntValue("handleStatus"));
    }

    @Test
    public void m11_conversationsListDraftsAndDeletes() {
        login("m11-me");
        JsAnswers events = new JsAnswers();
        // The listener is set before any send, so both new conversations raise onNewConversation.
        module.setConversationListener(events);
        sendText("hi p", "m11-p", null);
        sendText("hi q", "m11-q", null);
        assertEquals("onSuccess", ask(cb -> module.setConversationDraft("c2c_m11-p", "later", cb)).getString("event"));
        JSONArray all = conversations();
        // q, whose message was sent last, is listed first even though p got its draft afterwards.
        assertEquals("c2c_m11-q", all.getJSONObject(0).getString("conversationID"));
        assertEquals("later", all.getJSONObject(1).getString("draftText"));
        assertEquals("hi p", all.getJSONObject(1).getJSONObject("lastMessage").getJSONObject("elem").getString("text"));
        assertEquals(2, events.with("event", "onNewConversation").size());
        // The last conversation event carries p with its draft.
        assertEquals("later", events.last().getJSONArray("conversationList").getJSONObject(0).getString("draftText"));

        assertEquals("onSuccess", ask(cb -> module.deleteConversation("c2c_m11-q", cb)).getString("event"));
        all = conversations();
        assertEquals(1, all.size());
        assertEquals("m11-p", all.getJSONObject(0).getString("userID"));
        module.setConversationListener(null);
    }

    @Test
    public void m12_offlinePushTakesTheVendorTokenAndTheAppState() {
        // Env gets a vendor name, a token and a number before login; dropToken clears them after
        // the test.
        Env.setToken("xiaomi", "m12-token", 10002);
        login("m12-me");
        // Each push call only has to answer onSuccess; doBackground is given 3.
        assertEquals("onSuccess", ask(cb -> module.setOfflinePushConfig(cb)).getString("event"));
        assertEquals("onSuccess", ask(cb -> module.doBackground(3, cb)).getString("event"));
        assertEquals("onSuccess", ask(cb -> module.doForeground(cb)).getString("event"));
    }

    @Test
    public void m13_urlsPointAtTheSentFiles() throws IOException {
        login("m13-me");
        File voice = media("m13.amr", "voice");
        File clip = media("m13.mp4", "video");
        File snap = media("m13-snap.png", "snap");
        File doc = media("m13.pdf", "pdf");
        // All three are sent to the logged-in user itself.
        String sound = sent(ask(cb -> module.sendSoundMessage(voice.getPath(), 2, "m13-me", null, 0, cb)));
        String video = sent(ask(cb -> module.sendVideoMessage(clip.getPath(), "mp4", 4, snap.getPath(), "m13-me", null, 0, cb)));
        String file = sent(ask(cb -> module.sendFileMessage(doc.getPath(), "m13.pdf", "m13-me", null, 0, cb)));

        // Each URL must equal the file Uri of the original local file, as url() builds it.
        assertEquals(url(voice), ask(cb -> module.getSoundUrl(sound, cb)).getString("value"));
        assertEquals(url(clip), ask(cb -> module.getVideoUrl(video, cb)).getString("value"));
        assertEquals(url(snap), ask(cb -> module.getVideoSnapshotUrl(video, cb)).getString("value"));
        assertEquals(url(doc), ask(cb -> module.getFileUrl(file, cb)).getString("value"));
    }

    @Test
    public void m14_downloadsCopyEachMediaIntoTheInitFolder() throws IOException {
        login("m14-me");
        // The contents differ per file, so downloaded() can tell which file was copied.
        File pic = media("m14.png", "picture");
        File voice = media("m14.amr", "voice");
        File clip = media("m14.mp4", "video");
        File snap = media("m14-snap.png", "snapshot");
        File doc = media("m14.pdf", "document");
        JSONObject image = ask(cb -> module.sendImageMessage(pic.getPath(), "m14-me", null, 0, cb)).getJSONObject("message");
        String sound = sent(ask(cb -> module.sendSoundMessage(voice.getPath(), 2, "m14-me", null, 0, cb)));
        String video = sent(ask(cb -> module.sendVideoMessage(clip.getPath(), "mp4", 4, snap.getPath(), "m14-me", null, 0, cb)));
        String file = sent(ask(cb -> module.sendFileMessage(doc.getPath(), "m14.pdf", "m14-me", null, 0, cb)));
        // The third imageList entry gives the uuid that downloadImage with type 2 must save under
        // inside the init folder.
        String large = image.getJSONObject("elem").getJSONArray("imageList").getJSONObject(2).getString("uuid");

        String imagePath = downloaded(ask(cb -> module.downloadImage(image.getString("msgID"), 2, cb)), "picture");
        assertEquals(new File(folder, large).getPath(), imagePath);
        downloaded(ask(cb -> module.downloadSound(sound, cb)), "voice");
        downloaded(ask(cb -> module.downloadVideo(video, cb)), "video");
        downloaded(ask(cb -> module.downloadVideoSnapshot(video, cb)), "snapshot");
        String filePath = downloaded(ask(cb -> module.downloadFile(file, cb)), "document");
        // The saved file name ends with an underscore plus the fileName given when sending.
        assertTrue(filePath.endsWith("_m14.pdf"));
    }

    // ---- rules and error paths the jobs rest on ----

    @Test
    public void initWithoutDownloadPathIsRefusedBeforeTheSdkAndKeepsTheFolder() throws IOException {
        JsAnswers answers = new JsAnswers();
        // An empty path gets a single error event and nothing else.
        module.init(APP_ID, "", answers);
        assertEquals(1, answers.all.size());
        assertEquals("error", answers.last().getString("event"));

        // The module still works with the folder from initModule: a download after the refused
        // init lands there.
        login("r1-me");
        String r1Voice = media("r1.amr", "voice").getPath();
        String sound = sent(ask(cb -> module.sendSoundMessage(r1Voice, 1, "r1-me", null, 0, cb)));
        String path = downloaded(ask(cb -> module.downloadSound(sound, cb)), "voice");
        assertEquals(folder.getCanonicalPath(), new File(path).getParentFile().getCanonicalPath());
    }

    @Test
    public void historyWithALastMsgIdNotInTheCacheIsRefused() {
        login("r2-me");
        ask(cb -> module.createGroup("Meeting", "r2-grp", "R2", cb));
        // One cached message in each conversation, so the refusal comes from the unknown anchor
        // and not from an empty history.
        sendText("kept", "r2-me", null);
        sendText("kept", null, "r2-grp");
        assertEquals("error", ask(cb -> module.getC2CHistoryMessageList("r2-me", 5, "r2-unknown", cb)).getString("event"));
        assertEquals("error", ask(cb -> module.getGroupHistoryMessageList("r2-grp", 5, "r2-unknown", cb)).getString("event"));
    }

    @Test
    public void mediaCallsRefuseAnUncachedIdAndAMessageOfAnotherType() throws IOException {
        login("r3-me");
        String text = sendText("just text", "r3-me", null);
        // Every URL and download call on a text message answers an error that begins with the same
        // fixed prefix.
        List<Call> onText = Arrays.<Call>asList(
                cb -> module.getSoundUrl(text, cb), cb -> module.getVideoUrl(text, cb),
                cb -> module.getVideoSnapshotUrl(text, cb), cb -> module.getFileUrl(text, cb),
                cb -> module.downloadImage(text, 0, cb), cb -> module.downloadSound(text, cb),
                cb -> module.downloadVideo(text, cb), cb -> module.downloadVideoSnapshot(text, cb),
                cb -> module.downloadFile(text, cb));
        for (Call call : onText) {
            assertTrue(ask(call).getString("error").startsWith("该消息不是"));
        }
        // An unknown msgID gets a different fixed error text for URL and download calls alike,
        // while revoke and delete answer an error event.
        assertEquals("缓存中没有该消息", ask(cb -> module.getSoundUrl("r3-unknown", cb)).getString("error"));
        assertEquals("缓存中没有该消息", ask(cb -> module.downloadSound("r3-unknown", cb)).getString("error"));
        assertEquals("error", ask(cb -> module.revokeMessage("r3-unknown", cb)).getString("event"));
        assertEquals("error", ask(cb -> module.deleteMessageFromLocalStorage("r3-unknown", cb)).getString("event"));
        File png = media("r3.png", "image");
        String image = sent(ask(cb -> module.sendImageMessage(png.getPath(), "r3-me", null, 0, cb)));
        // An image type of 9 is refused with its own error text.
        assertEquals("图片类型不存在", ask(cb -> module.downloadImage(image, 9, cb)).getString("error"));
        // None of these refusals wrote anything into the init folder.
        assertEquals(0, folder.list().length);
    }

    @Test
    public void applicationsAreHandledOnlyByAnAppIdFromTheCache() {
        login("r4-own");
        ask(cb -> module.createGroup("Public", "r4-grp", "R4", cb));
        login("r4-x");
        ask(cb -> module.joinGroup("r4-grp", "x asks", cb));
        login("r4-own");
        // Unknown appIDs are refused, so r4-x is still not a member and its application stays at
        // handleStatus 0.
        assertEquals("error", ask(cb -> module.acceptGroupApplication("r4-unknown", "ok", cb)).getString("event"));
        assertEquals("error", ask(cb -> module.refuseGroupApplication("r4-unknown", "no", cb)).getString("event"));
        assertTrue(memberIDs("r4-grp", list("r4-x")).isEmpty());
        assertEquals(0, applications().getJSONArray("groupApplicationList").getJSONObject(0).getIntValue("handleStatus"));
    }

    @Test
    public void offlinePushConfigNeedsAVendorTokenInEnv() {
        // A vendor name and number but a null token make setOfflinePushConfig answer error.
        Env.setToken("xiaomi", null, 10002);
        login("r5-me");
        assertEquals("error", ask(cb -> module.setOfflinePushConfig(cb)).getString("event"));
    }

    @Test
    public void downloadOutsideTheFolderIsRefusedAndAFileAlreadyThereAnsweredAtOnce() throws IOException {
        login("r6-me");
        File doc = media("r6.pdf", "document");
        // The file name climbs out of the init folder, so the download is refused and no file
        // appears in the temporary root.
        String escaping = sent(ask(cb -> module.sendFileMessage(doc.getPath(), "../../../r6-out.pdf", "r6-me", null, 0, cb)));
        assertEquals("下载路径无效", ask(cb -> module.downloadFile(escaping, cb)).getString("error"));
        assertFalse(new File(tmp.getRoot(), "r6-out.pdf").exists());

        String r6Voice = media("r6.amr", "voice").getPath();
        JSONObject message = ask(cb -> module.sendSoundMessage(r6Voice, 1, "r6-me", null, 0, cb))
                .getJSONObject("message");
        // A file already at the uuid path in the folder is answered at once: one answer with that
        // path, and the earlier content is left unchanged.
        File there = new File(folder, message.getJSONObject("elem").getString("uuid"));
        Files.write(there.toPath(), "earlier".getBytes(StandardCharsets.UTF_8));
        JsAnswers answers = new JsAnswers();
        module.downloadSound(message.getString("msgID"), answers);
        assertEquals(1, answers.all.size());
        assertEquals(there.getPath(), answers.last().getString("path"));
        assertEquals("earlier", read(there));
    }

    // ---- helpers ----

    private static JSONObject ask(Call call) {
        // Only the last recorded answer is returned, so a call that answers several times is
        // judged by its final answer.
        JsAnswers answers = new JsAnswers();
        call.run(answers);
        return answers.last();
    }

    /**
     * The signature is the userID plus "-sig", and the test fails unless login answers onSuccess.
     */
    private void login(String userID) {
        assertEquals("onSuccess", ask(cb -> module.login(userID, userID + "-sig", cb)).getString("event"));
    }

    /** The msgID of a sent message, after checking the send answered onSuccess. */
    private static String sent(JSONObject answer) {
        // The whole answer is the failure message, so an error answer shows its details.
        assertEquals(answer.toJSONString(), "onSuccess", answer.getString("event"));
        return answer.getJSONObject("message").getString("msgID");
    }

    private String sendText(String text, String receiver, String groupID) {
        return sent(ask(cb -> module.sendTextMessage(text, receiver, groupID, 0, cb)));
    }

    private JSONArray c2cHistory(String userID, int count, String lastMsgID) {
        return ask(cb -> module.getC2CHistoryMessageList(userID, count, lastMsgID, cb)).getJSONArray("messageList");
    }

    private static JSONObject elem(JSONArray messages, int index) {
        return messages.getJSONObject(index).getJSONObject("elem");
    }

    /**
     * Collects each message's elem text in list order; fastjson gives null for a message with no
     * text.
     */
    private static List<String> texts(JSONArray messages) {
        String[] texts = new String[messages.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = elem(messages, i).getString("text");
        }
        return Arrays.asList(texts);
    }

    private JSONArray conversations() {
        return ask(cb -> module.getConversationList(0, 20, cb)).getJSONObject("conversationResult")
                .getJSONArray("conversationList");
    }

    /**
     * Searches the list from conversations() and fails the test when the ID is missing instead of
     * returning 0, so a 0 result always means the conversation exists.
     */
    private int unread(String conversationID) {
        JSONArray all = conversations();
        for (int i = 0; i < all.size(); i++) {
            if (conversationID.equals(all.getJSONObject(i).getString("conversationID"))) {
                return all.getJSONObject(i).getIntValue("unreadCount");
            }
        }
        throw new AssertionError("no conversation " + conversationID);
    }

    private JSONObject groupInfo(String groupID) {
        return ask(cb -> module.getGroupsInfo(list(groupID), cb)).getJSONArray("groupInfoResultList")
                .getJSONObject(0).getJSONObject("groupInfo");
    }

    private JSONObject attributes(String groupID, List<String> keys) {
        return ask(cb -> module.getGroupAttributes(groupID, keys, cb)).getJSONObject("groupAttributes");
    }

    private JSONObject applications() {
        return ask(cb -> module.getGroupApplicationList(cb)).getJSONObject("groupApplicationResult");
    }

    /**
     * Returns the first application from that user; in these tests each user applies once.
     */
    private static JSONObject from(JSONObject applications, String fromUser) {
        JSONArray list = applications.getJSONArray("groupApplicationList");
        for (int i = 0; i < list.size(); i++) {
            if (fromUser.equals(list.getJSONObject(i).getString("fromUser"))) {
                return list.getJSONObject(i);
            }
        }
        throw new AssertionError("no application from " + fromUser);
    }

    /**
     * A missing groupMemberFullInfoList counts as no members and yields an empty list.
     */
    private List<Object> memberIDs(String groupID, List<String> userIDs) {
        JSONArray infos = ask(cb -> module.getGroupMembersInfo(groupID, userIDs, cb)).getJSONArray("groupMemberFullInfoList");
        Object[] ids = new Object[infos == null ? 0 : infos.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = infos.getJSONObject(i).getString("userID");
        }
        return Arrays.asList(ids);
    }

    /**
     * Writes the content as UTF-8 under the temporary root, not the init folder, so a download has
     * to copy it into the folder.
     */
    private File media(String name, String content) throws IOException {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String url(File file) {
        return Uri.fromFile(file).toString();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Checks a download answered its path in the init folder holding the content; returns the path. */
    private String downloaded(JSONObject answer, String content) throws IOException {
        assertEquals(answer.toJSONString(), "onSuccess", answer.getString("event"));
        File file = new File(answer.getString("path"));
        // Canonical paths are compared, so differently spelled paths to the same folder still
        // match.
        assertEquals(folder.getCanonicalPath(), file.getParentFile().getCanonicalPath());
        assertEquals(content, read(file));
        return answer.getString("path");
    }

    @SafeVarargs
    private static <T> List<T> list(T... items) {
        return Arrays.asList(items);
    }

    /**
     * Arguments alternate key, value, so the count must be even.
     */
    private static HashMap<String, String> map(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
