package cynerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ChannelTest extends GameTest {

    @Test
    public void withoutChannelFileTheDevPluginIsMainAndReportsInit() {
        cyneRix.initApplication(RuntimeEnvironment.getApplication());
        cyneRix.init(activity, "7", "key", "http://127.0.0.1:9/login");

        assertEquals("and_dev", cyneRix.getChannelId());
        assertEquals(List.of(CyneRixEnum.INIT_SUCCESS + " "), got);
    }

    @Test
    public void channelFileNamesThePluginsAndTheFirstKeptIsMain() throws Exception {
        cyneRix.initApplication(appWithChannel("{'channelId':'and_test','yxSource':'yx7','landscape':false,"
                + "'debug':true,'sdks':[{'name':'cynerix.Plugin','version':'1.0','args':{}},"
                + "{'name':'cynerix.Plugin$Refused','version':'1.0','args':{'keep':false}},"
                + "{'name':'cynerix.Plugin$Second','version':'0.9','args':{}}]}"));
        Plugin main = Plugin.made.get("cynerix.Plugin");
        Plugin second = Plugin.made.get("cynerix.Plugin$Second");
        Plugin refused = Plugin.made.get("cynerix.Plugin$Refused");

        assertEquals("and_test", cyneRix.getChannelId());
        assertEquals("yx7", cyneRix.getYxSource());
        assertFalse(main.landScape() || second.landScape());
        assertTrue(main.debug() && second.debug());

        cyneRix.init(activity, "7", "key", "http://127.0.0.1:9/login");
        cyneRix.setMainSdk("cynerix.Plugin$Refused");
        cyneRix.login();
        assertEquals(List.of("initActivity", "login"), main.calls);
        assertEquals(List.of(), second.calls);
        assertEquals(List.of(), refused.calls);

        main.report(CyneRixEnum.INIT_SUCCESS, "");
        assertEquals(List.of(CyneRixEnum.INIT_SUCCESS + " "), got);
    }
}
