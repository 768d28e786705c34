/*
 * Checks how push setup reports a device token into Env for each phone brand, using Robolectric to
 * fake the manufacturer and start TIMContentProvider. Each test starts from a blank Env: clearEnv
 * resets the token and drops the cached push config so the next read loads assets/push.json, and
 * dropPushData removes any config a test injected. Brand tests assert on Env's static fields and
 * on the broadcasts and log lines the vendor SDKs leave behind. The last tests cover notification
 * taps, Huawei message logging and Env's lookup rules.
 */
package com.dornenix.oa.uniplugin_tim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dornenix.oa.uniplugin_tim.push.HuaWeiPushService;
import com.dornenix.oa.uniplugin_tim.push.VivoPushReceiver;
import com.dornenix.oa.uniplugin_tim.push.XiaoMiPushReceiver;
import com.huawei.hms.push.RemoteMessage;
import com.vivo.push.model.UPSNotificationMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

import io.dcloud.PandoraEntry;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The provider, services and receivers under test use this application, so its shadow collects
     * their broadcasts and started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearEnv() throws Exception {
        // Clears the brand, token and tim id a previous test left in Env's static state.
        Env.setToken(null, null, 0);
        setPushData(null);
    }

    @After
    public void dropPushData() throws Exception {
        setPushData(null);
    }

    /** Replaces what Env read from assets/push.json; null makes it read the asset again. */
    private static void setPushData(String json) throws Exception {
        // PUSH_DATA is a private static field, so it is set by reflection with a null receiver.
        Field field = Env.class.getDeclaredField("PUSH_DATA");
        field.setAccessible(true);
        field.set(null, json == null ? null : new JSONObject(json));
    }

    /** Starts the process's provider the way Android does, on a phone of the given brand. */
    private void startOn(String brand) {
        // Env.BRAND is later asserted in lower case, e.g. "Xiaomi" gives "xiaomi".
        ShadowBuild.setManufacturer(brand);
        Robolectric.buildContentProvider(TIMContentProvider.class).create();
        // Idling runs the registration work posted to the main looper, so the token is in Env
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String broadcastExtra(String action, String key) {
        // Returns the extra from the first broadcast with that action, or null when no broadcast
        // had it.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent intent : sent) {
            if (action.equals(intent.getAction())) {
                return intent.getStringExtra(key);
            }
        }
        return null;
    }

    private void assertEnv(String brand, long timId) {
        assertEquals(brand, Env.BRAND);
        assertEquals(timId, Env.TIMID);
        assertNotNull(Env.TOKEN);
        // hasToken must agree with TOKEN being set, so the brand, tim id and token are checked
        // together.
        assertTrue(Env.hasToken());
    }

    @Test
    public void xiaomiRegistersAndItsTokenReachesEnv() {
        startOn("Xiaomi");
        assertEnv("xiaomi", 10002);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The first broadcast carries a Xiaomi command whose first argument must equal the token
        // Env received.
        Object command = sent.get(0).getSerializableExtra("mipush_command");
        assertEquals(Env.TOKEN, ((com.xiaomi.mipush.sdk.MiPushCommandMessage) command).getCommandArguments().get(0));
    }

    @Test
    public void meizuVivoAndOppoTokensReachEnvWithTheirTimIds() {
        // The three brands run one after another in one test, so each startOn must overwrite Env
        // with the newer brand's values.
        startOn("Meizu");
        assertEnv("meizu", 10005);
        assertEquals(broadcastExtra("com.meizu.flyme.push.intent.REGISTER.FEEDBACK", "push_id"), Env.TOKEN);

        startOn("vivo");
        assertEnv("vivo", 10004);
        assertEquals(broadcastExtra("com.vivo.pushclient.action.RECEIVE", "reg_id"), Env.TOKEN);

        startOn("OPPO");
        // OPPO is checked only through Env, with no broadcast extra compared.
        assertEnv("oppo", 10003);
    }

    @Test
    public void huaweiHandsAgconnectConfigToHmsAndItsTokenReachesEnv() {
        startOn("HUAWEI");
        boolean configRead = false;
        // The test looks for a known value among the AGConnectConfig log lines to show the config
        // was handed on.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AGConnectConfig")) {
            configRead |= item.msg.contains("100000001");
        }
        assertTrue(configRead);
        // On Huawei no token is set at start; it arrives later through
        // HuaWeiPushService.onNewToken.
        assertNull(Env.TOKEN);

        HuaWeiPushService service = Robolectric.buildService(HuaWeiPushService.class).create().get();
        service.onNewToken("hms-token");
        assertEquals("huawei", Env.BRAND);
        assertEquals("hms-token", Env.TOKEN);
        assertEquals(10001, Env.TIMID);
    }

    @Test
    public void missingKeyOrZeroTimIdReportsNothing() throws Exception {
        // xiaomi and oppo each lack a key while meizu and huawei have tim_id "0", and Samsung has
        // no entry; none of them may set anything in Env.
        setPushData("{\"xiaomi\":{\"tim_id\":\"2\",\"app_id\":\"1\"},"
                + "\"oppo\":{\"tim_id\":\"3\",\"app_key\":\"k\"},"
                + "\"meizu\":{\"tim_id\":\"0\",\"app_id\":\"1\",\"app_key\":\"k\"},"
                + "\"huawei\":{\"tim_id\":\"0\"}}");
        startOn("Xiaomi");
        // Checked right after Xiaomi starts: the missing key must stop registration before any
        // broadcast is sent.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        startOn("OPPO");
        startOn("Meizu");
        startOn("Samsung");
        Robolectric.buildService(HuaWeiPushService.class).create().get().onNewToken("hms-token");
        // After every start, brand, token and tim id still hold the values clearEnv reset them to.
        assertNull(Env.BRAND);
        assertNull(Env.TOKEN);
        assertEquals(0, Env.TIMID);
    }

    @Test
    public void notificationTapOpensTheApp() {
        // A bare message with no payload must still open the app.
        new XiaoMiPushReceiver().onNotificationMessageClicked(app, new MiPushMessage());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PandoraEntry.class.getName(), started.getComponent().getClassName());
        // The activity is started from the application context rather than an activity, which
        // Android allows only with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        new VivoPushReceiver().onNotificationMessageClicked(app, new UPSNotificationMessage());
        assertEquals(PandoraEntry.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void huaweiNotificationIsLoggedAndDataMessageIsNot() {
        HuaWeiPushService service = Robolectric.buildService(HuaWeiPushService.class).create().get();
        // A message with a notification body is logged as "msg：" plus the body; a message with no
        // notification must log nothing.
        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("Meeting at 3")));
        service.onMessageReceived(new RemoteMessage(null));
        int logged = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tim.Log")) {
            // The prefix uses the same full-width colon as the log line, so the match is exact.
            if (item.msg.startsWith("msg：")) {
                assertEquals("msg：Meeting at 3", item.msg);
                logged++;
            }
        }
        assertEquals(1, logged);
    }

    @Test
    public void envRulesForMissingBrandKeyOrToken() {
        // These lookups read the bundled assets/push.json because clearEnv dropped any injected
        // config: oppo has an app_secret, vivo has no app_key, and an unknown brand gives null and
        // tim id 0.
        assertEquals("oppo-app-secret", Env.getPushKey(app, "oppo", "app_secret"));
        assertNull(Env.getPushKey(app, "samsung", "app_key"));
        assertNull(Env.getPushKey(app, "vivo", "app_key"));
        assertEquals(0, Env.getPushTimId(app, "samsung"));
        assertEquals(10004, Env.getPushTimId(app, "vivo"));

        // hasToken needs both a token and a non-zero tim id, so a null token or a zero tim id each
        // make it false.
        Env.setToken("vivo", null, 10004);
        assertTrue(!Env.hasToken());
        Env.setToken("vivo", "token", 0);
        assertTrue(!Env.hasToken());
    }
}
