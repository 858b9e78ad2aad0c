/*
 * Lists one patient's uploaded lab and prescription photos and uploads a new one with the typed
 * description. The flow matches the ECG photo screen: pick an image, read its bytes with
 * readImage, send them in a background task, and reload the list with a new ListTask after
 * success. readImage is shared with that screen and loads the whole image into memory.
 */
package com.selbetor.chatui.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.adapter.PatientInfoUploadAdapter;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.shared.datamodel.Patient;
import com.selbetor.shared.datamodel.PatientUploadPhoto;
import com.selbetor.shared.datamodel.ResultPassHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * 用户（extra "patient"）上传的化验单和处方图片：列出、上传，行内可看大图和删除。
 */
public class PatientImageActivity extends BaseActivity {

	private Patient patient;
	/**
	 * Read when the picked image comes back, so the text typed before picking is what gets sent.
	 */
	private EditText desc;
	private PatientInfoUploadAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_image);
		patient = (Patient) getIntent().getSerializableExtra("patient");
		desc = (EditText) findViewById(R.id.patient_image_desc);
		adapter = new PatientInfoUploadAdapter(this);
		ListView list = (ListView) findViewById(R.id.patient_image_list);
		list.setEmptyView(findViewById(R.id.patient_image_empty));
		list.setAdapter(adapter);
		new ListTask().execute();
	}

	class ListTask extends AsyncTask<Void, Void, List<PatientUploadPhoto>> {
		@Override
		protected List<PatientUploadPhoto> doInBackground(Void... params) {
			// Fetched by the patient's id; uploads below carry the ID card number instead.
			return UIHelper.getListById(patient.getId());
		}

		@Override
		protected void onPostExecute(List<PatientUploadPhoto> result) {
			if (result != null) {
				adapter.setLists(result);
			}
		}
	}

	/** 选一张图片，选好后在 onActivityResult 里上传。 */
	public void upload(View view) {
		startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick sends nothing and keeps the typed description.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		PatientUploadPhoto pup = new PatientUploadPhoto();
		pup.setPatientId(patient.getIdCardNo());
		// An empty description is sent as an empty string, not null.
		pup.setDescription(desc.getText().toString().trim());
		pup.setPhoto(readImage(this, data.getData()));
		if (pup.getPhoto() == null) {
			Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		new AsyncTask<PatientUploadPhoto, Void, ResultPassHelper>() {
			@Override
			protected ResultPassHelper doInBackground(PatientUploadPhoto... params) {
				return UIHelper.uploadPatientInfo(params[0]);
			}

			@Override
			protected void onPostExecute(ResultPassHelper result) {
				// 成功时 name 为 "success"，value 为新图片的 id。
				if (result != null && "success".equals(result.getName())) {
					Toast.makeText(PatientImageActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
					// Cleared only after success, so a failed upload keeps the text for a retry.
					desc.setText("");
					new ListTask().execute();
				} else {
					Toast.makeText(PatientImageActivity.this, "上传失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(pup);
	}

	/** 读出所选图片的全部字节；读不出时为 null（心电图片页也用）。 */
	static byte[] readImage(Context context, Uri uri) {
		try {
			// An unreadable uri, or a null stream from the resolver, ends in the catch below and
			// gives null.
			InputStream in = context.getContentResolver().openInputStream(uri);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Reads in 8 KB chunks until read reports end of stream (-1), appending only the n
			// bytes actually read each time.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			// An empty file gives an empty array, not null, so the callers' null check lets it
			// through.
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
