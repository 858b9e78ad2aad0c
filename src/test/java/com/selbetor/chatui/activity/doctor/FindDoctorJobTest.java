/*
 * Tests the find-doctor screen opened from the main screen. Its list lives in a fragment that is
 * swapped inside fragment_container when the city, title or recommendation filter changes. The
 * helpers therefore flush pending fragment transactions before reading the list, and use the
 * current fragment as the pull listener to drive load-more and refresh. Filters are chosen by
 * clicking a filter label and picking a row from the popup it shows. The location comes from
 * system properties set for the whole class.
 */
package com.selbetor.chatui.activity.doctor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.JobTest;
import com.selbetor.chatui.activity.MainFunctionActivity;
import com.selbetor.chatui.adapter.FindDoctorAdapter;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.widget.SwipyRefreshLayout;
import com.selbetor.shared.datamodel.Doctor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

/** Job 6: finding doctors by the located or a picked city, by title and by recommendation, with paging. */
@RunWith(RobolectricTestRunner.class)
public class FindDoctorJobTest extends JobTest {

	/** The device is in Guangzhou (read by the location stand-in when the app starts). */
	@BeforeClass
	public static void locate() {
		System.setProperty("location.province", "广东省");
		System.setProperty("location.city", "广州市");
	}

	@AfterClass
	public static void unlocate() {
		// System properties are process-wide, so they are cleared after the class and other test
		// classes never see this city.
		System.clearProperty("location.province");
		System.clearProperty("location.city");
	}

	@Test
	public void findsDoctorsOfTheLocatedCityAndOfAPickedCity() throws Exception {
		FindTheDoctorActivity find = openSearch();
		// The city filter starts at the located city.
		assertEquals("广州市", ((TextView) find.findViewById(R.id.filter_tv_city)).getText().toString());
		waitForRows(list(find), 2);
		assertEquals("黄海", doctor(find, 0).getName());
		click(find, R.id.filter_tv_city);
		// The province is picked first; the district is then picked from the latest popup.
		pick(R.id.find_provice, "上海市");
		pick(R.id.find_city, "黄浦区");
		waitForRows(list(find), 2);
		assertEquals("陈明", doctor(find, 0).getName());
		assertEquals("黄浦区", ((TextView) find.findViewById(R.id.filter_tv_city)).getText().toString());
	}

	@Test
	public void findsDoctorsByTitle() throws Exception {
		FindTheDoctorActivity find = openSearch();
		click(find, R.id.filter_tv_title);
		pick(R.id.filter_spinner_list, "副主任医师");
		waitForRows(list(find), 2);
		assertEquals("赵丽", doctor(find, 0).getName());
		assertEquals("黄海", doctor(find, 1).getName());
		// performItemClick with a null view opens the row's detail, which carries that row's
		// Doctor as the doctor extra.
		list(find).performItemClick(null, 0, 0);
		assertEquals("赵丽", ((Doctor) open(find, DoctorDetailActivity.class).getIntent().getSerializableExtra("doctor")).getName());
	}

	@Test
	public void recommendedDoctorsLoadMoreAndRefresh() throws Exception {
		FindTheDoctorActivity find = openSearch();
		click(find, R.id.filter_tv_banner);
		waitForRows(list(find), 10);
		assertEquals("王建国", doctor(find, 0).getName());
		// The first load shows 10 recommended doctors. onLoad(1) brings the one remaining doctor
		// (10 to 11 rows), onLoad(2) finds none left and toasts, and onRefresh(0) goes back to the
		// first 10.
		pull(find).onLoad(1);
		waitForRows(list(find), 11);
		pull(find).onLoad(2);
		assertEquals("没有更多医生了", toastText());
		pull(find).onRefresh(0);
		waitForRows(list(find), 10);
	}

