/*
 * Shows and edits the logged-in user's profile. It fills the form from the application's
 * registered user, saves edits after local and server checks, and replaces the portrait photo.
 * Network calls run on plain threads, which post result codes to a main-thread Handler that shows
 * toasts and refreshes the form. The photo flow is a chain of activity results: the tapped photo
 * opens a dialog, then an album pick (request 2) or a camera shot (request 1), then a crop
 * (request 0), then `uploadNewPhoto`. The fields `protraitPath`, `protraitFile`, `origUri` and
 * `cropUri` carry state from one step of that chain to the next, and each photo is cached under
 * "reg_reg" plus the ID card number.
 */
package com.selbetor.chatui.activity.profile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.CacheManager;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.FileUtil;
import com.selbetor.chatui.utils.ImageUtils;
import com.selbetor.chatui.utils.StringUtil;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.shared.datamodel.Gender;
import com.selbetor.shared.datamodel.RegisteredUser;
import com.selbetor.shared.datamodel.RegisteredUserPhoto;
import com.selbetor.shared.datamodel.ResultPassHelper;
import com.selbetor.shared.datamodel.util.DataUtil;
import com.selbetor.shared.datamodel.util.IDCardValidator;
import com.selbetor.ui.common.util.RegexUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 个人信息
 */
public class MyProfileActivity extends BaseActivity implements View.OnClickListener {
	
	protected static final String TAG = MyProfileActivity.class.getSimpleName();
	
	/* 头像图片保存目录 */
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/selbetor/Portrait/"; 
	/**
	 * Side length in pixels of the square crop output, also used as the target size when loading
	 * the cropped thumbnail for upload.
	 */
	private static final int CROP = 200;

	private TextView title;
	/**
	 * Save control in the title bar; a click goes through `onClick` to `updateUser`.
	 */
	private TextView sava;
	private TextView genderTV;
	private ImageView photo;
	private EditText name;
	private TextView year;
	private EditText idcard;
	private EditText phone;
	private RadioButton maleButton, femaleButton;
	private RadioGroup radioGroup;
	private TextView device_no;
	private EditText address;
	private EditText userName;
	private Button uniqueBtn;
	private LoadingDialog loading;//加载框对话框
	
	
	/* 用来标识获取请求--身份证号是否能使用的结果 */
	private final int VERIFY_IDCARD_RESULT_EXIST = 20;
	
	/* 用来标识获取请求--手机号是否能使用的结果 */
	private final int VERIFY_PHONE_RESULT_USABLE = 21;
	
	/* 用来标识获取请求--验证用户名是否存在--存在 */
	private final int VERIFY_USERNAME_RESULT_EXIST = 17;
	
	/* 用来标识获取请求--验证用户名是否存在--格式不对请求失败 */
	private final int VERIFY_USERNAME_RESULT_FAILED = 18;
	
	/* 用来标识获取请求--验证用户名是否存在--可用 */
	private final int VERIFY_USERNAME_RESULT_USABLE = 16;
	
	/* 用来标识获取请求--验证用户名--请求失败 */
	private final int REQUEST_RESULT_FAILED = 19;
	
	/* 用来标识保存个人信息--失败 */
	private final int SAVE_PROFILE_INFO_FAILED = 23;
		
	/* 用来标识保存个人信息--成功 */
	private final int SAVE_PROFILE_INFO_SUCCESS = 24;
	
	/* 用来标识用户图片信息更新成功*/
	private final int USERPHOTO_UPDATA_RESULT_SUCCESS = 26;
	
	/* 用来标识用户图片信息更新失败*/
	private final int USERPHOTO_UPDATA_RESULT_FAILED = 27;
	
	/* 正则验证工具类 */
	private RegexUtil regexUtil;
	
	/**
	 * The application's shared user object, not a copy made here: `updateUser` changes this same
	 * instance in place, and `getPhoto` reads its ID card number.
	 */
	private RegisteredUser user; 
	/**
	 * Photo record from the cache or the server. Its version is sent when asking the server for a
	 * newer photo, and null here makes `uploadNewPhoto` create a new record instead of replacing
	 * one.
	 */
	private RegisteredUserPhoto userPhoto;
	
