package com.torvenix.fakepokemongolevel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class LevelActivity extends AppCompatActivity
{
	EditText nameInput;
	EditText levelInput;
	int characterId = 0;
	
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.background);
        Intent intent = getIntent();
        int background = 0;
        characterId = intent.getIntExtra("Id",0);
        nameInput = (EditText) findViewById(R.id.etName);
        levelInput = (EditText) findViewById(R.id.etLevel);
        // Only Ids 0 and 1 pick a background; any other Id leaves background at 0, which is not a
        // valid drawable resource.
        switch (characterId){
        	case 0: background = R.drawable.male;
        	break;
        	case 1: background = R.drawable.female;
        	break;
        }
        // setBackground exists only from API 16, so older devices fall back to
        // setBackgroundDrawable; the NewApi suppression covers this branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            layout.setBackgroundDrawable(getResources().getDrawable(background));
          } else {
            layout.setBackground(getResources().getDrawable(background));
          } 
    }
    /**
     * Shows at most one hint, with the name hint taking priority, and opens the review screen only
     * when the name is non-empty and the level is valid.
     */
    public void btnClick(View view)
    {
    		String tempName = nameInput.getText().toString();
    		String tempLevel = levelInput.getText().toString();
    		// Past level 40 a level's total is one million XP per level, so only levels from 1 up to
    		// the largest whose total fits an Integer are taken; any other counts as no level.
    		if (!tempLevel.matches("0*[1-9][0-9]{0,3}") || Integer.valueOf(tempLevel) > Integer.MAX_VALUE / 1000000) {
    			tempLevel = "";
    		}
    		if (tempName.length() == 0) {
    			Toast.makeText(LevelActivity.this, getString(R.string.hint_name), Toast.LENGTH_LONG).show();
    		} else if(tempLevel.length() == 0) {
    			Toast.makeText(LevelActivity.this, getString(R.string.hint_level), Toast.LENGTH_LONG).show();
    		}
    		if(tempName.length() > 0 && tempLevel.length() > 0) {
    			Intent intent = new Intent(this, ReviewActivity.class);
                // These extra keys must match the ones ReviewActivity reads back with getIntExtra
                // and getStringExtra.
                intent.putExtra("Id", characterId);
                intent.putExtra("Name", tempName);
                intent.putExtra("Level", tempLevel);
                startActivity(intent);
    		}
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.level, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    
    
}
