/*
 * Lists one patient's ECG photos and uploads a new one picked from the gallery. upload starts the
 * picker. onActivityResult reads the chosen image into bytes with PatientImageActivity.readImage
 * and sends it in a background task. A successful upload runs ListTask again so the new photo
 * appears. The list is fetched by the patient's id, while uploads carry the ID card number as the
 * patient id.
 */
package com.selbetor.chatui.activity.profile;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.adapter.PatientECGImgAdapter;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.shared.datamodel.ECGPhoto;
import com.selbetor.shared.datamodel.Patient;
import com.selbetor.shared.datamodel.ResultPassHelper;

import java.util.List;

/**
 * 用户（extra "patient"）上传的心电图片：列出、上传，行内可看大图和删除。
 */
public class PatientECGImgActivity extends BaseActivity {

	private Patient patient;
	private PatientECGImgAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_ecg_img);
		patient = (Patient) getIntent().getSerializableExtra("patient");
		adapter = new PatientECGImgAdapter(this);
		ListView list = (ListView) findViewById(R.id.patient_ecg_list);
		list.setEmptyView(findViewById(R.id.patient_ecg_empty));
		list.setAdapter(adapter);
		new ListTask().execute();
	}

	class ListTask extends AsyncTask<Void, Void, List<ECGPhoto>> {
		@Override
		protected List<ECGPhoto> doInBackground(Void... params) {
			// Runs off the main thread; a null result leaves the current list shown.
			return UIHelper.getECGPhotoListById(patient.getId());
		}

		@Override
		protected void onPostExecute(List<ECGPhoto> result) {
			if (result != null) {
				adapter.setLists(result);
			}
		}
	}

	/** 选一张图片，选好后在 onActivityResult 里上传。 */
	public void upload(View view) {
		// Request code 1; it is the only request this screen makes, and onActivityResult does not
		// check it.
		startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one with no data, uploads nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		ECGPhoto photo = new ECGPhoto();
		photo.setPatientId(patient.getIdCardNo());
		photo.setPhoto(PatientImageActivity.readImage(this, data.getData()));
		// Stops before any network call when the image bytes cannot be read.
		if (photo.getPhoto() == null) {
			Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		new AsyncTask<ECGPhoto, Void, ResultPassHelper>() {
			@Override
			protected ResultPassHelper doInBackground(ECGPhoto... params) {
				return UIHelper.uploadPatientECGInfo(params[0]);
			}

			@Override
			protected void onPostExecute(ResultPassHelper result) {
				// 成功时 name 为 "success"，value 为新图片的 id。
				if (result != null && "success".equals(result.getName())) {
					Toast.makeText(PatientECGImgActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
					// A fresh ListTask is needed because each AsyncTask instance can run only
					// once.
					new ListTask().execute();
				} else {
					Toast.makeText(PatientECGImgActivity.this, "上传失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(photo);
	}
}