	/**
	 * Written on the worker thread started by the uniqueness button; only that thread reads it.
	 */
	private ResultPassHelper uniqueRPH;
	
	/**
	 * Path of the latest temp image. The camera step and the crop step each overwrite it, so after
	 * a crop it names the crop output that the upload reads.
	 */
	private String protraitPath;
	
	/**
	 * Camera output location, kept so that request 1 can hand the captured file to the crop step.
	 */
	private Uri origUri;
	private Uri cropUri;
	private File protraitFile;
	/**
	 * Written on the upload worker thread and drawn by the upload handler on the main thread after
	 * a successful upload.
	 */
	private Bitmap protraitBitmap;
	
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Shown through `isWait` when the typed user name fails the local format check, before any
	 * request is made.
	 */
	private String namErrorPrompt = "用户名错误！\n用户名应该是以字母开头, 由字母，数字, 下划线组成的6到20位";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile);
		
		// The user must be read before `initView`, because `initView` ends with `getPhoto`, which
		// reads `user`.
		user = AppPatientApplication.getInstance().getRegisteredUser();	
		title =  (TextView) findViewById(R.id.title_name);
		sava=(TextView) findViewById(R.id.title_save);
		title.setText("我的信息");
		sava.setText("保存");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//屏幕打开避免自行弹出输入法 
		
		// Views are looked up first so that `initData` can fill them.
		initView();
		initData(user);
	}
	
	/**
	 * 初始化View
	 */
	private void initView(){
		regexUtil = new RegexUtil();
		loading = new LoadingDialog(this);
		genderTV = (TextView) findViewById(R.id.register_info_gender_tv);	
		photo =(ImageView) findViewById(R.id.register_info_photo);
		name = (EditText) findViewById(R.id.register_info_name);
		year = (TextView) findViewById(R.id.register_info_year);
		idcard = (EditText) findViewById(R.id.register_info_idcard);
		phone = (EditText) findViewById(R.id.register_info_cellphone);
		maleButton = (RadioButton) findViewById(R.id.register_info_male);
		device_no=(TextView) findViewById(R.id.register_info_device_no);
		femaleButton = (RadioButton) findViewById(R.id.register_info_female);
		radioGroup = (RadioGroup) findViewById(R.id.register_info_gender);
		address = (EditText) findViewById(R.id.register_info_address);
		userName = (EditText) findViewById(R.id.register_info_username);
		uniqueBtn = (Button) findViewById(R.id.register_username_uniquebtn);
		
		photo.setOnClickListener(this);
		sava.setOnClickListener(this);
		uniqueBtn.setOnClickListener(this);
		
		// Re-checks the chosen button by id so that the matching radio button ends up checked.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.register_info_male) {
					maleButton.setChecked(true);
				} else if (checkedId == R.id.register_info_female) {
					femaleButton.setChecked(true);
				}
			} 
		});
		
		// Starts the photo load once the photo view exists, because the result handler draws into
		// it.
		getPhoto();
	}
	
	/**
	 * 初始化数据
	 * @param register
	 */
	private void initData (RegisteredUser register) {		
		name.setText(register.getName());
		
		userName.setText(register.getUsername());
		// A user name that already passes `DataUtil.checkUserAvailable` is locked and the
		// uniqueness check is hidden. Otherwise the user can edit it and check it.
		if (DataUtil.checkUserAvailable(register.getUsername())) {
			userName.setEnabled(false);
			uniqueBtn.setVisibility(View.GONE);
		} else {
			userName.setEnabled(true);
			uniqueBtn.setVisibility(View.VISIBLE);
		}
		
		// Birth date source in order: the stored date, else one derived from a valid ID card
		// number. With neither, the field keeps whatever text it had.
		if(register.getDateOfBirth() !=null ){
			
			year.setText(DateFormat.format("yyyy-MM-dd", register.getDateOfBirth()));
		}else  if((register.getIdCardNo() != null)&&(IDCardValidator.isValidateIDCard(register.getIdCardNo()))==true){
			year.setText(StringUtil.getBirthDay(register.getIdCardNo()));
		}
		
		idcard.setText(register.getIdCardNo());
		// A valid ID card number becomes read-only, since birth date, gender and photo key are
		// derived from it.
		if (IDCardValidator.isValidateIDCard(idcard.getText().toString())) {
			idcard.setEnabled(false);
		} else {
			idcard.setEnabled(true);
		}
		
		phone.setText(register.getCellPhone());
		address.setText(register.getAddress());
		
		// Gender derived from the ID card number wins and is shown as plain text. Only when none
		// can be derived does the code fall back to the stored gender on the radio buttons.
		if (register.getIdCardNo() != null) {
			String gender = StringUtil.getGender(register.getIdCardNo());			
			if (gender != null) {
				genderTV.setText(gender);
				radioGroup.setVisibility(View.GONE);
				genderTV.setVisibility(View.VISIBLE);
			} else {
				setGenderTV(register);
			}
		} else {
			setGenderTV(register);		
		}
		
		// Reads the device from the field `user`, not from the parameter. After a save these
		// differ, because the parameter is the user returned by the server.
		if (user.getDevice()!=null) {
			device_no.setText(user.getDevice().getSerialNo());
		}
		
	}
	
	private void setGenderTV (RegisteredUser register) {
		// A null stored gender leaves the radio group and text view as they were. Any gender whose
		// ordinal is not male's checks female.
		if (register.getGender() != null) {
			if (register.getGender().ordinal() == Gender.male.ordinal()) {
				maleButton.setChecked(true);
			} else {
				femaleButton.setChecked(true);
			}
			radioGroup.setVisibility(View.VISIBLE);
			genderTV.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 获取照片
	 */
	private void getPhoto() {
		// With no ID card number there is no cache key, so nothing is loaded and the photo view
		// keeps its layout default.
		if (user != null && user.getIdCardNo() != null) {
			
			// The cache is read on the main thread before the worker starts, so the worker can
			// send the cached version, or null when nothing is cached.
			userPhoto = (RegisteredUserPhoto) CacheManager.readObject(this, "reg_reg" + user.getIdCardNo());
			new Thread(new Runnable() {
				@Override
				public void run() {
					RegisteredUserPhoto rup;

					if (userPhoto == null) {
						rup = UIHelper.getRegisterPhoto(user.getIdCardNo(), null);
					} else {
						rup = UIHelper.getRegisterPhoto(user.getIdCardNo(), userPhoto.getVersion());
					}
					
					Message msg = new Message();
					// A null server result is reported as failure, and the handler then falls back
					// to drawing the cached record, if one exists.
					if (rup != null) {
						msg.what = USERPHOTO_UPDATA_RESULT_SUCCESS;
						msg.obj = rup;
					} else {
						msg.what = USERPHOTO_UPDATA_RESULT_FAILED;
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	}
	public void back (View view)
	{
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/* 修改头像 */
		case R.id.register_info_photo : 
			// Changing the photo needs a network and a valid ID card number in the field, because
			// the upload keys the photo record and cache entry by that number.
			if (!CommonUtils.isNetWorkConnected(this)) {
				UIHelper.showToast(this, "网络不可用", 2);
			} else {		
				if (!IDCardValidator.isValidateIDCard(idcard.getText().toString())) {
					UIHelper.showToast(this, "身份证号有误", Toast.LENGTH_LONG);;
					idcard.requestFocus();
				} else {
					changePhoto();
				}
			}
			break;
		
		/* 检查用户名唯一 */
		case R.id.register_username_uniquebtn : 
			if (!CommonUtils.isNetWorkConnected(this)) {
				UIHelper.showToast(this, "网络不可用", 2);
			} else {		
				// The format is checked locally first, so a badly formed name never reaches the
				// server.
				if (!DataUtil.checkUserAvailable(userName.getText().toString().trim())) {
					isWait(namErrorPrompt);
				} else {
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							uniqueRPH = UIHelper.checkUserExist(userName.getText().toString().trim());
							if (null != uniqueRPH) {
								// The server's value maps to three outcomes: "usable", "exist", or
								// anything else, which is treated as a format failure. A null
								// reply means the request itself failed.
								if ("usable".equals(uniqueRPH.getValue())) {
									handler.sendEmptyMessage(VERIFY_USERNAME_RESULT_USABLE);
								} else if ("exist".equals(uniqueRPH.getValue())) {
									handler.sendEmptyMessage(VERIFY_USERNAME_RESULT_EXIST);
								} else {
									handler.sendEmptyMessage(VERIFY_USERNAME_RESULT_FAILED);
								}
							} else {
								handler.sendEmptyMessage(REQUEST_RESULT_FAILED);
							}
						}
					}).start();
				}
			}
			break;
			
		case R.id.title_save:
			System.out.println("  kj");
			if (!CommonUtils.isNetWorkConnected(this)) {
				UIHelper.showToast(this, "网络不可用", 2);
			} else {	
				updateUser();
			}
			break;
		default :
			break;
		}
	}
	
	/**
	 * 保存
	 */
	private void updateUser() {
		// Checks run in a fixed order: login, name, ID card number, phone. The first failure shows
		// a toast, and the phone field also takes focus, and nothing is sent.
		if (user == null) {
			UIHelper.showToast(this, "请重新登录", Toast.LENGTH_LONG);
		} else {							
			if (TextUtils.isEmpty(name.getText().toString().trim())) {
				Toast.makeText(this, "姓名不能为空", Toast.LENGTH_LONG).show();
			} else {
							
				final String idCardNo = idcard.getText().toString().trim();
				if (!IDCardValidator.isValidateIDCard(idCardNo)) {
					UIHelper.showToast(this, "身份证号有误", Toast.LENGTH_LONG);
					idcard.requestFocus();
				} else {
					if (!regexUtil.phone(phone.getText().toString())) {
						UIHelper.showToast(this, "手机号码有误", Toast.LENGTH_LONG);
						phone.requestFocus();
					} else {
							user.setName(name.getText().toString());
							user.setUsername(userName.getText().toString().trim());
							
							try {
								// Birth date is always re-derived from the ID card number,
								// replacing any stored date. If parsing fails, the stack trace is
								// printed and the old date stays.
								user.setDateOfBirth(formatter.parse(StringUtil.getBirthDay(idCardNo)));
							} catch (ParseException e) {
							
								e.printStackTrace();
							}
							
							user.setAddress(address.getText().toString());
							// Gender is always re-derived from the ID card number. Any result
							// other than "男" is stored as female.
							if (StringUtil.getGender(idCardNo).equals("男")) {
								user.setGender(Gender.male);
							} else {
								user.setGender(Gender.female);
							}
							user.setUpdateTime(new Date());
							
							new Thread(new Runnable() {						
								@Override
								public void run() {
									
									// ID card uniqueness is asked for only when the user had no ID
									// card number yet. A reply without the name "useable" aborts
									// the save.
									if (user.getIdCardNo() == null || "".equals(user.getIdCardNo())) {
										ResultPassHelper rphCheck = UIHelper.checkIdCardNoExist(idCardNo);
										if (rphCheck == null || !rphCheck.getName().equals("useable")) {
											handler.sendEmptyMessage(VERIFY_IDCARD_RESULT_EXIST);
											return ;
										}
									}
									
									// The phone number is checked with the server only when it
									// differs from the stored one, so saving an unchanged number
									// needs no lookup.
									if (user.getCellPhone() == null || !user.getCellPhone().equals(phone.getText().toString().trim())) {
										ResultPassHelper phoneRPH = UIHelper.checkPhoneExist(phone.getText().toString().trim());
										if (phoneRPH == null || !phoneRPH.getName().equals("useable")) {
											handler.sendEmptyMessage(VERIFY_PHONE_RESULT_USABLE);
											return ;
										}
									}
									
									// The ID card number and phone are written to user only after
									// both checks pass. Name, user name, birth date, address,
									// gender and update time are already set on user before the thread
									// starts, so a failed check leaves those changed on this
									// object.
									user.setIdCardNo(idCardNo);
									user.setCellPhone(phone.getText().toString().trim());
									
									RegisteredUser u = UIHelper.updateRegisterUser(user);
									
									// A null result from updateRegisterUser is shown as "保存失败";
									// a returned user is shown as saved.
									if (u == null) {
										Message msg = handler.obtainMessage(SAVE_PROFILE_INFO_FAILED);
										handler.sendMessage(msg);
									} else {
										Message msg = handler.obtainMessage(SAVE_PROFILE_INFO_SUCCESS);									
										msg.obj = u;
										handler.sendMessage(msg);
									}
								}
							}).start();
						}
					}			
				}
		}
	}
	
	/* 创建handler机制*/
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// The Handler is created on the main thread with no looper argument, so every case here
		// runs on the main thread and may touch views.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);							
			switch (msg.what) {
				/* 用来标识获取请求--验证用户名是否存在 , 可用*/
				case VERIFY_USERNAME_RESULT_USABLE : {
					Toast.makeText(MyProfileActivity.this, "没有被占用，可以使用", Toast.LENGTH_LONG).show();
					break;
				}
				
				/* 用来标识获取请求--验证用户名是否存在 , 存在*/
				case VERIFY_USERNAME_RESULT_EXIST : {
					Toast.makeText(MyProfileActivity.this, "用户名已存在", Toast.LENGTH_LONG).show();
					break;
				}
				
				/* 用来标识获取请求--验证用户名是否存在 , 格式不对请求失败*/
				case VERIFY_USERNAME_RESULT_FAILED : {
					Toast.makeText(MyProfileActivity.this, "用户名格式不对请求失败，请重试", Toast.LENGTH_LONG).show();
					break;
				}
				
				/* 用来标识获取请求--验证用户名--请求失败*/
				case REQUEST_RESULT_FAILED : {
					Toast.makeText(MyProfileActivity.this, "请求失败，请重试", Toast.LENGTH_LONG).show();
					break;
				}
				
				/* 用来标识获取请求--身份证号是否能使用的结果 */
				case VERIFY_IDCARD_RESULT_EXIST: {
					Toast.makeText(MyProfileActivity.this, "身份证号已存在！", Toast.LENGTH_LONG).show();
					break;
				}
				
				/* 用来标识获取请求--手机号是否能使用的结果 */
				case VERIFY_PHONE_RESULT_USABLE: {
					Toast.makeText(MyProfileActivity.this, "您填写的手机号已被使用！", Toast.LENGTH_LONG).show();
					break;
				}
				
				/* 用来标识保存个人信息--失败 */
				case SAVE_PROFILE_INFO_FAILED: {
					UIHelper.showToast(MyProfileActivity.this, "保存失败", Toast.LENGTH_LONG);
					break;				
				}
					
				/* 用来标识保存个人信息--成功 */
				case SAVE_PROFILE_INFO_SUCCESS: {
					// The form is refilled from the server's copy, but the field `user` is not
					// replaced, so later saves still send the locally changed object.
					RegisteredUser ru = (RegisteredUser) msg.obj;
					initData (ru);
					UIHelper.showToast(MyProfileActivity.this, "保存成功", Toast.LENGTH_SHORT);
					break;
				}
				
				/* 用来标识用户图片信息更新成功*/
				case USERPHOTO_UPDATA_RESULT_SUCCESS: {
					// Decodes the server bytes, scales them to a square whose side is the view's
					// measured width, and caches the record under the current user's ID card
					// number.
					userPhoto = (RegisteredUserPhoto) msg.obj;
					Bitmap bt = BitmapFactory.decodeByteArray(userPhoto.getPhoto(), 0, userPhoto.getPhoto().length);
					photo.setImageBitmap(ImageUtils.zoomBitmap(bt, photo.getMeasuredWidth(), photo.getMeasuredWidth()));
					CacheManager.saveObject(MyProfileActivity.this, userPhoto, "reg_reg" + user.getIdCardNo());
					break;
				}
				
				/* 用来标识用户图片信息更新失败*/
				case USERPHOTO_UPDATA_RESULT_FAILED: {
					// On failure, the cached record read by `getPhoto` is drawn if there is one.
					// With no cache, the view is left unchanged.
					if (userPhoto != null) {
						Bitmap bt = BitmapFactory.decodeByteArray(userPhoto.getPhoto(), 0, userPhoto.getPhoto().length);
						photo.setImageBitmap(ImageUtils.zoomBitmap(bt, photo.getMeasuredWidth(), photo.getMeasuredWidth()));
					}	
					break;
				}
			}
		}
	};
	
	/**
	 * 改变头像
	 */
	public void changePhoto() {
		// Item 0 is the album and item 1 is the camera, matching the branches in
		// `imageChooseItem`.
		CharSequence[] items = {getString(R.string.img_from_album), getString(R.string.img_from_camera)};
		imageChooseItem(items);
	}
	
	/**
	 * 头像选择item
	 * @param items
	 */
	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("上传头像").setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {										
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {															
							startImagePick();
						} else if (item == 1) {
							startActionCamera();					
					}
				}
			}).create();
		
		imageDialog.show();
	}
	
	/**
	 * 选择图片裁剪
	 */
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// Request code 2 makes `onActivityResult` pass the picked image's URI to the crop step.
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
	}
	
	/**
	 * 相机拍照
	 */
	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The output URI is null when external storage is not mounted; the toast for that case is
		// shown by `getCameraTempFile`.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
        // Request code 1 makes `onActivityResult` crop the file at `origUri`.
        startActivityForResult(intent, 1);
	}
	
	/**
	 * 拍照后裁剪
	 * @param data 原始图片
	 */
	private void startActionCrop(Uri data) {
		// Asks for a 1:1 crop scaled to CROP×CROP and written to the file from
		// `getUploadTempFile`. Request code 0 then starts the upload.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("output", getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);// 输出图片大小
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, 0);
	}
	
	/**
     *只负责拍照后照片路径的获取,不做压缩处理
     */
    @SuppressLint("SimpleDateFormat")
	private Uri getCameraTempFile() {
    	Uri cropUri = null;
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	    	File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			
			// The "yyyyMMddHHmmss" stamp has second resolution, so two captures within the same
			// second reuse one file name.
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String cropFileName = "osc_camera_" + timeStamp + ".jpg";
			protraitPath = FILE_SAVEPATH + cropFileName;
			
			protraitFile = new File(protraitPath);
	    	this.cropUri = Uri.fromFile(protraitFile);
	    	// The camera file is kept in `origUri`, because the crop step will overwrite `cropUri`
	    	// and `protraitFile`.
	    	this.origUri = this.cropUri;
	    	cropUri = this.cropUri;

    	} else {
    		UIHelper.ToastMessage(this, "无法保存上传的头像，请检查SD卡是否挂载");
    	}
    	
    	return cropUri;
    }
    
    /**
     *裁剪后头像的保存路径
     */
    @SuppressLint("SimpleDateFormat")
	private Uri getUploadTempFile(Uri uri) {
    	Uri cropUri = null;
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    		
    		File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			
			// The extension comes from the source path. If the URI yields no path, the media store
			// is asked instead, and if still empty "jpg" is used. A ".png" source, for example,
			// gives "osc_crop_<stamp>.png".
			String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
			
			// If is not selected from folder
			if (StringUtil.isEmpty(thePath)) {
				thePath = ImageUtils.getAbsoluteImagePath(MyProfileActivity.this, uri);
			} 
			String ext = FileUtil.getFileFormat(thePath);
			ext = StringUtil.isEmpty(ext) ? "jpg" : ext;
			
	    	// 照片命名
			String cropFileName = "osc_crop_" + timeStamp + "." + ext;
	    	// 裁剪头像的绝对路径
	    	protraitPath = FILE_SAVEPATH + cropFileName;
	    	// Replacing `protraitFile` here is what makes the upload read the crop output and
	    	// later delete it, rather than the camera file.
	    	protraitFile = new File(protraitPath);
	    	this.cropUri = Uri.fromFile(protraitFile);
	    	
	    	cropUri = this.cropUri;
        }else {
        	UIHelper.ToastMessage(this, "无法保存上传的头像，请检查SD卡是否挂载");
        }
    	return cropUri;
    }
    
    /**
     * 上传新照片
     */  
	
	@SuppressLint("HandlerLeak")
	private void uploadNewPhoto() {
		// The photo goes under the ID card number checked when it was tapped, saved or not yet.
		final String idCardNo = idcard.getText().toString().trim();
		// This local Handler hides the field `handler` and handles only upload results. It is
		// built on the main thread, so its callbacks can update views.
		Handler handler = new Handler () {

			@Override
			public void handleMessage(Message msg) {
				
				if (loading != null) {
			       	 loading.dismiss();
				}
				
				// Success needs both code 1 and a non-null record. If the server returns null, the
				// only effect is that the loading dialog is dismissed.
				if (msg.what == 1 && msg.obj != null) {
					UIHelper.ToastMessage(MyProfileActivity.this, "头像更改成功！");
					photo.setImageBitmap(protraitBitmap);			
                    // 删除临时图片
                    try {
                    	// Deletes only the crop output; the original camera file is left in the
                    	// folder.
                    	protraitFile.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
                    RegisteredUserPhoto p = (RegisteredUserPhoto) msg.obj;
                    userPhoto = p;
                    // The cache entry is keyed by the ID card number read when the upload began,
                    // which may differ from the user's saved number.
                    CacheManager.deleteCache(MyProfileActivity.this, "reg_reg" + idCardNo);
                    CacheManager.saveObject(MyProfileActivity.this, p, "reg_reg" + idCardNo);
				
				} else if (msg.what == -1 && msg.obj != null) {					
					// the loading dialog is gone by now, so the failure is told in a toast
					UIHelper.ToastMessage(MyProfileActivity.this, "上传出错·");
				}  else if (msg.what == -2) {
					UIHelper.ToastMessage(MyProfileActivity.this, "图像不存在，上传失败·");
				}
			}
		};
		
		// The loading dialog is shown before the worker starts; the handler dismisses it on every
		// reply.
		if (loading != null) {
       	 loading.setLoadText("正在上传头像···");
       	 loading.show();
		}
        
        new Thread(){
            @Override
            public void run() {
            	// 裁剪后的图片不存在则提示上传失败
            	if (!StringUtil.isEmpty(protraitPath) && protraitFile.exists()) {
            		// The cropped file is loaded as a CROP×CROP thumbnail. If there is no path or
            		// file, the bitmap is cleared so an earlier upload is not sent again.
            		protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, CROP, CROP);
            	} else {
            		// no bitmap of an earlier upload is sent again
            		protraitBitmap = null;
            		// Hides the dialog from the worker thread. Code -2 is still sent afterwards
            		// and shows its toast.
            		runOnUiThread(new Runnable() {
            			@Override
            			public void run() {	
            				loading.setLoadText("图像不存在，上传失败·");
            				loading.hide();   		
            			}
            		});
            	}
            	
                if (protraitBitmap != null) {
                	Message msg = new Message();                           	        	
                	try {
                		ByteArrayOutputStream os = new ByteArrayOutputStream();
						// 压缩图片
						protraitBitmap.compress(Bitmap.CompressFormat.PNG, 30, os);
						//向服务器上传图片
						RegisteredUserPhoto p;
						// With no photo loaded or uploaded yet, a new record is created under the
						// checked ID card number. Otherwise the existing record is sent with its
						// bytes replaced.
						if (userPhoto == null) {
							RegisteredUserPhoto photo = new RegisteredUserPhoto();
							photo.setIdCardNo(idCardNo);						
							photo.setPhoto(os.toByteArray());
							p = UIHelper.creatUserPhoto(photo);
							
						} else {
							userPhoto.setPhoto(os.toByteArray());
							p = UIHelper.uploadUserPhoto(userPhoto);
						}
						
						msg.what = 1;
						msg.obj = p;
					} catch (Exception e) {
						msg.what = -1;
						msg.obj = e;
					}
					// Code 1 carries the server's record, which may be null, and code -1 carries
					// the caught exception.
					handler.sendMessage(msg);
                }else {
                	Message msg = new Message();
                	msg.what = -2;
					handler.sendMessage(msg);
                }               
            }               
        }.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the photo chain simply stops at that step.
		if (resultCode == RESULT_OK) { 
            switch (requestCode) {
            
            /* 相册选择照片 */
            case 2:
				// The album returns the chosen image's content URI in the result intent.
				startActionCrop(data.getData());
				break;
				
			/* 拍照 */
            case 1:    
                // The camera wrote into `origUri` through `EXTRA_OUTPUT`, so that file, not the
                // intent data, is cropped.
                startActionCrop(origUri);
				break;
				
			/* 裁剪完成 */
			case 0:
				// The crop output is already in the file named by `protraitPath`, so the upload
				// reads it from there.
				uploadNewPhoto();
				break;
			default:
				break;
            }
        }
	}
	
}
