/*
 * Drives the patient screens the way a user reaches them: log in, open the patient list from the
 * main screen, then the bind form, a patient's info form, or the picture screens that form opens.
 * The helpers patientList, bindForm, patientScreen and patientInfo only chain screens started from
 * one another and keep no state, so each test starts from a fresh login. Results are checked on
 * the screens and also through UIHelper reads of what the platform stored, so a step that only
 * changed the screen would still fail. Ordinary pictures and ECG pictures share one upload, view
 * and delete routine, chosen by the list id.
 */
package com.selbetor.chatui.activity.profile;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selbetor.chatui.JobTest;
import com.selbetor.chatui.activity.MainFunctionActivity;
import com.selbetor.chatui.adapter.PatientECGImgAdapter;
import com.selbetor.chatui.adapter.PatientInfoUploadAdapter;
import com.selbetor.chatui.adapter.PatientsAdapater;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.shared.datamodel.ECGPhoto;
import com.selbetor.shared.datamodel.PatientUploadPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 14: my patients, binding one the platform holds, and their pictures and ECG pictures; a bad ID number is refused. */
@RunWith(RobolectricTestRunner.class)
public class PatientJobTest extends JobTest {

	/** Opens the patient list from the main screen. */
	private ActivityController<MyPatientActivity> patientList(MainFunctionActivity main) {
		// The click handler is called directly with a null view. MyPatientActivity is then built
		// from the intent that started(main) returns and taken through setup(), which runs create,
		// start and resume.
		main.onCaseClicked(null);
		return Robolectric.buildActivity(MyPatientActivity.class, started(main)).setup();
	}

	/** Opens the empty bind form from the patient list's bind button. */
	private BindPatientActivity bindForm(MyPatientActivity list) {
		// The bind button is clicked on the list, and the form opened from it is returned, so the
		// form's parent is the live list.
		click(list, R.id.my_patient_bind);
		return open(list, BindPatientActivity.class);
	}

	@Test
	public void newUserBindsAPatient() throws Exception {
		register("13700137051", "110105199001010512", "刘洋", "pw1234");
		ActivityController<MyPatientActivity> list = patientList(open(logIn("110105199001010512", "pw1234"), MainFunctionActivity.class));
		BindPatientActivity bind = bindForm(list.get());
		// The list is paused and stopped while the form is in front. restart().resume() below then
		// runs the list's return path, and that path must show the new patient.
		list.pause().stop();
		// a patient the platform does not hold is refused; the seed's unbound one binds with its device
		type(bind, R.id.bind_patient_idcard, "110105196001010017");
		type(bind, R.id.bind_patient_deviceno, "SN-20001");
		click(bind, R.id.bind_patient_btn);
		waitForMessage("绑定失败");
		type(bind, R.id.bind_patient_idcard, "110105194808080623");
		click(bind, R.id.bind_patient_btn);
		waitForMessage("绑定成功");
		// A successful bind fills the patient details on the same form, so these checks read from
		// bind and not from a new screen.
		assertEquals("孙秀兰", ((TextView) bind.findViewById(R.id.patient_info_name)).getText().toString());
		assertEquals("110105194808080623", ((TextView) bind.findViewById(R.id.patient_info_idcard)).getText().toString());
		assertEquals("女", ((TextView) bind.findViewById(R.id.patient_info_sex)).getText().toString());
		// Reading the user back through UIHelper shows that the bind was stored and not only
		// shown.
		assertEquals(1, UIHelper.getRegisteredUser("110105199001010512").getPatients().size());
		// back on the list, the new patient is listed
		bind.back(null);
		list.restart().resume();
		ListView rows = (ListView) list.get().findViewById(R.id.patient_lists);
		// getView with a null convertView builds row 0 afresh from the adapter's data, the same
		// way the ListView would.
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("孙秀兰", text(rows.getAdapter().getView(0, null, rows), R.id.patients_item_name));
	}

	@Test
	public void badIdNumberIsRefused() throws Exception {
		BindPatientActivity bind = bindForm(patientList(mainScreen()).get());
		type(bind, R.id.bind_patient_idcard, "110105194808080624");
		type(bind, R.id.bind_patient_deviceno, "SN-20001");
		// No wait follows the click, so the ID check must answer on the click itself, before any
		// call to the platform.
		click(bind, R.id.bind_patient_btn);
		assertEquals("身份证号有误", toastText());
	}

	@Test
	public void picturesAreUploadedViewedAndDeleted() throws Exception {
		uploadViewDelete(patientScreen(R.id.patient_info_nomalimg, PatientImageActivity.class), R.id.patient_image_list);
	}

	@Test
	public void ecgPicturesAreUploadedViewedAndDeleted() throws Exception {
		uploadViewDelete(patientScreen(R.id.patient_info_ecgimg, PatientECGImgActivity.class), R.id.patient_ecg_list);
	}

	/** The patient's info screen from the list row, then the picture screen its button opens. */
	private <T extends Activity> T patientScreen(int button, Class<T> screen) throws Exception {
		BindPatientActivity info = patientInfo();
		click(info, button);
		return open(info, screen);
	}

