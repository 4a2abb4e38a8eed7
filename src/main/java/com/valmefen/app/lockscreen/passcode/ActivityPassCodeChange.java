/*
 * Lets the user replace the stored passcode. Pressing OK compares the old-passcode field with the
 * "password" entry in the MainPreferenceActivity.PREFS preferences. The new value is written, and
 * the screen closed, only if the old passcode matches and the two new fields agree and are
 * non-empty.
 */
package com.valmefen.app.lockscreen.passcode;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valmefen.app.lockscreen.MainPreferenceActivity;
import com.valmefen.app.lockscreen.R;

public class ActivityPassCodeChange extends Activity{
	

	
    EditText passwordold,passwordnew,confirmnewpassword;
	Button  ok;
	private SharedPreferences mySharedPreferences;
	int prefMode = Activity.MODE_PRIVATE;
	
    


	

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_change_passcode);
		passwordold=(EditText) findViewById(R.id.passwordold);
		passwordnew=(EditText) findViewById(R.id.passwordnew);
		confirmnewpassword=(EditText) findViewById(R.id.passwordnewconfirm);
	    ok=(Button) findViewById(R.id.ok);
	   
	    
	    ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			
				// Preferences are read on every click, so the comparison uses whatever passcode is
				// stored at that moment. With none stored, the default "" matches an empty
				// old-passcode field.
				mySharedPreferences = getSharedPreferences(MainPreferenceActivity.PREFS, prefMode);
				String pwold = mySharedPreferences.getString("password", "");
				String pw=passwordold.getText().toString();
				String pwncf=confirmnewpassword.getText().toString();
				String pwn=passwordnew.getText().toString();
				if(pwold.equals(pw)==false ){
				Toast.makeText(ActivityPassCodeChange.this, getString(R.string.password_try_again), Toast.LENGTH_SHORT).show();
				}else if((pwn.equals(pwncf)==false)||(pwold.equals(pw))==false || pwn.matches("")){
					Toast.makeText(ActivityPassCodeChange.this, getString(R.string.password_try_again), Toast.LENGTH_SHORT).show();
					passwordold.setText("");
					passwordnew.setText("");
					confirmnewpassword.setText("");
				}else  {
					SharedPreferences.Editor edit = mySharedPreferences.edit();
		    		edit.putString("password", pwn);
		    		// commit() writes synchronously, so the new value is stored before finish()
		    		// closes the activity.
		    		edit.commit();
		    		finish();
		    	
				}
				
			}
		});
	  } 

}
