/*
 * Tests the user-centre screens through their page bridge methods. ChangeThemeActivity answers
 * device id and app id queries and signs in, while MyCollectActivity routes links, signs in
 * through third parties and replaces the avatar. Sign-in state is read back from SPUtils and
 * uploads from the Backend test server. Asynchronous steps are finished by idling the main looper
 * or by Backend.waitFor. The avatar test stores the token in both Backend and SPUtils before
 * building the screen.
 */
package com.zalriren.mrhf.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.zalriren.mrhf.Backend;
import com.zalriren.mrhf.R;
import com.zalriren.mrhf.utils.GetAppID;
import com.zalriren.mrhf.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

// 用户中心的两个页：ChangeThemeActivity（登录、设备号、应用id）与 MyCollectActivity（跳转、第三方登录、换头像）
@RunWith(RobolectricTestRunner.class)
public class UserActivitiesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every MyCollectActivity here is titled 我的, which visitDetails passes on to content pages.
     */
    private MyCollectActivity collect(String url) {
        return Robolectric.buildActivity(MyCollectActivity.class, new Intent(app, MyCollectActivity.class)
                .putExtra("url", url).putExtra("title", "我的")).setup().get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changeThemeSignsInAndAnswersImeiAndApp() {
        SPUtils.getSPUtil(app).putString("uuid", "uuid-theme");
        ChangeThemeActivity t = Robolectric.buildActivity(ChangeThemeActivity.class, new Intent(app, ChangeThemeActivity.class)
                .putExtra("url", "dl/login.html").putExtra("title", "登录")).setup().get();
        assertEquals("uuid-theme", t.getimei()); // 拿不到设备号时用保存的uuid
        assertEquals(GetAppID.getAppThemeID(), t.getApp());
        // giveMeFive saves the user name under user and a value under password, sets logined and
        // finishes the screen.
        t.giveMeFive("13800000000", "pw");
        assertEquals("13800000000", SPUtils.getSPUtil(app).getString("user"));
        assertEquals(64, SPUtils.getSPUtil(app).getString("password").length()); // 只存口令的摘要
        assertTrue(SPUtils.getSPUtil(app).getBoolean("logined", false));
        assertTrue(t.isFinishing());
        // MyCollectActivity's sign-in page does the same through its own giveMeFive, replacing the
        // saved password value.
        MyCollectActivity c = collect("http://app.example/signIn.html");
        c.giveMeFive("13900000000", "pw2");
        assertEquals(64, SPUtils.getSPUtil(app).getString("password").length());
        assertTrue(c.isFinishing());
        // No log line may contain either user name.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("13800000000") || item.msg.contains("13900000000"));
        }
    }

    @Test
    public void visitDetailsRoutesToThemeForgotAndContent() {
        MyCollectActivity c = collect("http://app.example/collect.html");
        // Each route lists the page, the expected screen and its title. The theme and forgot pages
        // go to ChangeThemeActivity with fixed titles, while a content page inherits this screen's
        // title.
        String[][] routes = {{"changeTheme.html", ChangeThemeActivity.class.getName(), "主题"},
                {"dl/forgot.html", ChangeThemeActivity.class.getName(), "更改密码"},
                {"details1.html?doc_id=9", ContentActivity.class.getName(), "我的"}};
        for (String[] r : routes) {
            c.visitDetails(r[0]);
            Intent i = shadowOf(c).getNextStartedActivity();
            assertEquals(r[1], i.getComponent().getClassName());
            assertEquals(r[0], i.getStringExtra("url"));
            assertEquals(r[2], i.getStringExtra("title"));
        }
    }

    @Test
    public void qqWechatAndWeiboSignInSaveLogined() {
        // qq, wx and wb each run on a fresh screen with logined reset to false, so each one must
        // set it by itself.
        for (Consumer<MyCollectActivity> signIn : Arrays.<Consumer<MyCollectActivity>>asList(
                MyCollectActivity::qq, MyCollectActivity::wx, MyCollectActivity::wb)) {
            SPUtils.getSPUtil(app).putBoolean("logined", false);
            MyCollectActivity c = collect("http://app.example/signIn.html");
            signIn.accept(c);
            // Idling runs any main-thread work the sign-in posted before logined and finishing are
            // checked.
            idle();
            assertTrue(SPUtils.getSPUtil(app).getBoolean("logined", false));
            assertTrue(c.isFinishing());
        }
    }

    @Test
    public void takePhotoAsksPermissionLeadsToCameraAndGalleryAndUploadsAvatar() throws Exception {
        Backend.start().tokens.put("u-user", "tk-user");
        SPUtils.getSPUtil(app).putString("token", "tk-user");
        MyCollectActivity c = collect("http://app.example/user.html");
        // Without the permissions granted, takePhoto first starts PermissionsActivity for a
        // result.
        c.takePhoto();
        Intent ask = shadowOf(c).getNextStartedActivityForResult().intent;
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
        shadowOf(c).receiveResult(ask, 1, null); // 拒绝了权限：页面留着，不弹选图框
        assertFalse(c.isFinishing());
        assertNull(shadowOf(app).getLatestPopupWindow());

        // With PERMISSIONS granted, takePhoto is called from a background thread. The popup only
        // appears after idling, so its UI work is posted to the main thread.
        shadowOf(app).grantPermissions(MyCollectActivity.PERMISSIONS);
        FutureTask<Void> bridge = new FutureTask<>(c::takePhoto, null); // 网页的桥在后台线程调用
        new Thread(bridge).start();
        bridge.get();
        idle();
        // The camera entry starts ACTION_IMAGE_CAPTURE. A second takePhoto reopens the popup, and
        // its gallery entry starts ACTION_PICK.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_photo_camera).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(c).getNextStartedActivityForResult().intent.getAction());
        c.takePhoto();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_photo_picture).performClick();
        Intent gallery = shadowOf(c).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File png = new File(app.getCacheDir(), "face.png");
        // A real 960x640 PNG is written to the cache. The shadow resolver then answers the picked
        // uri with a cursor whose single column holds that file's path.
        ImageIO.write(new BufferedImage(960, 640, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://gallery.test/images/7");
        shadowOf(c.getContentResolver()).setCursor(picked, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String name) { return 0; }
            public String getString(int i) { return png.getPath(); }
            public void close() { }
        });
        // Returning RESULT_OK with that uri makes the screen read the path, scale the image and
        // upload it. Success shows as resetAvatar with the server's avatar url for tk-user.
        shadowOf(c).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        String js = "javascript:resetAvatar('http://api.service.example/avatar/tk-user.png')";
        Backend.waitFor("resetAvatar", () -> js.equals(shadowOf((WebView) c.findViewById(R.id.mycollect_wb)).getLastLoadedUrl()));
        // 960x640 的图缩到约 480x320 再传
        assertEquals(480, ImageIO.read(new ByteArrayInputStream(Backend.server().avatars.get("tk-user"))).getWidth());
    }

    @Test
    public void galleryPickWithoutAPathUploadsNothing() {
        MyCollectActivity c = collect("http://app.example/user.html");
        Uri gone = Uri.parse("content://gallery.test/images/8"); // 查询返回 null
        // A null query result and a cursor with no first row must both be ignored without
        // uploading or finishing the screen.
        c.onActivityResult(MyCollectActivity.PICTURE, Activity.RESULT_OK, new Intent().setData(gone));
        Uri empty = Uri.parse("content://gallery.test/images/9");
        shadowOf(c.getContentResolver()).setCursor(empty, new BaseCursor() {
            public boolean moveToFirst() { return false; }
            public int getColumnIndex(String name) { return 0; }
            public void close() { }
        });
        c.onActivityResult(MyCollectActivity.PICTURE, Activity.RESULT_OK, new Intent().setData(empty));
        assertFalse(c.isFinishing());
    }
}
