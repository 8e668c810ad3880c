/*
 * Drives the find tab of MainActivity against the test Backend. Recommended apps are listed with
 * their size and a button word that follows each app's stored download state. A tap downloads the
 * app and then offers installation, or asks for storage permission instead. Downloads can be
 * paused and resumed from either tab, and a mobile connection holds back only the large app. An
 * install broadcast marks the record as installed, and the expandable download list groups records
 * by state and deletes them. Records are read back through UnloadDao, and each test starts on
 * Wi-Fi with storage granted and an empty DownService list.
 */
package com.zalriren.mrhf.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalriren.mrhf.Backend;
import com.zalriren.mrhf.R;
import com.zalriren.mrhf.activity.MainActivity;
import com.zalriren.mrhf.activity.PermissionsActivity;
import com.zalriren.mrhf.bean.DaoHangTiao;
import com.zalriren.mrhf.bean.DownloadInfo;
import com.zalriren.mrhf.dao.UnloadDao;
import com.zalriren.mrhf.service.DownService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

// 发现页: 推荐应用、下载与安装、暂停续传、移动网络限制、下载列表
@RunWith(RobolectricTestRunner.class)
public class FragmentFindTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * 11534336 bytes is 11 × 1048576, which the rows show as 11.0M and 11.0MB; it is the size of
     * 星海远航.
     */
    private static final long BIG = 11534336;
    private final Application app = RuntimeEnvironment.getApplication();
    private final UnloadDao dao = new UnloadDao(app);
    private MainActivity main;

    @Before
    public void start() {
        // Pace is put back to 0 before each test. Tests that must catch a download mid-way set it
        // to 15 before starting one.
        Backend.start().pace = 0;
        // The list is static, so entries left by an earlier test are dropped before each one.
        DownService.list.clear();
        // Wi-Fi is the default; the mobile-network test replaces it with UMTS.
        net(ConnectivityManager.TYPE_WIFI, 0);
        // Granted up front; the download test denies them part way through to reach the permission
        // request.
        shadowOf(app).grantPermissions(STORAGE);
    }

    /**
     * Installs a connected, active network of the given type and subtype in the shadow
     * ConnectivityManager.
     */
    private void net(int type, int subtype) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    // 打开发现页, 等推荐应用到达
    private ListView findTab() throws Exception {
        ArrayList<DaoHangTiao> dht = new ArrayList<>();
        dht.add(new DaoHangTiao());
        dht.get(0).setId("105");
        dht.get(0).setName("笑话");
        // One channel, id 105, is passed under the daohangtiao extra. The wait then polls until
        // the four recommended apps are in the adapter.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("daohangtiao", dht)).setup().get();
        main.findViewById(R.id.main_radio_find).performClick();
        ListView lv = main.findViewById(R.id.find_lv);
        Backend.waitFor("the recommended apps", () -> lv.getAdapter().getCount() == 4);
        return lv;
    }

    private View row(ListView lv, String name) {
        // Has no upper bound, so the name must be one of the recommended apps. Each call asks the
        // adapter for the row anew, so its text reflects the record at that moment.
        for (int i = 0; ; i++) {
            if (((DownloadInfo) lv.getAdapter().getItem(i)).getFileName().equals(name)) return lv.getAdapter().getView(i, null, lv);
        }
    }

    private ExpandableListView downloads() {
        return main.findViewById(R.id.find_elv);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private DownloadInfo record(String name) {
        // Returns the stored record with that file name, or null when there is none, which the
        // permission case relies on.
        for (DownloadInfo i : dao.findAll()) if (i.getFileName().equals(name)) return i;
        return null;
    }

    private int windows() {
        // Counts the views added to the window manager. Tests compare counts to see an overlay
        // appear after a download and go once the app is installed.
        return ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE))).getViews().size();
    }

    private File apk(String name) {
        // Downloads are expected directly under external storage, named after the app plus .apk.
        return new File(Environment.getExternalStorageDirectory(), name + ".apk");
    }

    @Test
    public void listsRecommendedAppsWithSizeAndButtonWord() throws Exception {
        // Stored with state 3, the state an install broadcast leads to, so the button reads 打开
        // without any download.
        dao.add("3", "1", "朵朵之旅", 100, apk("朵朵之旅").getPath(), "", "", "", "", "3");
        ListView lv = findTab();
        View big = row(lv, "星海远航");
        assertEquals("星海远航", text(big, R.id.item_lv_title));
        // 11534336 bytes shows as 11.0M, and an app without a record gets 下载.
        assertEquals("11.0M", text(big, R.id.item_lv_size));
        assertEquals("下载", text(big, R.id.item_lv_btn));
        assertEquals("打开", text(row(lv, "朵朵之旅"), R.id.item_lv_btn));
    }

    @Test
    public void downloadRecordsFetchesAndInstallsOrAsksForStorage() throws Exception {
        ListView lv = findTab();
        int before = windows();
        row(lv, "火影秘术").findViewById(R.id.item_lv_btn).performClick();
        // The record exists with state 1 as soon as the tap returns. State 2 marks the file as
        // complete and waiting for installation.
        assertEquals("1", record("火影秘术").getItemState());
        Backend.waitFor("the download", () -> "2".equals(record("火影秘术").getItemState()));
        File apk = apk("火影秘术");
        // The saved file must match the server's copy byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(Backend.server().dir, "apk/huoying.apk").toPath()), Files.readAllBytes(apk.toPath()));
        DownloadInfo r = record("火影秘术");
        assertEquals(100, r.getProgress());
        assertEquals(apk.length(), r.getCurrent());
        assertEquals(apk.length(), r.getTotal());
        // Completion adds one window, the overlay, and starts an ACTION_VIEW intent on the saved
        // file with the APK MIME type.
        assertEquals(before + 1, windows());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // With storage denied, the tap starts PermissionsActivity for result with request code 21
        // and stores no record.
        shadowOf(app).denyPermissions(STORAGE);
        row(lv, "女仆来了").findViewById(R.id.item_lv_btn).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(21, ask.requestCode);
        assertEquals(PermissionsActivity.class.getName(), ask.intent.getComponent().getClassName());
        assertNull(record("女仆来了"));
    }

    private View child(int group) {
        return downloads().getExpandableListAdapter().getChildView(group, 0, false, null, downloads());
    }

    private DownloadInfo running() {
        ExpandableListAdapter a = downloads().getExpandableListAdapter();
        // Group 0 holds running downloads. This returns its single child, or null while it has
        // none or more than one.
        return a.getChildrenCount(0) == 1 ? (DownloadInfo) a.getChild(0, 0) : null;
    }

    @Test
    public void rowFollowsTheDownloadAPauseKeepsItsBytesAndTheMyTabContinuesWithRange() throws Exception {
        File apk = apk("星海远航");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[1000]); // 已下载的部分, 故意不同于服务器的字节
        // Pace 15 is set so the download can be caught in progress and paused.
        Backend.server().pace = 15;
        row(findTab(), "星海远航").findViewById(R.id.item_lv_btn).performClick();
        Backend.waitFor("progress in the row", () -> running() != null && running().getProgress() > 0);
        DownloadInfo shown = running();
        assertTrue(record("星海远航").isStop()); // 下载中
        View row = child(0);
        // The running row shows progress as a percentage, and bytes so far over the 11.0MB total.
        assertEquals(shown.getProgress() + "%", text(row, R.id.tv_state));
        assertTrue(text(row, R.id.tv_index).endsWith("/11.0MB"));
        // Pausing keeps the byte count reached and the known total in the record.
        row.findViewById(R.id.tv_stop).performClick();
        assertEquals("已暂停", text(row, R.id.tv_state));
        assertEquals(shown.getCurrent(), record("星海远航").getCurrent());
        assertEquals(BIG, record("星海远航").getTotal());

        Backend.server().pace = 0;
        main.findViewById(R.id.main_radio_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView my = main.findViewById(R.id.fragment_my_lv_download);
        // Position 1 in the my tab list is the first row under the 进行中 header at position 0.
        View mine = my.getAdapter().getView(1, null, my);
        assertEquals("已暂停", text(mine, R.id.tv_state));
        mine.findViewById(R.id.tv_stop).performClick();
        Backend.waitFor("the rest of the file", () -> "2".equals(record("星海远航").getItemState()));
        byte[] got = Files.readAllBytes(apk.toPath());
        assertEquals(BIG, got.length);
        // Byte 0 comes from the 1000 zero bytes written first, so the transfer continued after
        // them instead of starting over. From offset i on, the expected byte is (byte)(i * 31 +
        // 7); for example, 1000 * 31 + 7 = 31007, which truncates to 31.
        assertEquals(0, got[0]);
        assertEquals((byte) (1000 * 31 + 7), got[1000]);
        assertEquals((byte) ((BIG - 1) * 31 + 7), got[got.length - 1]);
    }

    @Test
    public void mobileNetworkContinuesSmallFilesAndHoldsBackThe11MbAppOnceItsSizeIsKnown() throws Exception {
        net(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        String[] small = {"火影秘术", "女仆来了"};
        for (int i = 0; i < 2; i++) {
            String url = "http://api.service.example/apk/" + (i == 0 ? "huoying" : "nvpu") + ".apk";
            // Both small records are put in state 1 with a total of 594 bytes, so their size is
            // known before they continue.
            dao.add("" + (i + 1), "1", small[i], 0, apk(small[i]).getPath(), "", "", url, "", "1");
            dao.update("" + (i + 1), small[i], 0, apk(small[i]).getPath(), true, "1" + (i + 1), "", "", url, "", "1", 0, 594);
        }
        Backend.server().pace = 15;
        ListView lv = findTab();
        main.findViewById(R.id.main_radio_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView my = main.findViewById(R.id.fragment_my_lv_download);
        // With both running, position 2 is the second record, 女仆来了, after the header and 火影秘术.
        my.getAdapter().getView(2, null, my).findViewById(R.id.tv_stop).performClick(); // "我的"页继续
        main.findViewById(R.id.main_radio_find).performClick();
        child(0).findViewById(R.id.tv_stop).performClick(); // 发现页继续
        for (String name : small) {
            Backend.waitFor(name, () -> "2".equals(record(name).getItemState()));
        }
        // Neither small download raised the too-large toast on the mobile network.
        assertEquals(0, ShadowToast.shownToastCount());

        row(lv, "星海远航").findViewById(R.id.item_lv_btn).performClick();
        // The new download halts once its total reaches 11534336 bytes. Its row reads 已暂停, and a
        // tap to continue only shows the toast asking for Wi-Fi.
        Backend.waitFor("its size", () -> running() != null && running().getTotal() == BIG);
        assertEquals("已暂停", text(child(0), R.id.tv_state));
        assertFalse(record("星海远航").isStop());
        child(0).findViewById(R.id.tv_stop).performClick();
        assertEquals("文件过大，请在wifi环境下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installReceiverMarksInstalledHidesOverlayAndOpenStartsTheApp() throws Exception {
        ListView lv = findTab();
        int before = windows();
        row(lv, "朵朵之旅").findViewById(R.id.item_lv_btn).performClick();
        Backend.waitFor("the download", () -> "2".equals(record("朵朵之旅").getItemState()));
        // One overlay window is added when the download finishes.
        assertEquals(before + 1, windows());

        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.duoduo";
        shadowOf(app.getPackageManager()).installPackage(pi);
        ComponentName launcher = new ComponentName(pi.packageName, "com.example.duoduo.Main");
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, f);
        // A package with a launcher activity is installed first, so the broadcast's package can be
        // resolved and launched. Idling the main looper delivers the broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pi.packageName)));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver moves the record to state 3 and removes the overlay.
        assertEquals("3", record("朵朵之旅").getItemState());
        assertEquals(before, windows());

        // Cleared so that the next started activity is the one the 打开 tap starts, the launcher
        // component.
        shadowOf(main).clearNextStartedActivities();
        View r = row(lv, "朵朵之旅");
        assertEquals("打开", text(r, R.id.item_lv_btn));
        r.findViewById(R.id.item_lv_btn).performClick();
        assertEquals(launcher, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void downloadsGroupByStateAndDeleteRemovesRecordFileAndRefreshes() throws Exception {
        File apk = apk("女仆来了");
        apk.getParentFile().mkdirs();
        // A 10-byte file is written at the path of the state-2 record so its deletion can be
        // checked on disk.
        Files.write(apk.toPath(), new byte[10]);
        dao.add("1", "1", "火影秘术", 0, apk("火影秘术").getPath(), "", "", "", "", "1");
        dao.add("2", "1", "女仆来了", 100, apk.getPath(), "", "", "", "", "2");
        dao.add("3", "1", "朵朵之旅", 100, apk("朵朵之旅").getPath(), "", "", "", "", "3");
        ListView lv = findTab();
        ExpandableListAdapter a = downloads().getExpandableListAdapter();
        String[] names = {"火影秘术", "女仆来了", "朵朵之旅"};
        // Group g holds the record whose state is g + 1, so states 1, 2 and 3 map to groups 0, 1
        // and 2.
        for (int g = 0; g < 3; g++) {
            assertEquals(1, a.getChildrenCount(g));
            assertEquals(names[g], ((DownloadInfo) a.getChild(g, 0)).getFileName());
        }
        // A completed but not yet installed record makes the button read 安装.
        assertEquals("安装", text(row(lv, "女仆来了"), R.id.item_lv_btn));

        // Cancelling the state-2 child asks for confirmation. After the confirm tap and an idle,
        // the record, the file and the group entry are gone, and the button reads 下载 again.
        a.getChildView(1, 0, false, null, downloads()).findViewById(R.id.tv_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.diolag_comfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(record("女仆来了"));
        assertFalse(apk.exists());
        assertEquals(0, a.getChildrenCount(1));
        assertEquals("下载", text(row(lv, "女仆来了"), R.id.item_lv_btn));
    }
}
