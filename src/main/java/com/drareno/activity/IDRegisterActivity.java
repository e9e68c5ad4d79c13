/*
 * Runs the account sign-up screen. The user fills in email or phone, password, name, gender,
 * birthday and job, and can optionally attach a gallery image or a camera shot cropped to 320 by
 * 320. On submit the fields are validated. If a picture is attached, the image is uploaded first,
 * the path is read from that reply, and only then is the registration posted with that path as the
 * icon. Both replies arrive in httpRequestDidFinish, which tells them apart by the action string.
 * A successful registration stores the login through IDSessionCenter, opens the success screen and
 * closes this one.
 */
package com.drareno.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drareno.R;
import com.drareno.common.IDSessionCenter;
import com.drareno.utilities.AppsCommonUtil;
import com.drareno.utilities.AppsDateUtil;
import com.drareno.utilities.AppsDeviceUtil;
import com.drareno.utilities.AppsHttpRequest;
import com.drareno.utilities.AppsImageFactory;
import com.drareno.utilities.AppsSynCallback;
import com.drareno.utilities.AppsUIFactory;
import com.drareno.views.AppsImageView;
import com.drareno.vo.AppsBaseDTO;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener for the tappable rows and buttons, and as the listener for every
 * request it sends through the inherited request object.
 */
public class IDRegisterActivity extends IDRootActivity implements View.OnClickListener, AppsHttpRequest.AppsHttpRequestListener {
	
	/**
	 * Row containers sized at runtime in initView; layout9 and layout10 get click listeners and
	 * open the gender and birthday pickers.
	 */
	private RelativeLayout layout0,photoLayout,layout3,layout4,
	layout5,layout6,layout7,layout8,layout9,layout10;
	private LinearLayout layout1,layout2;
	private Button submitButton,backButton;
	private AppsImageView photoImageView;
	private EditText emailEditText,passwordEditText,positionEditText,
	nameEditText,birthdayEditText,genderEditText;
	/**
	 * Server code for the chosen gender, sent as sex; it starts as M, and the gender dialog sets M
	 * for item 0 and F otherwise, while the edit text shows the item label.
	 */
	private String gender = "M";
	/**
	 * Form values are copied from the edit texts on each submit press, so the async callbacks post
	 * and store what was validated; uploadPath is cleared before an upload and then filled from
	 * its reply.
	 */
	private String email = "",password = "",
	position = "",name = "",uploadPath = "",birthday = "";
	
	/**
	 * Set from two places: the gallery result and the crop result, each a saved picture.
	 * Non-empty means submit uploads this file first.
	 */
	private String selectFilePath = "";
	/** The file the camera is asked to write; set in doTakePhoto, read by the crop step. */
	private String cameraFilePath = "";
	
