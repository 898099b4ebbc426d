package com.software.mizz.pokerfriends;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class DBFacade {
    public static String MyPREFERENCES = "POKER_FRIENDS" ;

    private MainActivity activity;

    /**
     * Looks up the invitee's Registration for the event. With none, it creates one marked invited
     * and, once saved, sends a push through the "test" cloud function whose moredata is the event
     * id. With one, it either marks it accepted locally or tells the host the player is already in
     * or already invited.
     */
    public void InviteToEvent(final eventBean theEvent, final ParseUser invitinee, final boolean silent) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Registration");
        query.whereEqualTo("Event_ID", theEvent.eventObject);
        query.whereEqualTo("author", invitinee);

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> resultList, ParseException e) {
                if (e == null) {

                    if (resultList.size() > 0) {
                        boolean accepted = false;
                        boolean invited = false;
                        Log.e("InviteToEvent" , "resultList size = "+String.valueOf(resultList.size()));
                        // When several registrations match, only the flags of the last one in the
                        // list decide the branch below.
                        for (ParseObject aRegistrationObject : resultList) {
                            accepted = aRegistrationObject.getBoolean("accepted");
                            invited = aRegistrationObject.getBoolean("invited");
                        }
                        // A registration with neither flag set is turned into an accepted one, but
                        // these puts are never saved here, so the change stays local to the
                        // fetched objects.
                        if ((invited == false) && (accepted == false)) {
                            for (ParseObject aRegistrationObject : resultList) {
                                aRegistrationObject.put("accepted", true);
                                aRegistrationObject.put("invited", false);
                                aRegistrationObject.put("hide", false);

                            }
                        } else {
                            // With silent set, an existing invitation or participation gives no
                            // feedback at all.
                            if (!silent)
                                activity.ShowDialog( accepted ? activity.invitineeName + " כבר משתתף במשחק זה": "הזמנה למשחק זה כבר נשלחה בעבר ל-"+activity.invitineeName,
                                        R.drawable.button_cancel1, new MainActivity.Command() {
                                            public void execute() {
                                                activity.onBackPressed();
                                            }
                                        });
                        }

                    } else {
                        // no registration yet: create an invitation
                        Log.e("InviteToEvent" , "invitinee not registered to event at all. make new registration");
                        ParseObject registrationObject = new ParseObject("Registration");
                        registrationObject.put("Event_ID", theEvent.eventObject);
                        registrationObject.put("author", invitinee);
                        registrationObject.put("accepted", false);
                        registrationObject.put("hide", false);
                        registrationObject.put("invited", true);
                        registrationObject.saveInBackground(new SaveCallback() {
                            public void done(ParseException e) {
                                if (e == null) {
                                    Log.e("InviteToEvent", "Saved successfully");
                                    if (!silent)
                                        activity.ShowDialog("ההזמנה למשחק נשלחה בהצלחה ל-"+activity.invitineeName, R.drawable.invite3, new MainActivity.Command() {
                                            public void execute() {
                                                activity.onBackPressed();

                                            }
                                        });

                                    // The notification text is built only after the new invitation
                                    // is saved, so no push goes out when the save fails.
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(theEvent.whenPoker);
                                    // Day, month and weekday are read in GMT, and the time below
                                    // is formatted in GMT too, so the date and hour in the message
                                    // agree with each other rather than with the device zone.
                                    cal.setTimeZone(TimeZone.getTimeZone("GMT"));
                                    int wdayCR = cal.get(Calendar.DAY_OF_MONTH);
                                    // Calendar.MONTH counts from 0; adding 1 gives 1..12, and the
                                    // lookup below subtracts 1 again to index month_hebrew.
                                    int wmonthCR = (cal.get(Calendar.MONTH) + 1);
                                    // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday);
                                    // days_of_week_hebrew is indexed with day_of_week - 1, so it
                                    // needs seven entries starting at Sunday.
                                    int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
                                    // "kk" is the 1..24 hour field, so midnight prints as 24:00,
                                    // not 00:00.
                                    SimpleDateFormat destFormat = new SimpleDateFormat("kk:mm");
                                    destFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                                    String dateResult = destFormat.format(theEvent.whenPoker);

                                    Map<String, String> parameters = new HashMap<String, String>();
                                    parameters.put("id", invitinee.getObjectId());
                                    String YouEditTextValueSTR = (theEvent.is_tournament? "הוזמנת להשתתף בטורניר ": "הוזמנת להשתתף במשחק ")+ theEvent.name.trim()+" שיתקיים ביום "+
                                            activity.days_of_week_hebrew[day_of_week - 1]+" ה" +wdayCR+ " ב"+activity.month_hebrew[wmonthCR - 1] + " בשעה " +dateResult+". " +
                                            "יש לאשר השתתפות בדף המשחק";
                                    parameters.put("message", YouEditTextValueSTR);
                                    parameters.put("moredata", theEvent.eventObject.getObjectId());
                                    ParseCloud.callFunctionInBackground("test", parameters, new FunctionCallback<Map<String, Object>>() {
                                        public void done(final Map<String, Object> mapObject, ParseException e) {
                                            if (e != null) {
                                                Log.e("ParseCloudPush error:", e.toString());
                                                Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });


                                } else {
                                    Toast.makeText(activity, "תקלה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                                    Log.e(this.getClass().getSimpleName(), "User update error: " + e);
                                    Log.e("Saved successfully", "User update error: " + e);
                                }
                            }
                        });
                    }

                } else {
                    Toast.makeText(activity, "תקלה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                    Log.e(this.getClass().getSimpleName(), "User update error: " + e);
                }
            }
        });
    }

    /**
     * Pushes a message to the host of the game on screen. For a plain registration, a
     * "push"+eventID flag in shared preferences makes it fire at most once per event on this
     * device; accepted invitations skip the flag and always send.
     */
    public void sendPushForGameRegisterOrAccepted(final String eventID, boolean invitation) {
        if (!invitation) {
            SharedPreferences sharedpreferences = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            Boolean oneTimeReg = sharedpreferences.getBoolean("push" + eventID, false);
            if (oneTimeReg)
                return;
            SharedPreferences.Editor edit = sharedpreferences.edit();
            // The flag is written before the push is sent, so a failed push is not retried on a
            // later call.
            edit.putBoolean("push" + eventID, true);
            // commit() writes synchronously, so a second call right after already sees the flag.
            edit.commit();
        }


        // Any exception from building the parameters, such as a null host or event on screen, is
        // caught here and shown as a server error toast.
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("id", activity.currentEventOnGameScreen.author.getObjectId());
            String YouEditTextValueSTR ;
            if (invitation) {
                YouEditTextValueSTR = "השחקן " + activity.currentUserNickname + " אישר את הזמנתך למשחק " + activity.currentEventOnGameScreen.name + " אשר הנך מארח";
            }
            else
                YouEditTextValueSTR = "השחקן " + activity.currentUserNickname + " נרשם למשחק " + activity.currentEventOnGameScreen.name + " אשר הנך מארח. הכנס לדף המשחק בכדי לאשר השתתפות";
            parameters.put("message", YouEditTextValueSTR);
            parameters.put("moredata", eventID);
            ParseCloud.callFunctionInBackground("test", parameters, new FunctionCallback<Map<String, Object>>() {
                public void done(final Map<String, Object> mapObject, ParseException e) {
                    if (e != null) {
                        Log.e("ParseCloudPush error:", e.toString());
                        Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } catch (Exception e1) {
            Toast.makeText(activity, "תקלה בפנייה לשרת", Toast.LENGTH_SHORT).show();
            Log.e(this.getClass().getSimpleName(), "User update error: " + e1);
            Log.e("Saved successfully", "User update error: " + e1);
        }

    }

    /**
     * Marks the current user's registration for the on-screen game as accepted, redraws the game
     * screen buttons for a participant, and notifies the host.
     */
    public void acceptMyselfToGameOnScreenEnvelope() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Registration");
        query.whereEqualTo("author", ParseUser.getCurrentUser());
        query.whereEqualTo("Event_ID", activity.currentEventOnGameScreen.eventObject);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> resultList, ParseException e) {
                if (e == null) {
                    if (resultList.size() > 0) {
                        for (ParseObject aRegistrationObject : resultList) {
                                Log.e("UpdateRegistrationAccep", "Found !!!");
                                aRegistrationObject.put("accepted", true);
                                aRegistrationObject.put("invited", false);
                                aRegistrationObject.put("hide", false);
                                // density converts dp to pixels; on a density 2.0 screen, 50 dp
                                // becomes 100 px and 43 dp becomes 86 px.
                                final float scale = activity.getResources().getDisplayMetrics().density;
                                activity.findViewById(R.id.register_unregisterBtn).getLayoutParams().width = (int) (50 * scale);
                                activity.findViewById(R.id.register_unregisterBtn).setBackgroundResource(R.drawable.cancel_part);
                                activity.findViewById(R.id.register_unregisterBtn).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.invite_top).setVisibility(View.GONE);
                                ((Button) activity.findViewById(R.id.emailAllBtnG)).setBackgroundResource(R.drawable.msgtohost);
                                ((Button) activity.findViewById(R.id.emailAllBtnG)).getLayoutParams().width = (int) (43 * scale);
                                ((Button) activity.findViewById(R.id.emailAllBtnG)).setVisibility(View.VISIBLE);
                                // The navigation button shows only when both coordinates are
                                // present and non-empty.
                                if (activity.currentEventOnGameScreen.addressLatitude != null && !activity.currentEventOnGameScreen.addressLatitude.equalsIgnoreCase("")
                                        && activity.currentEventOnGameScreen.addressLongtitude != null && !activity.currentEventOnGameScreen.addressLongtitude.equalsIgnoreCase("")) {
                                    activity.findViewById(R.id.gameScreenWazeBtn).setVisibility(View.VISIBLE);
                                } else
                                    activity.findViewById(R.id.gameScreenWazeBtn).setVisibility(View.GONE);
                                ((TextView) activity.findViewById(R.id.eventStatusG)).setText("השתתפותך במשחק אושרה");
                                Toast.makeText(activity, "השתתפותך במשחק אושרה", Toast.LENGTH_SHORT).show();
                                // The local status map is updated before the save, so it reads
                                // accepted even if the save below fails.
                                activity.myEventsAndStatus.put(activity.currentEventOnGameScreen.objectID, "accepted");
                                try {
                                    // save() is blocking and runs inside the query callback; the
                                    // push is sent only if it succeeds.
                                    aRegistrationObject.save();
                                    // Passing true marks this as an accepted invitation, so the
                                    // once-per-event preference check is skipped.
                                    sendPushForGameRegisterOrAccepted(activity.currentEventOnGameScreen.eventObject.getObjectId(),true);
                                } catch (ParseException e2) {
                                    android.util.Log.e("ERORRRRRR", e2.toString());
                                }

                        }
                    } else {
                        Toast.makeText(activity, "משחק לא נמצא", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    android.util.Log.e("AAAAAAAAAAAAA" + getClass().getSimpleName(), "Error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Toggles a player's accepted state on behalf of the host, updates the three row buttons to
     * match, notifies the player and refreshes the game screen.
     */
    public void UpdateRegistrationAccept(final RegistrationBean registerBean, final Button acceptBtn
            , final Button messageBtn, final Button hideBtn) {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Registration");
        Log.e("UpdateRegistrationAccep", registerBean.author.getObjectId());
        query.whereEqualTo("author", registerBean.author);
        query.whereEqualTo("Event_ID",registerBean.eventID);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> resultList, ParseException e) {
                if (e == null) {
                    // An empty result means the registration is gone, so the spinner is cleared
                    // and the screen refreshed rather than a row toggled.
                    if (resultList.size() == 0) {
                        // the registration no longer exists: the player withdrew
                        activity.removeSpinningWheel();
                        activity.show_dialog_as_error("השחקן הסיר את השתתפותו במשחק");
                        activity.findViewById(R.id.refreshGameG).callOnClick();

                    } else {
                        for (ParseObject aRegistrationObject : resultList) {
                                Log.e("UpdateRegistrationAccep", "Found !!!");
                                // The new value is the negation of the bean's cached state, not of
                                // the stored row, so a stale bean flips from what the screen
                                // showed.
                                aRegistrationObject.put("accepted", !registerBean.accepted);
                                aRegistrationObject.put("invited", false);
                                aRegistrationObject.put("hide", false);
                                try {
                                    aRegistrationObject.save();
                                    // The bean is flipped only after a successful save, keeping it
                                    // in step with the stored row.
                                    registerBean.accepted = !registerBean.accepted;
                                    if (registerBean.accepted) {
                                        acceptBtn.setBackgroundResource(R.drawable.green_v);
                                        messageBtn.setVisibility(View.VISIBLE);
                                        hideBtn.setVisibility(View.GONE);
                                    } else {
                                        acceptBtn.setBackgroundResource(R.drawable.sand_watch2);
                                        messageBtn.setVisibility(View.GONE);
                                        hideBtn.setVisibility(View.VISIBLE);
                                    }
                                    acceptBtn.setEnabled(true);
                                    Map<String, String> parameters = new HashMap<String, String>();
                                    parameters.put("id", registerBean.userIDObject);
                                    if (registerBean.accepted) {
                                        String YouEditTextValueSTR = "אושרה הישתתפותך במשחק: " +
                                                activity.currentEventOnGameScreen.name + (registerBean.accepted ? ". היכנס לדף המשחק להתעדכן בפרטים נוספים" : "");
                                        parameters.put("message", YouEditTextValueSTR);
                                        parameters.put("moredata", activity.currentEventOnGameScreen.objectID);
                                    } else {
                                        String YouEditTextValueSTR = "בוטלה הישתתפותך במשחק: " +
                                                activity.currentEventOnGameScreen.name;
                                        parameters.put("message", YouEditTextValueSTR);
                                    }

                                    ParseCloud.callFunctionInBackground("test", parameters, new FunctionCallback<Map<String, Object>>() {
                                        public void done(final Map<String, Object> mapObject, ParseException e) {
                                            if (e != null) {
                                                Log.e("ParseCloudPush error:", e.toString());
                                                Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                    // On success the spinner is left to the refresh; only the
                                    // failure paths remove it directly.
                                    activity.findViewById(R.id.refreshGameG).callOnClick();
                                } catch (ParseException e3) {
                                    android.util.Log.e("ERORRRRRR", e3.toString());
                                    activity.removeSpinningWheel();
                                }
                        }
                    }
                } else {
                    android.util.Log.e("AAAAAAAAAAAAA" + getClass().getSimpleName(), "Error: " + e.getMessage());
                    activity.removeSpinningWheel();
                }
            }
        });
    }


}
