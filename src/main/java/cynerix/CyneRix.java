/*
 * Routes a game's account, payment and lifecycle calls to channel SDK plugins chosen at startup
 * from a channel.ast file. initApplication must run first: parseChannel reads the file, builds
 * each listed AbstractSdk by reflection and may pick a main SDK; init then hands the activity to
 * it. Login and account-switch successes from the main SDK are caught by m_sdkListener and checked
 * by a signed GET to the proxy server on a worker thread. The reply comes back through
 * m_loginHandler before the game's listener sees it. Payments first fetch a server order the same
 * way, and only then call the main SDK's pay.
 */
package cynerix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cynerix.helper.FileOperate;
import cynerix.helper.HttpRequest;
import cynerix.plugin.dev.Sdk;
import cynerix.protocol.AbstractSdk;
import cynerix.protocol.SdkListener;

public class CyneRix {

    private static CyneRix _g_cynerix = null;

    /**
     * Created on first call, so every piece of state below lives in this one instance.
     */
    public static CyneRix getInstance() {
        if (null == _g_cynerix) {
            _g_cynerix = new CyneRix();
        }
        return _g_cynerix;
    }

    private String m_tag = "cynerix";
    /**
     * Keyed by the fully qualified class name from channel.ast, or by cynerix.plugin.dev on the
     * fallback path. Each lifecycle call fans out to all entries in HashMap iteration order, which
     * is unspecified.
     */
    private Map<String, AbstractSdk> m_sdkMap = new HashMap<String, AbstractSdk>();
    /**
     * Receives account, pay and exit calls. It is set by setMainSdk, or by parseChannel to the SDK
     * at index 0 only if that SDK's init succeeded.
     */
    private AbstractSdk m_mainSdk = null;
    private AbstractSdk m_buglySdk = null;
    private AbstractSdk m_pushSdk = null;
    private Activity m_activity;

    private String m_appId;
    private String m_appKey;
    private String m_channelId;
    public String getChannelId() { return m_channelId; }
    /**
     * Falls back to the channel id when channel.ast has no yxSource.
     */
    private String m_yxSource;
    public String getYxSource() { return m_yxSource; }
    private String m_userId;
    public String getUserId() { return m_userId; }
    /**
     * Address that requestLoginCheck sends its signed query to; set in init.
     */
    private String m_loginCheckAddress;
    private CyneRixListener m_listener;

    public boolean hasFloatFrame() {
        if (m_mainSdk != null) {
            return m_mainSdk.hasFloatFrame();
        }
        return false;
    }

    public boolean hasExitDialog() {
        if (m_mainSdk != null) {
            return m_mainSdk.hasExitDialog();
        }
        return false;
    }

    public void testCrash() {
        if (m_buglySdk != null) {
            m_buglySdk.testCrash();
        }
    }

    /**
     * Switches only if parseChannel registered the name, and rebinds m_sdkListener so the new main
     * SDK's callbacks are still intercepted.
     */
    public void setMainSdk(String name){
        if(m_sdkMap.containsKey(name)){
            m_mainSdk = m_sdkMap.get(name);
            m_mainSdk.setListener(m_sdkListener);
        }
    }

    /**
     * Must come before init and the lifecycle calls: until parseChannel runs, m_sdkMap is empty
     * and most forwarding methods do nothing.
     */
    public void initApplication(Application app){
        Context context = app.getApplicationContext();
        parseChannel(context);
        Log.w(m_tag, "current channelId is " + m_channelId);
        for(Map.Entry<String,AbstractSdk> entry: m_sdkMap.entrySet()){
            AbstractSdk sdk = entry.getValue();
            sdk.initApplication(app);
        }
        // Attached after every SDK is initialized, so the main SDK's callbacks pass through
        // m_sdkListener instead of going straight to the game.
        if(m_mainSdk !=null) {
            m_mainSdk.setListener(m_sdkListener);
        }
    }

    public void setListener(CyneRixListener listener){
        m_listener = listener;
    }

    /**
     * appKey is never sent itself; it only salts the MD5 signatures. proxyServer becomes the login
     * verification address.
     */
    public void init(Activity activity, String appId, String appKey, String proxyServer){
        m_appId = appId;
        m_appKey = appKey;
        m_loginCheckAddress = proxyServer;
        m_activity = activity;
        if(m_mainSdk !=null) {
            m_mainSdk.initActivity(activity);
        }
    }

