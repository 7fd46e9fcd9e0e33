/*
 * Lets the user publish a post for a special with one image, a counted text and an optional picked
 * location. The launching intent supplies the image path and special id. A bottom sheet lets the
 * user view, capture or pick a new image; after a capture or pick, a resume code makes onResume
 * start the crop, and the crop result is compressed and shown. The toolbar forward action runs an
 * async task that uploads the image with up to five attempts and then posts the uploaded image id,
 * text, "lat,lng" string and city. On success it clears the pooled image files, returns RESULT_OK
 * and finishes; on failure it shows an alert.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestSpecial;
import com.rey.material.app.BottomSheetDialog;
import com.soundcloud.android.crop.Crop;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.util.UtilFile;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ActivitySpecialPublic extends BaseActivity {

    /**
     * Assigned from its provider in ActivitySpecialPublic_MembersInjector.injectMembers.
     */
    @Inject
    UtilFile mUtilFile;

    Integer captureImagePosition;
    Integer specialId;
    /**
     * Path of the image to post; a capture or gallery pick replaces it, and onResume then points
     * it at the crop output path.
     */
    String selectedImage;
    /**
     * City and coordinates stay null until the location selector returns under request code 4; the
     * task and getLocation fall back to empty strings.
     */
    String city;
    Double latitude, lontitude;
    ImageView imageView;
    EditText editText;
    TextView textCount;
    TextView textLocation;

    List<String> pickedImages = new ArrayList<String>();

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // The image path and special id are read only when the STRING extra is present; otherwise
        // both stay null.
        final Bundle extras = this.getIntent().getExtras();
        if ( extras.containsKey( "com.dalvoro.framework.common.STRING" ) ) {
            this.selectedImage = extras.getString( "com.dalvoro.framework.common.STRING" );
            this.specialId = extras.getInt( "com.dalvoro.framework.common.ID" );
        }
        // Views are set up after the extras are read because initializingView immediately displays
        // selectedImage.
        this.initializingView();
        this.initializingData();
    }

    protected void inject ( AppComponent component ) {
        super.inject( component );
        component.inject( this );
    }

    @Override
    protected void initializingView () {
        this.setContentView( R.layout.activity_special_public );
        this.imageView = (ImageView) this.findViewById( R.id.id_0 );
        this.editText = (EditText) this.findViewById( R.id.id_1 );
        this.textCount = (TextView) this.findViewById( R.id.id_2 );
        this.textLocation = (TextView) this.findViewById( R.id.id_3 );

        this.getUtilImageLoader().displayImage( this.wrapUri( this.selectedImage ), this.imageView );

        this.editText.addTextChangedListener( new TextWatcher() {
            public void beforeTextChanged ( CharSequence s, int start, int count, int after ) {}

            public void onTextChanged ( CharSequence s, int start, int before, int count ) {}

            public void afterTextChanged ( Editable s ) {
                // Shows how many of 100 characters remain, e.g. 37 typed characters display "63".
                ActivitySpecialPublic.this.textCount.setText( String.valueOf( 100 - ActivitySpecialPublic.this.editText.getText().toString().length() ) );
            }
        } );
    }

    @Override
    protected void initializingData () {}

    @Override
    public void toolbarForwardOnclick ( View v ) {
        // The text is trimmed, so leading and trailing whitespace is not posted.
        final String text = this.editText.getText().toString().trim();
        this.executeAsyncTask( this.new PublicFellingAsyncTask( text ) );
    }

    /**
     * get location onclick button
     */
    public void onClickLocation ( View v ) {
        // The selector opens only when the permission request reports the location permission as
        // granted; its result arrives in onActivityResult under request code 4.
        if ( this.getUtilPermission().requestLocation() ) {
            this.startActivity( ActivitySelectorBaidu.class, 4 );
        }
    }

    /**
     * Inner class, so the background work reads the activity's current image, special id, location
     * and city fields when it runs.
     */
    class PublicFellingAsyncTask extends RequestAsyncTask {

        String text;
        /**
         * Stays null if the successful upload response has no "id" key, and is passed to
         * publicSpecial as null.
         */
        Integer uploadedImageId;

        public PublicFellingAsyncTask ( String text ) {this.text = text;}

        @Override
        protected HttpResponse doInBackground ( String... params ) {
            final RequestSpecial r = new RequestSpecial( ActivitySpecialPublic.this.getActivity() );
            try {
                HttpResponse hr = null;
                // retry the image upload up to 5 times
                reConnectionTime:
                for ( int i = 0; i < 5; i++ ) {
                    // A failed upload is retried and the first success ends the loop; after five
                    // failures hr holds the last failure, which is returned without posting.
                    hr = r.uploadSingleImage(
                            ActivitySpecialPublic.this.getAccount().getUserId(),
                            ActivitySpecialPublic.this.selectedImage
                    );
                    if ( !hr.isSuccess() ) continue reConnectionTime;
                    else {
                        if ( hr.getJsonResult().has( "id" ) )
                            this.uploadedImageId = hr.getJsonResult().getInt( "id" );
                        break reConnectionTime;
                    }
                }
                if ( !hr.isSuccess() ) return hr;

                // An empty string is sent when no city has been picked.
                return r.publicSpecial(
                        ActivitySpecialPublic.this.getAccount().getUserId(),
                        ActivitySpecialPublic.this.specialId,
                        this.uploadedImageId,
                        this.text,
                        this.getLocation(),
                        ActivitySpecialPublic.this.city == null ? "" : ActivitySpecialPublic.this.city
                );
            }
            catch ( Exception e ) {
                // Any exception from the upload, JSON reading or post becomes an exception
                // response, which onPostExecute shows as an alert.
                return HttpResponse.createException( e );
            }
        }

        /**
         * get Location.
         */
        private String getLocation () {
            // Uses %f's six decimals, e.g. 31.2 and 121.5 give "31.200000,121.500000", and returns
            // an empty string when either coordinate is missing.
            return ( ActivitySpecialPublic.this.latitude != null && ActivitySpecialPublic.this.lontitude != null ) ? String.format( "%1$f,%2$f", ActivitySpecialPublic.this.latitude, ActivitySpecialPublic.this.lontitude ) : "";
        }

        @Override
        protected void onPostExecute ( HttpResponse result ) {
            ActivitySpecialPublic.this.dismissLoading();
            if ( result.isSuccess() ) {
                if ( result.getMessage() != null ) UtilToastBroadcast.sendPublicToast( ActivitySpecialPublic.this, result.getMessage() );
                // The pooled image files are cleared only after a successful post, so a failed
                // attempt keeps the image for another try.
                ActivitySpecialPublic.this.clearCacheImagePoolFile();
                ActivitySpecialPublic.this.setResult( Activity.RESULT_OK );
                ActivitySpecialPublic.this.finish();
            } else ActivitySpecialPublic.this.alert( result );
        }

        @Override
        protected void onPreExecute () {
            // Shows the committing dialog before the work starts; onPostExecute dismisses it on
            // both success and failure.
            ActivitySpecialPublic.this.showLoading( R.string.string_dialog_commiting, false );
        }
    }

    @Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data ) {
        // Canceled results are ignored for every request code, so the previous image and location
        // stay in place.
        if ( resultCode == RESULT_OK ) {
            switch ( requestCode ) {
                case REQUEST_IMAGE_CAPTURE:
                    if ( resultCode == Activity.RESULT_OK ) {
                        this.selectedImage = this.getImageNameCapture();
                        // The crop is not started here; resume code 17443 makes onResume start it
                        // from the captured file.
                        if ( this.selectedImage != null ) this.setResumeUpdateTypeCode( 17443 );
                    }
                    break;
                case 17417:
                    if ( resultCode == Activity.RESULT_OK ) {
                        // A gallery result from request code 17417 is resolved from its content
                        // URI to a file path before it is cropped.
                        this.selectedImage = this.getConfirmSelectedImageFilePath( data.getData() );
                        if ( this.selectedImage != null ) this.setResumeUpdateTypeCode( 17443 );
                    }
                    break;
                case Crop.REQUEST_CROP:
                    if ( resultCode == RESULT_OK ) {
                        // selectedImage already points at the crop target set in onResume, so the
                        // cropped file is compressed and then displayed.
                        this.compressImageFile( this.selectedImage );
                        this.getUtilImageLoader().displayImage( this.wrapUri( this.selectedImage ), this.imageView );
                    }
                    break;
                case 4:
                    if ( resultCode == RESULT_OK ) {
                        this.city = data.getStringExtra( "com.gmdate.appointment.common.ADDRESS" );
                        // A missing coordinate extra becomes null rather than 0, so getLocation
                        // then sends an empty string.
                        this.latitude = data.hasExtra( "com.gmdate.appointment.common.LATITUDE" ) ? data.getDoubleExtra( "com.gmdate.appointment.common.LATITUDE", 0 ) : null;
                        this.lontitude = data.hasExtra( "com.gmdate.appointment.common.LONGITUDE" ) ? data.getDoubleExtra( "com.gmdate.appointment.common.LONGITUDE", 0 ) : null;
                        this.textLocation.setText( this.city );
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume () {
        super.onResume();
        switch ( this.resumeUpdateTypeCode() ) {
            case 17443:
                // The source path is copied first because the next line reassigns selectedImage to
                // a fresh pool path that becomes the crop destination.
                final String capturedImage = String.valueOf( this.selectedImage );
                this.cropImage( capturedImage, this.selectedImage = this.genImageNameCapturePathImagePool() );
                break;
        }
    }

    public void onClickCaptureImage ( View v ) {
        final BottomSheetDialog mDialog = new BottomSheetDialog( this, R.style.Material_App_BottomSheetDialog );
        // With attach true, inflate returns the new LinearLayout that wraps the sheet layout, and
        // the buttons are found beneath it.
        final View root = LayoutInflater.from( this ).inflate( R.layout.my_dialog_select_image_2, new LinearLayout( this ), true );

        mDialog.setContentView( root );
        mDialog.setCancelable( true );

        // Each button listener gets this fragment as init param 0 and dismisses it before acting.
        final DialogFragment dialog = DialogGeneratorFragment.newInstance( mDialog );

        root.findViewById( R.id.id_0 ).setOnClickListener( new MyOnClickListener<DialogFragment>( dialog ) {
            public void onClick ( View v ) {
                this.getInitParams( 0 ).dismiss();
                final ArrayList<String> arrayList = new ArrayList<String>();
                // The full-screen viewer gets a one-item list holding the current image, opened at
                // position 0.
                arrayList.add( ActivitySpecialPublic.this.wrapUri( ActivitySpecialPublic.this.selectedImage ) );
                Bundle bundle = new Bundle();
                bundle.putStringArrayList( "com.dalvoro.framework.common.ARRAYLIST", arrayList );
                bundle.putInt( "com.dalvoro.framework.common.CURRENT_POSITION", 0 );
                ActivitySpecialPublic.this.startActivity(
                        ActivityFullScreenImageViewer.class,
                        bundle
                );
            }
        } );

        root.findViewById( R.id.id_1 ).setOnClickListener( new MyOnClickListener<DialogFragment>( dialog ) {
            public void onClick ( View v ) {
                this.getInitParams( 0 ).dismiss();
                // The capture is written to a new pool path, and its result returns under
                // REQUEST_IMAGE_CAPTURE.
                ActivitySpecialPublic.this.startActivityForImageCapture( ActivitySpecialPublic.this.genImageNameCapturePathImagePool() );
            }
        } );

        root.findViewById( R.id.id_2 ).setOnClickListener( new MyOnClickListener<DialogFragment>( dialog ) {
            public void onClick ( View v ) {
                this.getInitParams( 0 ).dismiss();
                // pick an image from the gallery
                final Intent intent = new Intent();
                intent.setType( "image/*" );
                intent.setAction( Intent.ACTION_GET_CONTENT );
                final String title = ActivitySpecialPublic.this.getString( R.string.string_select_image );
                // The chooser's result returns under request code 17417.
                ActivitySpecialPublic.this.startActivityForResult(
                        Intent.createChooser( intent, title ),
                        17417
                );
            }
        } );

        root.findViewById( R.id.id_3 ).setOnClickListener( new MyOnClickListener<DialogFragment>( dialog ) {
            public void onClick ( View v ) {
                // The cancel button only dismisses the sheet.
                this.getInitParams( 0 ).dismiss();
            }
        } );

        // The dialog is shown under the DIALOG tag through showDialogIfActive.
        this.showDialogIfActive( "com.dalvoro.framework.common.DIALOG", dialog );
    }
}
