package cynerix;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A game's side of the library: its listener, its Activity, and an Application with a channel.ast. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    /** What the game's listener heard, as "code msg". */
    protected final List<String> got = new ArrayList<>();
    protected CyneRix cyneRix;
    protected Activity activity;

    @Before
    public void newGame() throws Exception {
        Field instance = CyneRix.class.getDeclaredField("_g_cynerix");
        instance.setAccessible(true);
        instance.set(null, null);
        Plugin.made.clear();
        cyneRix = CyneRix.getInstance();
        cyneRix.setListener((code, msg) -> got.add(code + " " + msg));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The game's Application whose assets hold channel.ast with this JSON (' for "). */
    protected static Application appWithChannel(String json) throws IOException {
        AssetManager assets = mock(AssetManager.class);
        when(assets.open("channel.ast")).thenReturn(
                new ByteArrayInputStream(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8)));
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        return new Application() {
            @Override
            public Context getApplicationContext() {
                return context;
            }
        };
    }

    /** Lets the library's request thread and main-looper handlers run until done, for up to 10 s. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
