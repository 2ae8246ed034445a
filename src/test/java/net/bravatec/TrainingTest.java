/*
 * Drives the training-plans tab end to end under Robolectric. Each test starts the app through
 * Host, opens the Training tab and works its lists, pagers, action-bar items and dialogs. It then
 * checks the ORMLite tables and the requests the backend recorded. Screens started for a result
 * are brought up by forResult, which parcels their intent, and are handed back by returnResult
 * once they finish. Asynchronous work is awaited either by host.until over the small Callable
 * conditions at the bottom or by idling the looper.
 */
package net.bravatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.mobeta.android.dslv.DragSortListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import net.bravatec.activity.AppMakerWebView;
import net.bravatec.activity.DetailsActivity;
import net.bravatec.apis.training.Training;
import net.bravatec.apis.training.TrainingExercise;
import net.bravatec.fragments.AccountFragment;
import net.bravatec.fragments.training.ExerciseDetails;
import net.bravatec.fragments.training.TrainingPlansFragment;
import net.bravatec.interace.DataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Training plans: list, details, create/edit/copy, exercise picker, delete (J48-J52). */
@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

    /** The ORMLite helper is process-wide (OpenHelperManager): start each test without plans left by an earlier one. */
    @Before
    public void forgetPlans() {
        ((AppMakerApp) RuntimeEnvironment.getApplication()).getDbHelper().clear();
    }

    @Test
    public void trainingTabSyncsThePlansAndListsTheFreeOnes() throws Exception {
        Host host = new Host();
        host.start();
        ViewPager pager = plans(host);
        // With only free plans synced the pager has one page; the own and member pages appear only
        // once such plans exist.
        assertEquals(Arrays.asList("Free plans"), titles(pager));
        assertEquals(Arrays.asList("Beginner Plan"), rows(host, pager, 0));
        // Plans are asked for by user id and device id; with no member logged in, no member id is
        // sent.
        assertTrue(requested("GET /api3/content/trainingplans/userid/1/deviceId/"));
        assertFalse(requested("/memberid/"));
        // The synced plan is stored under its server TRAINING_ID "1", together with all three of
        // its exercises.
        Training stored = trainings(host).queryForEq("TRAINING_ID", "1").get(0);
        assertEquals(3, stored.getExercises().size());
        host.recreate();   // turned on this tab: its plan pages are restored from their saved state
    }

    @Test
    public void backFromAPlanTheTabShowsItsPlansAgain() throws Exception {
        Host host = new Host();
        Activity main = host.start();
        ViewPager pager = plans(host);
        tapRow(host, pager, 0, "Beginner Plan");
        // host.next brings up the details activity the row tap started; going back must leave the
        // pager with its one page and the same row.
        host.next();
        host.back(main);
        assertTrue(host.until(pages(pager, 1)));
        assertEquals(Arrays.asList("Beginner Plan"), rows(host, pager, 0));
    }

    @Test
    public void planDetailsGroupTheExercisesAndShowAnExerciseWithItsSetsAndVideo() {
        Host host = new Host();
        host.start();
        ViewPager pager = plans(host);
        tapRow(host, pager, 0, "Beginner Plan");
        DetailsActivity details = (DetailsActivity) host.next();
        ViewPager days = (ViewPager) details.findViewById(R.id.shows_pager);
        // The plan's exercises are split into one pager page per day, and the details title is the
        // plan name.
        assertEquals(Arrays.asList("Day 1", "Day 2"), titles(days));
        assertEquals("Beginner Plan", title(details));

        // Pager pages are found by their "android:switcher:<pagerId>:<position>" tag in the
        // content fragment's child fragment manager.
        ListView day1 = (ListView) page(details, R.id.shows_pager, 0).getView().findViewById(R.id.list);
        assertEquals(Arrays.asList("Bench Press"), Host.texts(day1));
        // Tapping an exercise opens a second DetailsActivity whose content fragment is
        // ExerciseDetails.
        day1.performItemClick(day1.getChildAt(0), 0, 0);
        DetailsActivity exercise = (DetailsActivity) host.next();
        assertTrue(content(exercise) instanceof ExerciseDetails);
        // The notes and instruction texts are checked only after both labels have been clicked;
        // the list below also expects both sets' reps and weights.
        click(Host.find(exercise.findViewById(R.id.content), host.app.getString(R.string.training_exercise_detail_notes_label)));
        click(Host.find(exercise.findViewById(R.id.content), host.app.getString(R.string.training_exercise_detail_instruction_label)));
        List<String> texts = Host.texts(exercise.findViewById(R.id.content));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Warm up first", "Lower the bar to the chest and push it up.",
                "10 reps", "20 kg", "1 sets", "8 reps", "25 kg")));

        // Back on the plan, the Day 2 page is read from the same details activity.
        host.back(details);
        ListView day2 = (ListView) page(details, R.id.shows_pager, 1).getView().findViewById(R.id.list);
        assertEquals(Arrays.asList("Rowing", "Squat"), Host.texts(day2));
        // Position 1 is the second row, Squat.
        day2.performItemClick(day2.getChildAt(1), 1, 0);
        DetailsActivity squat = (DetailsActivity) host.next();
        // The exercise image starts AppMakerWebView with the exercise's video id in the YouTubeId
        // extra.
        squat.findViewById(R.id.image).performClick();
        Intent video = shadowOf(host.app).getNextStartedActivity();
        assertEquals(AppMakerWebView.class.getName(), video.getComponent().getClassName());
        assertEquals("aclHkVaku9U", video.getStringExtra("YouTubeId"));
    }

    @Test
    public void pickerAddsACatalogExerciseWithItsSetsToANewPlan() throws Exception {
        Host host = new Host();
        Activity main = host.start();
        plans(host);
        // The plus item on the main screen opens an empty configurator, started directly rather
        // than for a result.
        actionItem(main, R.drawable.glyphicons_190_circle_plus).performClick();
        Activity config = host.next();
        name(config).setText("Leg Day");
        // Each category added becomes a configurator page, and its list ends with an "add
        // exercise" row that opens the picker.
        addCategory(host, config, "Legs");
        ListView legs = configList(config, 0);
        click(Host.find(legs, host.app.getString(R.string.add_training_exercise)));

        Activity picker = forResult(host, config);
        assertTrue(host.until(shows(picker, "Strength")));
        assertTrue(Host.texts(picker.findViewById(R.id.content)).contains("Cardio"));
        ListView categories = (ListView) picker.findViewById(R.id.list);
        // The picker first lists catalog categories; tapping the first one lists its two
        // exercises.
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        host.idle(100);
        assertEquals(Arrays.asList("Bench Press", "Squat"), titlesOf((ListView) picker.findViewById(R.id.list)));

        // search over the whole catalog
        picker.findViewById(R.id.abs__search_button).performClick();
        host.idle(100);
        // The query "Sq" narrows the whole catalog to Squat alone.
        searchView(picker).setQuery("Sq", false);
        host.idle(100);
        ListView found = (ListView) picker.findViewById(R.id.list);
        assertEquals(Arrays.asList("Squat"), titlesOf(found));
        click(Host.find(found, "Squat"));

        Activity detail = forResult(host, picker);
        detail.findViewById(R.id.image).performClick();
        assertEquals("aclHkVaku9U", shadowOf(host.app).getNextStartedActivity().getStringExtra("YouTubeId"));
        // Each triple is sets, reps and kg; each add-button click appends that set, so the list
        // holds 60, 40 and 50 kg in that order.
        for (String[] set : new String[][] {{"1", "5", "60"}, {"3", "12", "40"}, {"2", "8", "50"}}) {
            ((EditText) detail.findViewById(R.id.set_set)).setText(set[0]);
            ((EditText) detail.findViewById(R.id.set_count)).setText(set[1]);
            ((EditText) detail.findViewById(R.id.set_value)).setText(set[2]);
            detail.findViewById(R.id.add_new_set).performClick();
        }
        host.idle(50);
        ListView sets = (ListView) detail.findViewById(R.id.training_exercise_sets_list);
        // Set rows are children 1 to 3 of the list, so child 1 is the first set, the 60 kg one.
        View first = sets.getChildAt(1);
        Host.touch(first.findViewById(R.id.drag_holder), 2 * first.getHeight());   // the first set dragged onto the last
        // Dragging 60 kg two rows down turns 60, 40, 50 into 40, 50, 60.
        assertEquals(Arrays.asList("40 kg", "50 kg", "60 kg"), kilos(sets));
        // Child 3 is now the 60 kg row, and its remove button drops it.
        Host.touch(sets.getChildAt(3).findViewById(R.id.remove_set), 0);
        assertFalse(Host.texts(sets).contains("60 kg"));
        // The screen shows the set now first in the list: 3 sets of 12 reps at 40 kg.
        assertTrue(Host.texts(detail.findViewById(R.id.content)).containsAll(Arrays.asList("3 sets", "12 reps", "40 kg")));
        // The plus item confirms the exercise; its result goes to the picker, and the picker's
        // result goes to the configurator, adding Squat to the Legs page.
        actionItem(detail, R.drawable.glyphicons_190_circle_plus).performClick();
        returnResult(host, picker, detail);
        returnResult(host, config, picker);
        assertTrue(Host.texts(configList(config, 0)).contains("Squat"));

        // The inbox item saves the plan, and the configurator finishes once the save is done.
        actionItem(config, R.drawable.glyphicons_134_inbox_in).performClick();
        assertTrue(host.until(finished(config)));
        Training saved = trainings(host).queryForEq("name", "Leg Day").get(0);
        // A plan built here is stored as USER. Its first stored set holds 12 reps, from the 3 x 12
        // at 40 kg that the drag moved to the front.
        assertEquals(Training.Type.USER, saved.getType());
        TrainingExercise squat = saved.getExercises().iterator().next();
        assertEquals("Legs", squat.getCategory());
        assertEquals("Squat", squat.getExercise().getName());
        assertEquals("12", squat.getSets().iterator().next().getRepetitionCount());
        // The picker loaded its catalog from the exercises endpoint.
        assertTrue(requested("GET /api3/content/exercises/userid/1/deviceId/"));
    }

    @Test
    public void copyOfAFreePlanKeepsTheOriginalAndItsEditIsSavedInPlace() throws Exception {
        Host host = new Host();
        Activity main = host.start();
        ViewPager pager = plans(host);
        tapRow(host, pager, 0, "Beginner Plan");
        DetailsActivity details = (DetailsActivity) host.next();
        // On a free plan, the plus item opens the configurator for a copy, started for a result
        // from the details screen.
        actionItem(details, R.drawable.glyphicons_190_circle_plus).performClick();
        Activity config = forResult(host, details);
        name(config).setText("My Beginner");
        DragSortListView day1 = configList(config, 0);
        // Removing Day 1's only exercise leaves that page empty; exercises() leaves out the "add
        // exercise" row.
        Host.touch(day1.getChildAt(0).findViewById(R.id.remove_exercise_configurator_button), 0);
        assertEquals(Arrays.asList(), exercises(day1));
        ((ViewPager) config.findViewById(R.id.shows_pager)).setCurrentItem(1, false);   // swiped to Day 2
        host.idle(50);
        DragSortListView day2 = configList(config, 1);
        assertEquals(Arrays.asList("Rowing", "Squat"), exercises(day2));
        View squat = day2.getChildAt(1);
        // Dragging Squat up by one row height puts it above Rowing.
        Host.touch(squat.findViewById(R.id.drag_holder), -squat.getHeight());
        assertEquals(Arrays.asList("Squat", "Rowing"), exercises(day2));
        actionItem(config, R.drawable.glyphicons_134_inbox_in).performClick();
        assertTrue(host.until(finished(config)));
        returnResult(host, details, config);
        assertEquals("My Beginner", title(details));
        // The free original keeps all three exercises, so saving the copy left it untouched.
        assertEquals(3, trainings(host).queryForEq("TRAINING_ID", "1").get(0).getExercises().size());

        // the copy is an own plan now: its action-bar item edits it in place
        int copyId = trainings(host).queryForEq("name", "My Beginner").get(0).getDbId();
        // Now that the plan is an own one, the edit item opens the configurator on it, prefilled
        // with its name.
        actionItem(details, R.drawable.glyphicons_150_edit).performClick();
        Activity edit = forResult(host, details);
        assertEquals("My Beginner", name(edit).getText().toString());
        name(edit).setText("My Rowing");
        actionItem(edit, R.drawable.glyphicons_134_inbox_in).performClick();
        assertTrue(host.until(finished(edit)));
        returnResult(host, details, edit);
        assertEquals("My Rowing", title(details));
        assertEquals(Arrays.asList("Squat", "Rowing"), Host.texts(page(details, R.id.shows_pager, 0).getView().findViewById(R.id.list)));
        // Editing the copy updated it in place: there is still exactly one user plan, with the
        // copy's db id.
        List<Training> own = trainings(host).queryForEq("type", "user");
        assertEquals(1, own.size());
        assertEquals(copyId, own.get(0).getDbId());

        host.back(main);
        // Refresh reloads the tab; with an own plan, the pager has a "My plans" page before the
        // free ones.
        actionItem(main, R.drawable.ic_refresh).performClick();
        assertTrue(host.until(pages(pager, 2)));
        assertEquals(Arrays.asList("My plans", "Free plans"), titles(pager));
        assertEquals(Arrays.asList("My Rowing"), rows(host, pager, 0));
        tapRow(host, pager, 0, "My Rowing");
        DetailsActivity copy = (DetailsActivity) host.next();
        // The copy lists only Day 2, because Day 1 was emptied before saving, and keeps the
        // reordered exercises.
        assertEquals(Arrays.asList("Day 2"), titles((ViewPager) copy.findViewById(R.id.shows_pager)));
        assertEquals(Arrays.asList("Squat", "Rowing"), Host.texts(page(copy, R.id.shows_pager, 0).getView().findViewById(R.id.list)));
    }

    @Test
    public void longPressDeletesAnOwnPlanButNotAFreeOne() throws Exception {
        Host host = new Host();
        Activity main = host.start();
        ViewPager pager = plans(host);
        actionItem(main, R.drawable.glyphicons_190_circle_plus).performClick();
        Activity config = host.next();
        // Saving without a name shows the empty-name toast and stores no plan.
        actionItem(config, R.drawable.glyphicons_134_inbox_in).performClick();
        assertTrue(host.until(toast(host.app.getString(R.string.tab_training_configurator_empty_name))));
        assertTrue(trainings(host).queryForEq("type", "user").isEmpty());
        name(config).setText("Mine");
        actionItem(config, R.drawable.glyphicons_134_inbox_in).performClick();
        assertTrue(host.until(finished(config)));

        host.back(main);
        actionItem(main, R.drawable.ic_refresh).performClick();
        assertTrue(host.until(pages(pager, 2)));
        ListView free = list(host, pager, 1);
        // A long press on a free plan is not consumed and opens no dialog.
        assertFalse(free.getOnItemLongClickListener().onItemLongClick(free, free.getChildAt(0), 0, 0));
        assertNull(ShadowDialog.getLatestDialog());

        ListView mine = list(host, pager, 0);
        // On an own plan, the long press is consumed and asks for confirmation; the positive
        // button removes the plan from the list and the table, and the free plan stays.
        assertTrue(mine.getOnItemLongClickListener().onItemLongClick(mine, mine.getChildAt(0), 0, 0));
        host.idle(50);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle(50);
        assertEquals(0, mine.getAdapter().getCount());
        assertTrue(trainings(host).queryForEq("type", "user").isEmpty());
        assertEquals(1, trainings(host).queryForEq("type", "universal").size());
    }

    @Test
    public void aSecondSaveTapWaitsForTheFirstAndASaveEndingAfterARotationKeepsThePlan() throws Exception {
        final List<Runnable> held = new ArrayList<Runnable>();
        final boolean[] hold = {false};
        // AsyncTask work goes through this executor. While hold is set, tasks are queued in held
        // instead of running, so the save stays pending across the second tap and the recreate.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable task) {
                if (hold[0]) {
                    held.add(task);
                } else {
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
                }
            }
        });
        final Host host = new Host();
        Activity main = host.start();
        plans(host);
        actionItem(main, R.drawable.glyphicons_190_circle_plus).performClick();
        Activity config = host.next();
        name(config).setText("Mine");
        View save = actionItem(config, R.drawable.glyphicons_134_inbox_in);
        hold[0] = true;   // the save still runs while the user taps again and turns the device
        save.performClick();
        save.performClick();
        // A second tap while the first save is pending only shows this toast and starts no second
        // save.
        assertEquals("Saving already in progress", ShadowToast.getTextOfLatestToast());
        // The activity is recreated while its save is still queued.
        host.recreate();
        hold[0] = false;
        // The queued tasks now run on the real pool, and the test waits until a plan named Mine is
        // stored.
        for (Runnable task : held) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        }
        assertTrue(host.until(new Callable<Boolean>() {
            public Boolean call() throws SQLException {
                return !trainings(host).queryForEq("name", "Mine").isEmpty();
            }
        }));
        host.idle(100);
        // Exactly one user plan exists: the save that ended after the rotation kept the plan, and
        // the second tap added none.
        assertEquals(1, trainings(host).queryForEq("type", "user").size());
    }

    @Test
    public void thePlansTabShowsItsEmptyViewOnceTheLastPlanIsGone() throws Exception {
        Host host = new Host();
        // An empty "trainings" array in the backend data makes the sync return no free plans.
        Host.backend().data().add("trainings", new JsonArray());   // no free plans
        host.start();
        Fragment tab = host.openTab("Training");
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.viewPager);
        Activity main = host.current;
        actionItem(main, R.drawable.glyphicons_190_circle_plus).performClick();
        Activity config = host.next();
        name(config).setText("Mine");
        actionItem(config, R.drawable.glyphicons_134_inbox_in).performClick();
        assertTrue(host.until(finished(config)));
        host.back(main);
        // The own plan alone gives the pager one page.
        assertTrue(host.until(pages(pager, 1)));
        ListView mine = list(host, pager, 0);
        assertEquals(Arrays.asList("Mine"), titlesOf(mine));
        mine.getOnItemLongClickListener().onItemLongClick(mine, mine.getChildAt(0), 0, 0);
        host.idle(50);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        actionItem(main, R.drawable.ic_refresh).performClick();
        // After the delete and a refresh, the adapter reports no pages; the pager has no child
        // views and the tab shows its empty view.
        assertTrue(host.until(pages(pager, 0)));
        host.idle(100);
        assertEquals(0, pager.getChildCount());
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void syncUpdatesAPlanByItsTrainingIdAndReplacesItsExercises() throws Exception {
        Host host = new Host();
        Activity main = host.start();
        ViewPager pager = plans(host);
        // The local row id is kept before the backend's copy of the plan is changed.
        int dbId = trainings(host).queryForEq("TRAINING_ID", "1").get(0).getDbId();
        JsonObject plan = Host.backend().data().getAsJsonArray("trainings").get(0).getAsJsonObject();
        plan.addProperty("name", "Beginner Plan II");
        // Index 2 is removed before index 1 so the first removal does not shift the second; one
        // exercise remains.
        plan.getAsJsonArray("training_exercises").remove(2);
        plan.getAsJsonArray("training_exercises").remove(1);

        actionItem(main, R.drawable.ic_refresh).performClick();
        // The test waits until the renamed plan appears in the pager.
        assertTrue(host.until(shows(pager, "Beginner Plan II")));
        List<Training> stored = trainings(host).queryForEq("TRAINING_ID", "1");
        // There is still one row for TRAINING_ID 1 with the same db id, so the plan was updated
        // rather than inserted again.
        assertEquals(1, stored.size());
        assertEquals(dbId, stored.get(0).getDbId());
        assertEquals(1, stored.get(0).getExercises().size());
        Dao<TrainingExercise, Integer> exercises = ((AppMakerApp) host.app).getDbHelper().getTrainingExerciseDao();
        // The exercise table holds only the one remaining exercise for this plan, and that
        // exercise kept its two sets.
        assertEquals(1, exercises.queryForEq("TRAINING", dbId).size());
        assertEquals(2, exercises.queryForEq("TRAINING", dbId).get(0).getSets().size());
    }

    @Test
    public void aLoggedInMemberGetsOnlyTheirOwnMemberPlans() throws Exception {
        Host host = new Host();
        host.start();
        AccountFragment account = (AccountFragment) host.openTab("Account");
        // The login button is found by its label; click walks up to the nearest view with a click
        // listener.
        click(Host.find(account.getView(), host.app.getString(R.string.member_member_login_dialog_button_positive)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText("max@example.com");
        ((EditText) dialog.findViewById(R.id.password)).setText("secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The account view shows the member's name once the login has gone through.
        assertTrue(host.until(shows(account.getView(), "Max Muster")));

        ViewPager pager = plans(host);
        assertTrue(host.until(pages(pager, 2)));
        // A logged-in member gets a "Member plans" page before the free plans, filled from the
        // request that carries member id 1001.
        assertEquals(Arrays.asList("Member plans", "Free plans"), titles(pager));
        assertEquals(Arrays.asList("Personal Plan 1001"), rows(host, pager, 0));
        assertEquals(Arrays.asList("Beginner Plan"), rows(host, pager, 1));
        assertTrue(requested("/memberid/1001/version/"));
        // Nothing with TRAINING_ID 3 is stored for this member.
        assertTrue(trainings(host).queryForEq("TRAINING_ID", "3").isEmpty());
    }

    // ---- helpers

    /** The training-name field of the configurator. */
    private static EditText name(Activity config) {
        // The name field sits inside the title_box view.
        return (EditText) config.findViewById(R.id.title_box).findViewById(R.id.title);
    }

    /**
     * Opens the Training tab and waits until its pager has at least one page (count -1 in pages)
     * before handing the pager back.
     */
    private static ViewPager plans(Host host) {
        TrainingPlansFragment fragment = (TrainingPlansFragment) host.openTab("Training");
        ViewPager pager = (ViewPager) fragment.getView().findViewById(R.id.viewPager);
        assertTrue(host.until(pages(pager, -1)));
        return pager;
    }

    private static Dao<Training, Integer> trainings(Host host) throws SQLException {
        // The DAO comes from the app's database helper, so the tests query exactly the tables the
        // app writes.
        return ((AppMakerApp) host.app).getDbHelper().getTrainingDao();
    }

    private static List<String> titles(ViewPager pager) {
        List<String> out = new ArrayList<String>();
        // Titles come from the adapter, so every page counts, not just the ones with views.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            out.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return out;
    }

    private static ListView list(Host host, ViewPager pager, int page) {
        // Selects the page and idles so its fragment exists; instantiateItem then returns the
        // fragment the adapter already holds for that position.
        pager.setCurrentItem(page);
        host.idle(50);
        Fragment fragment = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, page);
        return (ListView) fragment.getView().findViewById(R.id.list);
    }

    private static List<String> rows(Host host, ViewPager pager, int page) {
        return titlesOf(list(host, pager, page));
    }

    private static List<String> titlesOf(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Titles come from the adapter's DataProvider items rather than the row views, so rows
            // off screen count too.
            out.add(((DataProvider) list.getAdapter().getItem(i)).getTitle());
        }
        return out;
    }

    private static void tapRow(Host host, ViewPager pager, int page, String title) {
        ListView list = list(host, pager, page);
        // The row's position comes from the adapter titles, but the click is made on the matching
        // visible child view.
        int position = titlesOf(list).indexOf(title);
        list.performItemClick(list.getChildAt(position), position, 0);
    }

    private static Fragment page(FragmentActivity activity, int pagerId, int position) {
        // Pager pages live in the content fragment's child fragment manager under the tag the
        // pager adapter gives them.
        return content(activity).getChildFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position);
    }

    private static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static DragSortListView configList(Activity config, int position) {
        // Configurator category pages are DragSortListViews inside the shows_pager pages.
        return (DragSortListView) page((FragmentActivity) config, R.id.shows_pager, position).getView().findViewById(R.id.list);
    }

    /** The weights of the exercise sets, in list order. */
    private static List<String> kilos(ListView sets) {
        List<String> out = new ArrayList<String>();
        for (String text : Host.texts(sets)) {
            // Only texts ending in " kg" are kept, which drops the reps and set counts.
            if (text.endsWith(" kg")) {
                out.add(text);
            }
        }
        return out;
    }

    /** The exercise rows of a configurator category page (without its "add exercise" row). */
    private static List<String> exercises(DragSortListView list) {
        List<String> out = new ArrayList<String>();
        // Views are built from the input adapter, not taken from the list's children, so every row
        // counts, even one off screen.
        for (int i = 0; i < list.getInputAdapter().getCount(); i++) {
            out.addAll(Host.texts(list.getInputAdapter().getView(i, null, list)));
        }
        // Only the first text equal to the "add exercise" label is removed.
        out.remove(list.getContext().getString(R.string.add_training_exercise));
        return out;
    }

    private static void addCategory(Host host, Activity config, String name) {
        // The new category dialog is taken as the latest dialog, and its positive button adds the
        // typed name as a page.
        config.findViewById(R.id.add_training_category_button).performClick();
        host.idle(50);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.training_category_title)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle(100);
    }

    private static String title(Activity activity) {
        return ((android.widget.TextView) activity.findViewById(R.id.actionbar_title)).getText().toString();
    }

    private static com.actionbarsherlock.widget.SearchView searchView(Activity activity) {
        // Action-bar items are siblings of the title view, so its parent is searched.
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.actionbar_title).getParent();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof com.actionbarsherlock.widget.SearchView) {
                return (com.actionbarsherlock.widget.SearchView) bar.getChildAt(i);
            }
        }
        // Failing here makes a missing search view show up as an assertion error rather than a
        // null.
        throw new AssertionError("no search view");
    }

    /** The action-bar item showing this drawable. */
    private static View actionItem(Activity activity, int drawable) {
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.actionbar_title).getParent();
        for (int i = 0; i < bar.getChildCount(); i++) {
            View item = bar.getChildAt(i);
            // An item that is a group is judged by its first child. Its icon is the item itself if
            // it is an ImageView, otherwise its R.id.icon child; it matches when Robolectric
            // reports that the drawable was made from the given resource id.
            item = item instanceof ViewGroup ? ((ViewGroup) item).getChildAt(0) : item;
            View icon = item instanceof ImageView ? item : item.findViewById(R.id.icon);
            if (icon instanceof ImageView && ((ImageView) icon).getDrawable() != null
                    && shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId() == drawable) {
                return item;
            }
        }
        throw new AssertionError("no action-bar item " + drawable);
    }

    private static void click(View view) {
        // Climbs to the nearest ancestor that has a click listener, since a found text view is
        // often inside the clickable row.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling the main looper runs the work the click posted before the caller reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Brings up the activity the caller started for a result, with its extras parcelled as between two activities. */
    private static Activity forResult(Host host, Activity caller) {
        // Idles first so the start is recorded. The caller's for-result record is then consumed,
        // and the app-level intent is parcelled and read back, so its extras are marshalled as
        // between two real activities.
        host.idle(50);
        shadowOf(caller).getNextStartedActivityForResult();
        Parcel parcel = Parcel.obtain();
        shadowOf(host.app).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Extras of the app's own Parcelable types need the app class loader to be read back.
        intent.setExtrasClassLoader(host.app.getClassLoader());
        return host.launch(intent);
    }

    /** Hands the finished activity's result back to the activity that started it. */
    private static void returnResult(Host host, Activity caller, Activity finished) {
        // The result is only handed back once the finished activity is finishing; going back to
        // the caller delivers it.
        assertTrue(finished.isFinishing());
        host.back(caller);
    }

    private static boolean requested(String part) {
        // Matches any substring of any request the backend recorded.
        for (String request : Host.backend().requests()) {
            if (request.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** The pager shows this many pages (-1: any). */
    private static Callable<Boolean> pages(final ViewPager pager, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // A pager without an adapter yet never counts as showing pages.
                return pager.getAdapter() != null && (count < 0 ? pager.getAdapter().getCount() > 0 : pager.getAdapter().getCount() == count);
            }
        };
    }

    private static Callable<Boolean> shows(final Activity activity, final String text) {
        // Looks only under the activity's content view.
        return shows(activity.findViewById(R.id.content), text);
    }

    private static Callable<Boolean> shows(final View view, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return Host.texts(view).contains(text);
            }
        };
    }

    private static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast is compared, so an earlier toast with the same text does
                // not satisfy it.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}

