/*
 * Plays a book's audio chapters (Streaming items) by starting MusicService and trading broadcasts
 * with it. The chapter list, book name and cover come from MyPreferences: either the regular
 * "JSON", "nomeLivro" and "thumbnail" keys, or the snapshot playAudio saves when the screen is
 * opened from a notification. Play/pause and seek requests go out as broadcasts (PLAY_PAUSE,
 * BROADCAST_SEEKBAR). Progress comes back through broadcastReceiver into updateUI, and buffering
 * state through broadcastBufferReceiver into showPD. The receivers are registered in playAudio and
 * onResume and dropped in onPause and stopMyPlayService, and two flags record whether each one is
 * registered.
 */
package br.com.pelranix.library.playerservice;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.library.playerservice.adapter.AdapterStreaming;
import br.com.pelranix.library.playerservice.model.Streaming;
import br.com.pelranix.library.playerservice.service.MusicService;
import br.com.pelranix.library.playerservice.util.MyPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Besides being the screen, the activity listens to its own seek bar; only onProgressChanged does
 * any work.
 */
public class PlayerActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    private TextView tvCurrentTime, tvTotalTime, tvNomeLivro, tvTituloCapitulo;
    private SeekBar seekBar;
    private ImageView btnPlayStop, btnNext, btnPrevious, thumbnail;
    private ListView lvStreamnings;
    private String nomeLivro, urlThumbnail;
    /**
     * Chooses what the play button does in buttonPlayStopClick: false means start or resume, true
     * means pause. After playAudio it copies isOnline, because offline no service is started.
     */
    private boolean boolMusicPlaying = false;
    private int seekMax;
    /**
     * Copied from the "song_ended" extra of each progress broadcast; a value of 1 turns the button
     * back to play.
     */
    private static int songEnded;
    private boolean isOnline;
    private ProgressDialog pdBuff = null;
    /**
     * The chapter being played or about to play. After getParametersExtras it is set whenever strs
     * is non-empty, and next/previous find its place in strs by id.
     */
    Streaming streaminAtual;
    List<Streaming> strs;

    /**
     * Reused for every start and stop of MusicService; playAudio overwrites its extras each time.
     */
    Intent serviceIntent;
    Intent intent;
    Intent intentPlayPause;
    Intent intentNextTrack;
    TelephonyManager telephonyManager;
    PhoneStateListener listener;

    /**
     * Registered for the "seekprogress" action; each update refreshes the seek bar and time label.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };

    /**
     * Registered for the "broadcastbuffer" action; reports buffering progress and the track's
     * total time.
     */
    private BroadcastReceiver broadcastBufferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showPD(intent);
        }
    };

    /**
     * These flags keep the code from registering a receiver twice or unregistering one that is not
     * registered, which Android rejects with an IllegalArgumentException.
     */
    boolean mBroadcastIsRegistered;
    boolean mBufferBroadcastIsRegistered;

    /**
     * This intent is reused for every seek, carrying the new position as "seekpos".
     */
    public static final String BROADCAST_SEEKBAR = "br.com.pelranix.library.playerservice.sendseekbar";
    public static final String PLAY_PAUSE = "br.com.pelranix.library.playerservice.playpause";
    public static final String NEXT_TRACK = "br.com.pelranix.library.playerservice.nexttrack";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.new_audio_player);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getParametersExtras();
        // An empty list means no chapters were stored. The activity closes before initViews, so no
        // code reads a null streaminAtual. The return is needed because finish() does not end
        // onCreate.
        if (strs.isEmpty()) { finish(); return; }

        initViews();

        setListeners();

        updateListView(strs);

        // The intents are only built here; nothing plays until playAudio is called from a tap or a
        // button.
        try {
            serviceIntent = new Intent(this, MusicService.class);
            intent = new Intent(BROADCAST_SEEKBAR);
            intentPlayPause = new Intent(PLAY_PAUSE);
        } catch (Exception e) {

            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Started from the notification, this restores the snapshot saved by playAudio ("livroatual",
     * "thumbatual", "jsonatual", the chapter "idcapituloatual"). Otherwise it reads "nomeLivro",
     * "thumbnail" and "JSON".
     * idconteudoplay records which content this screen shows, for onResume. Without a stored
     * "JSON" list of chapters strs stays empty, and onCreate closes the screen.
     */
    private void getParametersExtras() {
        String started_from = getIntent().getStringExtra("started_from");
        if (started_from != null && started_from.equalsIgnoreCase("notification")) {
            nomeLivro = MyPreferences.getListField(getApplicationContext(), "livroatual");
            urlThumbnail = MyPreferences.getListField(getApplicationContext(), "thumbatual");
            String idExtra = getIntent().getStringExtra("idconteudoplay");
            MyPreferences.saveListField(getApplicationContext(), "idconteudoplay", idExtra);
            strs = new ArrayList<>();
            Gson gson = new Gson();
            Type type = new TypeToken<List<Streaming>>() {
            }.getType();
            // Chapters come back in the order they were saved by playAudio, so next/previous keep
            // the same order.
            strs.addAll((Collection<? extends Streaming>) gson.fromJson(MyPreferences.getListField(getApplicationContext(), "jsonatual"), type));
            streaminAtual = strs.get(0);
            String idCapitulo = MyPreferences.getListField(getApplicationContext(), "idcapituloatual");
            // Falls back to the first chapter when no id matches; if several match, the last one
            // wins.
            for (Streaming s : strs)
                if (s.getId().toString().equals(idCapitulo)) streaminAtual = s;
        } else {
            nomeLivro = MyPreferences.getListField(getApplicationContext(), "nomeLivro");
            urlThumbnail = MyPreferences.getListField(getApplicationContext(), "thumbnail");
            MyPreferences.saveListField(getApplicationContext(), "idconteudoplay", MyPreferences.getListField(getApplicationContext(), "idConteudo"));
            strs = new ArrayList<>();
            Gson gson = new Gson();
            Type type = new TypeToken<List<Streaming>>() {
            }.getType();
            Collection<? extends Streaming> lista = gson.fromJson(MyPreferences.getListField(getApplicationContext(), "JSON"), type);
            // Returning leaves strs empty and streaminAtual null, which is the signal onCreate
            // checks.
            if (lista == null || lista.isEmpty()) return;
            strs.addAll(lista);
            streaminAtual = strs.get(0);
        }
    }

    private void updateListView(List<Streaming> strs) {
        // A fresh adapter is built on each call rather than updating an existing one.
        AdapterStreaming adapterStreaming = new AdapterStreaming(this, strs);
        lvStreamnings.setAdapter(adapterStreaming);
        adapterStreaming.notifyDataSetChanged();
    }

    /**
     * Every extra arrives as a string and is parsed with Integer.parseInt, so a missing or
     * non-numeric value throws. Example: counter "30000", mediamax "180000", song_ended "1" gives
     * a bar max of 180000, progress 30000, label "00:00:30", and the play icon.
     */
    private void updateUI(Intent serviceIntent) {
        String counter = serviceIntent.getStringExtra("counter");
        String mediamax = serviceIntent.getStringExtra("mediamax");
        String strSongEnded = serviceIntent.getStringExtra("song_ended");
        int seekProgress = Integer.parseInt(counter);
        seekMax = Integer.parseInt(mediamax);
        songEnded = Integer.parseInt(strSongEnded);
        seekBar.setMax(seekMax);
        seekBar.setProgress(seekProgress);
        tvCurrentTime.setText(convertSecondsToHMmSs(Integer.valueOf(counter)));
        if (songEnded == 1) {
            Log.i("Acme Player", "Colocou play update ui");
            btnPlayStop.setImageResource(R.drawable.ic_play);
            boolMusicPlaying = false;
        }
    }

    private void initViews() {
        btnPlayStop = (ImageView) findViewById(R.id.play_pause);
        btnNext = (ImageView) findViewById(R.id.next);
        btnPrevious = (ImageView) findViewById(R.id.prev);
        tvCurrentTime = (TextView) findViewById(R.id.time_current);
        tvTotalTime = (TextView) findViewById(R.id.time);
        tvNomeLivro = (TextView) findViewById(R.id.tvnomeLivro);
        tvNomeLivro.setText(nomeLivro);
        tvTituloCapitulo = (TextView) findViewById(R.id.tvTituloCapitulo);
        thumbnail = (ImageView) findViewById(R.id.album_art);
        Picasso.with(this)
                .load(urlThumbnail)
                .fit()
                .into(thumbnail);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        lvStreamnings = (ListView) findViewById(R.id.lvstreamings);
    }

    private void setListeners() {
        btnPlayStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonPlayStopClick();
            }
        });
        seekBar.setOnSeekBarChangeListener(this);
        lvStreamnings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row plays that chapter at once; playAudio stops whatever was playing
                // when online.
                streaminAtual = (Streaming) lvStreamnings.getAdapter().getItem(position);
                btnPlayStop.setImageResource(R.drawable.ic_pause);
                playAudio();
                boolMusicPlaying = isOnline;
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the current chapter by id and moves one forward. On the last chapter
                // nothing happens. Stopping first also unregisters the progress receiver, even
                // when playAudio then finds no network.
                for (int i = 0; i < strs.size(); i++) {
                    if (streaminAtual.getId() == strs.get(i).getId()) {
                        if (i < strs.size() - 1) {
                            stopMyPlayService();
                            boolMusicPlaying = false;
                            streaminAtual = strs.get(i + 1);
                            playAudio();
                            boolMusicPlaying = isOnline;
                            break;
                        }
                    }
                }
            }
        });
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one chapter back; on the first chapter nothing happens. Here only
                // playAudio stops the service, and only when online.
                for (int i = 0; i < strs.size(); i++) {
                    if (streaminAtual.getId() == strs.get(i).getId()) {
                        if (i > 0) {
                            streaminAtual = strs.get(i - 1);
                            playAudio();
                            boolMusicPlaying = isOnline;
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * With the player stopped but the bar past 0, a paused track exists, so the toggle broadcast
     * resumes it instead of restarting the chapter. At progress 0 the chapter starts fresh. The
     * same PLAY_PAUSE broadcast both pauses and resumes.
     */
    private void buttonPlayStopClick() {
        if (!boolMusicPlaying) {
            if (seekBar.getProgress() > 0) {
                int pos = seekBar.getProgress();
                btnPlayStop.setImageResource(R.drawable.ic_pause);
                tvCurrentTime.setText(convertSecondsToHMmSs(pos));
                sendBroadcast(intentPlayPause);
                boolMusicPlaying = true;
            } else {
                btnPlayStop.setImageResource(R.drawable.ic_pause);
                playAudio();
                boolMusicPlaying = isOnline;
            }
        } else if (boolMusicPlaying) {
            btnPlayStop.setImageResource(R.drawable.ic_play);
            sendBroadcast(intentPlayPause);
            boolMusicPlaying = false;
        }
    }

    private void stopMyPlayService() {
        // The progress receiver is dropped before the service stops, so no stale progress reaches
        // updateUI. Failures are shown as a toast instead of thrown.
        if (mBroadcastIsRegistered) {
            try {
                unregisterReceiver(broadcastReceiver);
                mBroadcastIsRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        try {
            stopService(serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        boolMusicPlaying = false;
    }

    /**
     * Saves the playing book and chapter so a later start from the notification can rebuild this
     * screen. "jsonatual" stores strs as JSON.
     */
    private void playAudio() {
        // The snapshot is written before the connectivity check, so it is updated even when the
        // device is offline.
        MyPreferences.saveListField(getApplicationContext(), "idcapituloatual", streaminAtual.getId().toString());
        MyPreferences.saveListField(getApplicationContext(), "capituloatual", streaminAtual.getChapter());
        // Copies the content id this screen shows into "idatual"; onPause and onResume compare the
        // two to decide whether this screen owns the current playback.
        MyPreferences.saveListField(getApplicationContext(), "idatual", MyPreferences.getListField(getApplicationContext(), "idconteudoplay"));
        MyPreferences.saveListField(getApplicationContext(), "livroatual", nomeLivro);
        MyPreferences.saveListField(getApplicationContext(), "thumbatual", urlThumbnail);
        MyPreferences.saveListField(getApplicationContext(), "jsonatual", new Gson().toJson(strs));
        checkConnectivity();
        if (isOnline) {
            // Any earlier playback is stopped before the new chapter starts. The service receives
            // the Streaming object, its path and the book name.
            stopMyPlayService();
            serviceIntent.putExtra("streaming", streaminAtual);
            serviceIntent.putExtra("sentAudioLink", streaminAtual.getPath());
            serviceIntent.putExtra("nomeLivro", nomeLivro);
            try {
                startService(serviceIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            // Registered after startService so progress from the new chapter reaches updateUI.
            registerReceiver(broadcastReceiver, new IntentFilter("br.com.pelranix.library.playerservice.seekprogress"));
            mBroadcastIsRegistered = true;
        } else {
            // Offline, only a dialog appears and the icon is reset to play; the caller then sets
            // boolMusicPlaying to false from isOnline.
            AlertDialog adb = new AlertDialog.Builder(this).create();
            adb.setTitle("Network Not Connected...");
            adb.setMessage("Please connect to a network and try again");
            adb.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            btnPlayStop.setImageResource(R.drawable.ic_play);
            adb.show();
        }
    }

    /**
     * The "buffering" extra must be present. Handled values are: "zero" (done, show the total time
     * and chapter title), "um" (open the buffering dialog), "dois" (reset to the play icon). Any
     * other text becomes the dialog's message.
     */
    private void showPD(Intent serviceIntent) {
        String bufffer = serviceIntent.getStringExtra("buffering");

        if (bufffer.equalsIgnoreCase("zero")) {
            int totalTime = serviceIntent.getIntExtra("totalTime", 0);
            if (totalTime > 0) {
                tvTotalTime.setText(convertSecondsToHMmSs(totalTime));
            }
            // Saved even when it is 0, so onResume can restore the label later.
            MyPreferences.saveListField(getApplicationContext(), "totaltime", String.valueOf(totalTime));
            if (pdBuff != null) {
                pdBuff.dismiss();
            }
            // The chapter title changes only once buffering ends, not when the chapter is chosen.
            tvTituloCapitulo.setText(streaminAtual.getChapter());
        } else if (bufffer.equalsIgnoreCase("um")) {
            BufferDialogue(0);
        } else if (bufffer.equalsIgnoreCase("dois")) {
            Log.e("Acme Player", "Colocou play");
            btnPlayStop.setImageResource(R.drawable.ic_play);
        } else {
            pdBuff.setMessage(bufffer);
            pdBuff.show();
            Log.i("buffer", bufffer);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only user drags send a seek. setProgress calls from updateUI arrive with fromUser false,
        // so position updates from the service are not sent back to it.
        if (fromUser) {
            tvCurrentTime.setText(convertSecondsToHMmSs(seekBar.getProgress()));

            int seekProgress = seekBar.getProgress();
            intent.putExtra("seekpos", seekProgress);
            sendBroadcast(intent);

        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The value is read as milliseconds. Example: 3725000 gives 1 hour, 62 % 60 = 2 minutes and
     * 3725 % 60 = 5 seconds, so "01:02:05".
     */
    public String convertSecondsToHMmSs(long seconds) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(seconds),
                TimeUnit.MILLISECONDS.toMinutes(seconds) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(seconds) % TimeUnit.MINUTES.toSeconds(1));
    }

    private void BufferDialogue(int id) {
        // The old dialog is dismissed so at most one buffering dialog is on screen; the new one is
        // indeterminate.
        if (pdBuff != null) {
            pdBuff.dismiss();
        }
        pdBuff = ProgressDialog.show(this, "Buffering...",
                "Carregando...", true);
    }

    /**
     * Sets isOnline, which playAudio reads right after this call.
     */
    private void checkConnectivity() {
        if (PlayerActivity.isNetworkAvailable(this)) {
            isOnline = true;
        } else {
            isOnline = false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, so null counts as
        // offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    protected void onPause() {
        // Both receivers are dropped while paused, and the flags cleared so onResume registers
        // them again. Whether the content this screen shows was playing is kept for onResume.
        if (MyPreferences.getListField(getApplicationContext(), "idatual").equalsIgnoreCase(MyPreferences.getListField(getApplicationContext(), "idconteudoplay")))
            MyPreferences.saveListField(getApplicationContext(), "tocando", String.valueOf(boolMusicPlaying));
        if (mBufferBroadcastIsRegistered) {
            unregisterReceiver(broadcastBufferReceiver);
            mBufferBroadcastIsRegistered = false;
        }
        if (mBroadcastIsRegistered) {
            unregisterReceiver(broadcastReceiver);
            mBroadcastIsRegistered = false;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The buffer receiver is registered whatever content is playing; the progress receiver
        // below is registered only for this screen's content.
        if (!mBufferBroadcastIsRegistered) {
            registerReceiver(broadcastBufferReceiver, new IntentFilter("br.com.pelranix.library.playerservice.broadcastbuffer"));
            mBufferBroadcastIsRegistered = true;
        }
        // Progress is followed only when the content playing (idatual) is the one this screen
        // shows. The screen then takes the play state kept by onPause (playing when none was kept)
        // and restores the total time saved by showPD.
        if (MyPreferences.getListField(getApplicationContext(), "idatual").equalsIgnoreCase(MyPreferences.getListField(getApplicationContext(), "idconteudoplay"))) {
            if (!mBroadcastIsRegistered) {
                registerReceiver(broadcastReceiver, new IntentFilter("br.com.pelranix.library.playerservice.seekprogress"));
                mBroadcastIsRegistered = true;
                tvTituloCapitulo.setText(streaminAtual.getChapter());
                boolMusicPlaying = !"false".equals(MyPreferences.getListField(getApplicationContext(), "tocando"));
                btnPlayStop.setImageResource(boolMusicPlaying ? R.drawable.ic_pause : R.drawable.ic_play);
                String totalTime = MyPreferences.getListField(getApplicationContext(), "totaltime");
                // A missing total time is read as 0 and shown as "00:00:00".
                tvTotalTime.setText(convertSecondsToHMmSs(totalTime.isEmpty() ? 0 : Integer.valueOf(totalTime)));
            }
        }
        super.onResume();
    }

    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches the service by its fully qualified class name among every running service.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("br.com.pelranix.library.playerservice.service.MusicService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        Toast.makeText(getApplicationContext(), "Pegou", Toast.LENGTH_LONG).show();
        super.onActivityReenter(resultCode, data);
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        // The Up button acts like Back: the activity is finished before the parent intent is
        // returned.
        super.onBackPressed();
        return super.getSupportParentActivityIntent();
    }
}
