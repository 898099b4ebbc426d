/*
 * Watches the age field on MainActivity's welcome screen and recomputes, on each edit, whether the
 * user may go on. All three conditions must hold: a non-empty nickname, an age that parses to an
 * integer between 18 and 90, and a chosen avatar. In login mode the result shows or hides the
 * next-arrow layout. Otherwise it enables or disables the update-profile button.
 */
package com.software.mizz.pokerfriends;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public class ageTxtWatcher implements TextWatcher {

    MainActivity activity;

    public ageTxtWatcher(MainActivity act){
        activity = act;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!s.equals("")){
            boolean showloggin = false;
            if (activity.nickNameWelcomeTxt.getText().length()>0)
            {

                // A non-numeric or empty age throws here, is swallowed, and leaves showloggin
                // false, so the control is hidden or disabled.
                try{
                    int myNum = Integer.parseInt(activity.ageWelcomeTxt.getText().toString());
                    if (myNum >=18 && myNum <=90 ){
                        // we can show "continue" btn
                        if (activity.currentUserAvatar>-1){
                            showloggin = true;
                        }
                    }
                }
                catch (Exception e) {
                }

            }
            // loginMode decides which control the result drives: the next arrow for a first login,
            // or the update button when editing a profile.
            if (showloggin){
                if (activity.loginMode){
                    activity.findViewById(R.id.welcomeUserArrowNextLayout).setVisibility(View.VISIBLE);
                }else{
                    activity.findViewById(R.id.welcomeUpdateProileBtn).setEnabled(true);
                }
            }else{
                if (activity.loginMode){
                    activity.findViewById(R.id.welcomeUserArrowNextLayout).setVisibility(View.GONE);

                }else{
                    activity.findViewById(R.id.welcomeUpdateProileBtn).setEnabled(false);
                }
            }

        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
