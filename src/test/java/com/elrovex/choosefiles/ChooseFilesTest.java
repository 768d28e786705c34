/*
 * Robolectric tests drive the file picker from the JS call to the returned paths. open() calls the
 * module's chooseFileAction from a host PandoraEntry activity with JSON options and hands back the
 * intent it started, after a Parcel round trip. launch() starts MainActivity with that intent, and
 * the helpers read, tick and click RecyclerView rows by their tv_name text, calling idle() after
 * each UI step so posted work runs. Each test first writes files under the shadowed external
 * storage root with chosen sizes and modification times. answers, module and requestCode hold what
 * the last open() produced, so a result must go back to that same module.
 */
package com.elrovex.choosefiles;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elrovex.choosefiles.model.ParamEntity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.PandoraEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The file picker's jobs C1-C4, started as the uni-app runtime and Android start them. */
@RunWith(RobolectricTestRunner.class)
public class ChooseFilesTest {
    /**
     * Milliseconds in a day; setLastModified takes epoch milliseconds, so a larger multiple is a
     * newer file, e.g. 5 * DAY is newer than 3 * DAY, which is what the newest-first checks rely
     * on.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Every object the module passes to the JS callback, through invoke or invokeAndKeepAlive
     * alike, in call order; JUnit builds a new test instance per test, so it starts empty each
     * time.
     */
    private final List<Object> answers = new ArrayList<>();
    /**
     * Replaced by each open() call; onActivityResult must reach this instance, since it holds the
     * callback that fills answers.
     */
    private ChooseFilesModule module;
    private int requestCode;
    private File root;

