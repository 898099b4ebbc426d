/*
 * Configures the Parse client from string resources (app id, client key, server URL) when the
 * application is created, and uses a static flag to skip a second initialisation.
 */
package com.software.mizz.pokerfriends;

import android.app.Application;

import com.parse.Parse;

/**
 * Initialises Parse once per process, before MainActivity or ParseReceiver runs.
 */
public class PokerFriendsApplication extends Application {
    /**
     * Static, so it is shared across instances in one process, and a later onCreate skips
     * Parse.initialize.
     */
    private static boolean parseInitialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        if (!parseInitialized) {
            Parse.initialize(new Parse.Configuration.Builder(this)
                    .applicationId(getString(R.string.parse_app_id))
                    .clientKey(getString(R.string.parse_client_key))
                    .server(getString(R.string.parse_server_url)).build());
            parseInitialized = true;
        }
    }
}
