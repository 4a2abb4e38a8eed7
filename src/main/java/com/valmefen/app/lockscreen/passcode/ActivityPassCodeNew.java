/*
 * Sets the first passcode. OK stores the entered value under "password" in
 * MainPreferenceActivity.PREFS when both fields match and are non-empty, then starts
 * LockScreenService, finishes and opens MainPreferenceActivity. Mismatched or empty input only
 * shows a toast, and the back key opens the same settings screen.
 */
package com.valmefen.app.lockscreen.passcode;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valmefen.app.lockscreen.MainPreferenceActivity;
import com.valmefen.app.lockscreen.R;

import net.brivivia.steve.randomkeypinunlock.listener.LockScreenService;

public class ActivityPassCodeNew extends Activity{

    EditText password,confirmpassword;
	Button  ok;
	int prefMode = Activity.MODE_PRIVATE;
	private SharedPreferences mySharedPreferences;


	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_new_passcode);
	    password=(EditText) findViewById(R.id.password);
		confirmpassword=(EditText) findViewById(R.id.passwordconfirm);
	    ok=(Button) findViewById(R.id.ok);
	    
	    
	
	    
	    ok.setOnClickListener(new View.OnClickListener() {
	    	
			@Override
			public void onClick(View arg0) {
				// The editor is created before validation but is committed only on the match
				// branch, so rejected input leaves the stored preferences unchanged.
				mySharedPreferences = getSharedPreferences(MainPreferenceActivity.PREFS, prefMode);
				SharedPreferences.Editor edit = mySharedPreferences.edit();
			    String pw=password.getText().toString();
			    
			    String pwcf=confirmpassword.getText().toString();
			    // Empty input is tested first, so two blank fields, which would also be equal, get
			    // the enter-password message rather than being saved.
			    if(pw !=null && pw.equals(""))
			    {
			    	      		Toast.makeText(ActivityPassCodeNew.this, getString(R.string.input_password_title), Toast.LENGTH_SHORT).show();
			    } else if(pw!=null && pw.equals(pwcf))
			    {
			    	edit.putString("password", pw);
				    edit.commit();

                    // Calls the private helper below, which starts the service and finishes this
                    // activity before the settings screen is launched.
                    startService();
	            	 Intent intenT = new Intent(ActivityPassCodeNew.this, MainPreferenceActivity.class);
	            	 startActivity(intenT);
				    
			    }else {
			    	Toast.makeText(ActivityPassCodeNew.this, getString(R.string.password_try_again), Toast.LENGTH_SHORT).show();
			    }
				
			}
		});
	  } 
	  
	  /**
	   * super is not called, so back does not close this screen by itself; it opens
	   * MainPreferenceActivity instead.
	   */
	  public void onBackPressed() {
		  
		  Intent intenT = new Intent(ActivityPassCodeNew.this, MainPreferenceActivity.class);
     	 startActivity(intenT);
	    }

    /**
     * Overloads the Context method with a no-argument version. The this.startService(intent) call
     * inside resolves to the framework method taking an Intent, so it does not recurse.
     */
    private void startService() {
        final Intent intent = new Intent(this, LockScreenService.class);
        this.startService(intent);
        finish();
    }

}
