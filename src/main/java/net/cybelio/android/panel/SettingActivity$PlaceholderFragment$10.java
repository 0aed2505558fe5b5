/*
 * Click listener that builds an explicit intent for CameraAvatarActivity with the shared fragment
 * view's context and launches it through the fragment.
 */
package net.cybelio.android.panel;

import android.content.Intent;
import android.view.View;

import net.cybelio.android.panel.edit.CameraAvatarActivity;

class SettingActivity$PlaceholderFragment$10 implements View.OnClickListener
{
	final SettingActivity.PlaceholderFragment fragment;

	SettingActivity$PlaceholderFragment$10(SettingActivity.PlaceholderFragment paramPlaceholderFragment)
	{
		fragment = paramPlaceholderFragment;
	}

    public void onClick(View paramAnonymousView) {

    	Intent intent = new Intent();
    	intent.setClass(SettingActivity.myFragmentView.getContext(), CameraAvatarActivity.class);
    	fragment.startActivity(intent);
    }
}
