/*
 * Defines the base SDK protocol that platform plugins extend. Its lifecycle, account, payment and
 * float-frame hooks do nothing, init returns false and version returns an empty string, so a
 * subclass overrides only what it supports. Subclasses share the host activity, the listener that
 * receives result codes, and flags for orientation, debug, float frame and exit dialog.
 */
package cynerix.protocol;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

public class AbstractSdk {
	protected Activity m_activity;
	/**
	 * Results reach the host through this listener's callBack; it stays null until setListener is
	 * called.
	 */
	protected SdkListener m_listener;
	/**
	 * Landscape defaults to true, while the debug, float-frame and exit-dialog flags below default
	 * to false.
	 */
	protected boolean m_isLandScape = true;
	protected boolean m_isDebug = false;
	protected boolean m_hasFloatFrame = false;
	protected boolean m_hasExitDialog = false;
	
	public String version() {
		return "";
	}
	
	public boolean hasExitDialog() {
		return m_hasExitDialog;
	}
	
	public void setLandScape(boolean isLandScape) {
		m_isLandScape = isLandScape; 
	}
	
	public void setDebug(boolean isDebug) {
		m_isDebug = isDebug;
	}
	
	public void setListener(SdkListener listener) {
		m_listener = listener;
	}
	
	public boolean hasFloatFrame() {
		return m_hasFloatFrame;
	}
	
	public void showFloatFrame(int type) {
	}
	
	public void hideFloatFrame() {
		
	}
	
	public void clickFloatFrame() {
		
	}

	public boolean init(JSONObject config) {
		return false;
	}
	
	public void initApplication(Application application) {
		
	}
	
	public void initActivity(Activity activity) {
		
	}
	
	public void login() {
		
	}
	
	public void logout() {
		
	}
	
	public void pay(Map<String, String> info) {
		
	}
	
	public void exit() {
		
	}
	
	public void submit(Map<String, String> info) {
		
	}
	
	public void onCreate(Bundle bundle) {
		
	}
	
	public void onStart() {
		
	}
	
	public void onResume() {
		
	}
	
	public void onPause() {
		
	}
	
	public void onStop() {
		
	}
	
	public void onDestroy() {
		
	}
	
	public void onRestart() {
		
	}
	
	public void onNewIntent(Intent intent) {
		
	}
	
	public void onActivityResult(int requestCode,int resultCode,Intent intent) {
		
	}
	
	public void realNameRegister() {
		
	}
	
	public void testCrash() {
		
	}
}
