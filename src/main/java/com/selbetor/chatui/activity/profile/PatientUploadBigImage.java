/*
 * Shows a full-size patient-uploaded photo in a PhotoView. The "type" extra picks an ECG photo or
 * an ordinary one. onCreate first looks for a cached ECGPhoto or PatientUploadPhoto under a key
 * built from the type prefix and the "id" extra, and decodes its bytes at once. Only when nothing
 * usable is cached does it start ImgTask, which fetches the photo off the main thread, writes it
 * under the same key and then decodes it. isDownloaded is set once an image is shown.
 */
package com.selbetor.chatui.activity.profile;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.CacheManager;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.photoview.PhotoView;
import com.selbetor.shared.datamodel.ECGPhoto;
import com.selbetor.shared.datamodel.PatientUploadPhoto;

import java.util.Map;

/**
 * 患者上传的病例心电图图片
 * 点击显示大图
 *
 */
public class PatientUploadBigImage extends BaseActivity implements  View.OnClickListener{

	private PhotoView photoView;
	private ProgressBar loadLocalPb;
	private boolean isDownloaded;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_show_big_image);
		super.onCreate(savedInstanceState);
		photoView=(PhotoView)findViewById(R.id.image);
		loadLocalPb=(ProgressBar)findViewById(R.id.pb_load_local);
		// type must be set before both the cache lookup and ImgTask, since both branch on it. The
		// id defaults to 0 when the extra is missing.
		type=getIntent().getStringExtra("type");
		photoView.setOnClickListener(this);
		long id=getIntent().getLongExtra("id", 0);
		//先从缓存中读取原始图片，没有则下载
		if(type.equals("ecg")){
			ECGPhoto ep=(ECGPhoto)CacheManager.readObject(this, "reg_pati_ecg"+id);
			if(ep!=null && ep.getPhoto()!=null){
				Bitmap bitmap= BitmapFactory.decodeByteArray(ep.getPhoto(), 0, ep.getPhoto().length);
				photoView.setImageBitmap(bitmap);
				isDownloaded=true;
				return;
			}
		}else if(type.equals("nomal")){
			PatientUploadPhoto pup=(PatientUploadPhoto)CacheManager.readObject(this, "reg_pati_nomal"+id);
			if(pup!=null && pup.getPhoto()!=null){
				Bitmap bitmap= BitmapFactory.decodeByteArray(pup.getPhoto(), 0, pup.getPhoto().length);
				photoView.setImageBitmap(bitmap);
				isDownloaded=true;
				return;
			}
		}
		// Reached when no cached object, or no photo bytes, was found for the key.
		new ImgTask().execute(id);

	}
	@Override
	public void onBackPressed() {
		// Back does nothing until an image has been shown, so a slow or failed load cannot be left
		// with the back key.
		if(isDownloaded){
			finish();

		}
	}

	private String type;

	@Override
	public void onClick(View v) {
			// A tap on the image always closes the screen, loaded or not.
			finish();
	}
	/**
	 * 获取心电图或非心电图的原始图片
	 *
	 */

	class ImgTask extends AsyncTask<Long, Void, Map<String, Object>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadLocalPb.setVisibility(View.VISIBLE);
			photoView.setVisibility(View.GONE);
		}

		@Override
		protected Map<String, Object> doInBackground(Long... params) {
			Map<String, Object> map=null;
			// Any type other than "ecg" fetches an ordinary photo here.
			if(type.equals("ecg")){
				map=UIHelper.getECGPhotoById(params[0]);
			}else{
				map=UIHelper.getNomalPhotoById(params[0]);
			}

			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// Restores the views hidden in onPreExecute before the result is examined.
			loadLocalPb.setVisibility(View.GONE);
			photoView.setVisibility(View.VISIBLE);
			// Code 200 means the "result" entry holds the photo object. Any other code shows the
			// "msg" text through finishDialog.
			if((Integer)result.get("code")==200){
				byte[] imgByte=null;
				if(type.equals("ecg")){
					ECGPhoto ep=(ECGPhoto)result.get("result");
					imgByte=ep.getPhoto();
					//缓存图片数据
					boolean saveRP=CacheManager.saveObject(PatientUploadBigImage.this, ep, "reg_pati_ecg"+ep.getId());
					System.out.println("缓存心电图片结果："+saveRP);
				}else if(type.equals("nomal")){
					PatientUploadPhoto pup=(PatientUploadPhoto)result.get("result");
					imgByte=pup.getPhoto();
					//缓存图片数据
					boolean saveRP=CacheManager.saveObject(PatientUploadBigImage.this, pup, "reg_pati_nomal"+pup.getId());
					System.out.println("缓存心电图片结果："+saveRP);
				}
				Bitmap bitmap=BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
				photoView.setImageBitmap(bitmap);
				isDownloaded=true;
			}else{
				String msg=(String)result.get("msg");
				finishDialog(msg);
			}
		}

	}

}
