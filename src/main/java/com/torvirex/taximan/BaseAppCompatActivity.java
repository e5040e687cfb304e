package com.torvirex.taximan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.torvirex.lib.sync.SyncEvent;
import com.torvirex.lib.sync.UnreadMessagesQueue;
import com.torvirex.taximan.lib.viewmodel.ViewModelInitializable;
import com.torvirex.taximan.pojo.Message;
import com.torvirex.taximan.syncv2.MsgSyncEvent;

import ext.TypefaceSpan;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

public class BaseAppCompatActivity extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {
    private OnPostResumeObservableDelegate mOnPostResumeObservableDelegate = new OnPostResumeObservableDelegate(this);
    private MediaPlayer mMediaPlayer;
    private Thread mSyncQueueThread;
    public OnPostResumeObservableDelegate.OnPostResumeObservable  getOnPostResumeObservable() {
        return(mOnPostResumeObservableDelegate.getOnPostResumeObservable());
    }
    @Override
    public void onPostResume() {
        super.onPostResume();
        mOnPostResumeObservableDelegate.onPostResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application.getInstance().isInForeground(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams. FLAG_KEEP_SCREEN_ON);
        try {
            applyCustomActionbarStyle();
        }
        catch(Throwable e) {
        }
        changeLanguage();
    }
    private void clDelegate(Context ctx) {
        Resources res = ctx.getResources();
// Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        conf.setLocale(new Locale.Builder().setLanguage("bg").setRegion("BG").build());
        res.updateConfiguration(conf, dm);
    }
    public void changeLanguage() {
        clDelegate(this);
        clDelegate(Application.getInstance());
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    protected void initMediaPlayer() {
        if(mMediaPlayer != null)
            mMediaPlayer.stop();
        String sound = "new_message_notification";
        int resId = getResources().getIdentifier(sound, "raw", getPackageName());

        mMediaPlayer = MediaPlayer.create(getApplicationContext(), resId);
    }
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (mMediaPlayer == null) {
                    initMediaPlayer();
                } else if (!mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();
                }
                mMediaPlayer.setVolume(1.0f, 1.0f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: stop playback and release media player
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                if (mMediaPlayer != null) {
                    mMediaPlayer.release();
                }
                mMediaPlayer = null;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.setVolume(0.1f, 0.1f);
                }
                break;
        }
    }

    public void allPermissionsGranted() {
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                allPermissionsGranted();
                break;
            }
        }
    }

    @Override
    public void onStart() {
        Application app = Application.getInstance();
        app.setActiveContext(this);
        super.onStart();
        if(Build.VERSION.SDK_INT >= 23) {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_BOOT_COMPLETED) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.DISABLE_KEYGUARD) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED ||
                    (Build.VERSION.SDK_INT >= 28 && ContextCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED)) {
                // Permission is not granted
                Application.getInstance().getSTPExecutor().execute(new java.lang.Runnable() {
                    @Override
                    public void run() {
                        requestPermissions(
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.INTERNET,
                                        Manifest.permission.ACCESS_NETWORK_STATE,
                                        Manifest.permission.RECEIVE_BOOT_COMPLETED,
                                        Manifest.permission.WAKE_LOCK,
                                        Manifest.permission.DISABLE_KEYGUARD,
                                        Manifest.permission.ACCESS_WIFI_STATE,
                                        Manifest.permission.FOREGROUND_SERVICE
                                },
                                1);
                    }
                });
            }
            else
                allPermissionsGranted();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Application.getInstance().isInForeground(false);
    }

    @Override
    protected void onStop() {
        if (Application.getInstance().getActiveContext() == this)
            Application.getInstance().setActiveContext(Application.getInstance());
        super.onStop();
        interruptMessagesThread();
    }

    protected void interruptMessagesThread() {
        if(mSyncQueueThread != null)
            mSyncQueueThread.interrupt();
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
    public static class ViewModel extends androidx.lifecycle.ViewModel implements ViewModelInitializable {
        private MutableLiveData<Integer> mNumUnreadMessages = new MutableLiveData<Integer>();
        private MutableLiveData<Boolean> mGPSDisabled = new MutableLiveData<Boolean>();
        private MutableLiveData<Boolean> mNetworkingDisabled = new MutableLiveData<Boolean>();
        private MutableLiveData<Boolean> mInactive = new MutableLiveData<Boolean>();
        private Handler inactivityHandler = new Handler(Looper.getMainLooper());
        private java.lang.Runnable inactivityTimeoutTask = new java.lang.Runnable() {
            @Override
            public void run() {
                mInactive.setValue(true);
            }
        };
        @Override
        public void initialize(Activity activity) {
            Application.getInstance().getSTPExecutor().execute(new java.lang.Runnable() {
                @Override
                public void run() {
                    Application.getInstance().getDatabase().acquireLock();
                    SQLiteDatabase db = Application.getInstance().getDB().getReadableDatabase();
                    MessageSyncWSAsyncTask.handleUnresolvedMessages(db);
                    db.close();
                    Application.getInstance().getDatabase().releaseLock();

                    UnreadMessagesQueue sq = Application.getInstance().getUnreadMessagesQueue();
                    mNumUnreadMessages.postValue(sq.size());
                    sq.onResized().addObserver(new Observer() {
                        @Override
                        public void update(Observable observable, Object o) {
                            mNumUnreadMessages.postValue(sq.size());
                        }
                    });
                }
            });

        }

        public void onPause() {

        }

        public void onUserInteraction() {
            mInactive.setValue(false);
            inactivityHandler.removeCallbacks(inactivityTimeoutTask);
            inactivityHandler.postDelayed(inactivityTimeoutTask, 45000);
        }

        public MutableLiveData<Boolean> getInactive() {
            return mInactive;
        }

        public MutableLiveData<Boolean> getGPSDisabled() {
            return mGPSDisabled;
        }

        public MutableLiveData<Boolean> getNetworkingDisabled() {
            return mNetworkingDisabled;
        }

        public MutableLiveData<Integer> getNumUnreadMessages() {
            return mNumUnreadMessages;
        }
    }
    protected void applyCustomActionbarStyle() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        if(actionBar == null)
            throw new AssertionError();
        SpannableString s = new SpannableString(actionBar.getTitle());
        s.setSpan(new TypefaceSpan(this, "Roboto-Thin.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
    }
    static class MessageListAdapter
            extends RecyclerView.Adapter<MessageListAdapter.ViewHolder> {

        static class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        @NonNull
        @Override
        public MessageListAdapter.ViewHolder onCreateViewHolder(
                @NonNull ViewGroup parent, int viewType) {

            ConstraintLayout view = (ConstraintLayout) LayoutInflater.from(
                    parent.getContext())
                    .inflate(R.layout.item_message_new, parent, false);

            return new MessageListAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(
                @NonNull MessageListAdapter.ViewHolder holder,
                int position) {
            TextView tv  = holder.itemView.findViewById(R.id.tvBody);
            TextView tvInfo  = holder.itemView.findViewById(R.id.tvInfo);

            UnreadMessagesQueue q = Application.getInstance().getUnreadMessagesQueue();
            SyncEvent se = q.get(position);
            Message msgRow = ((MsgSyncEvent)se).getRow();

            tv.setText(Html.fromHtml(""+msgRow.text));

            Locale currentLocale = Application.getInstance().getResources().getConfiguration().locale;
            TimeZone tz = TimeZone.getDefault();
            DateFormat df = new SimpleDateFormat("d MMMM HH:mm", currentLocale);
            df.setTimeZone(tz);
            DateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                tvInfo.setText(df.format(parser.parse(msgRow.sentOn)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {

            return Application.getInstance().getUnreadMessagesQueue().size();
        }
    }
}
