package cynerix.plugin.dev;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import cynerix.CyneRixEnum;
import cynerix.protocol.AbstractSdk;

public class Sdk extends AbstractSdk {

	@Override
	public void initActivity(Activity activity) {
		m_activity = activity;
		// Reports INIT_SUCCESS with an empty message once the activity is stored, so setListener must
		// already have been called.
		m_listener.callBack(CyneRixEnum.INIT_SUCCESS, "");
	}

	@Override
	public void login() {
		// Inflating against the decor view with attachToRoot false lets the layout's root params
		// resolve without adding the view to the activity.
		View loginView = LayoutInflater.from(m_activity).inflate(
				getResIdByName(
						m_activity.getBaseContext(),
						"layout",
						"dev_login"
						), 
				(ViewGroup) m_activity.getWindow().getDecorView(), 
				false
				);
		
		// The dialog is kept in a field because the click handler below finds the input fields and
		// dismisses through it.
		m_dialog = new Dialog(m_activity);
		m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_dialog.setContentView(loginView);
		m_dialog.show();
		
		// Size is applied after show(); these window layout sizes are in pixels, 600 by 350.
		Window dialogWindow = m_dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = 600;
		lp.height = 350;
		dialogWindow.setAttributes(lp);					
		
		Button loginBtn = loginView.findViewById(
				getResIdByName(
						m_activity.getBaseContext(), 
						"id", 
						"dev_button"
						)
				);
		
		loginBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				EditText et_account = m_dialog.findViewById(
						getResIdByName(
								m_activity.getBaseContext(), 
								"id", 
								"dev_account"
								)
						);
				
				String account = et_account.getText().toString();
				
				EditText et_password = m_dialog.findViewById(
						getResIdByName(
								m_activity.getBaseContext(), 
								"id", 
								"dev_password"
								)
						);
				
				String password = et_password.getText().toString();
				
				// An empty account or password returns early, so no callback is sent and the
				// dialog stays open for another try.
				if (account.length() == 0 || password.length() == 0 ) {
					return;
				}
				
				JSONObject json = new JSONObject();
				
				try {
					json.put("account", account);
					json.put("password", password);
					// LOGIN_SUCCESS carries a JSON string with the keys "account" and "password".
					m_listener.callBack(CyneRixEnum.LOGIN_SUCCESS, json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Dismissal also runs when building the JSON failed, and in that case no login
				// callback was sent.
				m_dialog.dismiss();
			}
		});
	}
	
	Dialog m_dialog;
	
	/**
	 * Looks up a resource id by type and name in the context's own package; getIdentifier yields 0
	 * when nothing matches, which is logged and returned as is.
	 */
	private int getResIdByName(Context context, String resType,
            String resName) {
        String pkgName = context.getPackageName();
        Resources resources = context.getResources();
        int resId = resources.getIdentifier(resName, resType, pkgName);
        if (0 == resId) {
            Log.e("SDK", "读取资源文件失败，resourceName:" + resName);
        }
        return resId;
    }
	
}
