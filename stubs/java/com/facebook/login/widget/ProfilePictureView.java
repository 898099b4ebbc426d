package com.facebook.login.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Facebook SDK's profile picture view (a sign-in service that is not rebuilt here):
 * it keeps the profile id as its description and shows a plain grey square instead of the picture.
 */
public class ProfilePictureView extends View {

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.GRAY);
    }

    public void setProfileId(String profileId) {
        // Unlike the SDK, fetches no picture.
        setContentDescription(profileId);
    }
}