    public void login() {
        if(m_mainSdk !=null) {
            m_mainSdk.login();
        }
    }

    public void logout() {
        if(m_mainSdk !=null) {
            // Set before the SDK logs out so that m_sdkListener swallows the resulting
            // LOGOUT_SUCCESS. A logout the game asked for is therefore not echoed back; the next
            // login success clears the flag.
            m_isGameLogout = true;
            m_mainSdk.logout();
        }
    }

    public void exit() {
        if(m_mainSdk !=null) {
            m_mainSdk.exit();
        }
    }

    public void submit(Map<String, String> infoMap){
        if(m_mainSdk !=null) {
            m_mainSdk.submit(infoMap);
        }
    }

    public void realNameRegister(){
        if(m_mainSdk !=null) {
            m_mainSdk.realNameRegister();
        }
    }

    /**
     * Does not call the main SDK directly. The order is first created on the server, and
     * m_payHandler calls the main SDK's pay only when that reply has state 1.
     */
    public void pay(Map<String,String> payInfo){
        m_payArgs = payInfo;
        requestGetOrder();
    }

    public void onCreate(Bundle savedInstanceState) {
        for(Map.Entry<String,AbstractSdk> entry: m_sdkMap.entrySet()){
            AbstractSdk sdk = entry.getValue();
            sdk.onCreate(savedInstanceState);
        }
    }

    public void onStart() {
        for(Map.Entry<String,AbstractSdk> entry: m_sdkMap.entrySet()){
            AbstractSdk sdk = entry.getValue();
            sdk.onStart();
        }
    }

    public void onResume() {
        for(Map.Entry<String,AbstractSdk> entry: m_sdkMap.entrySet()){
            AbstractSdk sdk = entry.getValue();
            sdk.onResume();
        }
    }

    public void onPause() {
        for(Map.Entry<String,AbstractSdk> entry: m_sdkMap.entrySet()){
            AbstractSdk sdk = entry.getValue();
            sdk.onPause();
        }
    }

    public void onStop() {
        for(Map.Entry<String,AbstractSdk> entry: m_sdkMap.entrySet()){
            AbstractSdk sdk = entry.getValue();
            sdk.onStop();
        }
    }

    public void onDestroy() {
        for(Map.Entry<String,AbstractSdk> entry: m_sdkMap.entrySet()){
            AbstractSdk sdk = entry.getValue();
            sdk.onDestroy();
        }
    }

    public void onRestart() {
        for(Map.Entry<String,AbstractSdk> entry: m_sdkMap.entrySet()){
            AbstractSdk sdk = entry.getValue();
            sdk.onRestart();
        }
    }