	@Test
	public void aCityWithoutDoctorsSaysSo() throws Exception {
		FindTheDoctorActivity find = openSearch();
		waitForRows(list(find), 2);
		click(find, R.id.filter_tv_city);
		pick(R.id.find_provice, "天津市");
		pick(R.id.find_city, "和平区");
		// A city without doctors shows the no-doctors message and an empty list. A refresh then
		// reports the list is already current.
		waitForMessage("没有医生");
		assertEquals(0, list(find).getAdapter().getCount());
		pull(find).onRefresh(0);
		assertEquals("已经是最新的医生", toastText());
	}

	@Test
	public void withoutALocatedCityTheSearchAsksForOne() throws Exception {
		// Clearing the application's lastLocation field by reflection leaves no located city, so
		// opening the search asks for a city in a dialog.
		ReflectionHelpers.setField(AppPatientApplication.getInstance(), "lastLocation", null); // nothing located
		openSearch();
		assertEquals("没有获取到当前城市，请选择城市查询", dialogMessage());
	}

	@Test
	public void aTitleListOpenedOfflineDoesNotRefreshOnAnEarlierListsState() throws Exception {
		FindTheDoctorActivity find = openSearch();
		// mState is static, so a value set by one list outlives it. STATE_REFRESH is set before
		// the title list is opened.
		FinDoctorByTitleFragment.mState = FinDoctorByTitleFragment.STATE_REFRESH; // left by an earlier full list
		// Clearing the active network makes the title list open offline.
		Shadows.shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(find, R.id.filter_tv_title);
		pick(R.id.filter_spinner_list, "主治医师");
		// Called only to flush the fragment switch, so pull() returns the title fragment.
		list(find);
		pull(find).onRefresh(0);
		// The refresh must give the already-current toast and must not act on the stale state.
		assertEquals("已经是最新的医生", toastText());
	}

	@Test
	public void aDoctorListHandedBackToItsAdapterKeepsItsRows() throws Exception {
		FindTheDoctorActivity find = openSearch();
		waitForRows(list(find), 2);
		FindDoctorAdapter adapter = (FindDoctorAdapter) list(find).getAdapter();
		// Handing the adapter its own list back must keep both rows.
		adapter.setList(adapter.getList());
		assertEquals(2, adapter.getCount());
	}

	private FindTheDoctorActivity openSearch() throws Exception {
		MainFunctionActivity main = mainScreen();
		// The handler is called with null in place of the clicked view.
		main.findDoctors(null);
		return open(main, FindTheDoctorActivity.class);
	}

	/** Taps the row of the open popup's list that shows the given name. */
	private static void pick(int listId, String name) {
		// The latest popup is the one the filter click just showed.
		PopupWindow popup = Shadows.shadowOf(app()).getLatestPopupWindow();
		ListView l = (ListView) popup.getContentView().findViewById(listId);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// Rows are matched by toString, so the popup's items must render as their names.
			if (name.equals(l.getAdapter().getItem(i).toString())) {
				l.performItemClick(null, i, i);
				return;
			}
		}
		// A missing name fails with that name in the message.
		throw new AssertionError(name + " not listed");
	}

	/** The shown list's pull listener (SwipyRefreshLayout calls it on a pull down or up). */
	private static SwipyRefreshLayout.OnRefreshListener pull(FindTheDoctorActivity find) {
		// The fragment currently in fragment_container is cast to the listener; the cast fails if
		// the shown list does not implement it.
		return (SwipyRefreshLayout.OnRefreshListener) find.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** The shown list, after any pending switch of the list fragment. */
	private static ListView list(FindTheDoctorActivity find) {
		// Fragment commits run later. Executing them now makes findViewById see the new list
		// instead of the one it replaced.
		find.getSupportFragmentManager().executePendingTransactions();
		return (ListView) find.findViewById(R.id.findoctor_list);
	}

	private static Doctor doctor(FindTheDoctorActivity find, int row) {
		return (Doctor) list(find).getAdapter().getItem(row);
	}
}
