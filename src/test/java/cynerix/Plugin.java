package cynerix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import cynerix.protocol.AbstractSdk;

/** A channel plug-in as a game provides one, named in its channel.ast: it records what reaches it. */
public class Plugin extends AbstractSdk {

    /** Each plug-in the library created, by class name. */
    static final Map<String, Plugin> made = new HashMap<>();
    final List<String> calls = new ArrayList<>();
    Map<String, String> paid;

    public Plugin() {
        made.put(getClass().getName(), this);
    }

    public static class Second extends Plugin {
    }

    public static class Refused extends Plugin {
    }

    void report(int code, String msg) {
        m_listener.callBack(code, msg);
    }

    boolean landScape() {
        return m_isLandScape;
    }

    boolean debug() {
        return m_isDebug;
    }

    @Override
    public String version() {
        return "1.0";
    }

    /** Kept unless its args say {"keep": false}. */
    @Override
    public boolean init(JSONObject config) {
        return config.optBoolean("keep", true);
    }

    @Override
    public void initActivity(Activity activity) {
        calls.add("initActivity");
    }

    @Override
    public void login() {
        calls.add("login");
    }

    /** Logs out at once, as a channel does. */
    @Override
    public void logout() {
        calls.add("logout");
        report(CyneRixEnum.LOGOUT_SUCCESS, "");
    }

    @Override
    public void pay(Map<String, String> info) {
        paid = info;
    }

    @Override
    public void exit() {
        calls.add("exit");
    }

    @Override
    public void submit(Map<String, String> info) {
        calls.add("submit " + info);
    }

    @Override
    public void realNameRegister() {
        calls.add("realNameRegister");
    }

    @Override
    public boolean hasFloatFrame() {
        calls.add("hasFloatFrame");
        return true;
    }

    @Override
    public boolean hasExitDialog() {
        calls.add("hasExitDialog");
        return true;
    }

    @Override
    public void testCrash() {
        calls.add("testCrash");
    }

    @Override
    public void onCreate(Bundle bundle) {
        calls.add("onCreate");
    }

    @Override
    public void onStart() {
        calls.add("onStart");
    }

    @Override
    public void onResume() {
        calls.add("onResume");
    }

    @Override
    public void onPause() {
        calls.add("onPause");
    }

    @Override
    public void onStop() {
        calls.add("onStop");
    }

    @Override
    public void onDestroy() {
        calls.add("onDestroy");
    }

    @Override
    public void onRestart() {
        calls.add("onRestart");
    }

    @Override
    public void onNewIntent(Intent intent) {
        calls.add("onNewIntent");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        calls.add("onActivityResult");
    }
}