    public void onNewIntent(Intent intent) {
        for(Map.Entry<String,AbstractSdk> entry: m_sdkMap.entrySet()){
            AbstractSdk sdk = entry.getValue();
            sdk.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for(Map.Entry<String,AbstractSdk> entry: m_sdkMap.entrySet()){
            AbstractSdk sdk = entry.getValue();
            sdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean m_isGameLogout = false;
    /**
     * Remembers whether the last verified login was a fresh login or an account switch, so the
     * game receives that same code along with the server token.
     */
    private int m_loginCode = CyneRixEnum.LOGIN_SUCCESS;

    @SuppressLint("HandlerLeak")
    private Handler m_loginHandler = new Handler(){
        // Runs on the thread whose looper this Handler was bound to when the instance was created,
        // turning the proxy reply into a single listener callback.
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            Bundle b = msg.getData();
            String value = b.getString("value");
            Log.i(m_tag,"[loginHandler]:" + value);
            if(value.isEmpty()) {
                m_listener.callBack(CyneRixEnum.LOGIN_FAILED, "loginHandler is empty");
                return;
            }
            try {
                JSONObject json = new JSONObject(value);
                // For example, {"state":1,"userId":"u1","token":"t"} stores u1 and reports
                // m_loginCode with t. Any other state reports LOGIN_FAILED with the reply's msg.
                int state = json.optInt("state", 0);
                if (state == 1){
                    m_userId = json.optString("userId", "");
                    String token = json.optString("token", "");
                    m_listener.callBack(m_loginCode, token);
                }
                else {
                    m_listener.callBack(CyneRixEnum.LOGIN_FAILED, json.optString("msg", ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                m_listener.callBack(CyneRixEnum.LOGIN_FAILED, "[login] json decode failed.");
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler m_payHandler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            Bundle b = msg.getData();
            String value = b.getString("value");
            // The map captured by requestGetOrder travels in msg.obj, so a later pay call that
            // overwrites m_payArgs cannot swap in other arguments.
            Map<String,String> payArgs = (Map<String,String>) msg.obj;
            Log.i(m_tag,"[payHandler]:" + value);
            if(value.isEmpty()) {
                m_listener.callBack(CyneRixEnum.PAY_FAILED, "payHandler is empty");
                return;
            }
            try {
                JSONObject json = new JSONObject(value);
                int state = json.optInt("state", 0);
                if (state == 1){
                    // getString throws if orderId is absent, which lands in the catch and reports
                    // PAY_FAILED. The other two fields default to empty.
                    String orderId = json.getString("orderId");
                    String notifyUrl = json.optString("notifyUrl", "");
                    String extraData = json.optString("extraData", "");
                    //主渠道的其他信息填到map里去
                    payArgs.put("orderId", orderId);
                    payArgs.put("notifyUrl", notifyUrl);
                    payArgs.put("extraData", extraData);
                    // If the order was created but there is no main SDK, the flow ends without any
                    // listener callback.
                    if(m_mainSdk !=null) {
                        m_mainSdk.pay(payArgs);
                    }
                }
                else {
                    m_listener.callBack(CyneRixEnum.PAY_FAILED, json.optString("msg", ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                m_listener.callBack(CyneRixEnum.PAY_FAILED, "[pay] json decode failed.");
            }
        }
    };

    private SdkListener m_sdkListener = new SdkListener() {
        @Override
        public void callBack(int code, String msg) {
            //此处拦截渠道切换账号/注销成功的回调，与渠道约定的逻辑都放这
            if (code == CyneRixEnum.LOGIN_SUCCESS || code == CyneRixEnum.ACCOUNTSWITCH_SUCCESS) {
                // Stored before requestLoginCheck because the worker thread reads m_loginArgs and
                // the handler later reads m_loginCode.
                m_loginCode = code;
                m_isGameLogout = false;
                m_loginArgs = msg;
                requestLoginCheck();
            }
            else if (code == CyneRixEnum.LOGOUT_SUCCESS){
                // Swallowed only when the game started the logout; a logout raised by the channel
                // SDK itself still reaches the game.
                if (!m_isGameLogout){
                    m_listener.callBack(code, msg);
                }
            }
            else{
                // Every other code, including pay results from the main SDK, passes through
                // unchanged.
                m_listener.callBack(code, msg);
            }
            //判定成功则自己走后续逻辑
            //最外面的listener在成功登录之后，会修改为经过渠道计费验证的token或sessionid
        }
    };

    private String m_loginArgs;
    private Map<String,String> m_payArgs;

    private void requestLoginCheck() {
        new Thread(){
            @Override
            public void run() {
                // The SDK's login message is read as JSON for a userId; input that is not JSON
                // gives an empty userId instead of stopping the request.
                String userId = tryGetUserId(m_loginArgs);

                // For example, appId=A&channelId=C&userId=U&sdkArgs=S is signed as the MD5 hex of
                // that string plus &KEY, then sent with &sign= and that hex appended.
                String b4Md5 = String.format("appId=%s&channelId=%s&userId=%s&sdkArgs=%s",
                        m_appId, m_channelId, userId, m_loginArgs);
                String sign = getMD5(String.format("%s&%s",b4Md5, m_appKey));
                String args = String.format("%s&sign=%s", b4Md5, sign);
                String s = HttpRequest.sendGet(m_loginCheckAddress, args);

                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("value",s);
                msg.setData(b);
                m_loginHandler.sendMessage(msg);

            }
        }.start();

    }

    private void requestGetOrder() {
        // Copied into a final local before the thread starts, so this request keeps its own map
        // even if pay is called again.
        final Map<String,String> payArgs = m_payArgs;
        new Thread(){
            @Override
            public void run() {
                // Keys must match the caller's map exactly, including the spelling
                // payGetOrderAddresss. A missing key is formatted into the query as the text null.
                String payGetOrderAddresss = payArgs.get("payGetOrderAddresss");
                String userId = payArgs.get("userId");
                String serverId = payArgs.get("serverId");
                String serverName = payArgs.get("serverName");
                String playerId = payArgs.get("playerId");
                String playerName = payArgs.get("playerName");
                String productId = payArgs.get("productId");
                String productPrice = payArgs.get("productPrice");
                String currency = payArgs.get("currency");
                String orderId = payArgs.get("orderId");
                String extraData = payArgs.get("extraData");

                // The signature covers only these nine fields; serverName, playerName and currency
                // are appended after it and are not signed.
                String b4Md5 = String.format("appId=%s&channelId=%s&userId=%s&serverId=%s&playerId=%s&productId=%s&productPrice=%s&orderId=%s&extraData=%s",
                        m_appId, m_channelId, userId, serverId, playerId,
                        productId, productPrice, orderId, extraData);
                String sign = getMD5(String.format("%s&%s",b4Md5, m_appKey));
                String args = String.format("%s&serverName=%s&playerName=%s&currency=%s&sign=%s",
                        b4Md5, serverName, playerName, currency, sign);
                String s = HttpRequest.sendGet(payGetOrderAddresss, args);


                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("value",s);
                msg.setData(b);
                msg.obj = payArgs;
                m_payHandler.sendMessage(msg);

            }
        }.start();

    }

    public void restart() {
        // Relaunches the app's launch activity with CLEAR_TOP, and does nothing if the package has
        // no launch intent. Needs init to have set m_activity.
        Intent intent = m_activity.getPackageManager().getLaunchIntentForPackage(m_activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            m_activity.startActivity(intent);
        }
    }

    private void parseChannel(Context context) {
        FileOperate op = new FileOperate();
        String content = op.ReadFromfile(context, "channel.ast");
        // Empty content falls back to channel and_dev with only the built-in dev Sdk, which
        // becomes the main SDK.
        if(content.isEmpty()){
            m_channelId = "and_dev";
            AbstractSdk sdk = new Sdk();
            m_sdkMap.put("cynerix.plugin.dev", sdk);
            m_mainSdk = sdk;
            return;
        }
        try {
            JSONObject json = new JSONObject(content);
            m_channelId = json.getString("channelId");
            m_yxSource = json.optString("yxSource", m_channelId);
            boolean isLandScape = json.optBoolean("landscape", true);
            boolean isDebug = json.optBoolean("debug", false);
            JSONArray array = json.getJSONArray("sdks");
            // Each entry needs name, version and args. A missing key or a class that cannot load
            // throws and ends the loop, keeping only the SDKs registered so far.
            for(int i=0;i<array.length();++i){
                JSONObject temp = array.getJSONObject(i);
                String name = temp.getString("name");
                String version = temp.getString("version");
                Class<?> cls = Class.forName(name);
                AbstractSdk sdk = (AbstractSdk) cls.newInstance();
                // An SDK whose init returns false is not registered but still goes through the
                // version check below.
                if(sdk.init(temp.getJSONObject("args"))) {
                    sdk.setLandScape(isLandScape);
                    sdk.setDebug(isDebug);
                    m_sdkMap.put(name, sdk);
                    // Only index 0 can become the main SDK here; if that entry fails init, no main
                    // SDK is set.
                    if(i==0){
                        m_mainSdk = sdk;
                    }
                    if(name.equals("com.plugin.tencent.bugly.Sdk")){
                        m_buglySdk = sdk;
                    }
                }
                // A mismatch only logs a warning; the SDK stays in use.
                if(!version.equals(sdk.version())){
                    Log.w(m_tag, "version diff for sdk " + name);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also reached after any caught exception, so an empty map here means no SDK was loaded.
        if(m_sdkMap.size()==0){
            System.out.println();
            Log.w(m_tag, "check channel_sdk file.");
        }
    }

    private String tryGetUserId(String joinStr){
        try {
            JSONObject json = new JSONObject(joinStr);
            return json.optString("userId","");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns 32 lowercase hex characters, or an empty string if MD5 is unavailable.
     */
    private String getMD5(String info){
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(info.getBytes(Charset.forName("UTF-8")));
            byte[] md5Array = md5.digest();
            return bytesToHex(md5Array);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    private String bytesToHex(byte[] md5Array) {
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < md5Array.length; i++) {
            // Masks to 0..255 so negative bytes don't turn into ffffff-prefixed hex. For example,
            // byte -1 becomes ff, and byte 10 becomes a, which is padded to 0a.
            int temp = md5Array[i] & 0xff;
            String hexString = Integer.toHexString(temp);
            if (hexString.length() == 1) {
                strBuilder.append("0").append(hexString);
            } else {
                strBuilder.append(hexString);
            }
        }
        return strBuilder.toString();
    }

}
