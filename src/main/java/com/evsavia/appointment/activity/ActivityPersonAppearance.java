/*
 * Lets the user choose a required header image and fill nine picture slots, then uploads the
 * changes and moves on to the next screen. onCreate reads the intent extras, builds the grid and,
 * when a check code is present, starts a load of the current person and their server photos into
 * the slots. Grid clicks open a chooser or an action dialog. onActivityResult records the chosen
 * path and stores a resume code, and onPostResume acts on that code later: it refreshes the grid,
 * launches the header crop, or shows the cropped header. The forward toolbar button runs
 * MyAsyncTask, which uploads the header, deletes replaced server images, uploads local slot
 * images, sets the appearance picture and navigates onward.
 */
package com.evsavia.appointment.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.model.Account;
import com.evsavia.appointment.model.EntityImage;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.view.ViewImageViewSquare;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.common.MyOnGlobalLayoutListener;
import com.dalvoro.frameworkxt.android.util.UtilUriMatcher;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ActivityPersonAppearance extends BaseActivity{

	/**
	 * Replaced by the server result when the load succeeds. Its picture value marks which slot is
	 * the main picture, and its header value is what the crop result sets.
	 */
	Person mPerson = new Person();
	/**
	 * One entry per grid slot, with null for an empty slot. A value is either an http(s) URL of a
	 * server image or a local file path. onCreate sets its size to nine.
	 */
	ArrayList<String> listImage = new ArrayList<String>();
	/**
	 * Values that were overwritten in a slot. MyAsyncTask maps them to server record ids for
	 * deletion.
	 */
	ArrayList<String> listDeletedImage = new ArrayList<String>();
	
	ImageView imageHeader;
	MyAdapter mAdapter;
	GridView mGridView;
	String accountCheckCode;
	String message;
	String headerPath;
	/**
	 * The slot that the next capture or gallery result is written into. It is set by cell clicks
	 * and stays 0 until a cell is clicked.
	 */
	int captureImagePosition;
	DisplayMetrics dm;
	JSONSerializer mJSONSerializer;
	/**
	 * Server image records from the load. They are used to turn an image name or URL back into a
	 * server id.
	 */
	List<EntityImage> personPictures = new ArrayList<EntityImage>();
	/**
	 * Maps a local path to the id the server returned for it. It lives on the activity, so a later
	 * MyAsyncTask run after a failed one skips images that already went up.
	 */
	Map<String, Integer> uploadedImageIds = new HashMap<String, Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mJSONSerializer = new JSONSerializer();
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			message = extras.getString("com.gmdate.appointment.common.MESSAGE");
			if(message != null){
				alert(message);
			}
			accountCheckCode = extras.getString("com.gmdate.appointment.common.CODE",null);
		}
		initializingView();
		initializingData();
		dm = getResources().getDisplayMetrics();
		
		// These nine null slots are added after the load is started. That load's onPostExecute
		// runs on the main thread only after onCreate returns, so the slots already exist when it
		// copies URLs in. Before this, listImage is empty and the adapter would report a single
		// add cell.
		for (int i = 0 ; i < 9 ; ++i) {
			listImage.add(null);
		}
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_personal_appearance);
		imageHeader = (ImageView) findViewById(R.id.id_0);
		mGridView = (GridView) findViewById(R.id.GridView);
		mAdapter  =new MyAdapter();
		mGridView.setAdapter(mAdapter);
		// The slot's current value is passed along, so an empty slot (null) goes straight to image
		// selection instead of the action dialog.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClickCaptureImage(view,listImage.get(position),position);
			}
		});

		// Hides the left toolbar button. With onBackPressed doing nothing, the forward button is
		// the only way out of this screen.
		findViewById(R.id.view_model_toptoolbar_button_left_dalvoro).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initializingData() {
		// Existing data is fetched only when the screen was opened with a check code. Otherwise
		// every slot starts empty and no header is set.
		if(accountCheckCode!=null){
			executeAsyncTask(new RequestAsyncTask(this) {
				@Override
				protected HttpResponse doInBackground(String... params) {
					RequestPerson rp = new RequestPerson(ActivityPersonAppearance.this);
					HttpResponse hr;
					try {
						hr = rp.getCurrentPerson(getAccount().getUserId());
						hr.getJsonData();
						if(hr.isSuccess()){
							JSONObject jo = hr.getJsonData();
							if(jo.has("userInfo")){
								// The JSON is deserialized as ActivityPersonInformationMe.MyPerson
								// and cast to Person. A null result is replaced by a blank person
								// and reported as an error response.
								mPerson = (Person) mJSONSerializer.deSerialize(jo.getJSONObject("userInfo"), ActivityPersonInformationMe.MyPerson.class);	
								if(mPerson == null){
									mPerson = new Person();
									return new HttpResponse("error", "数据格式错误,请联系管理员.");
								}
							}
							if(jo.has("userPhoto")){
								List<EntityImage> images = mJSONSerializer.deSerialize(jo.getJSONArray("userPhoto"), EntityImage.class);
								for (int i = 0; images!=null && i<images.size(); i++) {
									EntityImage e = images.get(i);
									personPictures.add(e);
									// A type-1 image becomes the main picture and is inserted at
									// the front; the others are appended in server order. Example:
									// records a(0), b(1), c(0) give the list [b, a, c] with b as
									// the picture.
									if(e.getImageType().intValue()==1){
										String imageUrl = RequestCommon.wrapImageUrlByFilename(e.getImageName());
										mPerson.setPicture(imageUrl);
										mPerson.getListPicture().add(0,imageUrl);
									}else{
										mPerson.getListPicture().add(RequestCommon.wrapImageUrlByFilename(e.getImageName()));
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						hr = HttpResponse.createException(e);
					}
					return hr;
				}
				@Override
				protected void onPostExecute(HttpResponse result) {
					super.onPostExecute(result);
					// The failure is shown, but the slots are still filled from whatever mPerson
					// holds.
					if(!result.isSuccess()){
						alert(result);
					}
					if(accountCheckCode!=null&&mPerson!=null){
						// Setting headerPath here lets the forward button proceed without choosing
						// a new header. MyAsyncTask skips uploading it because it is an http(s)
						// URL.
						if(mPerson.getHeader()!=null){
							headerPath = RequestCommon.wrapImageUrlByFilename(mPerson.getHeader());
						}
						// Copies at most as many URLs as there are slots (nine). Any further
						// server pictures are not placed in the grid.
						for (int i= 0; i<mPerson.getListPicture().size()&&i<listImage.size(); ++i) {
							listImage.set(i, mPerson.getListPicture().get(i));
						} 
						if(headerPath!=null){
							getUniversalImageloader().displayImage(headerPath, imageHeader);
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	@Override public void onBackPressed() { }
	
	@Override
	public void toolbarForwardOnclick(View view) {
		// A header image is required before anything is uploaded.
		if(headerPath == null ){
			alert("请选择要上传的头像.");
		}else{
			executeAsyncTask(new MyAsyncTask(this));
		}
	}
	
	/**
	 * mImageType tells onActivityResult whether a returned image belongs to the header or to the
	 * slot at captureImagePosition.
	 */
	enum ImageType { HEADER, IMAGE }
	ImageType mImageType;
	
	public void onClickHeader(View view){
		mImageType = ImageType.HEADER;
		confirmSelectImage();
	}
	
	/**
	 * Does not change captureImagePosition, so the result lands in the slot used last (0 if no
	 * cell was clicked yet).
	 */
	public void onClickAddImage(View view){
		mImageType = ImageType.IMAGE;
		confirmSelectImage();
	}
	
	public void onClickCaptureImage(View view,String imageName,final int position){
		mImageType = ImageType.IMAGE;
		captureImagePosition = position;
		if(imageName== null){
			confirmSelectImage();
			return;
		}
		// Removes any earlier dialog with the same tag before this one is shown under that tag.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("FRAGMENT_CONFIRM_SELECT_IMAGE");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		DialogCustom mDialog = new DialogCustom(this, R.style.style_dialog_theme_dalvoro);
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		View root = mLayoutInflater.inflate(R.layout.my_dialog_select_image_1, new LinearLayout(this),true);
		mDialog.setContentView(root);
		mDialog.setCancelable(true);
		mDialog.getWindow().setBackgroundDrawableResource(	R.drawable.shape_background_white_radio);
		// Dialog width is 90% of the screen, for example 1080 px wide gives 972 px.
		mDialog.setWidth(getResources().getDisplayMetrics().widthPixels*9/10);

		DialogFragment dialog = DialogGeneratorFragment.newInstance(mDialog);
		
		TextView bt = (TextView) root.findViewById(R.id.id_0);
		bt.setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();
				// The camera writes to a new random .jpg in the image pool. onActivityResult reads
				// that path back from imageNameCapture under REQUEST_IMAGE_CAPTURE.
				imageNameCapture = getPathImagePool(getUtilImage().buildRandomFileName("jpg"));
				startActivityForImageCapture(imageNameCapture); 
			}
		});
		
		TextView bt_1 = (TextView) root.findViewById(R.id.id_1);
		bt_1.setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				final String title =  getString(R.string.string_select_image);
				// The gallery result comes back as request code 17416, and its path is resolved
				// from the returned URI.
				imageNameCapture = getPathImagePool(getUtilImage().buildRandomFileName("jpg"));
				startActivityForResult(Intent.createChooser(intent, title), 17416);
			}
		});
		
		TextView bt_2 = (TextView) root.findViewById(R.id.id_2);
		bt_2.setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();
				// Builds the viewer list from non-empty slots only, so the slot index must be
				// remapped. Example: slots [a, null, c] with captureImagePosition 2 give names [a,
				// c] and position 1.
				int position = -1;
				ArrayList<String> names = new ArrayList<String>();
				for (int i = 0; i < listImage.size(); i++) {
					String name = listImage.get(i);
					if(name != null){
						if(captureImagePosition==i){
							position = names.size();
						}
						names.add(name);
					}
				}
			    Bundle extras = new Bundle();
			    extras.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST", wrapUriArray(names));
			    extras.putInt("com.gmdate.appointment.common.CURRENT_POSITION",position);
			    // The viewer returns under request code 37, where its chosen item can become the
			    // main picture.
			    startActivity(ActivityFullScreenImageViewer.class,37,extras);
			}
		});
		
		TextView bt_3 = (TextView) root.findViewById(R.id.id_3);
		bt_3.setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
			@Override
			public void onClick(View v) {
				// Marks this slot as the main picture. The refresh moves the grid label to it.
				mPerson.setPicture(listImage.get(captureImagePosition));
				getInitParams(0).dismiss();
				mAdapter.notifyDataSetChanged();
			}
		});
		
		TextView bt_4 = (TextView) root.findViewById(R.id.id_4);
		bt_4.setOnClickListener(new MyOnClickListener<DialogFragment>(dialog) {
			@Override
			public void onClick(View v) {
				getInitParams(0).dismiss();
			}
		});

		dialog.show(ft,"FRAGMENT_CONFIRM_SELECT_IMAGE");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored entirely, and the superclass is not called for
		// them.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_IMAGE_CAPTURE: 
				switch (mImageType) {
				case HEADER:
					headerPath = imageNameCapture;
					// Header images are compressed to screen size. Resume code 2 makes
					// onPostResume open the crop screen next.
					compressImageFile(headerPath, dm.widthPixels, dm.heightPixels);
					mImageType = ImageType.HEADER;
					setResumeUpdateTypeCode(2);
					break;
					
				case IMAGE:
					// The first image added while there is no main picture becomes the main
					// picture.
					if(mPerson.getPicture() == null){
						mPerson.setPicture(imageNameCapture);
					}
					// The value being overwritten is queued so MyAsyncTask can delete its server
					// copy.
					String imagePath = listImage.get(captureImagePosition);
					if(imagePath!=null){
						listDeletedImage.add(imagePath);
					}
					listImage.set(captureImagePosition, imageNameCapture);	
					compressImageFile(imageNameCapture);
					setResumeUpdateTypeCode(3);
					break;
				}
				break;
			
			case 17416: case 17417: //选择图片
				// A URI that cannot be resolved to a file path shows a toast and returns without
				// calling the superclass.
				String imagPath = getConfirmSelectedImageFilePath(data.getData());
				if(imagPath == null){
					sendBroadcastToast(R.string.string_dialog_error_file_image_invalid);
					return;
				}
				switch (mImageType) {
				case HEADER:
					headerPath = imagPath;
					compressImageFile(headerPath, dm.widthPixels, dm.heightPixels);
					mImageType = ImageType.HEADER;
					setResumeUpdateTypeCode(2);
					break;
					
				case IMAGE:
					if(mPerson.getPicture() == null){
						mPerson.setPicture(imagPath);
					}
					String imagePath = listImage.get(captureImagePosition);
					if(imagePath!=null){
						listDeletedImage.add(imagePath);
					}
					listImage.set(captureImagePosition, imagPath);	
					compressImageFile(imagPath);
					setResumeUpdateTypeCode(3);
					break;
				}
				break;
				
			case 37:
			    ArrayList<String> selectedArray = data.getStringArrayListExtra("com.gmdate.appointment.common.ARRAYLIST_STRING");
                int selectedPosition = data.getIntExtra("com.gmdate.appointment.common.CHOSED_POSITION",-1);
                if(selectedPosition!=-1){
                    // The chosen viewer entry is passed through FILE.crop and compared with each
                    // slot value. It becomes the main picture only on an exact match. When no item
                    // was chosen (-1), the method returns before the superclass call.
                    String imageName = UtilUriMatcher.ResourcesScheme.FILE.crop(selectedArray.get(selectedPosition));
                    for (String name : listImage) {
                        if(name!=null){
                            if(imageName.equals(name)){
                                mPerson.setPicture(imageName);
                                break;
                            }
                        }
                    }
                    setResumeUpdateTypeCode(1);
                    break;
			    }
			    return;
			    
			case 38:
			    // The crop screen was started with headerPath. Code 4 then shows the header from
			    // that file path.
			    mPerson.setHeader(headerPath);
                setResumeUpdateTypeCode(4);
                break;

			default:break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Acts on the code that onActivityResult stored, once the activity is running again: 1 and
		// 3 refresh the grid, 2 starts cropping, 4 displays the header.
		switch (resumeUpdateTypeCode()) {
		case 1:
		case 3:
			mAdapter.notifyDataSetChanged();
			break;
			
		case 2:
		    Bundle extras = new Bundle();
            extras.putString("ASPECT_RATIO_Y", headerPath);
            startActivity(ActivityCropHeader.class, 38, extras);
			break;
			
        case 4:
            getUniversalImageloader().displayImage(UtilUriMatcher.ResourcesScheme.FILE.wrap(mPerson.getHeader()), imageHeader);
            break;
			
		default: break;
		}
	}
	
	/**
	 * Performs the whole upload for one forward press. pictureId and listDeleteId belong to this
	 * run, while uploaded ids persist on the activity.
	 */
	class MyAsyncTask extends RequestAsyncTask{

		Integer pictureId;
		List<String> listDeleteId = new ArrayList<String>();
		
		public MyAsyncTask(BaseActivity baseActivity) {
			super(baseActivity);
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestAccount ra = new RequestAccount(ActivityPersonAppearance.this);
			RequestCommon rc = new RequestCommon(ActivityPersonAppearance.this);
			HttpResponse hr=null;
			try {
				// 上传头像
				switch (UtilUriMatcher.ResourcesScheme.ofUri(headerPath)) {
				case HTTP:
				case HTTPS:
					break;
					
				default:
					hr = ra.uploadHeader(getAccount().getUserId(),headerPath);
					if(!hr.isSuccess()){
						return hr;
					}
					break;
				}
				//删除图片
				for (String image : listDeletedImage) {
				    EntityImage e = getEntityImageByName(personPictures,image);
				    if(e!=null){
				        listDeleteId.add(String.valueOf(e.getId()));
				    }
				}
				if(listDeleteId.size()>0){
				    for (String id : listDeleteId) ra.deleteAccountImage(String.valueOf(getAccount().getUserId()), id);
				}
				//上传个人信息图片
				for (int i = 0; i < listImage.size(); ++i) {
					String image = listImage.get(i);
					if(image!=null){
						switch (UtilUriMatcher.ResourcesScheme.ofUri(image)) {
						case HTTP:
						case HTTPS:break;
							
						default:	
							int times = 0;
							// An image already uploaded by an earlier attempt is not sent again.
							Integer uploadedId = uploadedImageIds.get(image);
							if(uploadedId == null){
								// up to 5 attempts per image
								do {
								    hr = rc.uploadImage(getAccount().getUserId(),image);
								} while (!hr.isSuccess() && ++times<5);
								if(!hr.isSuccess()){
									return hr;
								}
								// The id is read from the response's JSON result, so a success
								// without it ends in the exception branch.
								uploadedId = hr.getJsonResult().getInt("id");
								uploadedImageIds.put(image, uploadedId);
							}
							times = 0;
					        // The first uploaded image's id is the default appearance unless the
					        // main picture is a server image; an upload whose local path equals
					        // the main picture overrides it.
					        if(pictureId == null && getEntityImageByName(personPictures,mPerson.getPicture()) == null){
					            pictureId = uploadedId;
					        }
					        if(image.equals(mPerson.getPicture())){
					            pictureId = uploadedId;
					        }
							break;
						}
					}
                }
				// Example: the main picture is a server URL ending in b.jpg and one local file is
				// uploaded. b.jpg matches a record, so pictureId stays null and the appearance is
				// set to b's record id.
				if(pictureId!=null){
				    ra.setAppearance(getAccount().getUserId(), String.valueOf(pictureId));
				}else{
				    EntityImage e = getEntityImageByName(personPictures,mPerson.getPicture());
				    if(e!=null){
				        ra.setAppearance(getAccount().getUserId(),  String.valueOf(e.getId()));
				    }
				}
				// When no request produced a response, for example a server header and no local
				// images, a success response is made. Otherwise the last upload response is
				// returned.
				hr = hr != null ? hr : new HttpResponse("success", "上传完成!");
			} catch (Exception e) {
				e.printStackTrace();
				hr = HttpResponse.createException(e);
			}
			return hr;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			super.onPostExecute(result);
			// After success the next screen depends on the check code: none goes to the recorder,
			// and a rejected video goes to the recorder with code, message and person. A rejected
			// verification goes to the verify screen, and any other code goes to the main screen.
			if(!result.isSuccess()){
				alert(result);
			}else{
				Bundle extras = new Bundle();
				if(accountCheckCode==null){
					startActivity(ActivityVCRRecorder.class);
				}else if(Account.isRejectVideo(accountCheckCode)){
					extras.putString("com.gmdate.appointment.common.CODE",accountCheckCode);
					extras.putString("com.gmdate.appointment.common.MESSAGE",message);
					extras.putSerializable("com.gmdate.appointment.common.SERIALIZABLE",mPerson);
					startActivity(ActivityVCRRecorder.class,extras);
				}else if(Account.isRejectVerify(accountCheckCode)){
					extras.putString("com.gmdate.appointment.common.CODE",accountCheckCode);
					extras.putString("com.gmdate.appointment.common.MESSAGE",message);
					startActivity(ActivityPersonInformationVerify.class,extras);
				}else{
					startActivity(ActivityMain.class,extras);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			showLoading(R.string.string_dialog_uploading, false);
		}
		
        /**
         * Returns the first record whose image name occurs anywhere in the given string, so both a
         * full URL and a bare name match. It returns null for a null input or when nothing
         * matches.
         */
        EntityImage getEntityImageByName(List<EntityImage> images,String image){
            if(image!=null){
                for (EntityImage e : images) {
                    if(image.contains(e.getImageName()))
                        return e;
                }
            }
            return null;
        }
		
	}
	
	/**
	 * Serves listImage to the grid. Type-0 cells show a slot image, and a type-1 cell is the add
	 * button that appears only while fewer than nine entries exist.
	 */
	class MyAdapter extends BaseAdapter{

		private AbsListView.LayoutParams mImageViewLayoutParams = new GridView.LayoutParams(
				GridView.LayoutParams.MATCH_PARENT,
				GridView.LayoutParams.MATCH_PARENT);

		@Override
		public Object getItem(int position) {
			return position < listImage.size() ? listImage.get(position) : null;
		}
		
		@Override
		public long getItemId(int position) { return position; }

		@Override
		public int getCount() { 
			// Example: four entries give five cells, and position 4 is the add button. Nine
			// entries give nine image cells and no add button.
			return listImage.size() == 9 ? 9 : listImage.size() + 1; 
		}

		@Override
		public int getViewTypeCount() { return 2; }
		
		@Override
		public int getItemViewType(int position) {
			return listImage.size() != 9 && position >= listImage.size() ? 1 : 0;
		}
		
		@SuppressLint("CutPasteId")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View root;
			switch (getItemViewType(position)) {
			case 0:
				if(convertView == null){
					root = convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_gridview_personal_appearance, parent, false);
					ImageView image = (ImageView)root.findViewById(R.id.id_2);
					// On each layout pass the image width is forced to the cell width, keeping the
					// image as wide as its cell.
					root.getViewTreeObserver().addOnGlobalLayoutListener(new MyOnGlobalLayoutListener<View>(root,image) {
						@Override
						public void onGlobalLayout() {
							ImageView imageView = (ImageView) getInitParams(1);
							View root = getInitParams(0);
							if(imageView.getWidth()!=root.getWidth()){
								imageView.getLayoutParams().width = root.getWidth();
							}
						}
					});
				}
				String path = (String) getItem(position);
				ImageView imageView = (ImageView)convertView.findViewById(R.id.id_2);
				if(path!=null){
					TextView textView = (TextView) convertView.findViewById(R.id.id_3);
					// The label is shown only on the cell whose path equals the main picture.
					textView.setVisibility(!path.equals(mPerson.getPicture()) ? View.INVISIBLE:View.VISIBLE);
					// Server URLs are loaded as they are. Local paths are wrapped in a file scheme
					// so the loader can read them.
					switch (UtilUriMatcher.ResourcesScheme.ofUri(path)) {
					case HTTP:
					case HTTPS:
						getUniversalImageloader().displayImage(path,imageView);
						break;

					default:
						getUniversalImageloader().displayImage(UtilUriMatcher.ResourcesScheme.FILE.wrap(path),imageView);
						break;
					}
				}
				break;
				
			case 1:
				if (convertView == null) {
					ViewImageViewSquare ib = new ViewImageViewSquare(ActivityPersonAppearance.this);
					ib.setScaleType(ImageView.ScaleType.FIT_XY);
					ib.setImageResource(R.drawable.bt_add_image);
					ib.setLayoutParams(mImageViewLayoutParams);
					convertView = ib;
				}
				break;

			default:
				convertView = new View(ActivityPersonAppearance.this);
				break;
			}
			
			return convertView;
		}
		
		/**
		 * The new layout params apply only to add-button views created afterwards. Reused add
		 * views keep the params they were given.
		 */
		public void setItemHeight(int height) {
			mItemHeight = height;
			mImageViewLayoutParams = new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, mItemHeight);
			notifyDataSetChanged();
		}
		
		int mItemHeight;
		public int getItemHeight() { return mItemHeight; }
	}
	
}
