/*
 * Shows a person's VCR video, lets the user pick or record a new one, and uploads it before moving
 * on to ActivityPersonInformationVerify. onCreate reads a message, a check code and a Person from
 * the intent extras. When all three needed values are present, initializingData resolves the video
 * URI to a local path off the main thread and swaps the record button for the player. A picked or
 * captured video arrives in onActivityResult, which only records a pending state in
 * resumeUpdateType. onPostResume then loads videoNameCapture into the player and clears that
 * state. onClickSave uploads videoNameCapture for the current account.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpException;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.VCRDownload;
import com.evsavia.appointment.view.VideoView;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.frameworkxt.android.util.UtilAsyncTask;
import com.dalvoro.frameworkxt.android.util.UtilSDKVersion;
import com.dalvoro.frameworkxt.android.util.UtilUriMatcher;

public class ActivityVCRRecorder extends BaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * resumeUpdateType holds 0 when nothing is pending, or HANDLER_TYPE_UPLOAD after a new video
     * path has been accepted.
     */
    final static int HANDLER_TYPE_UPLOAD = 1;
    final static int HANDLER_TYPE_DOWNLOAD = 2;
    int resumeUpdateType;

    VideoView mVideoView;

    ImageButton buttonPlay;

    View buttonRecord;
    View viewButtons;

    Person mPerson;

    DialogGeneratorFragment dialog;

    String message, accountCheckCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            message = bundle.getString("com.gmdate.appointment.common.MESSAGE");
            if (message != null) {
                alert(message);
            }

            // Stays null when the extra is absent, which makes initializingData skip loading the
            // existing video.
            accountCheckCode = bundle.getString("com.gmdate.appointment.common.CODE", null);
            mPerson = (Person) bundle.getSerializable("com.gmdate.appointment.common.SERIALIZABLE");
        }

        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_vcr_crecorder);

        mVideoView = (VideoView) findViewById(R.id.id_1);
        buttonPlay = (ImageButton) findViewById(R.id.id_2);
        buttonRecord = findViewById(R.id.id_3);
        viewButtons = findViewById(R.id.id_4);

        // Setting the screen size as the minimum width and height makes the player at least fill
        // the display.
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        final int height = mDisplayMetrics.heightPixels;
        final int width = mDisplayMetrics.widthPixels;

        mVideoView.setMinimumWidth(width);
        mVideoView.setMinimumHeight(height);

        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);

        // The left toolbar button is hidden and onBackPressed does nothing, so the toolbar's
        // forward action is this screen's route onward.
        findViewById(R.id.view_model_toptoolbar_button_left_dalvoro).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initializingData() {
        // Without a check code, a person or a video URI nothing is loaded, and the initial layout
        // with the record button stays.
        if (accountCheckCode == null || mPerson == null || mPerson.getVcr() == null) {
            return;
        }

        UtilAsyncTask.executeAsyncTask(new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                String path = null;
                VCRDownload vcrDownload = new VCRDownload(ActivityVCRRecorder.this);
                try {
                    // http and https are downloaded to a local file, file is reduced to its path; other
                    // schemes and download failures return null.
                    switch (UtilUriMatcher.ResourcesScheme.ofUri(mPerson.getVcr())) {
                        case HTTP:
                        case HTTPS:
                            path = vcrDownload.downloadFile(mPerson.getVcr());
                            break;
                        case FILE:
                            path = Uri.parse(mPerson.getVcr()).getPath();
                            break;
                        default:
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }

                return path;
            }

            @Override
            protected void onPostExecute(String result) {
                // Each visibility change is skipped if already in place; the player gets the path
                // back as a file URI.
                if (result != null && mVideoView != null) {
                    if (buttonRecord.getVisibility() != View.GONE) {
                        buttonRecord.setVisibility(View.GONE);
                    }

                    if (mVideoView.getVisibility() != View.VISIBLE) {
                        mVideoView.setVisibility(View.VISIBLE);
                    }

                    if (buttonPlay.getVisibility() != View.VISIBLE) {
                        buttonPlay.setVisibility(View.VISIBLE);
                    }

                    if (viewButtons.getVisibility() != View.VISIBLE) {
                        viewButtons.setVisibility(View.VISIBLE);
                    }

                    mVideoView.setVideoPath(UtilUriMatcher.ResourcesScheme.FILE.wrap(result));
                    mVideoView.requestFocus();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    public void toolbarForwardOnclick(View view) {
        startActivity(ActivityPersonInformationVerify.class);
        return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The layout switches to the player for any successful result, before the request code is
        // checked.
        if (resultCode == Activity.RESULT_OK) {

            if (buttonRecord.getVisibility() != View.GONE) {
                buttonRecord.setVisibility(View.GONE);
            }

            if (mVideoView.getVisibility() != View.VISIBLE) {
                mVideoView.setVisibility(View.VISIBLE);
            }

            if (buttonPlay.getVisibility() != View.VISIBLE) {
                buttonPlay.setVisibility(View.VISIBLE);
            }

            if (viewButtons.getVisibility() != View.VISIBLE) {
                viewButtons.setVisibility(View.VISIBLE);
            }

            switch (requestCode) {
                case 17424: {
                    // The returned URI is turned into a file path; on null a toast is shown and
                    // resumeUpdateType stays unset, so onPostResume loads nothing.
                    videoNameCapture = getConfirmSelectedVideoFilePath(data.getData());
                    if (videoNameCapture == null) {
                        sendBroadcastToast(R.string.string_dialog_error_file_video_invalid);
                    } else {
                        resumeUpdateType = HANDLER_TYPE_UPLOAD;
                    }
                    break;
                }

                case REQUEST_VIDEO_CAPTURE: {
                    // Takes no path from data; onPostResume plays whatever videoNameCapture
                    // already holds.
                    resumeUpdateType = HANDLER_TYPE_UPLOAD;
                    break;
                }

            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Loading waits until the activity has fully resumed after the result comes back; the case
        // falls through into default, which only breaks.
        switch (resumeUpdateType) {
            case HANDLER_TYPE_UPLOAD: {
                if (mVideoView.getVisibility() != View.VISIBLE) {
                    mVideoView.setVisibility(View.VISIBLE);
                }

                mVideoView.setVideoPath(UtilUriMatcher.ResourcesScheme.FILE.wrap(videoNameCapture));
                mVideoView.requestFocus();
                // Reset so that later resumes do not reload the same video.
                resumeUpdateType = 0;
            }
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        // Pausing only while playing leaves the player alone if it is stopped or not yet loaded.
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }

        super.onPause();
    }

    /**
     * Recording and re-recording both open the same video selection flow.
     */
    public void onClickVCR(View view) {
        confirmSelectVideo();
    }

    public void onClickPlay(View view) {
        // The play button hides during playback; onCompletion shows it again.
        if (buttonPlay.getVisibility() != View.GONE) {
            buttonPlay.setVisibility(View.GONE);
        }

        mVideoView.start();
    }

    public void onClickSave(View view) {
        executeAsyncTask(new RequestAsyncTask() {
            
            // The platform version is read once, so onPreExecute, onProgressUpdate and
            // onPostExecute all choose the same indicator: a progress dialog on KitKat and later,
            // a plain loading view before.
            boolean hasKitKat = UtilSDKVersion.hasKitKat();

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestAccount r = new RequestAccount(ActivityVCRRecorder.this);
                HttpResponse response;
                try {
                    // The task itself is passed to uploadVideo, which is where progress updates
                    // come from; any exception becomes an exception response, so onPostExecute
                    // always gets a result to check.
                    response = r.uploadVideo(getAccount().getUserId(), videoNameCapture, this);
                } catch (Exception e) {
                    e.printStackTrace();
                    response = HttpResponse.createException(e);
                }

                return response;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                if (hasKitKat) {
                    dismissProgressDialog();
                } else {
                    dismissLoading();
                }

                // On failure the response is shown and the user stays here to retry; on success
                // the next screen starts.
                if (!result.isSuccess()) {
                    alert(result);
                } else {
                    startActivity(ActivityPersonInformationVerify.class);
                    return;
                }
            }
            
            @Override
            protected void onPreExecute() {
                if (hasKitKat) {
                    showProgressDialog(R.string.string_dialog_upload_progress, false);
                } else {
                    showLoading(R.string.string_dialog_uploading, false);
                }
            }
            
            @Override
            protected void onProgressUpdate(Long... values) {
                if (hasKitKat) {
                    // Progress is forwarded only when a progress dialog is showing, that is on
                    // KitKat and later.
                    mDownloadProgressHandler.publicProgressMessage(values);
                }
            }
        });
    }

    public void onClickReRecord(View view) {
        confirmSelectVideo();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Restores the play button after playback ends so the video can be replayed.
        if (buttonPlay.getVisibility() != View.VISIBLE) {
            buttonPlay.setVisibility(View.VISIBLE);
        }
    }

}
