/*
 * Hosts a stack of settings screens in R.id.content under a toolbar whose title and logo are
 * custom views, not the toolbar's own title. onCreate builds the toolbar, reads the accent colour
 * used to tint the logo, and sends both the system back action and the toolbar home button to
 * navigateBack. showFragment either swaps in a root screen or pushes a sub-screen onto the back
 * stack. navigateBack pops the top screen and re-applies the title of the screens left below it,
 * or finishes the activity when nothing is stacked.
 */
package com.evnelio.app.mp3cscp.settings;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.settings.BaseSettingsFragment;
import app.settings.SettingsFragment;

import com.evnelio.app.mp3cscp.BaseAppCompatActivity;
import com.evnelio.app.mp3cscp.R;

import java.util.List;

public class SettingsActivity extends BaseAppCompatActivity 
{
    private ImageView logoView;
    private TextView titleView;
    private int accentColor;
    private BaseSettingsFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        logoView = findViewById(R.id.toolbar_logo);
        titleView = findViewById(R.id.toolbar_title);
        TypedValue typedValue = new TypedValue();
        TypedArray array = obtainStyledAttributes(typedValue.data, new int[] {R.attr.colorAccent});
        // Falls back to R.color.colorAccent when the attribute does not resolve.
        accentColor = array.getColor(0, getResources().getColor(R.color.colorAccent, getTheme()));
        // The TypedArray must be recycled once read; the colour is already copied into
        // accentColor.
        array.recycle();
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) 
		{
				@Override
				public void handleOnBackPressed()
				{
					navigateBack();
				}
			});
        // After recreation the fragment manager restores its own fragments, so adding the root
        // again would duplicate it.
        if(savedInstanceState == null)
            showFragment(new SettingsFragment(), null);
    }

    public void navigateBack()
    {
        // Pushed screens are added, not replaced, so more than one fragment means a sub-screen is
        // on top; with one or none the activity closes.
        if(getSupportFragmentManager().getFragments().size() > 1)
        {
            // Immediate pop, so the list read next no longer holds the popped fragment.
            getSupportFragmentManager().popBackStackImmediate();
            List<Fragment> list = getSupportFragmentManager().getFragments();
            for(int i=0, sz = list.size(); i < sz; i++)
            {
                Fragment f = list.get(i);
                if(f instanceof BaseSettingsFragment)
                {
                    // Each BaseSettingsFragment found re-applies its title, and currentFragment
                    // ends as the last one in the list.
                    currentFragment = ((BaseSettingsFragment)f);
                    currentFragment.applyTitle();
                }
            }
        }
        else finish();
    }

    public void showFragment(BaseSettingsFragment fragment, String sharedElementNameTag)
    {
        currentFragment = fragment;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // A null or empty tag shows a root screen with no back stack entry; any other tag pushes a
        // sub-screen recorded under that tag.
        if(!TextUtils.isEmpty(sharedElementNameTag))
        {
            fragmentTransaction.addToBackStack(sharedElementNameTag);
            fragmentTransaction.setReorderingAllowed(true);
            int fadeTooEnter = R.anim.slide_in_right,
                fadeFromEnter = R.anim.slide_out_left,
                fadeTooExit = R.anim.slide_in_left,
                darkKnight = R.anim.slide_out_right;
            // Argument order is enter, exit, pop enter, pop exit: slide in from the right going
            // forward, back out to the right on pop.
            fragmentTransaction.setCustomAnimations(fadeTooEnter, fadeFromEnter, fadeTooExit, darkKnight);
            // add keeps the screen below alive, which is what makes the fragment count in
            // navigateBack exceed one.
            fragmentTransaction.add(R.id.content, fragment);
        }
        else
        {
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.replace(R.id.content, fragment);
        }
        fragmentTransaction.commit();
    }

    @Override
    public void setTitle(int resId)
    {
        // Writes to the custom title view, because the toolbar's own title is cleared in onCreate.
        titleView.setText(resId);
    }

    public void setLogoImage(int resId)
    {
        // -1 means no logo, and the current image is left unchanged.
        if(resId == -1) return;
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), resId, getTheme());
        new InsetDrawable(drawable, 0, 0, 10, 0);
        logoView.setImageResource(resId);
        // Tints the logo with the accent colour read in onCreate.
        logoView.setColorFilter(accentColor);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        if(item.getItemId() == android.R.id.home)
            navigateBack();
        // Returns true for every item, so none reaches the superclass handler.
        return true;
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 5002 triggers the reload broadcast whatever the grant results are.
        if(requestCode == 5002)
            sendBroadcast(new Intent("com.evnelio.app.mp3cscp.reload"));
    }
}
