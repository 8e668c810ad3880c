/*
 * Hosts a web page in an HTML5WebView under a native title bar, and lets page script call back
 * into the activity through the "htmlCallAndroid" bridge. From there the page can open other
 * screens, save login data, start QQ, WeChat or Weibo authorization, open a share sheet, reload
 * itself, or begin an avatar change. The avatar change runs in this order: takePhoto, then the
 * camera or gallery activity, then onActivityResult, then send, and finally the handler, which
 * passes the upload result to the page through resetAvatar. Night mode and the title color are
 * read from SPUtils on create and again on every resume. Bridge calls that need the UI go through
 * the handler, so that work runs on the main thread.
 */
package com.zalriren.mrhf.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.zalriren.mrhf.R;
import com.zalriren.mrhf.utils.GetAdd;
import com.zalriren.mrhf.utils.HomeUrl;
import com.zalriren.mrhf.utils.ImageFactory;
import com.zalriren.mrhf.utils.Net;
import com.zalriren.mrhf.utils.PermissionsChecker;
import com.zalriren.mrhf.utils.SPUtils;
import com.zalriren.mrhf.utils.StrUtil;
import com.zalriren.mrhf.view.HTML5WebView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class MyCollectActivity extends Activity {
    private ImageView img_back;
    private HTML5WebView mWebView;
    GestureDetector gestureDetector;
    private String url;
    private String title;
    private RelativeLayout rl_title;
    private TextView tv_title;
    private Button btn_login;
    private String picResult;
    private PermissionsChecker mPermissionsChecker;
    private View parent;
    /**
     * Request code for the permissions activity. A result of 0 paired with resultCode 1 only gets
     * logged in onActivityResult.
     */
    private static final int REQUEST_CODE = 0; // 请求码
    // 所需的所有权限信息
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * Request codes for the camera and gallery activities. onActivityResult tells them apart from
     * each other and from REQUEST_CODE 0.
     */
    public static final int CAMERA = 1;
    public static final int PICTURE = 2;
    /**
     * Replaced by a new popup on each takePhoto call. All three popup buttons read this field to
     * dismiss whichever popup is current.
     */
    private PopupWindow popupWindow;
    /**
     * Created when the activity instance is built, so it runs on that thread's looper. Message 0
     * means an avatar upload finished and message 3 means the page asked to reload. These codes
     * are separate from the activity request codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Log.i("----------", "通知网页更新头像");
                    // 转义后再拼入脚本
                    String avatar = picResult == null ? null
                            : picResult.replace("\\", "\\\\").replace("'", "\\'");
                    // Backslashes are doubled before quotes are escaped, so the value fits inside
                    // the single-quoted script argument. Doing it in the other order would double
                    // the backslash just added before each quote. For example, a'b\c becomes
                    // a\'b\\c. A null result reaches the page as the text null.
                    mWebView.loadUrl("javascript:resetAvatar('" + avatar + "')");
                    break;
                case 3:
                    // Reloads the address that came in the starting intent, not whatever page the
                    // view shows now.
                    mWebView.loadUrl(url);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept in parent because takePhoto anchors its popup to it.
        parent = LayoutInflater.from(this).inflate(R.layout.activity_my_collect, null);
        setContentView(parent);
        initView();
        // Initialized before any bridge login or share call can reach ShareSDK.
        ShareSDK.initSDK(this);
        // This first pass runs before the intent's url is loaded. onResume, which follows
        // onCreate, applies night mode again after that url has been requested.
        isNight();
        Intent intent = getIntent();
        if (null != intent) {
            url = intent.getStringExtra("url");
            title = intent.getStringExtra("title");
            Log.i("-------------", "url=" + url + "    ,title=" + title);
            tv_title.setText(title);
            mWebView.loadUrl(url);
            // The register button appears only for addresses containing "signIn". Clicking it
            // opens dl/register.html in ChangeThemeActivity.
            if (url.contains("signIn")) {
                btn_login.setVisibility(View.VISIBLE);
            }
        }
        youHua();
        // takePhoto reads this checker before it shows the photo popup.
        mPermissionsChecker = new PermissionsChecker(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void initView() {
        rl_title = (RelativeLayout) findViewById(R.id.mycollect_rl_title);
        img_back = (ImageView) findViewById(R.id.mycollect_img_back);
        mWebView = (HTML5WebView) findViewById(R.id.mycollect_wb);
        mWebView.setHorizontalScrollBarEnabled(false);
        // Exposes this activity to page script under the name htmlCallAndroid.
        mWebView.addJavascriptInterface(this, "htmlCallAndroid");
        tv_title = (TextView) findViewById(R.id.mycollect_tv_title);
        btn_login = (Button) findViewById(R.id.mycollect_btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyCollectActivity.this, ChangeThemeActivity.class);
                intent.putExtra("url", "dl/register.html");
                intent.putExtra("title", "注册");
                startActivity(intent);
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before closing, reports the back tap through GetAdd and Net with the codes as
                // given.
                new GetAdd().sendUserMessage(MyCollectActivity.this, "11");
                Net.sendUM(MyCollectActivity.this, "report_img_back", 18);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isNight();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }

    /**
     * 优化滑动
     */
    private void youHua() {
        // Only onFling acts. Every other callback does nothing or returns false.
        gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Closes the screen on a left-to-right swipe that starts near the left edge. A
                // fling from x=80 to x=300 starts below 100 and travels 220, which is more than
                // 150, so the activity finishes. The same fling starting at x=120 is ignored. The
                // velocity test only rules out zero.
                if (e1.getX() < 100 && e2.getX() - e1.getX() > 150 && Math.abs(velocityX) > 0) {
                    finish();
                }
                // Returns false so the fling is not reported as consumed.
                return false;
            }
        });
        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Passes every touch to the detector and returns its result. For a down event that
                // result is false because onDown returns false, so the web view still handles its
                // own touches.
                return gestureDetector.onTouchEvent(event);
            }
        });
        mWebView.setLongClickable(true);
    }

    @JavascriptInterface
    public void visitDetails(String url) {
        Log.i("------", "js传过来的url=" + url);
        // The checks run in order. A url that starts with "change" opens the theme screen even if
        // it also contains "forgot". Anything matching neither check opens ContentActivity.
        if (url.startsWith("change")) {
            Intent intent = new Intent(this, ChangeThemeActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "主题");
            startActivity(intent);
        } else if (url.contains("forgot")) {
            Intent intent = new Intent(this, ChangeThemeActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "更改密码");
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ContentActivity.class);
            intent.putExtra("url", url);
            // The content screen reuses this screen's title rather than one sent by the page.
            intent.putExtra("title", title);
            startActivity(intent);
        }
    }

    @JavascriptInterface
    public String getApp() {
        Log.i("-------", "--------getApp=" + HomeUrl.APP_ID);
        return HomeUrl.APP_ID;
    }

    @JavascriptInterface
    public void giveMeFive(String tel, String pass) {
        Log.i("-------", "--------giveMeFive");
        // Saves the phone number, the password after StrUtil.sha256, and the logged-in flag, then
        // closes so the previous screen shows again.
        SPUtils.getSPUtil(this).putString("user", tel);
        SPUtils.getSPUtil(this).putString("password", StrUtil.sha256(pass));
        SPUtils.getSPUtil(this).putBoolean("logined", true);
        finish();
    }

    @JavascriptInterface
    public void reload() {
        Log.i("------", "重新加载=");
        // Bridge methods run off the main thread, so the reload is posted as message 3 and loadUrl
        // runs on the handler's thread.
        handler.sendEmptyMessage(3);
    }

    @JavascriptInterface
    public void qq() {
        Toast.makeText(this, "QQ登录测试", Toast.LENGTH_LONG).show();
        // Authorization and the user query both report to paListener. The result arrives later,
        // not before this method returns.
        Platform Q = ShareSDK.getPlatform(QQ.NAME);
        Q.setPlatformActionListener(paListener);
        Q.authorize();
        Q.showUser(null);
    }

    /**
     * onError and onCancel are empty, so a failed or cancelled QQ login leaves this screen open
     * without a message.
     */
    PlatformActionListener paListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {

        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            Log.d("-----QQ登陆返回值", platform.getId() + "-----" + platform.getDb() + "---" + i + "---" + hashMap);
            // Profile fields from the platform DB are read and logged only when the action code is
            // 8.
            if (i == 8) {
                PlatformDb platDB = platform.getDb();//获取数平台数据DB
                //通过DB获取各种数据
                String userGender = platDB.getUserGender();
                String userIcon = platDB.getUserIcon();
                String userId = platDB.getUserId();
                String userName = platDB.getUserName();
                Log.d("-----QQ登陆返回值", "----- userGender=" + userGender + " userIcon=" + userIcon + " userId=" + userId + " userName" + userName);
            }
            // The logged-in flag is set and the screen closed for any completed action, whatever
            // its code. No platform user id is saved.
            SPUtils.getSPUtil(MyCollectActivity.this).putBoolean("logined",true);
            finish();
        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    };

    @JavascriptInterface
    public void wx() {
        Toast.makeText(this, "微信登录测试", Toast.LENGTH_LONG).show();
        Platform chat = ShareSDK.getPlatform(Wechat.NAME);
        chat.setPlatformActionListener(paListenerwx);
        chat.authorize();
        chat.showUser(null);
    }

    /**
     * WeChat completion only logs, then sets the logged-in flag and closes. Errors and cancels are
     * ignored.
     */
    PlatformActionListener paListenerwx = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {

        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            Log.d("-----微信登陆返回值", platform.getName() + "---" + i + "---" + hashMap);
            SPUtils.getSPUtil(MyCollectActivity.this).putBoolean("logined",true);
            finish();
        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    };

    @JavascriptInterface
    public void wb() {
        Toast.makeText(this, "新浪登录测试", Toast.LENGTH_LONG).show();
        Platform Sina = ShareSDK.getPlatform(SinaWeibo.NAME);
        Sina.setPlatformActionListener(paListenerwb);
        Sina.authorize();
        Sina.showUser(null);
    }

    /**
     * Weibo completion follows the same pattern as WeChat: log, set the logged-in flag, then
     * close.
     */
    PlatformActionListener paListenerwb = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {

        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            Log.d("-----微博登陆返回值", platform.getName() + "---" + i + "---" + hashMap);
            SPUtils.getSPUtil(MyCollectActivity.this).putBoolean("logined",true);
            finish();
        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    };

    @JavascriptInterface
    public void showShare(String title, String imgurl, String des, String url) {
        Log.i("=------", "title=" + title + "imgurl=" + imgurl + "   url=" + url);
        // Cuts the link at the first "&token". For example, page.html?id=3&token=abc becomes
        // page.html?id=3. A url without "&token" is kept whole.
        String URL = url.split("&token")[0];
        Log.i("=------", "截取token后的url=" + URL);
        // ShareSDK is initialized again here, and the trimmed URL is used for the title link, the
        // shared link and the site address.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 标题
        oks.setTitle(title);
        // 标题链接
        oks.setTitleUrl(URL);
        // 分享文本
        oks.setText(des);
        // 网络图片的url路径
        oks.setImageUrl(imgurl);
        // 分享链接
        oks.setUrl(URL);
        // 分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // 分享此内容的网站地址
        oks.setSiteUrl(URL);
        // 启动分享GUI
        oks.show(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the permissions screen returns with resultCode 1, nothing else happens. The page
        // has to call takePhoto again.
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            Log.i("-----------", "---------缺少权限");
        } else if (requestCode == CAMERA && resultCode == RESULT_OK && data != null) {
            String status = Environment.getExternalStorageState();
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                // A capture intent without an output file returns a small bitmap under the "data"
                // extra. That bitmap is what gets saved.
                Bitmap bm = (Bitmap) data.getExtras().get("data");
                if (null != bm) {
                    // 创建文件夹
                    File file = new File(Environment.getExternalStorageDirectory().toString(), "/zz/img");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // 保存截图
                    File imgPath = new File(file, System.currentTimeMillis() + ".jpg");
                    try {
                        Log.i("----", "imgPath=" + imgPath.getAbsolutePath());
                        // The bitmap is written as a JPEG at quality 100 to zz/img/<current
                        // millis>.jpg on external storage. The stream is closed in finally even if
                        // compression throws.
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imgPath));
                        try {
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);// 保存图片
                            bos.flush();
                        } finally {
                            bos.close();
                        }
                        // The upload runs only after the file is closed, because send reads the
                        // image back from this path.
                        send(imgPath.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "头像保存失败", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Log.i("----", "sd卡不存在！");
            }
        } else if (requestCode == PICTURE && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            // Looks up the file path in the DATA column. If the cursor is null, the column is
            // missing or there is no row, imagePath stays null and send does nothing.
            Cursor c = this.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
            String imagePath = null;//取不到路径时不上传
            if (c != null) {
                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                if (c.moveToFirst() && columnIndex >= 0) {
                    imagePath = c.getString(columnIndex);
                }
                c.close();
            }
            send(imagePath);
        }

    }

    /**
     * 发送到服务器
     *
     * @param imgPath 图片路径
     */

    private void send(String imgPath) {
        Log.d("-----------", "imgpath=" + imgPath);
        try {
            // A null or empty path skips the upload without any message.
            if (!StrUtil.isEmpty(imgPath)) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Loads the image through ImageFactory.ratio with 480 and 320. If it returns null,
                // nothing is uploaded.
                Bitmap bitmap = ImageFactory.getInstance().ratio(imgPath, 480, 320);
                if (null != bitmap) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    baos.close();
                    byte[] b = baos.toByteArray();
                    Log.d("----------------", b.toString());
                    // Base64.DEFAULT wraps its output with line breaks, and the encoded text is
                    // sent exactly as produced.
                    b = Base64.encode(b, Base64.DEFAULT);
                    Log.d("-----------", "b=" + new String(b));
                    String token = SPUtils.getSPUtil(this).getString("token");
                    // The stored token goes into the query string of the avatar endpoint.
                    String url = "http://api.service.example/wap/user/avatar?token="+token;
                    HttpUtils httpUtils = new HttpUtils();
                    RequestParams params = new RequestParams("UTF-8");
                    params.addBodyParameter("image_bin", new String(b));
                    // The extension is the text after the last dot, so /zz/img/123.jpg gives jpg.
                    // A path with no dot sends the whole path.
                    params.addBodyParameter("image_ext", imgPath.substring(imgPath.lastIndexOf(".") + 1));
                    httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {


                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {

                            // The response body is kept in picResult for the handler. Message 0
                            // then passes it to the page's resetAvatar.
                            picResult = (String) responseInfo.result;
                            Log.d("----", "picResult===" + picResult);
                            Log.d("----", "上传成功");
                            handler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            // A failed upload is only logged, and the page is not told.
                            Log.d("----", "上传失败" + s);
                        }
                    });
                }

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 请求所需权限
     */
    private void startPermissionsActivity() {
        // The permissions screen reports back to onActivityResult under REQUEST_CODE.
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    @JavascriptInterface
    public void takePhoto() {
        // When called off the main looper, takePhoto posts itself to the handler and returns. The
        // reposted call then passes this check and builds the popup.
        if (Looper.myLooper() != Looper.getMainLooper()) {//网页经桥在后台线程调用，界面交给主线程
            handler.post(new Runnable() {
                @Override
                public void run() {
                    takePhoto();
                }
            });
            return;
        }
        // If any permission in PERMISSIONS is missing, the permissions screen opens instead of the
        // popup.
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            startPermissionsActivity();
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.fragment_my_popup_photo, null);
        Button btn_camera = (Button) contentView.findViewById(R.id.popup_photo_camera);
        Button btn_picture = (Button) contentView.findViewById(R.id.popup_photo_picture);
        Button btn_close = (Button) contentView.findViewById(R.id.popup_photo_close);
        //相机
        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the camera starts, so it does not stay on screen
                // behind it.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                toCamera();
            }
        });
        //相册
        btn_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Opens the gallery picker after closing the popup.
                toPictury();
            }
        });
        //关闭
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        //设置显示
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes key input. Outside touches plus a background drawable let a tap
        // outside close it. It is shown full width at the bottom of parent.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 相机获取图片
     */
    private void toCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The result returns to onActivityResult under CAMERA.
        startActivityForResult(intent, CAMERA);
    }

    /**
     * 相册获取图片
     */
    private void toPictury() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The result returns under PICTURE, and its path is then read through the content
        // resolver.
        startActivityForResult(intent, PICTURE);
    }

    /**
     * 主题改变
     *
     * @param type 主题类型
     */
    private void themeChange(String type) {
        // Theme codes "1" through "5" each map to a title color. "6", the default "0" and any
        // other value leave the background as it is.
        switch (type) {
            case "1":
                rl_title.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_red_title_background));
                break;
            case "2":
                rl_title.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_zl_title_background));
                break;
            case "3":
                rl_title.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_blue_title_background));
                break;
            case "4":
                rl_title.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_brown_title_background));
                break;
            case "5":
                rl_title.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_green_title_background));
                break;
            case "6":

                break;

        }
    }

    private void isNight() {
        // Night mode applies only when the stored value is exactly "open". A missing value counts
        // as "".
        String night = SPUtils.getSPUtil(this).getString("night", "");
        if (!StrUtil.isEmpty(night) && "open".equals(night)) {
            // In night mode the page gets changeNight('open'), and both the web view and the title
            // bar use main_title. Otherwise the page gets 'close' and the title follows the stored
            // theme_type.
            mWebView.loadUrl("javascript:changeNight('open')");
            mWebView.setBackgroundColor(ContextCompat.getColor(this, R.color.main_title));
            rl_title.setBackgroundColor(ContextCompat.getColor(this, R.color.main_title));
        } else {
            mWebView.loadUrl("javascript:changeNight('close')");
            themeChange(SPUtils.getSPUtil(this).getString("theme_type", "0"));
        }
    }
}
