package cynerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class HandOnTest extends GameTest {

    private Plugin main;
    private Plugin second;
    private Plugin bugly;
    private Plugin refused;

    @Before
    public void channel() throws Exception {
        cyneRix.initApplication(appWithChannel("{'channelId':'and_test','sdks':["
                + "{'name':'cynerix.Plugin','version':'1.0','args':{}},"
                + "{'name':'cynerix.Plugin$Second','version':'1.0','args':{}},"
                + "{'name':'cynerix.Plugin$Refused','version':'1.0','args':{'keep':false}},"
                + "{'name':'com.plugin.tencent.bugly.Sdk','version':'1.0','args':{}}]}"));
        main = Plugin.made.get("cynerix.Plugin");
        second = Plugin.made.get("cynerix.Plugin$Second");
        bugly = Plugin.made.get("com.plugin.tencent.bugly.Sdk");
        refused = Plugin.made.get("cynerix.Plugin$Refused");
        cyneRix.init(activity, "7", "key", "http://127.0.0.1:9/login");
        main.calls.clear();
    }

    @Test
    public void logoutReachesTheGameOnlyWhenTheChannelLogsOutByItself() {
        main.report(CyneRixEnum.LOGOUT_SUCCESS, "by channel");
        cyneRix.logout();

        assertEquals(List.of("logout"), main.calls);
        assertEquals(List.of(CyneRixEnum.LOGOUT_SUCCESS + " by channel"), got);
    }

    @Test
    public void callsAndCodesAreHandedOnToTheMainPlugin() {
        cyneRix.exit();
        cyneRix.submit(Map.of("step", "1"));
        cyneRix.realNameRegister();
        assertTrue(cyneRix.hasFloatFrame());
        assertTrue(cyneRix.hasExitDialog());
        assertEquals(List.of("exit", "submit {step=1}", "realNameRegister", "hasFloatFrame", "hasExitDialog"),
                main.calls);

        cyneRix.testCrash();
        assertEquals(List.of("testCrash"), bugly.calls);

        main.report(CyneRixEnum.PAY_SUCCESS, "paid");
        cyneRix.setMainSdk("cynerix.Plugin$Second");
        cyneRix.exit();
        second.report(CyneRixEnum.EXIT_CHANNEL_SUCCESS, "bye");
        assertEquals(List.of("exit"), second.calls);
        assertEquals(List.of(CyneRixEnum.PAY_SUCCESS + " paid", CyneRixEnum.EXIT_CHANNEL_SUCCESS + " bye"), got);
    }

    @Test
    public void lifecycleReachesEveryKeptPlugin() {
        cyneRix.onCreate(new Bundle());
        cyneRix.onStart();
        cyneRix.onResume();
        cyneRix.onPause();
        cyneRix.onStop();
        cyneRix.onDestroy();
        cyneRix.onRestart();
        cyneRix.onNewIntent(new Intent());
        cyneRix.onActivityResult(1, 0, null);

        List<String> all = List.of("onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroy",
                "onRestart", "onNewIntent", "onActivityResult");
        assertEquals(all, main.calls);
        assertEquals(all, second.calls);
        assertEquals(all, bugly.calls);
        assertEquals(List.of(), refused.calls);
    }

    @Test
    public void restartStartsTheLaunchIntentOnTop() {
        ComponentName launcher = new ComponentName(RuntimeEnvironment.getApplication(), "cynerix.GameActivity");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);

        cyneRix.restart();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(launcher, started.getComponent());
        assertNotEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