	private DatePickerDialog datePickerDialog = null;
	/**
	 * True only when the launching intent carries isFromLogin set; it changes what the back key
	 * does.
	 */
	private boolean isFromLogin = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		if(getIntent().getExtras()!=null){
			// getBoolean gives false when the key is missing.
			isFromLogin = getIntent().getExtras().getBoolean("isFromLogin");
		}
		initView();
	}
	
	/**
	 * Only defers to the base class, whose onDestroy cancels the shared request.
	 */
	@Override
    public void onDestroy() {
		super.onDestroy();
	}
	
	// 初始化view
	public void initView(){
		
		// Of the views found here, only photoLayout, layout9, layout10 and the two buttons get
		// this as their click listener.
		layout0 = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.layout0);
		photoLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.photoLayout,this);
		layout1 = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.layout1);
		layout2 = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.layout2);
		layout3 = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.layout3);
		layout4 = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.layout4);
		layout5 = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.layout5);
		layout6 = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.layout6);
		layout7 = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.layout7);
		layout8 = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.layout8);
		layout9 = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.layout9,this);
		layout10 = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.layout10,this);
		submitButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.submitButton, this);
		backButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.backButton, this);
		photoImageView = (AppsImageView)AppsUIFactory.defaultFactory().findViewById(this, R.id.photoImageView);
		emailEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.emailEditText);
		passwordEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.passwordEditText);
		positionEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.positionEditText);
		nameEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.nameEditText);
		birthdayEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.birthdayEditText);
		genderEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.genderEditText);
		
		// Each fitSize call gives a pair read as [width, height] for a design box of the given
		// size; lineSize[1] serves as the thin gap between rows and boxDescSize[1] as the left
		// inset of each input.
		int[] bg0Size = AppsCommonUtil.fitSize(this, 303, 53);
		int[] photoSize = AppsCommonUtil.fitSize(this, 40, 40);
		int[] boxSize = AppsCommonUtil.fitSize(this, 303, 123);
		int[] lineSize = AppsCommonUtil.fitSize(this, 320, 1);
		int[] boxDescSize = AppsCommonUtil.fitSize(this, 320, 55);
		
		layout0.getLayoutParams().width = bg0Size[0];
		layout0.getLayoutParams().height = bg0Size[1];
		
		photoLayout.getLayoutParams().height = bg0Size[1];
		photoImageView.getLayoutParams().width = photoSize[0];
		photoImageView.getLayoutParams().height = photoSize[1];
		
		layout1.getLayoutParams().width = boxSize[0];
		layout1.getLayoutParams().height = boxSize[1];
		layout2.getLayoutParams().width = boxSize[0];
		layout2.getLayoutParams().height = boxSize[1];
		
		layout3.getLayoutParams().height = photoSize[1];
		layout4.getLayoutParams().height = photoSize[1];
		layout5.getLayoutParams().height = photoSize[1];
		layout6.getLayoutParams().height = photoSize[1];
		layout7.getLayoutParams().height = photoSize[1];
		layout8.getLayoutParams().height = photoSize[1];
		
		// These casts assume the rows sit inside a LinearLayout and the inputs below sit inside a
		// RelativeLayout; moving a view to another parent type in the layout file throws
		// ClassCastException here.
		LinearLayout.LayoutParams hParam4 = (android.widget.LinearLayout.LayoutParams) layout4.getLayoutParams();
		hParam4.topMargin = lineSize[1];
		LinearLayout.LayoutParams hParam5 = (android.widget.LinearLayout.LayoutParams) layout5.getLayoutParams();
		hParam5.topMargin = lineSize[1];

		LinearLayout.LayoutParams hParam7 = (android.widget.LinearLayout.LayoutParams) layout7.getLayoutParams();
		hParam7.topMargin = lineSize[1];
		LinearLayout.LayoutParams hParam8 = (android.widget.LinearLayout.LayoutParams) layout8.getLayoutParams();
		hParam8.topMargin = lineSize[1];
		
		RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) emailEditText.getLayoutParams();
		param1.leftMargin = boxDescSize[1];
		RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) passwordEditText.getLayoutParams();
		param2.leftMargin = boxDescSize[1];
		RelativeLayout.LayoutParams param3 = (RelativeLayout.LayoutParams) nameEditText.getLayoutParams();
		param3.leftMargin = boxDescSize[1];
		RelativeLayout.LayoutParams param4 = (RelativeLayout.LayoutParams) genderEditText.getLayoutParams();
		param4.leftMargin = boxDescSize[1];
		RelativeLayout.LayoutParams param5 = (RelativeLayout.LayoutParams) birthdayEditText.getLayoutParams();
		param5.leftMargin = boxDescSize[1];
		RelativeLayout.LayoutParams param6 = (RelativeLayout.LayoutParams) positionEditText.getLayoutParams();
		param6.leftMargin = boxDescSize[1];
		
	}
	
	// 监听事件
	@Override
	public void onClick(View v) {
		
		if(v==submitButton){
			
			// Values are read fresh on every press, so edits made after a failed validation are
			// picked up.
			email = emailEditText.getText().toString();
			password = passwordEditText.getText().toString();
			name = nameEditText.getText().toString();
			position = positionEditText.getText().toString();
			birthday = birthdayEditText.getText().toString();

			// Checks run in a fixed order and stop at the first failure with a message: non-empty,
			// email or phone format, non-empty password, password length with bounds 6 and 15,
			// non-empty name; job and birthday may stay empty.
			if(AppsCommonUtil.stringIsEmpty(email)){
				showToast(AppsCommonUtil.getString(this, R.string.str_empty_email_phone), 1500);
				return;
			}
			
			// The one field accepts either form and is rejected only when it matches neither.
			if(!AppsCommonUtil.matchEmail(email)&&!AppsCommonUtil.matchPhone(email)){
				showToast(AppsCommonUtil.getString(this, R.string.str_email_phone_format_error), 1500);
				return;
			}
			
			if(AppsCommonUtil.stringIsEmpty(password)){
				showToast(AppsCommonUtil.getString(this, R.string.str_empty_password), 1500);
				return;
			}
			
			if(!AppsCommonUtil.matchLength(password,6, 15)){
				showToast(AppsCommonUtil.getString(this, R.string.str_password_not_match_length), 1500);
				return;
			}
			
			if(AppsCommonUtil.stringIsEmpty(name)){
				showToast(AppsCommonUtil.getString(this, R.string.str_empty_name), 1500);
				return;
			}
			
			// A saved picture means two requests, upload first and then submit from its success
			// callback; without one, the registration posts at once with an empty icon path.
			if(!AppsCommonUtil.stringIsEmpty(selectFilePath)){
				uploadPath = "";
				upload();
			}else{
				submit(true);
			}
			
		}else if(v==backButton){
			onBackPressed();
		}else if(v==photoLayout||v==layout0){
			// Opens the menu built in onCreateOptionsMenu, whose two items lead to a gallery pick
			// or a camera shot.
			this.openOptionsMenu();
		}else if(v==layout9){
			
			final String[] ss = new String[]{"男","女"};
			
			new AlertDialog.Builder(this).setTitle("性别")
			.setItems(ss, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// The dialog index maps to the code: 0 gives M, 1 gives F.
					if(which==0){
						gender = "M";
					}else{
						gender = "F";
					}
					
					genderEditText.setText(ss[which]);

				}
			}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                	d.dismiss();
                }
            }).show(); 
			
		}else if(v==layout10){
			
			// Zero means no stored date, so the dialog falls back to today; for the text
			// 1990-05-07 the split gives y 1990, m 4 because DatePickerDialog months start at 0,
			// and d 7.
			int y = 0,m = 0,d = 0;
			if(!AppsCommonUtil.stringIsEmpty(birthdayEditText.getText().toString())){
				String dateStr = birthdayEditText.getText().toString();
				y = AppsCommonUtil.objToInt(dateStr.split("[-]")[0]);
				m = AppsCommonUtil.objToInt(dateStr.split("[-]")[1])-1;
				d = AppsCommonUtil.objToInt(dateStr.split("[-]")[2]);
			}
			
			DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year,
                        int month, int dayOfMonth) {
                    String m = null;
                    // Adds back the zero-based month offset and pads month and day to two digits,
                    // so year 1990, month 4, day 7 becomes 1990-05-07, the same form the parsing
                    // above splits on dashes.
                    if(month + 1<10){
                    	m = "0" + (month + 1);
                    }else{
                    	m = (month + 1)+"";
                    }
                    String s = null;
                    if(dayOfMonth<10){
                    	s = "0" + dayOfMonth;
                    }else{
                    	s = dayOfMonth+"";
                    }
                    String dateString = year+"-"+m+"-"+s;
                    birthdayEditText.setText(dateString);
                }
			};
                        
			// 创建日期对话框
            Calendar calendar = Calendar.getInstance();
            // Month and day fall back separately: the month follows y, the day follows d.
            datePickerDialog = new DatePickerDialog(this,  
                        dateListener,   
                        y != 0 ? y : calendar.get(Calendar.YEAR),  
                        y != 0 ? m : calendar.get(Calendar.MONTH),  
                        d != 0 ? d : calendar.get(Calendar.DAY_OF_MONTH));  
            datePickerDialog.show(); 
			
		}
	}
	
	/**
	 * Sends the saved picture at selectFilePath under the field name picture; its reply is
	 * recognised in httpRequestDidFinish by this same path string, so the two must stay equal.
	 */
	public void upload(){
		
		// Passing this as listener means a cancelled loading toast calls onCancelToast, which
		// cancels the request.
		this.showLoadingToast(AppsCommonUtil.getString(this, R.string.str_app_validating),this);
		
		Map<String, String> dic = new HashMap<String, String>();
		dic.put("xxx.png","picture");
		request.post(this,"common/upload/imgupload.htm",dic,"picture",selectFilePath,"upload");
		
	}
	
	/**
	 * show is false when called after a successful upload, because that callback has just
	 * dismissed the toast and registration then runs without a new loading toast.
	 */
	public void submit(boolean show){
		
		if(show){
			this.showLoadingToast(AppsCommonUtil.getString(this, R.string.str_app_validating),this);
		}
		
		// Posts the values captured at the last submit press plus device token, platform and app
		// version; icon is the uploaded path or empty.
		Map<String, String> dic = new HashMap<String, String>();
		dic.put("email", email);
		dic.put("password", password);
		dic.put("name", name);
		dic.put("job", position);
		dic.put("birthday", birthday);
		dic.put("sex", gender);
		dic.put("icon", uploadPath);
		dic.put("token", AppsDeviceUtil.getInstance().getIMEI(this));
		dic.put("platform", AppsDeviceUtil.getInstance().getPlatform());
		dic.put("version", AppsCommonUtil.getString(this, R.string.app_version));
		request.post(this,"visitor/member/member/reg.htm",dic,"register");
	}

	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action,
			String responseData,String key) {
		
		// The reply goes through replaceCallback before parsing; any action other than the upload
		// path is handled as the registration reply.
		final String json = AppsCommonUtil.replaceCallback(responseData,"null");
		if(action.equals("common/upload/imgupload.htm")){
			// Parsing runs in the background callback, and the UI work runs in the foreground one,
			// which receives the parsed object.
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				@Override
				public Object callback() {
					return AppsBaseDTO.filterStatusResponse(json);
				}
			}, new AppsSynCallback.ForegroundCallback() {
				@Override
				public void callback(Object obj) {
					
					boolean isSuccess = false;
					String message = null;
					
					if(obj!=null){
						try {
							@SuppressWarnings("unchecked")
							Map<String, Object> dic = (Map<String, Object>)obj;
							// Success needs a status entry equal to 1; a missing status, a null
							// parse result or any exception leaves isSuccess false and shows the
							// server message or the generic failure text.
							if(dic.get("status")!=null){
								Integer status = AppsCommonUtil.objToInt(dic.get("status"));		
								message = AppsCommonUtil.objToString(dic.get("message"));
								// uploadPath is taken even when status is not 1, but only the
								// submit that follows success uses it.
								uploadPath = AppsCommonUtil.objToString(dic.get("uploadPath"));
								if(status==1){
									isSuccess = true;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					if(!isSuccess){
						IDRegisterActivity.this.dismissToast();
						IDRegisterActivity.this.showToast(message==null?AppsCommonUtil.getString(IDRegisterActivity.this, R.string.str_register_fail):message, 1500);
					}else{
						IDRegisterActivity.this.dismissToast();
						// Chains straight into registration without a second loading toast.
						IDRegisterActivity.this.submit(false);
					}
				}
			});
		}else{
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				@Override
				public Object callback() {
					return AppsBaseDTO.filterStatusResponse(json);
				}
			}, new AppsSynCallback.ForegroundCallback() {
				@Override
				public void callback(Object obj) {
					
					boolean isSuccess = false;
					String message = null;
					String memberId = null;
					
					if(obj!=null){
						try {
							@SuppressWarnings("unchecked")
							Map<String, Object> dic = (Map<String, Object>)obj;
							if(dic.get("status")!=null){
								Integer status = AppsCommonUtil.objToInt(dic.get("status"));
								message = AppsCommonUtil.objToString(dic.get("message"));
								// memberId is stored in the session below only on success.
								memberId = AppsCommonUtil.objToString(dic.get("memberId"));
								if(status==1){
									isSuccess = true;
								}
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					if(!isSuccess){
						IDRegisterActivity.this.dismissToast();
						IDRegisterActivity.this.showToast(message==null?AppsCommonUtil.getString(IDRegisterActivity.this, R.string.str_register_fail):message, 1500);
					}else{
						
						IDRegisterActivity.this.dismissToast();
						
						// The session is written before the success screen opens, and setIsLogin
						// marks this email as logged in; finish removes this screen from the back
						// stack.
						IDSessionCenter.setCurrentUser(IDRegisterActivity.this, email);
						IDSessionCenter.setCurrentMemberId(IDRegisterActivity.this, memberId);
						IDSessionCenter.setRemember(IDRegisterActivity.this, password, true);
						IDSessionCenter.setIsLogin(IDRegisterActivity.this, email, true);
						
						Intent intent = new Intent(IDRegisterActivity.this,IDRegisterSuccessActivity.class);
						startActivity(intent);
						IDRegisterActivity.this.finish();
					}
				}
			});
			
		}
	}

	/**
	 * Any transport failure, upload or registration, ends the same way: the loading toast is
	 * removed and a generic error is shown, while uploadPath and the form values stay as they
	 * were.
	 */
	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action,String key) {
		this.dismissToast();
		this.showToast(AppsCommonUtil.getString(this, R.string.str_app_loading_error), 1500);
	}
	
	@Override
	public void onCancelToast() {
		// Overrides the base class's logging-only handler, so cancelling the loading toast stops
		// the pending request.
		request.cancelRequest();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids Menu.FIRST and Menu.FIRST + 1 must match the checks in onOptionsItemSelected:
		// the first picks from the gallery, the second takes a photo.
		menu.add(Menu.NONE, Menu.FIRST, 1,"选择图片");
        menu.add(Menu.NONE, Menu.FIRST + 1, 2,"拍照");
		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if(item.getItemId()==Menu.FIRST){
			// 选择照片
			doSelectPhoto();
		}else if(item.getItemId()==Menu.FIRST+1){
			// 拍照		
			doTakePhoto();
		}
	
		// Returns true for any item, consuming the selection.
		return true;
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		try {
			
			// Request codes: 1 is a gallery pick that returns the bitmap, 2 is a camera shot
			// written to cameraFilePath, and 3 is the crop of that shot.
			if (requestCode == 1 && resultCode == RESULT_OK && data != null){
				// A bitmap cropped with return-data arrives as the data extra.
				Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
				// 新的图库不返回 data, 从返回的 Uri 读取
				if(bitmap==null && data.getData()!=null){
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
				}
				
				if(bitmap!=null){
					// Saves under a timestamp name so each pick gets a new file; the returned path
					// is what submit uploads.
					selectFilePath = AppsImageFactory.getInstance().saveBitmap(this, bitmap, AppsDateUtil.timeStampString()+".jpg");
					photoImageView.setImageViewBackgroundDrawable(new BitmapDrawable(bitmap));
				}
				
			}else if (requestCode == 2 && resultCode == RESULT_OK) {
				
				// The camera result carries no bitmap here, so the shot is read from
				// cameraFilePath and sent to the system crop action, square at 320 by 320, whose
				// result comes back as code 3.
				if(!AppsCommonUtil.stringIsEmpty(cameraFilePath)){
					Uri uri = Uri.fromFile(new File(cameraFilePath));
					Intent intent = new Intent();
					intent.setAction("com.android.camera.action.CROP");
					//利用Intent传递资讯
					intent.putExtra("crop", "true");
					intent.setDataAndType(uri , "image/*");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 320);
					intent.putExtra("outputY", 320);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 3);
				}
				
			}else if (requestCode == 3 && resultCode == RESULT_OK) {
				
				// Same save-and-show as the gallery case, for the cropped camera image.
				Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
				
				if(bitmap!=null){
					
					selectFilePath = AppsImageFactory.getInstance().saveBitmap(this, bitmap, AppsDateUtil.timeStampString()+".jpg");
					photoImageView.setImageViewBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the gallery pick with request code 1 and no preset bitmap.
	 */
	public void doSelectPhoto(){
		
		Intent intent = getImageClipIntent(null); // 裁剪图片
		this.startActivityForResult(intent, 1);
		
	}
	
    private void doTakePhoto() {
        try {
        	
        	// Names the shot yyyyMMddHHmmss.jpg under the app's cachedImages folder; the path is
        	// kept in cameraFilePath because the camera result does not return it.
        	String file = AppsImageFactory.getInstance().getStoragePath(this,this.getPackageName()+"/cachedImages");
        	file += ("/"+AppsDateUtil.getStringFromDate(new Date(), "yyyyMMddHHmmss")+".jpg");
            cameraFilePath = file;
            File mCurrentPhotoFile = new File(file);
            Intent getImageByCamera = getTakePickIntent(mCurrentPhotoFile);
            startActivityForResult(getImageByCamera, 2);
            
        } catch (Exception e) {
        	e.printStackTrace();
        }
    } 	
	
	

	/**
	 * 调用图片剪辑程序
	 */
	public Intent getImageClipIntent(Bitmap bitmap) {
		// Builds a GET_CONTENT image request asking for a square 320 by 320 crop returned inline
		// as the data extra, which onActivityResult reads for code 1.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		if(bitmap!=null){
			intent.putExtra("data", bitmap);
		}
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		return intent;
	}
	
    /**
     * Points the camera at file f through EXTRA_OUTPUT so the picture is written there.
     */
    private static Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.ACTION_IMAGE_CAPTURE, Uri.fromFile(f));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    } 	
    
	@Override
	public void onBackPressed() {
		// Opened from login, back returns to the login screen only while no user is logged in, and
		// with someone logged in the key does nothing; otherwise back behaves normally.
		if(!isFromLogin){
			super.onBackPressed();
		}else{
			if(!IDSessionCenter.isLogin(this)){
				Intent intent = new Intent(this,IDLoginActivity.class);
				startActivity(intent);
				this.finish();
			}
		}
	}
	
}