	/**
	 * Uploads one picture, opens it large, deletes it, and counts rows against the platform's list
	 * for patient 1 as read before the upload. For example, if the platform holds 3 pictures, the
	 * list must reach 4 after the pick and return to 3 after the delete. The ECG list id selects
	 * the ECG getter and upload button; any other id selects the ordinary picture ones.
	 */
	private void uploadViewDelete(Activity screen, int listId) throws Exception {
		final ListView list = (ListView) screen.findViewById(listId);
		boolean ecg = listId == R.id.patient_ecg_list;
		final int before = (ecg ? UIHelper.getECGPhotoListById(1L) : UIHelper.getListById(1L)).size();
		screen.findViewById(ecg ? R.id.patient_ecg_upload : R.id.patient_image_upload).performClick();
		// answerPick gives the screen the result of the picture pick that the upload button
		// started.
		answerPick(screen);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == before + 1;
			}
		});
		// the newest picture comes first: view it large, then delete it
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.patient_upload_scanbtn).performClick();
		final PatientUploadBigImage big = open(screen, PatientUploadBigImage.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The large view counts as ready only once its image view holds a drawable, which
				// means the picture has been loaded.
				return ((android.widget.ImageView) big.findViewById(R.id.image)).getDrawable() != null;
			}
		});
		// The delete goes through the row inflated from the picture screen's adapter, not through
		// the large-picture screen opened above.
		row.findViewById(R.id.patient_upload_delbtn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == before;
			}
		});
	}

	@Test
	public void listsHandedBackToTheirAdaptersKeepTheirRows() throws Exception {
		MyPatientActivity screen = patientList(mainScreen()).get();
		PatientsAdapater patients =
				(PatientsAdapater) ((ListView) screen.findViewById(R.id.patient_lists)).getAdapter();
		assertEquals(1, patients.getCount());
		// Handing an adapter its own list back must keep the row count, which checks that the
		// setter does not empty the list it is about to copy from.
		patients.setUserList(patients.getUserList());
		assertEquals(1, patients.getCount());
		PatientInfoUploadAdapter pictures = new PatientInfoUploadAdapter(screen);
		// Hand-made adapters with one empty photo each need no platform call, so only the list
		// handling is tested.
		pictures.addInfo(new PatientUploadPhoto());
		pictures.setLists(pictures.getLists());
		assertEquals(1, pictures.getCount());
		PatientECGImgAdapter ecg = new PatientECGImgAdapter(screen);
		ecg.addInfo(new ECGPhoto());
		ecg.setLists(ecg.getLists());
		assertEquals(1, ecg.getCount());
	}

	@Test
	public void aRefusedPictureDeleteClosesTheDialogAndSaysSo() throws Exception {
		PatientImageActivity screen = patientScreen(R.id.patient_info_nomalimg, PatientImageActivity.class);
		// a picture the platform no longer holds, e.g. deleted meanwhile on another phone
		PatientInfoUploadAdapter adapter = new PatientInfoUploadAdapter(screen);
		// Gson fills only id 999 and patientId "1". The delete therefore names a picture the test
		// expects the platform to refuse.
		adapter.addInfo(new Gson().fromJson("{\"id\":999,\"patientId\":\"1\"}",
				PatientUploadPhoto.class));
		adapter.getView(0, null, (ListView) screen.findViewById(R.id.patient_image_list))
				.findViewById(R.id.patient_upload_delbtn).performClick();
		waitForMessage("删除失败，请重试");
		// After the failure message, the latest dialog Robolectric recorded must no longer be
		// showing, so the failure path closes what the delete opened.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aWeightThatIsNoWholeNumberIsRefused() throws Exception {
		BindPatientActivity info = patientInfo();
		type(info, R.id.patient_info_weight, "6.5");
		click(info, R.id.title_save);
		assertEquals("输入的体重有误！", toastText());
		// a space before the unit is no fault
		type(info, R.id.patient_info_weight, "65 kg");
		click(info, R.id.title_save);
		waitForMessage("更改成功");
		// The stored weight is the whole number without its unit: "65 kg" is saved as 65.
		assertEquals(65, UIHelper.getPatientByIDNo("110105195503150023").getWeight());
	}

	@Test
	public void aHeightWithLettersIsRefused() throws Exception {
		BindPatientActivity info = patientInfo();
		type(info, R.id.patient_info_height, "1m7");
		click(info, R.id.title_save);
		assertEquals("输入的身高有误！", toastText());
	}

	/** The info screen of the seed's patient 李秀英, from the list row, once filled. */
	private BindPatientActivity patientInfo() throws Exception {
		View row = patientRow("李秀英");
		row.findViewById(R.id.patients_item_profbtn).performClick();
		// The row's context is taken as the activity that started the info screen.
		final BindPatientActivity info = open((Activity) row.getContext(), BindPatientActivity.class);
		// The form fills after it loads, so the wait lasts until the name field shows the expected
		// patient.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "李秀英".equals(((TextView) info.findViewById(R.id.patient_info_name)).getText().toString());
			}
		});
		return info;
	}
}
