/*
 * Shows a full-screen, non-cancelable popup for one or more due reminders. The user can page
 * through them, switch to the shown reminder's channel, or dismiss them. setData() stores the list
 * and sets the arrows, then shows the dialog once the first entry's channel details are cached or
 * fetched. arrowPress() moves curPos, and updateUI() fills the views and starts a countdown. Each
 * focus gain or arrow press restarts a 30-second inactivity timer that cancels the dialog and
 * deletes every listed reminder locally and on the server. The switch and cancel buttons delete
 * them the same way.
 */
package israel14.mobile.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import israel14.mobile.R;
import israel14.mobile.activities.ModifiedMainMenuActivity;
import israel14.mobile.fragments.menu.AllChannelsFragment;
import israel14.mobile.fragments.players.ModifiedLiveChannelsFragment;
import israel14.mobile.models.ChannelObject;
import israel14.mobile.models.ReminderObject;
import israel14.mobile.models.response.ChannelResponse;
import israel14.mobile.server.ServerApi;
import israel14.mobile.service.ReminderService;
import israel14.mobile.tools.SettingManager;
import israel14.mobile.utils.Constant;
import israel14.mobile.utils.ImageCacheUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ReminderDialog extends Dialog {

    /**
     * 30 * 1000 ms is 30 seconds without a focus gain or arrow press before cancelDialog runs.
     */
    private static final long TIME_TO_CANCEL = 30 * 1000;
    private final Activity activity;
    /**
     * Formats reminder times as HH:mm in the fixed Asia/Jerusalem zone, whatever the device's zone
     * is.
     */
    private final SimpleDateFormat formatter;
    private ImageView channelImage, alarmIcon;
    private TextView descriptionText, timeText, durationTime, recordName, channelName;
    private View leftArrow, rightArrow;
    private LinearLayout linearContainer;
    /**
     * Channel of the entry last passed to updateUI. While it is null, the switch button only
     * deletes the reminders and dismisses the dialog.
     */
    private ChannelObject currentChannel;
    private Handler handler;
    /**
     * The reminders the dialog shows. setData replaces the whole list, and each deletion path
     * swaps in a new empty list, so a second deletion does nothing.
     */
    List<ReminderObject> reminderObjectList;
    /**
     * Countdown for the shown reminder. It is replaced on each updateUI and cancelled in onStop.
     */
    private CountDownTimer timer;
    /**
     * Index of the shown reminder. arrowPress keeps it between 0 and size-1, and initViews resets
     * it to 0.
     */
    int curPos = 0;
    /**
     * Compared with the shown channel's id by the switch button: when the two are equal, the
     * button only deletes and dismisses. An empty value means the switch always happens once a
     * channel is loaded.
     */
    String currentPlayerRecord = "";

    /**
     * cancel() runs before deleteRem(), so the dialog closes even if deletion throws. Any
     * exception from either call is ignored.
     */
    Runnable cancelDialog = new Runnable() {
        @Override
        public void run() {
            try{
            cancel();
            deleteRem();}catch (Exception e){}
        }
    };

    /**
     * Removes each reminder from ReminderService and asks the server to delete it, only logging
     * the reply. The list is then replaced by an empty one.
     */
    private void deleteRem() {
        for (ReminderObject obj : reminderObjectList) {
            ReminderService.deleteItem(String.valueOf(obj.channel), obj.rdatetime);
            ServerApi.Reminder.deleteReminder(getContext(), false, sid, String.valueOf(obj.channel), String.valueOf(obj.rdatetime), result -> Log.i("DevoloTest", "deleteRem.deleteReminder: " + result));

        }
        reminderObjectList = new ArrayList<>();

    }

    /**
     * Session id read from the private logindetails preferences in initViews and sent with every
     * server call. It is an empty string when none is stored.
     */
    private String sid = "";
    private boolean isPort = true;
    private SettingManager settings;

    /**
     * portraitOrLandscape is a Configuration orientation constant, and any value other than
     * ORIENTATION_LANDSCAPE selects the portrait layout. The views are built here, so setData can
     * be called right after construction.
     */
    public ReminderDialog(Activity cont, int portraitOrLandscape) {
        super(cont, R.style.ProgressHUD);
         if (portraitOrLandscape == Configuration.ORIENTATION_LANDSCAPE)
            isPort = false;
        else
            isPort = true;

        this.activity = cont;
        formatter = new SimpleDateFormat("HH:mm");
        formatter.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
        reminderObjectList = new ArrayList<>();
        settings = new SettingManager(cont);
        initViews();
    }

    /**
     * Inflates the layout for the current orientation and looks up every view again. Because
     * refresh calls it again, each field must be reassigned here and every listener rewired. It
     * also resets curPos to 0.
     */
    private void initViews() {
        curPos = 0;
        setTitle("");
        if (isPort)
            setContentView(R.layout.reminder_popup);
        else
            setContentView(R.layout.reminder_popup_land);

        View switchChannel = findViewById(R.id.switch_channel);
        View cancelImg = findViewById(R.id.cancel_btn);
        sid = getContext().getApplicationContext().getSharedPreferences("logindetails", Context.MODE_PRIVATE).getString("sid", "");
        channelImage = findViewById(R.id.channel_image);
        linearContainer = findViewById(R.id.linear_container);
        alarmIcon = findViewById(R.id.alarm_icon);
        descriptionText = findViewById(R.id.description_text);
        recordName = findViewById(R.id.record_name);
        channelName = findViewById(R.id.channel_name);
        timeText = findViewById(R.id.time_text);
        durationTime = findViewById(R.id.duration_time);
        switchChannel.requestFocus();

        leftArrow = findViewById(R.id.left_arrow);
        rightArrow = findViewById(R.id.right_arrow);

        // The switch button takes initial focus, and moving focus down from either arrow leads
        // back to it.
        leftArrow.setNextFocusDownId(R.id.switch_channel);
        rightArrow.setNextFocusDownId(R.id.switch_channel);
        // Returning true on ACTION_DOWN is what lets the container receive the matching ACTION_UP.
        // A horizontal drag longer than 100 px counts as a swipe, and shorter drags are consumed
        // but do nothing. For example, down at 300 and up at 150 gives a left swipe, which calls
        // arrowPress(1), or arrowPress(0) in Hebrew mode.
        linearContainer.setOnTouchListener(new View.OnTouchListener() {
            int downX;
            int upX;

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    downX = (int) event.getX();
                    Log.i("event.getX()", " downX " + downX);

                    return true;

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    upX = (int) event.getX();
                    Log.i("event.getX()", " upX " + upX);

                    if (upX - downX > 100) {

                        Log.i("event.getX()", "swipe right");
                        if (settings.isHeb())
                            arrowPress(1);
                        else
                            arrowPress(0);

                    } else if (downX - upX > 100) {

                        Log.i("event.getX()", "swipe left");
                        if (settings.isHeb())
                            arrowPress(0);
                        else
                            arrowPress(1);
                    }
                    return true;

                }
                return false;
            }
        });
        // A focus gain on any of the four controls restarts the inactivity countdown, so moving
        // between them keeps the dialog open.
        switchChannel.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                closeDialogIfInactive();
            }
        });

        cancelImg.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                closeDialogIfInactive();
            }
        });
        leftArrow.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                closeDialogIfInactive();
            }
        });

        rightArrow.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                closeDialogIfInactive();
            }
        });

        // Deletes every listed reminder locally and on the server, and refreshes the reminder
        // adapter when one exists. It then dismisses the dialog and may open the live-channel
        // fragment for the shown channel.
        switchChannel.setOnClickListener(view -> {
            for (ReminderObject obj : reminderObjectList) {
                ReminderService.deleteItem(String.valueOf(obj.channel), obj.rdatetime);
                if (ReminderService.getReminderService().getReminderAdapter() != null)
                    ReminderService.getReminderService().getReminderAdapter().notifyDataSetChanged();
                ServerApi.Reminder.deleteReminder(getContext(), false, sid, String.valueOf(obj.channel), String.valueOf(obj.rdatetime), new ServerApi.OnFinishedListener<String>() {
                    @Override
                    public void onFinishedListener(String result) {

                        Log.i("DevoloTest", "Switch:deleteReminder: " + result);
                    }
                });
            }
            reminderObjectList = new ArrayList<>();
            dismiss();
            if (!currentPlayerRecord.equals("")) {
                if (currentChannel != null && !currentPlayerRecord.equals(String.valueOf(currentChannel.id))) {
                    // Calls onDestroy on each player fragment still found under these tags before
                    // the live fragment is put in place.
                    cancelFragment("modifiedlivechannel");
                    cancelFragment("searchrecordresultplay");
                    cancelFragment("vodmovievideoplay");
                    cancelFragment("vodtvshowvideoplay");
                    cancelFragment("vodwhatsnewtvshowvideoplay");

                    // Stores the target channel's id, name and image URL in static fields of
                    // AllChannelsFragment before the new live fragment is created.
                    AllChannelsFragment.channel_id = String.valueOf(currentChannel.id);
                    AllChannelsFragment.channel_name = currentChannel.getChannelName(getContext());
                    AllChannelsFragment.channel_icon = Constant.BASE_URL_IMAGE + currentChannel.image;

                    if(ModifiedMainMenuActivity.isFloating) {
                        ModifiedMainMenuActivity.isCloseFloating=true;
                        activity.onBackPressed();
                    }
                    ModifiedMainMenuActivity.tagList.add("modifiedlivechannel");
                    Log.e("TagList :",ModifiedMainMenuActivity.tagList.toString());
                    ModifiedLiveChannelsFragment modLiveFragment = new ModifiedLiveChannelsFragment();
                    modLiveFragment.setRadioFlag(false);
                    // Requires the activity to be a FragmentActivity. The transaction replaces the
                    // floating frame and is added to the back stack, so back returns to the
                    // previous screen.
                    FragmentTransaction ft = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.floating_frame_area,modLiveFragment,"modifiedlivechannel");
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
            else if (currentChannel != null) {

                cancelFragment("modifiedlivechannel");
                cancelFragment("searchrecordresultplay");
                cancelFragment("vodmovievideoplay");
                cancelFragment("vodtvshowvideoplay");
                cancelFragment("vodwhatsnewtvshowvideoplay");

                AllChannelsFragment.channel_id = String.valueOf(currentChannel.id);
                AllChannelsFragment.channel_name = currentChannel.getChannelName(getContext());
                AllChannelsFragment.channel_icon = Constant.BASE_URL_IMAGE + currentChannel.image;
                if(ModifiedMainMenuActivity.isFloating) {
                    ModifiedMainMenuActivity.isCloseFloating=true;
                    activity.onBackPressed();
                }
                ModifiedMainMenuActivity.tagList.add("modifiedlivechannel");
                Log.e("TagList :",ModifiedMainMenuActivity.tagList.toString());
                ModifiedLiveChannelsFragment modLiveFragment = new ModifiedLiveChannelsFragment();
                modLiveFragment.setRadioFlag(false);
                FragmentTransaction ft = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.floating_frame_area, modLiveFragment,"modifiedlivechannel");
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        // Dismisses first, then deletes every reminder the same way as the switch button, without
        // changing channel.
        cancelImg.setOnClickListener(view -> {
            dismiss();
            for (ReminderObject obj : reminderObjectList) {
                ReminderService.deleteItem(String.valueOf(obj.channel), obj.rdatetime);
                if (ReminderService.getReminderService().getReminderAdapter() != null)
                    ReminderService.getReminderService().getReminderAdapter().notifyDataSetChanged();
                ServerApi.Reminder.deleteReminder(getContext().getApplicationContext(), false, sid, String.valueOf(obj.channel), String.valueOf(obj.rdatetime), new ServerApi.OnFinishedListener<String>() {
                    @Override
                    public void onFinishedListener(String result) {
                        Log.i("DevoloTest", "cancelImg.deleteReminder: " + result);
                    }
                });
            }
            reminderObjectList = new ArrayList<>();

        });
        leftArrow.setOnClickListener(arg0 -> arrowPress(0));
        rightArrow.setOnClickListener(arg0 -> arrowPress(1));
        // Back does not close the dialog. Only its buttons, or the inactivity timer calling
        // cancel(), close it.
        setCancelable(false);
        // A transparent background at full window size lets the layout cover the whole screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

    }

    /**
     * Calls onDestroy directly on the fragment with this tag, if the activity's fragment manager
     * holds one. No transaction removes it here.
     */
    private void cancelFragment(String fragmentTag) {
        Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment != null) {
            fragment.onDestroy();
        }
    }

    /**
     * type 0 is the left arrow and 1 the right, and in Hebrew mode their effect on curPos is
     * swapped. For example, with three reminders in non-Hebrew mode at curPos 1, type 1 gives
     * curPos 2. The right arrow is then hidden because 2 is the last index, and the left arrow is
     * shown.
     */
    private void arrowPress(int type) {

        closeDialogIfInactive();
        if (type == 0) {
            if (settings.isHeb()) {
                if (curPos < reminderObjectList.size() - 1)
                    curPos++;
            } else {
                if (curPos > 0)
                    curPos--;
            }
            // The arrow on the opposite side is always shown again. The pressed side is hidden
            // only once curPos reaches that end of the list.
            rightArrow.setVisibility(View.VISIBLE);
            if (settings.isHeb()) {
                if (reminderObjectList.size() - 1 == curPos) {
                    leftArrow.setVisibility(View.INVISIBLE);
                } else {
                    leftArrow.setVisibility(View.VISIBLE);
                }
            } else {
                if (curPos == 0) {
                    leftArrow.setVisibility(View.INVISIBLE);
                } else {
                    leftArrow.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (settings.isHeb()) {
                if (curPos > 0)
                    curPos--;
            } else {
                if (curPos < reminderObjectList.size() - 1)
                    curPos++;
            }
            leftArrow.setVisibility(View.VISIBLE);
            if (settings.isHeb()) {
                if (curPos == 0) {
                    rightArrow.setVisibility(View.INVISIBLE);
                } else {
                    rightArrow.setVisibility(View.VISIBLE);
                }
            } else {
                if (reminderObjectList.size() - 1 == curPos) {
                    rightArrow.setVisibility(View.INVISIBLE);
                } else {
                    rightArrow.setVisibility(View.VISIBLE);
                }
            }
        }
        // Channel details are fetched only when the entry has none cached. updateUI stores the
        // result back into the entry, so revisiting it needs no request. The response is used only
        // while its entry is still the one shown.
        if (curPos >= 0 && reminderObjectList.size() > curPos) {
            if (reminderObjectList.get(curPos).channelObject == null) {
                final ReminderObject rem = reminderObjectList.get(curPos);
                ServerApi.General.getChannelInfo(getContext(), sid, String.valueOf(reminderObjectList.get(curPos).channel), json -> {
                    Log.i("DevoloTest", "getChannelInfo: " + json);
                    ChannelResponse result = null;
                    Gson gson = new Gson();
                    Type responseType = new TypeToken<ChannelResponse>() {
                    }.getType();
                    try {
                        // Malformed JSON is logged and leaves result null, so the views are left
                        // unchanged.
                        result = gson.fromJson(json, responseType);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    if (result != null && reminderObjectList.indexOf(rem) == curPos) {
                        updateUI(result.result, rem);
                    }
                });
            } else {
                updateUI(reminderObjectList.get(curPos).channelObject, reminderObjectList.get(curPos));

            }
        }

    }

    /**
     * Must follow the constructor or initViews, because it writes to the arrow views. The dialog
     * is shown only when the list is non-empty. It is shown at once when details for curPos are
     * cached, otherwise inside the server callback, even if parsing failed. An empty list neither
     * shows the dialog nor arms the timer.
     */
    public ReminderDialog setData(String currentPlayerRecord, List<ReminderObject> reminderObjectList) {
        Log.i("DevoloTest", "setData: " + currentPlayerRecord);
        this.currentPlayerRecord = currentPlayerRecord;
        this.reminderObjectList = reminderObjectList;
        // With more than one reminder, only the forward arrow starts visible, which is the left
        // arrow in Hebrew mode. A single reminder leaves both arrows as they were.
        if (reminderObjectList.size() > 1) {
            if (settings.isHeb()) {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);

            } else {
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            }
        }
        if (!reminderObjectList.isEmpty()) {

            if (reminderObjectList.get(curPos).channelObject == null) {
                ServerApi.General.getChannelInfo(getContext(), sid, String.valueOf(reminderObjectList.get(curPos).channel), json -> {
                    Log.i("DevoloTest", "getChannelInfo: " + json);
                    ChannelResponse result = null;
                    Gson gson = new Gson();
                    Type responseType = new TypeToken<ChannelResponse>() {}.getType();
                    try {
                        result = gson.fromJson(json, responseType);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    if (result != null) {
                        updateUI(result.result, reminderObjectList.get(curPos));
                    }
                    // Showing the dialog and arming the timer happen inside the callback, and any
                    // exception from them is only logged.
                    try {
                        show();
                        closeDialogIfInactive();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                updateUI(reminderObjectList.get(curPos).channelObject, reminderObjectList.get(curPos));
                show();
                closeDialogIfInactive();
            }
        }
        return this;
    }

    /**
     * Removes any pending cancelDialog and posts it again 30 seconds out on the main looper, so
     * only the latest call counts. For example, calls at 0 s and 10 s leave a single cancel due at
     * 40 s.
     */
    private void closeDialogIfInactive() {
        if (handler != null) {
            handler.removeCallbacks(cancelDialog);
            handler = null;
        }
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(cancelDialog, TIME_TO_CANCEL);
    }

    /**
     * Writes the channel into the entry at curPos, which callers keep equal to rem, so revisiting
     * it needs no request. It also makes the channel currentChannel for the switch button.
     * rdatetime is in seconds and is scaled by 1000 to milliseconds.
     */
    private void updateUI(ChannelObject channel, ReminderObject rem) {
        reminderObjectList.get(curPos).channelObject = channel;
        currentChannel = channel;
        ImageCacheUtil.with(getContext()).load("http://tvservice.example" + channel.image).placeholder(R.drawable.channel_placeholder).into(channelImage);
        channelName.setText(channel.getChannelName(getContext()));
        long time = new Date((rem.rdatetime) * 1000L).getTime();
        Log.i("DevoloTEst", "itemTime: " + new Gson().toJson(rem));
        // Without show details only the start time appears. With them, the start and end time come
        // from adding the show's lengthtime through Constant.getIsraelTimeByAdding, plus the
        // show's name and description.
        if (rem.show == null) {
            String result = formatter.format(time);
            durationTime.setText(result);
        } else {
            String result = (formatter.format(time) + " - " + Constant.getIsraelTimeByAdding(rem.show.lengthtime, formatter.format(time)));
            durationTime.setText(result);
            recordName.setText(rem.show.name);
            descriptionText.setText(rem.show.description);

            // Selection is cleared now and set again 1.6 s later, each time a reminder with show
            // details is displayed.
            descriptionText.setSelected(false);
            descriptionText.postDelayed(() -> descriptionText.setSelected(true), 1600);
        }
        // Only one countdown runs: the previous entry's timer is cancelled before the new one
        // starts.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        Calendar calInitial = Calendar.getInstance();
        long diff = time - calInitial.getTimeInMillis();

        Log.i("DEvoloTimer", "diff: " + diff);
        long millis = diff;
        // A reminder time already past gives a zero-length countdown, so onFinish shows the
        // already-started text almost at once.
        if (millis < 0) {
            millis = 0;
        }

        timer = new CountDownTimer(millis, 1000) {

            public void onTick(long millis) {
                Log.i("DEvoloTimer", "millisUntilFinished: " + millis);
                // Shows minutes within the hour and seconds, dropping whole hours. For example,
                // 3,725,000 ms (1 h 2 min 5 s) prints as 02:05.
                String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                        TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
                timeText.setText(getContext().getString(R.string.show_begin) + " " + hms);
                timeText.setTextColor(Color.RED);
            }

            public void onFinish() {
                timeText.setText(activity.getString(R.string.already_started));
                timeText.setTextColor(Color.GREEN);
            }
        }.start();


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    // Dismissing stops the countdown; updateUI starts a new one when the dialog is filled again.
    @Override
    protected void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Rebuilds the views for the new orientation and feeds the same record and list back through
     * setData. Because initViews resets curPos to 0, the first reminder is shown again with a
     * fresh timer, using its cached channel when there is one.
     */
    public void refresh(boolean portrait) {
        this.isPort = portrait;
        Log.i("devoloTest", "refresh: " + portrait);
        initViews();
        setData(currentPlayerRecord, reminderObjectList);
    }
}
