/*
 * Robolectric tests that drive the home screen's sections menu the way a user would. Each test
 * reaches a section through section(), taps its screens and then waits with until() for the
 * fragment that App.shown(main) returns to show the expected row texts. The activity main and the
 * helpers until, texts, title, click, row, list, back, dialogText, newMember and navButton come in
 * statically from HomeFeedJobsTest, so both classes work on the same activity. The local helpers
 * look up views in whichever fragment is shown at the moment of the call, so each one must run
 * only after its screen has been reached. Lists are compared as flat lists of every text of every
 * row, in order.
 */
package com.drareno;

import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;

import com.drareno.activity.IDLoginActivity;
import com.drareno.pull.lib.AppsPullToRefreshGridView;
import com.drareno.tabs.main.IDMain1Level1Fragment;
import com.drareno.tabs.main.IDMain2Level2Fragment;
import com.drareno.tabs.main.IDMain3Level1Fragment;
import com.drareno.tabs.main.IDMain3Level2EnterpriseListFragment;
import com.drareno.tabs.main.IDMain3Level2SocietyListFragment;
import com.drareno.tabs.main.IDMain5Level1Fragment;
import com.drareno.tabs.main.IDMain5Level2PostDesignFragment;
import com.drareno.tabs.main.IDMain8Level1Fragment;
import com.drareno.tabs.main.IDMainMenuFragment;
import com.drareno.tabs.main.detail.IDMainChooseAreaFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.drareno.HomeFeedJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeSectionsJobsTest {

	@Test
	public void theMenuOpensNewsByColumnBarAndCategoriesByTile() {
		section(R.id.mainButton1);
		assertTrue(App.shown(main) instanceof IDMain1Level1Fragment);
		// The first heading's articles load without any bar tap; the wait ends only when the grid
		// holds exactly these two rows, in this order.
		until(() -> rows(grid()).equals(Arrays.asList("平面资讯1", "平面资讯2")));
		assertTrue(texts().containsAll(Arrays.asList("平面资讯", "工业资讯")));
		// bar(1) is the second heading, so tapping it swaps the grid's rows for that heading's
		// articles.
		bar(1).performClick();
		until(() -> rows(grid()).equals(Arrays.asList("工业资讯1", "工业资讯2")));
		// Grid position 1 is the second article, so the article screen that opens must show that
		// article's title among its texts.
		click(grid(), 1);
		until(() -> title().equals("动态正文") && texts().contains("工业资讯2"));
		back();
		// back from an article, the bar still marks the heading whose list is shown
		until(() -> !bar(1).isEnabled() && bar(0).isEnabled() && rows(grid()).equals(Arrays.asList("工业资讯1", "工业资讯2")));
		back();
		// After two backs the menu is shown again, so mainButton2 is looked up in the menu
		// fragment's view.
		App.shown(main).getView().findViewById(R.id.mainButton2).performClick();
		// The adapter stays null until the fragment sets it, so it is checked before the nine
		// category tiles are counted.
		until(() -> grid().getAdapter() != null && grid().getAdapter().getCount() == 9);
		click(grid(), 5); // column 15
		// The tile tap replaces the fragment before it returns, so this assert needs no wait.
		assertTrue(App.shown(main) instanceof IDMain2Level2Fragment);
		until(() -> rows(grid()).equals(Arrays.asList("产品包装作品1", "产品包装作品2")));
		click(grid(), 0);
		until(() -> title().equals("动态正文") && texts().contains("产品包装作品1"));
	}

	@Test
	public void enterprisesByAreaAndTheirCategoryCells() {
		section(R.id.mainButton3);
		// The section opens with no area chosen.
		until(() -> list().getAdapter().getCount() == 4); // category cells, 3 enterprises
		chooseArea("上海");
		// After the 上海 filter only two rows are left: the category-cell row and one enterprise.
		until(() -> App.shown(main) instanceof IDMain3Level1Fragment && list().getAdapter().getCount() == 2);
		assertTrue(App.texts(row(list(), 1)).contains("上海空间设计事务所"));
		// Row 0 is the category-cell row; tabLayout1 is the cell that opens the society list.
		row(list(), 0).findViewById(R.id.tabLayout1).performClick();
		assertTrue(App.shown(main) instanceof IDMain3Level2SocietyListFragment);
		until(() -> texts().contains("上海室内设计协会"));
		back();
		row(list(), 0).findViewById(R.id.tabLayout5).performClick(); // 空间设计, in the chosen area too
		// The enterprise list keeps the column of the tapped cell in fragmentInfo, and its rows
		// must still follow the area chosen earlier.
		assertEquals("27", ((IDMain3Level2EnterpriseListFragment) App.shown(main)).fragmentInfo.getColumnId());
		until(() -> texts().contains("上海空间设计事务所"));
	}

	@Test
	public void worksByColumnAndAreaAndKnowledgeBySoftware() {
		section(R.id.mainButton4);
		until(() -> rows(list()).equals(Arrays.asList("室内作品1", "室内作品2")));
		chooseArea("上海");
		// Choosing 上海 narrows the first heading's two works to one.
		until(() -> rows(list()).equals(Arrays.asList("室内作品2")));
		bar(1).performClick();
		// The area filter still holds after switching heading, so the second heading also shows
		// only its 上海 work.
		until(() -> rows(list()).equals(Arrays.asList("服装作品2")));
		click(list(), 0);
		until(() -> title().equals("动态正文") && texts().contains("服装作品2"));
		back();
		// The check from the news section is repeated here on a list instead of a grid.
		until(() -> !bar(1).isEnabled() && bar(0).isEnabled() && rows(list()).equals(Arrays.asList("服装作品2")));
		back();
		App.shown(main).getView().findViewById(R.id.mainButton6).performClick();
		// Each software article gives two texts, its title and then its summary, so two articles
		// make four entries.
		until(() -> rows(listOf(R.id.softwareDataListView)).equals(Arrays.asList("Photoshop图层技巧", "Photoshop图层技巧的摘要。", "Photoshop抠图方法", "Photoshop抠图方法的摘要。")));
		App.shown(main).getView().findViewById(R.id.leftButton5).performClick();
		until(() -> rows(listOf(R.id.softwareDataListView)).contains("AutoCAD快捷键大全"));
		// typeButton2 switches to another type, whose rows are in list() and not in
		// softwareDataListView.
		App.shown(main).getView().findViewById(R.id.typeButton2).performClick();
		until(() -> rows(list()).contains("色彩心理学入门"));
		click(list(), 1);
		until(() -> title().equals("动态正文") && texts().contains("色彩心理学入门"));
	}

	@Test
	public void postingADesignNeedIsCheckedThenStoredAndListedByArea() {
		// Posting needs a session, so a fresh member is logged in before the section is opened.
		App.login(newMember(), "123456");
		section(R.id.mainButton5);
		until(() -> rows(list()).containsAll(Arrays.asList("求企业标志设计", "求产品包装设计")));
		App.shown(main).getView().findViewById(R.id.postButton).performClick();
		IDMain5Level2PostDesignFragment post = App.shown(main);
		EditText content = (EditText) post.getView().findViewById(R.id.contentEditText);
		// With empty content the post is refused, and the dialog text is read back wrapped in
		// brackets.
		post.getView().findViewById(R.id.submitButton).performClick();
		assertEquals("[请输入内容]", dialogText());
		// new char[201] holds 201 NUL chars and each one becomes 字, which gives content one
		// character over the 200 the message names.
		content.setText(new String(new char[201]).replace('\0', '字'));
		post.getView().findViewById(R.id.submitButton).performClick();
		assertEquals("[内容不能超过200个字]", dialogText());
		// The nanoTime suffix adds up to eight digits, so repeated runs against the same backend
		// post needs that the list check can tell apart.
		String need = "求网站设计" + System.nanoTime() % 100000000;
		content.setText(need);
		content.setSelection(content.length());
		post.getView().findViewById(R.id.button1).performClick();
		post.getView().findViewById(R.id.submitButton).performClick();
		until(() -> "[发布成功]".equals(dialogText()));
		// After the success dialog the form goes back to the section's list by itself, without any
		// back() call.
		until(() -> App.shown(main) instanceof IDMain5Level1Fragment);
		until(() -> rows(list()).contains(need));
		chooseArea("北京");
		// The 北京 filter keeps one of the two preset needs and drops the other.
		until(() -> rows(list()).contains("求产品包装设计") && !rows(list()).contains("求企业标志设计"));
	}

	@Test
	public void chooseAreaRefusesDoneWithNothingChosen() {
		section(R.id.mainButton5);
		App.shown(main).getView().findViewById(R.id.chooseAreaLayout).performClick();
		IDMainChooseAreaFragment choose = App.shown(main);
		// The area screen offers five cells.
		until(() -> grid().getAdapter().getCount() == 5);
		choose.getView().findViewById(R.id.chooseAreaLayout).performClick(); // "all" off
		choose.getView().findViewById(R.id.doneButton).performClick();
		assertEquals("[请选择省份/直辖市]", dialogText());
		// The refusal keeps the very same fragment instance on screen, checked by identity.
		assertTrue(App.shown(main) == choose);
	}

	@Test
	public void theForumSectionNeedsALogin() {
		section(R.id.mainButton8);
		assertTrue(App.shown(main) instanceof IDMainMenuFragment);
		// Without a session the tap leaves the menu in place and starts the login activity
		// instead.
		assertEquals(IDLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		App.login("member@drareno.example", "123456");
		// After login the same menu button opens the forum list.
		App.shown(main).getView().findViewById(R.id.mainButton8).performClick();
		assertTrue(App.shown(main) instanceof IDMain8Level1Fragment);
		until(() -> rows(list()).contains("大家平时用什么软件?"));
		// a posted topic shows in the list when it comes back, with no pull-down
		App.shown(main).getView().findViewById(R.id.postButton).performClick();
		android.view.View form = App.shown(main).getView();
		String topic = "新话题" + System.nanoTime();
		((EditText) form.findViewById(R.id.titleEditText)).setText(topic);
		((EditText) form.findViewById(R.id.contentEditText)).setText("内容");
		form.findViewById(R.id.typeButton1).performClick();
		// The send button sits in the navigation bar, not in the form, so navButton finds it by
		// its text.
		navButton("发送").performClick();
		until(() -> App.shown(main) instanceof IDMain8Level1Fragment && rows(list()).contains(topic));
	}

	// ---- helpers ----

	/** Opens the sections menu from the home navigation bar and taps one of its buttons. */
	private static void section(int button) {
		// openFeed puts the home feed on main first, so that menuButton2 exists to be tapped.
		openFeed();
		main.findViewById(R.id.menuButton2).performClick();
		// The sections menu is reached once the title bar reads 菜单.
		until(() -> title().equals("菜单"));
		App.shown(main).getView().findViewById(button).performClick();
		until(() -> true);
	}

	/** Chooses an area in the area screen the section opens, and comes back with "done". */
	private static void chooseArea(String area) {
		App.shown(main).getView().findViewById(R.id.chooseAreaLayout).performClick();
		IDMainChooseAreaFragment choose = App.shown(main);
		// The area grid is complete at five cells, and only then is it searched.
		until(() -> grid().getAdapter().getCount() == 5);
		int i = 0;
		// The scan stops at the first cell whose texts contain the area; the area must be one of
		// the cells.
		while (!App.texts(row(grid(), i)).contains(area)) {
			i++;
		}
		click(grid(), i);
		choose.getView().findViewById(R.id.doneButton).performClick();
		// The wait ends once a fragment other than the area screen is shown, i.e. the section it
		// was opened from.
		until(() -> App.shown(main) != choose);
	}

	/** A heading of the scroll bar; the marked one is disabled. */
	private static android.view.View bar(int index) {
		// Headings are the scroll bar's children in order, so index 0 is the first heading.
		return ((android.view.ViewGroup) App.shown(main).getView().findViewById(R.id.scrollBar)).getChildAt(index);
	}

	private static GridView grid() {
		// The id names the pull-to-refresh wrapper; the rows live in the GridView inside it.
		return ((AppsPullToRefreshGridView) App.shown(main).getView().findViewById(R.id.gridView)).getRefreshableView();
	}

	private static android.widget.ListView listOf(int id) {
		return ((com.drareno.pull.lib.AppsPullToRefreshListView) App.shown(main).getView().findViewById(id)).getRefreshableView();
	}

	/** The texts of all rows of a list or grid, in order. */
	private static java.util.List<String> rows(AbsListView list) {
		java.util.List<String> out = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter with no recycled view, so rows that are off
			// screen are read too.
			out.addAll(App.texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}
}