    /**
     * Runs before each test so the external storage directory is reported as mounted, and every
     * file() path and the picker's default path resolve under the same root.
     */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
    }

    @Test
    public void moduleOpensPickerWithOptionsAndAnswersJsWithThePick() throws Exception {
        // JS that sets nothing gets multi-select of up to 30 files with picking on
        ParamEntity defaults = open("{}").getParcelableExtra("extra_options");
        assertTrue(defaults.isMutilyMode() && defaults.isChooseMode());
        assertEquals(1, defaults.getIconStyle());
        assertEquals(30, defaults.getMaxNum());
        // Without fileTypes in the JS options the extra carries null, not an empty array.
        assertNull(defaults.getFileTypes());

        // Only the pdf should be listed below, because this call filters on fileTypes ['pdf'] and
        // notes.txt sits in the same folder; fastjson's lenient parser accepts the unquoted keys
        // and single quotes in the options string.
        File pdf = file("report.pdf", 10, DAY);
        file("notes.txt", 10, DAY);
        Intent intent = open("{mutilyMode:false,iconStyle:2,fileTypes:['pdf'],maxNum:3,chooseMode:true,btnText:'Go'}");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The code comes from the activity the module started for result on the host, so it is the
        // one the module will see again in onActivityResult.
        assertEquals(ChooseFilesModule.REQUEST_CODE, requestCode);
        ParamEntity options = intent.getParcelableExtra("extra_options");
        assertFalse(options.isMutilyMode());
        assertTrue(options.isChooseMode());
        assertEquals(2, options.getIconStyle());
        assertArrayEquals(new String[]{"pdf"}, options.getFileTypes());
        assertEquals(3, options.getMaxNum());
        assertEquals("Go", options.getBtnText());
        assertEquals(root.getAbsolutePath(), options.getPath());

        // single choose mode: no bottom bar, a tap on a file returns it at once
        MainActivity activity = launch(intent);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_span_choose).getVisibility());
        RecyclerView list = storageList(activity);
        assertEquals(asList("report.pdf"), names(list));
        ImageView icon = list.getChildAt(0).findViewById(R.id.iv_type);
        // iconStyle 2 in the options is expected to pick the lfile_file_style2 drawable;
        // getCreatedFromResId tells which resource the shadowed drawable was inflated from.
        assertEquals(R.drawable.lfile_file_style2, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(list, "report.pdf");
        assertTrue(activity.isFinishing());

        // The finished activity's result is handed to the module by hand, as the runtime would do
        // after a startActivityForResult.
        ShadowActivity shadow = shadowOf(activity);
        module.onActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
        // The answer's code is the string "0", not a number, and data lists absolute paths.
        JSONObject answer = (JSONObject) answers.get(0);
        assertEquals("0", answer.get("code"));
        assertEquals("success", answer.get("msg"));
        assertEquals(asList(pdf.getAbsolutePath()), answer.get("data"));
    }

    @Test
    public void commonUseTabsListChatFilesNewestFirstByType() throws Exception {
        // Times and folders set up the tabs: photo.jpg fails the pdf/doc filter, q.PDF still
        // passes with its upper-case extension, and other.pdf, though newest at 6 * DAY, lies
        // outside the chat folders and so is expected in no tab. Newest first that gives All
        // q.PDF(4), new.doc(3), t.doc(2), old.pdf(1); WeChat the MicroMsg and WeiXin files; QQ the
        // QQfile_recv and Tim files.
        file("tencent/MicroMsg/Download/old.pdf", 1, DAY);
        file("Download/WeiXin/new.doc", 1, 3 * DAY);
        file("Pictures/WeiXin/photo.jpg", 1, 5 * DAY);
        file("tencent/QQfile_recv/q.PDF", 1, 4 * DAY);
        file("Download/Tim/t.doc", 1, 2 * DAY);
        file("Download/other.pdf", 1, 6 * DAY);
        MainActivity activity = launch(open("{fileTypes:['pdf','doc']}"));
        // The tabs are children of this fragment, so loaded() searches its child fragment manager,
        // not the activity's.
        Fragment common = page(activity.getSupportFragmentManager(), CommonUseFragment.class);

        assertEquals(asList("q.PDF", "new.doc", "t.doc", "old.pdf"), loaded(common, ComUseAllFragment.class, 4));
        assertEquals(asList("new.doc", "old.pdf"), loaded(common, ComUseWechatFragment.class, 2));
        TextView tabQq = common.getView().findViewById(R.id.tv_tab_qq);
        tabQq.performClick();
        idle();
        // The tapped tab is expected to turn to the text_blue01 colour.
        assertEquals(ContextCompat.getColor(activity, R.color.text_blue01), tabQq.getCurrentTextColor());
        assertEquals(asList("q.PDF", "t.doc"), loaded(common, ComUseQqFragment.class, 2));
    }

    @Test
    public void storagePageEntersAndLeavesFoldersAndPicksUpToMax() throws Exception {
        File a = file("docs/a.txt", 1, DAY);
        File b = file("docs/b.txt", 1, DAY);
        file("docs/c.txt", 1, DAY);
        file("top.txt", 1, DAY);
        assertTrue(new File(root, "empty").mkdir());
        MainActivity activity = launch(open("{maxNum:2}"));
        ((Spinner) activity.findViewById(R.id.sp_file_from)).setSelection(1);
        idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_main)).getCurrentItem());
        RecyclerView list = storageList(activity);
        // The page's root view is the list's grandparent in this layout; the path row, empty view,
        // back button and OK button are looked up from it.
        View page = (View) list.getParent().getParent();
        View pathRow = page.findViewById(R.id.layout_path);
        assertEquals(View.GONE, pathRow.getVisibility());
        assertEquals(asList("docs", "empty", "top.txt"), names(list));

        // Opening a folder with no entries shows empty_view instead of rows.
        click(list, "empty");
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_view).getVisibility());
        page.findViewById(R.id.tv_back).performClick();
        idle();
        click(list, "docs");
        assertEquals(new File(root, "docs").getAbsolutePath(), ((TextView) page.findViewById(R.id.tv_path)).getText().toString());
        assertEquals(View.VISIBLE, pathRow.getVisibility());
        assertEquals(asList("a.txt", "b.txt", "c.txt"), names(list));

        // With maxNum 2 the third pick is refused with the lfile_OutSize toast, the static
        // selection keeps a and b in pick order, and c stays unticked; tapping a again unticks it.
        click(list, "a.txt");
        click(list, "b.txt");
        click(list, "c.txt");
        assertEquals(activity.getString(R.string.lfile_OutSize), ShadowToast.getTextOfLatestToast());
        assertEquals(asList(a.getAbsolutePath(), b.getAbsolutePath()), MainActivity.listSelectedFiles);
        assertEquals(asList(true, true, false), checks(list));
        click(list, "a.txt");
        assertEquals(asList(false, true, false), checks(list));

        page.findViewById(R.id.tv_back).performClick();
        idle();
        assertEquals(View.GONE, pathRow.getVisibility());
        assertEquals(asList("docs", "empty", "top.txt"), names(list));

        // choose mode off: a file can't be picked, and OK returns the folder on show
        activity = launch(open("{chooseMode:false}"));
        ((Spinner) activity.findViewById(R.id.sp_file_from)).setSelection(1);
        idle();
        list = storageList(activity);
        // With chooseMode false a tap on a file only shows the lfile_ChooseTip toast, while
        // folders still open.
        click(list, "top.txt");
        assertEquals(activity.getString(R.string.lfile_ChooseTip), ShadowToast.getTextOfLatestToast());
        click(list, "docs");
        ((View) list.getParent().getParent()).findViewById(R.id.btn_addbook).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(asList(new File(root, "docs").getAbsolutePath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("respond"));
    }

    @Test
    public void bottomBarShowsSizeAndCountOfPicksAndSendReturnsThem() throws Exception {
        // Sizes 1024 and 512 bytes add up to 1536, which the bottom bar is expected to show as
        // "1.5 KB".
        File big = file("big.bin", 1024, DAY);
        File small = file("small.bin", 512, DAY);
        // listSelectedFiles is static, so a stale entry is planted to check that starting the
        // picker clears it, as asserted just below.
        MainActivity.listSelectedFiles.add(new File(root, "from-an-earlier-picker.txt").getAbsolutePath());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, open("{maxNum:5}")).setup();
        MainActivity activity = controller.get();
        Button send = activity.findViewById(R.id.btn_send);
        assertTrue(MainActivity.listSelectedFiles.isEmpty());
        // The send label counts picks over maxNum, 0 of 5 here, and the button stays disabled with
        // nothing picked.
        assertEquals("发送（0/5）", send.getText().toString());
        assertFalse(send.isEnabled());

        RecyclerView list = storageList(activity);
        click(list, "big.bin");
        click(list, "small.bin");
        // a rotation recreates the page and keeps the picks
        activity = controller.recreate().get();
        idle();
        send = activity.findViewById(R.id.btn_send);
        assertEquals("1.5 KB", ((TextView) activity.findViewById(R.id.tv_cur_selecteds)).getText().toString());
        assertEquals("发送（2/5）", send.getText().toString());
        send.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(asList(big.getAbsolutePath(), small.getAbsolutePath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("respond"));
    }

    /** Calls chooseFileAction from a runtime page and returns the started intent as Android delivers it. */
    private Intent open(String options) {
        // The host activity gives the module a context through the WXSDKInstance, and it is where
        // startActivityForResult is recorded.
        Activity host = Robolectric.buildActivity(PandoraEntry.class).setup().get();
        module = new ChooseFilesModule();
        module.mWXSDKInstance = new WXSDKInstance(host);
        module.chooseFileAction(JSON.parseObject(options), new JSCallback() {
            @Override
            public void invoke(Object data) {
                answers.add(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                answers.add(data);
            }
        });
        // Null if the module started nothing for result, in which case the next line throws and
        // the test fails there.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        requestCode = started.requestCode;
        // Writing the intent to a Parcel and reading it back marshals the extras as a real start
        // between activities does, so ParamEntity has to survive parcelling rather than travel as
        // the same object.
        Parcel parcel = Parcel.obtain();
        started.intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without ParamEntity's class loader, getParcelableExtra could not unmarshal the options
        // extra.
        intent.setExtrasClassLoader(ParamEntity.class.getClassLoader());
        return intent;
    }

    private MainActivity launch(Intent intent) {
        // setup() runs the activity through create, start and resume; idle() then runs work those
        // steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private File file(String path, int bytes, long modified) throws Exception {
        File file = new File(root, path);
        // Paths may name folders such as docs/a.txt, so the parents are made first; the content is
        // bytes zeros.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
        // Asserted because a file system can refuse to change the time, and the ordering checks
        // would then test nothing.
        assertTrue(file.setLastModified(modified));
        return file;
    }

    private static void idle() {
        // Moves the paused main looper's clock on by 100 ms, running every task due within that
        // window, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static <T extends Fragment> T page(FragmentManager manager, Class<T> type) {
        // Only fragments added directly to this manager are searched, not nested ones; the first
        // of the type wins, and none fails the test.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment))
                return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView storageList(MainActivity activity) {
        return page(activity.getSupportFragmentManager(), InnerSdcardFragment.class).getView().findViewById(R.id.recylerview);
    }

    /** The tab's rows once its worker thread has handed them to the main thread. */
    private static List<String> loaded(Fragment common, Class<? extends Fragment> tab, int count) throws Exception {
        RecyclerView list = page(common.getChildFragmentManager(), tab).getView().findViewById(R.id.recylerview);
        // Polls at most 250 times with a 20 ms sleep, about 5 s of real time, idling the main
        // looper each round so rows posted from the worker land; fewer rows than count are still
        // returned, so the caller's assertEquals shows what arrived.
        for (int i = 0; i < 250 && names(list).size() < count; i++) {
            Thread.sleep(20);
            idle();
        }
        return names(list);
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads only the row views currently attached to the RecyclerView, in screen order, not
        // the adapter's whole data.
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        return names;
    }

    private static List<Boolean> checks(RecyclerView list) {
        List<Boolean> checks = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            checks.add(((CheckBox) list.getChildAt(i).findViewById(R.id.cb_choose)).isChecked());
        return checks;
    }

    private static void click(RecyclerView list, String name) {
        // Looks the row up by its shown name and fails with the visible names when it is missing,
        // then clicks it and idles so the resulting UI change is applied.
        int i = names(list).indexOf(name);
        if (i < 0)
            fail("no row " + name + " in " + names(list));
        list.getChildAt(i).performClick();
        idle();
    }
}
