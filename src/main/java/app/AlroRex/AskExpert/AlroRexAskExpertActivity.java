/*
 * Composes a note (a type from the spinner, free text, an optional camera photo and an optional
 * voice clip of up to 60 seconds) and queues it for upload. onCreate builds the UI and, through
 * setUpVoiceRecordingUI, fixes one per-user audio file path before any recording. A long press on
 * the record area starts MediaRecorder and a CountDownTimer; releasing the press or the timer
 * running out stops recording and shows the play and delete controls. Photos come back through
 * onActivityResult from the camera activity into a file made by createImageFile. save() writes
 * cache entries for the photo and audio, then appends currentSelectedNote to the upload file; the
 * back key, the home item and the send item all leave through exit().
 */
package app.AlroRex.AskExpert;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.AlroRex.Camera.AlroRexCameraActivity;
import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.NoteAudioEntity;
import app.AlroRex.LocalDataDAO.Entities.NoteImageEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordNoteEntity;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.NoteCachedAudioXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.NoteCachedImagesXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.NoteXMLManager;
import app.AlroRex.Main.AlroRexMainActivity;
import app.AlroRex.Main.AlroRexPreference;

import com.AlroRex.GlucoGuideplus.R;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AlroRexAskExpertActivity extends Activity {
    private static final String TAG = "GGNA";
    /**
     * Request code that onActivityResult matches to recognise the result of the camera activity
     * started by takeNotePhoto.
     */
    private static final int REQUEST_TAKE_PHOTO = 174;
    private static final String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";
    private static final String AUDIO_RECORDER_FILE_EXT_MP4 = ".mp4";
    private static final String AUDIO_RECORDER_FILE_EXT_MP3 = ".mp3";
    private static final String AUDIO_RECORDER_FILE_EXT_M4A = ".m4a";
    static final float imageViewRatio = 1.0f;
    private ImageView notePhotoView;
    private Bitmap bitmap;
    private Date currentRecordedTime=new Date();
    private static final float WidthHeightRatio=0.5f;
    private static final float InitialHeightRatio=0.5625f;
    private static final int widthOffsetDP=20;
    /**
     * Computed once in onCreate from the screen width; the height is always half the width because
     * of WidthHeightRatio.
     */
    private int imageWidth, imageHeight;
    private LinearLayout.LayoutParams mImageViewLayoutParams;
    /**
     * File created empty before the camera is launched; onActivityResult turns it into the preview
     * bitmap on success or deletes it on cancel.
     */
    private File rawNoteImageFile;
    private String imageFileName;
    /**
     * The entities and the note are filled while the screen is open and are written out only by
     * save().
     */
    private NoteImageEntity noteImageEntity =null;
    private NoteAudioEntity noteAudioEntity=null;
    private RecordNoteEntity currentSelectedNote=null;
    private static final boolean IAP_ACTIVE = false;
    private Spinner spinner;
    private EditText noteContentTextEdit;
    private NoteXMLManager noteXMLManager;
    private int selectedListIndex;
    private ArrayList<Integer> changedIndexs;
    private AlroRexPreference preference;


    //Recording Control
    private static String audioFilePath=null;
    private GoogleApiClient client;
    /**
     * Becomes true only after a long press started recording with statusFlag at 0, and false again
     * when the press is released.
     */
    boolean isRecording = false;
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;

    /**
     * The two indexes are independent: currentOutputFormat 0 picks the THREE_GPP container from
     * output_formats, while currentExtFormat 1 picks ".m4a" from file_exts for the file name.
     */
    private int currentOutputFormat = 0;
    private int currentExtFormat = 1;
    private int output_formats[] = {MediaRecorder.OutputFormat.THREE_GPP, MediaRecorder.OutputFormat.MPEG_4};
    private String file_exts[] = {AUDIO_RECORDER_FILE_EXT_3GP, AUDIO_RECORDER_FILE_EXT_M4A, AUDIO_RECORDER_FILE_EXT_MP3, AUDIO_RECORDER_FILE_EXT_MP4};
    private LinearLayout voiceRecordButtonLinearLayout = null;
    private LinearLayout progressBarLinearLayout = null;
    private LinearLayout voicePlayerMenuLinearLayout = null;
    TextView recordButton;
    ImageButton playButton;
    TextView timeRemainingText;
    public ProgressBar alroRexCounterDownProgressBarView;
    /**
     * Counts tenths of a second: 600 ticks of 100 ms fill the 60 s timer, so currentProgress/10 is
     * the seconds left and (totalProgress - currentProgress)/10 the seconds recorded.
     */
    int currentProgress = 600;
    int totalProgress = 600;
    ImageButton deleteButton;

    /**
     * True means the next play-button press starts playback; it flips after each press and goes
     * back to true when playback completes.
     */
    boolean mStartPlaying = true;
    private String timeLimit = "Time is UP";
    /**
     * 0 means recording works; startRecording sets -1 when prepare or start throws, after which
     * stopRecording does nothing and the long-press listener skips the timer; nothing in this
     * class sets it back to 0.
     */
    private int statusFlag = 0;
    CountDownTimer mCountDownTimer;


    /* Called to record the new voice note.*/
    private View.OnLongClickListener speakHoldListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View pView) {
            // Ignored while a recording is active, so a second long press cannot open another
            // recorder.
            if (!isRecording) {
                isSpeakButtonLongPressed = true;
                /*Start recording right away.*/
                startRecording();
                // statusFlag is -1 only if prepare or start threw, and then exit() has already
                // been called; when startRecording returns early because a recorder exists or no
                // path is set, the flag stays 0 and the timer still starts.
                if (statusFlag == 0) {
                    mCountDownTimer.start();
                    isRecording = !isRecording;
                    if (recordButton != null) {
                        recordButton.setText(R.string.voice_stop);
                    }
                }
            }

            // Returning true consumes the long click, so no ordinary click follows it.
            return true;
        }
    };

    private boolean isSpeakButtonLongPressed;

    /*Listen to the speak button touch event. */
    private View.OnTouchListener speakTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View pView, MotionEvent pEvent) {
            // The event goes to the view itself first, so the view's own long-press detection
            // keeps working even though this listener sees every touch.
            pView.onTouchEvent(pEvent);
            // We're only interested in when the button is released.
            if (pEvent.getAction() == MotionEvent.ACTION_UP) {
                //If we are recording now, stop recording, reset recording button and record button text.
                if (isSpeakButtonLongPressed) {
                    // isSpeakButtonLongPressed tells a release that ends a long press apart from a
                    // short tap, which must not stop anything.
                    if (isRecording && statusFlag == 0) {
                        stopRecording();
                        if (mCountDownTimer != null){
                            mCountDownTimer.cancel();
                        }
                        isSpeakButtonLongPressed = false;
                        recordButton.setText(R.string.voice_recording);
                        // Example: released after 123 ticks, currentProgress is 477, so (600 -
                        // 477) / 10 gives 12 by integer division and the label reads "12s voice
                        // note".
                        newVoiceNote.setText((totalProgress -currentProgress)/10 + "s voice note");
                        isRecording = isRecording ? false : true;
                    }
                }
            }
            //true if the listener has consumed the event, false otherwise
            return false;
        }
    };
    /**
     * Recorder errors and info events are only logged under TAG; they change neither state nor UI.
     */
    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            Log.d(TAG, "Error: " + what + ", " + extra);
        }
    };

    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            Log.d(TAG, "Warning: " + what + ", " + extra);
        }
    };
    private Drawable voicePlay;
    private Drawable voiceStop;
    public TextView newVoiceNote;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gg_note_main_layout);
        preference = new AlroRexPreference(this);
        noteXMLManager = new NoteXMLManager(this);

        RecordNoteEntity curNote = new RecordNoteEntity();
        curNote.noteContent = "";
        curNote.noteType = "Diet";
        curNote.recordedTime=currentRecordedTime;

        selectedListIndex = 0;
        changedIndexs = new ArrayList<Integer>();

        noteXMLManager = new NoteXMLManager(this);
        // This is the note that save() appends; its type comes from the spinner, its text from the
        // edit box, and its photo and audio names from onActivityResult and createAudioFilePath.
        currentSelectedNote = new RecordNoteEntity();
        currentSelectedNote.recordedTime = new Date();

        /* Create the NoteImageEntity */
        noteImageEntity = new NoteImageEntity();
        noteAudioEntity = new NoteAudioEntity();

        spinner = (Spinner) findViewById(R.id.noteThameSpinner);

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.notetypes, R.layout.spinner_text_layout);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.spinner_text_layout);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        // Add in the listener
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onNothingSelected(AdapterView<?> parent) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                // The stored type is the spinner's display string from R.array.notetypes, kept as
                // it is.
                currentSelectedNote.noteType = spinner.getSelectedItem().toString();
            }
        });


        noteContentTextEdit = (EditText) findViewById(R.id.noteEdit);
        noteContentTextEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Text is copied into the note on Done or Next, but save() reads the edit box
                // again, so text typed without either action is still saved.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    currentSelectedNote.noteContent = v.getText().toString();
                    noteContentTextEdit.clearFocus();
                    handled = true;
                }
                return handled;
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = this.getResources().getDisplayMetrics().density;
        // Example: 20 dp at density 3.0 rounds to a 60 px margin.
        int widthOffsetPixel = Math.round(widthOffsetDP * density);

        // Example: a screen 1080 px wide at density 3.0 gives imageWidth 1080 - 60 = 1020 and
        // imageHeight 510.
        imageWidth = (int)(metrics.widthPixels * imageViewRatio) - widthOffsetPixel;
        imageHeight = (int) (imageWidth * WidthHeightRatio);
        mImageViewLayoutParams = new LinearLayout.LayoutParams(imageWidth,imageHeight);
        notePhotoView = (ImageView) findViewById(R.id.notePhotoImageView);
        // bitmap is still null here, so this changes nothing until a photo has been taken.
        updateNoteImageFromBitmp();

        // Must run after setContentView, because it looks up the recording views by id.
        setUpVoiceRecordingUI();

        // The client is connected in onStart and disconnected in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /*Delete voice note and reset UI. */
    public void deleteVoiceNote(){
        // If a clip is playing it is stopped, and the icon and mStartPlaying are toggled just as a
        // play-button press would do, so the control is back in its start state.
        if (mPlayer != null) {
            if(mPlayer.isPlaying()) {
                stopPlaying();
                if (mStartPlaying) {
                    playButton.setImageDrawable(voiceStop);
                } else {
                    playButton.setImageDrawable(voicePlay);
                }
                mStartPlaying = !mStartPlaying;
            }
        }
        File file = new File(audioFilePath);
        boolean deleted = file.delete();
        // The player menu is hidden only if the file existed and was removed; otherwise it stays
        // visible.
        if (deleted) {
            voicePlayerMenuLinearLayout.setVisibility(View.GONE);
        }
    }

        private GestureDetectorCompat mDetector;
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Touches reach the gesture detector only when one is set; the event then goes on to the
        // default handling either way.
        if (this.mDetector != null) {
            this.mDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public void setUpVoiceRecordingUI() {
        try {
            // A failure here is only printed; startRecording refuses to record while audioFilePath
            // is null.
            createAudioFilePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // voiceStop is the platform pause icon, shown while a clip is playing.
        voicePlay = getResources().getDrawable(android.R.drawable.ic_media_play);
        voiceStop = getResources().getDrawable(android.R.drawable.ic_media_pause);

        //Start recording
        voiceRecordButtonLinearLayout = (LinearLayout) findViewById(R.id.recordButtonLinearLayout);
        //Generating Seconds remaining
        progressBarLinearLayout = (LinearLayout) findViewById(R.id.progressBarLinearLayout);//Generating Seconds remaining
        //After recording
        voicePlayerMenuLinearLayout = (LinearLayout) findViewById(R.id.playerMenuLinearLayout); //After recording

        recordButton = (TextView) voiceRecordButtonLinearLayout.findViewById(R.id.recordButtonText);
        playButton = (ImageButton) findViewById(R.id.playActionImageView);
        timeRemainingText = (TextView) findViewById(R.id.timeRemainingText);
        newVoiceNote = (TextView) findViewById(R.id.newVoiceMessageLength);
        alroRexCounterDownProgressBarView = (ProgressBar) findViewById(R.id.recordRemainingTimeProgress);
        deleteButton = (ImageButton) findViewById(R.id.deleteActionImageView);

        // 60000 ms at 100 ms intervals gives up to 600 ticks, matching totalProgress, so the bar
        // empties as the minute runs out.
        mCountDownTimer =
                new CountDownTimer(60000, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each tick removes one tenth of a second; timeInSecs shows what is left,
                        // e.g. 477 becomes "47.7 s ".
                        currentProgress = currentProgress - 1;
                        String timeInSecs = (float) currentProgress / (float) 10 + " s ";
                        Log.i("CurrentProgress", currentProgress + timeInSecs);

                        alroRexCounterDownProgressBarView.setProgress(currentProgress);
                        timeRemainingText.setText(timeInSecs);


                        // Ends the countdown as soon as the counter reaches zero, without waiting
                        // for the framework's own finish call.
                        if (currentProgress == 0) {
                            this.onFinish();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Reached either at the full minute or from onTick; in both cases
                        // recording stops, the player controls appear and the button shows
                        // timeLimit.
                        currentProgress = 0;

                        progressBarLinearLayout.setVisibility(LinearLayout.GONE);
                        //After recording
                        voicePlayerMenuLinearLayout.setVisibility(LinearLayout.VISIBLE);

                        if (recordButton != null) {
                            recordButton.setText(timeLimit);
                        }

                        stopRecording();
                        stopPlaying();
                        // Cancelling stops any further ticks when onFinish was called from onTick.
                        if (mCountDownTimer != null){
                            mCountDownTimer.cancel();
                        }
                    }
                };
        //Start recording
        voiceRecordButtonLinearLayout.setOnLongClickListener(speakHoldListener);
        // Both listeners sit on the same layout: the long click starts recording and the touch
        // listener ends it on release.
        voiceRecordButtonLinearLayout.setOnTouchListener(speakTouchListener);
        //After recording
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: the first press, with mStartPlaying true, starts playback and shows the
                // pause icon; the flag then becomes false, so the next press stops playback.
                onPlay(mStartPlaying);
                if (mStartPlaying) {
                    playButton.setImageDrawable(voiceStop);
                } else {
                    playButton.setImageDrawable(voicePlay);
                }
                mStartPlaying = !mStartPlaying;
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteVoiceNote();
            }
        });
    }

    /**
     * The recorder, player and timer are released when the screen loses the foreground; any
     * recorded file stays on disk.
     */
    public void onPause() {
        super.onPause();
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }

        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }

        if (mCountDownTimer != null){
            mCountDownTimer.cancel();
        }
    }
    private void onPlay(boolean start) {
        if (start) {
            startPlaying();
        } else {
            stopPlaying();
        }
    }

    private void startPlaying() {
        // Any earlier player is released first, so at most one MediaPlayer exists at a time.
        stopPlaying();
        mPlayer = new MediaPlayer();

        if(mPlayer.isPlaying()){
            mPlayer.stop();
        }
        try {
            mPlayer.setDataSource(audioFilePath);
            // prepare() blocks until the file is ready; an IOException from setDataSource or
            // prepare is only logged and nothing plays.
            mPlayer.prepare();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Puts the button back in its start state when the clip plays to the end.
                    mStartPlaying = true;
                    playButton.setImageDrawable(voicePlay);
                }
            });
            mPlayer.start();
        } catch (IOException e) {
            Log.e(TAG, "Media Player prepare() failed");
        }
    }

    private void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
    private void startRecording() {
        // Does nothing while a recorder already exists or no output path is set, and then leaves
        // statusFlag unchanged.
        if (mRecorder == null && audioFilePath != null){
            // Resets the countdown to the full 600 tenths, so each recording gets the whole minute
            // again.
            currentProgress = totalProgress;
            alroRexCounterDownProgressBarView.setProgress(currentProgress);

            progressBarLinearLayout.setVisibility(LinearLayout.VISIBLE);
            //After recording
            voicePlayerMenuLinearLayout.setVisibility(LinearLayout.GONE);

            // The setters follow MediaRecorder's required order: source, then output format, then
            // encoder and its settings, then output file, all before prepare.
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(output_formats[currentOutputFormat]);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Records mono AAC at 44100 Hz and 96 kbit/s.
            mRecorder.setAudioChannels(1);
            mRecorder.setAudioSamplingRate(44100);//44100 Hz is used by all standard audio hardware
            mRecorder.setAudioEncodingBitRate(96000);
            // Every recording writes to the same audioFilePath, so only the latest clip is kept.
            mRecorder.setOutputFile(audioFilePath);
            mRecorder.setOnErrorListener(errorListener);
            mRecorder.setOnInfoListener(infoListener);
            try {
                try {
                    mRecorder.prepare();
                    mRecorder.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    // The long-press listener checks this -1 right after this method returns, and
                    // the screen is left through exit().
                    statusFlag = -1;
                    Toast msg = Toast.makeText(this, "Voice recorder is already running, can not record now", Toast.LENGTH_SHORT);
                    msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
                    msg.show();
                    isRecording = false;
                    exit();


                } catch (IOException e) {
                    e.printStackTrace();
                    statusFlag = -1;
                    isRecording = false;
                    exit();
                }
            } finally {

            }
        }
    }

    private void stopRecording(){
        // Skipped when no recorder exists or after a failed start, so stop() runs only on a
        // recorder that started.
        if (mRecorder!=null && statusFlag == 0){
            mRecorder.stop();
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;

            // Replaces the countdown panel with the player controls.
            progressBarLinearLayout.setVisibility(LinearLayout.GONE);
            //After recording
            voicePlayerMenuLinearLayout.setVisibility(LinearLayout.VISIBLE);
        }

    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                switch (resultCode) {
                    case RESULT_OK:
                        synchronized (this) {
                            AlroRexAskExpertPhotoStorageTask noteStorageTask = new AlroRexAskExpertPhotoStorageTask(this);
                            // storeNotePhoto turns the file the camera wrote into the bitmap used
                            // for the preview.
                            bitmap = noteStorageTask.storeNotePhoto(rawNoteImageFile);
                            // The note keeps only the bare file name, while the cached image
                            // entity keeps the full absolute path.
                            currentSelectedNote.notePhoto = imageFileName;
                            //creates the NoteImageEntity which will be converted to an XML entity
                            noteImageEntity.notePhotoUserID = ""+preference.getProfileID();
                            noteImageEntity.notePhotoName = rawNoteImageFile.getAbsolutePath();
                            noteImageEntity.notePhotoDate = AlroRexConfiguration.note_photo_df.format(Calendar.getInstance().getTime());
                            updateNoteImageFromBitmp();
                        }
                        break;
                    case RESULT_CANCELED:
                        // Discards the file that createImageFile made for this capture.
                        rawNoteImageFile.delete();
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back drops the unsaved note and starts the main activity instead of just finishing.
        exit();
    }

    public void save() {
        // The photo and audio cache entries are written first, and saveAndUploadNoteAudio clears
        // noteAudio when no clip exists, so the note appended afterwards names only an existing
        // clip.
        saveAndUploadNotePhoto();
        saveAndUploadNoteAudio();
        currentSelectedNote.noteContent = noteContentTextEdit.getText().toString();
        try {
            // All three failures show the same toast; saveAndExit still calls exit() afterwards.
            noteXMLManager.appendNotesToUploadingFile(currentSelectedNote);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "The note could not be saved", Toast.LENGTH_LONG).show();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            Toast.makeText(this, "The note could not be saved", Toast.LENGTH_LONG).show();
        } catch (SAXException e) {
            e.printStackTrace();
            Toast.makeText(this, "The note could not be saved", Toast.LENGTH_LONG).show();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        switch(item.getItemId()){
            // The home item leaves without saving; only the send item saves.
            case android.R.id.home:
                exit();
                break;
            case R.id.action_photo:
                takeNotePhoto();
                break;
            case R.id.action_send:
                saveAndExit();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    public void saveAndExit(){
        save();
        exit();
    }

    public void exit() {
        // Starts a new main-activity instance and finishes this one, with a fade in place of the
        // default transition.
        Intent intent = new Intent(this, AlroRexMainActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
    public void takeNotePhoto() {
        Intent takePictureIntent = new Intent(this, AlroRexCameraActivity.class);
        takePictureIntent.putExtra("GGCameraType", AlroRexCameraActivity.GGCameraType.GENERIC);
        // Stays null if the file cannot be created, and then the camera is not started.
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Continue only if the File was successfully created
        if (photoFile != null) {
            // The camera activity receives the target file as a file Uri in EXTRA_OUTPUT.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        }

    }

    private File createImageFile() throws IOException {
        rawNoteImageFile = null;
        //Create image name and path for the note photo
        String timeStamp = AlroRexConfiguration.note_photo_df.format(new Date());
        imageFileName = "note_" + timeStamp + ".jpg";
        File SDFile = Environment.getExternalStorageDirectory();

        //make root directory for all the note photos
        File photoRootDir = new File(SDFile.getAbsolutePath() + AlroRexConfiguration.External_Photo_PATH);
        if (!photoRootDir.exists()) {
            // mkdir creates only the last folder level, so the root photo folder is made before
            // the per-user folder inside it.
            photoRootDir.mkdir();
        }

        //make per-user directory for all the note photos
        File notePhotoDir = new File(SDFile.getAbsolutePath() + AlroRexConfiguration.External_Photo_PATH + "/" + preference.getProfileID());
        if (!notePhotoDir.exists()) {
            notePhotoDir.mkdir();
        }
        rawNoteImageFile = new File(SDFile.getAbsolutePath() + AlroRexConfiguration.External_Photo_PATH + "/" + preference.getProfileID() + "/" + imageFileName);
        if (!rawNoteImageFile.exists()) {
            rawNoteImageFile.createNewFile();
        }
        return rawNoteImageFile;
    }

    /**
     * Fixes the one audio path used for recording, playback, deletion and saving while this screen
     * is open; audioFilePath is static, so all instances of the activity share it.
     */
    private void createAudioFilePath() throws IOException {
        //Create audio name for the path
        String timeStamp = AlroRexConfiguration.note_audio_df.format(new Date());
        // Example: with currentExtFormat 1 the name is "question_audio_" plus the note_audio_df
        // timestamp plus ".m4a".
        String audioFileName = "question_audio_" + timeStamp + file_exts[currentExtFormat];
        File SDFile = Environment.getExternalStorageDirectory();

        //make root directory for all the note audios
        File audioRootDir = new File(SDFile.getAbsolutePath() + AlroRexConfiguration.External_AUDIO_PATH);
        if (!audioRootDir.exists()) {
            // Unlike the photo code, mkdirs also creates any missing parent folders.
            audioRootDir.mkdirs();
        }
        //make per-user directory for all the note audios
        File noteAudioDir = new File(SDFile.getAbsolutePath() + AlroRexConfiguration.External_AUDIO_PATH + "/" + preference.getProfileID());
        if (!noteAudioDir.exists()) {
            noteAudioDir.mkdirs();
        }
        audioFilePath = SDFile.getAbsolutePath() + AlroRexConfiguration.External_AUDIO_PATH + "/" + preference.getProfileID() + "/" + audioFileName;

        // The name was just built by concatenation and is never null, so the note's audio name and
        // the entity are always filled here, before any clip exists; saveAndUploadNoteAudio clears
        // noteAudio later if no file was written.
        if (audioFileName != null) {
            currentSelectedNote.noteAudio = audioFileName;
            //fills the NoteAudioEntity which will be converted to an XML entity
            noteAudioEntity.noteAudioUserID = "" + preference.getProfileID();
            noteAudioEntity.noteAudioName = audioFilePath;

            noteAudioEntity.noteAudioDate = AlroRexConfiguration.note_audio_df.format(Calendar.getInstance().getTime());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ask_expert, menu);

        return super.onCreateOptionsMenu(menu);
    }

    public void updateNoteImageFromBitmp() {
        // Does nothing until onActivityResult has stored a bitmap; then the preview takes the size
        // computed in onCreate, and CENTER_CROP fills it.
        if (bitmap != null) {
            notePhotoView.setImageBitmap(bitmap);
            notePhotoView.setLayoutParams(mImageViewLayoutParams);
            notePhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    //Caches the note photo entity so it can be uploaded later
    private void saveAndUploadNotePhoto() {
        // A cache entry is written only when a photo was taken on this screen.
        if (bitmap != null) {
            NoteCachedImagesXMLManager noteCachedImagesXMLManager = new NoteCachedImagesXMLManager();
            try {
                ArrayList<NoteImageEntity> noteImageEntities = new ArrayList<>();
                noteImageEntities.add(noteImageEntity);
                // The list always holds exactly one entity, because the cache manager takes a
                // list.
                noteCachedImagesXMLManager.appendNoteImagesXMLEntityToRecording(noteImageEntities);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
    }

    //Caches the note audio entity so it can be uploaded later
    private void saveAndUploadNoteAudio() {
        //Create file object for the audio path
        File rawAudioFile = new File(audioFilePath);

        //Check if the raw audio file exists
        if (rawAudioFile.exists()) {
            // Only an existing clip is cached, using the entity that createAudioFilePath filled.
            NoteCachedAudioXMLManager noteCachedAudiosXMLManager = new NoteCachedAudioXMLManager();
            try {
                ArrayList<NoteAudioEntity> noteAudioEntities = new ArrayList<>();
                noteAudioEntities.add(noteAudioEntity);
                noteCachedAudiosXMLManager.appendNoteAudioXMLEntityToRecording(noteAudioEntities);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        } else {
            // Clears the audio name set in createAudioFilePath, so the saved note refers to no
            // clip.
            currentSelectedNote.noteAudio = null;
        }
    }

    /**
     * Builds the view action that onStart and onStop report to app indexing.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("AlroRexAskExpert Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The connection is opened before the indexing call that uses it, and onStop ends indexing
        // before disconnecting.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
}
