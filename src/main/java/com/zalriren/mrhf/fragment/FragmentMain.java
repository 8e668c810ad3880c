/*
 * Shows the main channel screen: a title bar and a TabLayout over a ViewPager with one
 * FragmentMainVP page per channel passed in the "dht" argument. onCreateView gives each channel a
 * list-page URL chosen by its name, then posts a handler message that builds the pages, wires the
 * adapter and tabs, and one second later asks the host activity to close its dialog. Tab taps,
 * swipes and outside pageChange calls keep the tab and page in step, and the page change listener
 * records currentFragmeng so activity results reach the shown page. Title colors follow the saved
 * night or theme settings, which are read again on start and on each "com.changeTheme" broadcast
 * while attached.
 */
package com.zalriren.mrhf.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.zalriren.mrhf.R;
import com.zalriren.mrhf.activity.MyChannelActivity;
import com.zalriren.mrhf.activity.SearchActivity;
import com.zalriren.mrhf.bean.DaoHangTiao;
import com.zalriren.mrhf.utils.CloseDialog;
import com.zalriren.mrhf.utils.GetAdd;
import com.zalriren.mrhf.utils.Net;
import com.zalriren.mrhf.utils.SPUtils;
import com.zalriren.mrhf.utils.StrUtil;
import com.zalriren.mrhf.utils.VPPageChangeListen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 主fragment
 * 或者导航fragment
 * 用来显示总的
 */
public class FragmentMain extends Fragment implements VPPageChangeListen{
    /**
     * Receiver registered in onAttach(Context) and unregistered in onDetach; it holds the instance
     * that must be passed to unregisterReceiver.
     */
    private changeTheme changeTheme;
    private Activity activity;
    private Context mContext;
    private TabLayout tabLayout;
    private ViewPager vp;
    /**
     * Channel list from the arguments; listVp and getPageTitle index it by position, so both lists
     * must keep the same length and order.
     */
    private List<DaoHangTiao> listTitle;
    private List<Fragment> listVp = null;
    private MyViewPager adapter;
    GetAdd getAdd;
    private String url;
    private Button btn_more,btn_search;
    /**
     * The host activity, cast in onAttach(Activity); the handler calls it to close the loading
     * dialog after the pages are built.
     */
    private CloseDialog closeDialog;
    private RelativeLayout rl_title;
    private String token;

    /**
     * Index of the page last reported by onPageSelected; it starts at 0 so results before any
     * swipe go to the first page.
     */
    private int currentFragmeng;//当前fragment的位置
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement CloseDialog.
        closeDialog = (CloseDialog) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        changeTheme = new changeTheme();
        // Each attach creates and registers a fresh receiver, and the matching onDetach
        // unregisters that same instance.
        mContext.registerReceiver(changeTheme,new IntentFilter("com.changeTheme"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, null);
        Bundle bundle = getArguments();
        if (bundle!=null){

            //传过来的导航栏数据
            listTitle= (List<DaoHangTiao>) bundle.getSerializable("dht");
            // The saved token is put into every channel URL built below.
            token = SPUtils.getSPUtil(getActivity()).getString("token");
            for(int i = 0;i < listTitle.size();i++){
                // The channel name picks the list page and its type number. For example, a "音乐"
                // channel with id 7 gets
                // music_list.html?channel=7&type=5&token=<token>&__t=<current ms>. Names with no
                // case here, such as "游戏", keep whatever URL they already had.
                switch (listTitle.get(i).getName()){
                    case "壁纸":
                    case "图片":
                    case "照片":
                        listTitle.get(i).setUrl("http://h5.app.example/wallpaper_list.html?channel="+listTitle.get(i).getId()+"&type=3&token="+token+"&__t="+System.currentTimeMillis());
                        break;
                    case "资讯":
                    case "文章":
                    case "小说":
                        listTitle.get(i).setUrl("http://h5.app.example/article_list.html?channel="+listTitle.get(i).getId()+"&type=2&token="+token+"&__t="+System.currentTimeMillis());
                        break;
                    case "音乐":
                        listTitle.get(i).setUrl("http://h5.app.example/music_list.html?channel="+listTitle.get(i).getId()+"&type=5&token="+token+"&__t="+System.currentTimeMillis());
                        break;
                    case "视频":
                        listTitle.get(i).setUrl("http://h5.app.example/video_list.html?channel="+listTitle.get(i).getId()+"&type=4&token="+token+"&__t="+System.currentTimeMillis());
                        break;
                    case "笑话":
                        listTitle.get(i).setUrl("http://h5.app.example/joke_list.html?channel="+listTitle.get(i).getId()+"&type=6&token="+token+"&__t="+System.currentTimeMillis());
                        break;
                    case "动漫":
                    case "漫画":
                        listTitle.get(i).setUrl("http://h5.app.example/comic_list.html?channel="+listTitle.get(i).getId()+"&type=1&token="+token+"&__t="+System.currentTimeMillis());
                        break;
                }
            }
        }
        // A new page list on each view creation; the handler fills it before the adapter is set.
        listVp = new ArrayList<>();
        initView(view);
        // Applies title colors before the pages exist, because only rl_title and tabLayout are
        // touched.
        isNight();
        // Page building runs on a later message-loop pass, after this method returns the view.
        handler.sendEmptyMessage(0);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Keeps currentFragmeng matching the visible page so onActivityResult forwards to
                // it.
                Log.i("-----","--vpPosition="+position);
                ///当前的fragment对象 用来回掉onActivityResult给对应的fragment
                currentFragmeng = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return view;
    }

    /**
     * 初始化布局
     * @param view
     */
    private void initView(View view){
        rl_title = (RelativeLayout)view.findViewById(R.id.fragment_main_title);

        tabLayout = (TabLayout) view.findViewById(R.id.fragment_main_tab);
        vp = (ViewPager)view.findViewById(R.id.fragment_main_vp);
        btn_more = (Button)view.findViewById(R.id.fragment_main_btn_more);
        btn_search = (Button)view.findViewById(R.id.fragment_main_btn_search);
        getAdd = new GetAdd();
        //频道详情
        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the button tap with code 35 and an analytics event before opening
                // channel management with the current channel list.
                getAdd.sendUserMessage(getActivity(),"35");
                Net.sendUM(getActivity(),"fragment_main_btn_more",4);
                Intent intent = new Intent(getActivity(), MyChannelActivity.class);
                intent.putExtra("channel",(Serializable)listTitle);
                startActivity(intent);
            }
        });

        //搜索
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the search tap with code 36 and an analytics event, then opens the
                // search screen.
                getAdd.sendUserMessage(getActivity(),"36");
                Net.sendUM(getActivity(),"fragment_main_btn_search",5);
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);

            }
        });

    }
    //判断是否处于夜间模式
    private void isNight(){
        // Night mode is on only when the stored value is exactly "open". Otherwise theme_type is
        // used, and its default "0" matches no case in themeChange, so the colors stay as the
        // layout set them.
        String night = SPUtils.getSPUtil(mContext).getString("night","");
        if (!StrUtil.isEmpty(night)&&"open".equals(night)){
            night();
        }else {
            themeChange(SPUtils.getSPUtil(mContext).getString("theme_type","0"));
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("-------","-------fragmentmain,onactivityResult执行");
        ///将信息传给相应的frgment 让其webview页面刷新
        listVp.get(currentFragmeng).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 加载导航条的数据
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Creates one FragmentMainVP per channel with its id, URL and name. Each URL gets
                // a second __t timestamp appended here, taken when the page is built.
                case 0://刷新
                    Log.d("-----","-----刷新");
                    for(int i = 0;i < listTitle.size();i++){
                        FragmentMainVP fragmentMainVP = new FragmentMainVP();
                        Bundle bundle = new Bundle();
                        bundle.putString("channel_id", listTitle.get(i).getId());
                        bundle.putString("url", listTitle.get(i).getUrl()+"&__t="+new Date().getTime());
                        bundle.putString("title",listTitle.get(i).getName());
                        fragmentMainVP.setArguments(bundle);
                        listVp.add(fragmentMainVP);
                    }
                    adapter = new MyViewPager(getChildFragmentManager());
                    vp.setAdapter(adapter);
                    /**
                     * 这个方法传入ViewPager，有以下几点需要注意
                     一、如果设置了自定义Adapter，需在设置Adapter后再调用
                     二、会调用PagerAdapter的getPageTitle()方法获取标题
                     三、点击Tab的时候修改ViewPager的currentItem（选中的page）
                     四、注册了ViewPager的OnPageChangeListener接口，在page滚动时修改Tab的选中
                     */
                    vp.setOffscreenPageLimit(listVp.size()-1);
                    tabLayout.setupWithViewPager(vp);

                    // This listener also calls setCurrentItem and sends tap statistics, so the
                    // pager and the counters follow each tab selection.
                    tabLayout.setOnTabSelectedListener(tabSelectedListener);
                    // About one second after the tabs are set up, message 1 tells the host to
                    // close its dialog.
                    handler.sendEmptyMessageDelayed(1,1000);
                    break;
                case 1://等待的时间
                    closeDialog.closeDialog(true);
                    break;
            }
        }
    };
    private class MyViewPager extends FragmentPagerAdapter {
        public MyViewPager(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return listVp.get(position);
        }
        //视图重建后页面沿用子管理器里已有的fragment，listVp要跟着换，onActivityResult才能交给显示的页面
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            listVp.set(position, fragment);
            return fragment;
        }
        @Override
        public int getCount() {
            // The page count comes from listVp, not listTitle; the handler builds exactly one page
            // per title, so both sizes match.
            return listVp.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            Log.i("------","getPageTitle:"+listTitle.get(position).getName());
            // The tab text is the channel name; tabSelectedListener and clickDaoHangTiao later
            // compare this text against fixed names.
            return listTitle.get(position).getName();
        }
    }

    // tab的点击监听，只打印view的tag
    private View.OnClickListener mTabOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String text = (String) view.getTag();
            Log.i("----","onClick:"+text);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page timing that onResume starts; the two calls must stay paired.
        MobclickAgent.onPageEnd("FragmentMain");

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplies the colors on each start, because the night or theme setting may have changed
        // while the fragment was stopped.
        isNight();
        Log.i("-------","-------fragmentmain,onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FragmentMain");
        Log.i("-------","-------fragmentmain,onResume");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the receiver that onAttach registered, so the context no longer calls back
        // into a detached fragment.
        mContext.unregisterReceiver(changeTheme);
    }

    /**
     * tab的点击与滑动事件
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            Log.i("-----","tab.gettext="+tab.getText()+"tab.getPosition()="+tab.getPosition());
            // Sends the statistics for the tab's name and then shows its page. Selecting a tab
            // from pageChange also passes through here.
            clickDaoHangTiao(tab.getText().toString());
            vp.setCurrentItem(tab.getPosition());

            Intent intent = new Intent();
            intent.setAction("com.zz.fragment.pagefinish");
            intent.putExtra("closeDialog",true);
            // Broadcasts "com.zz.fragment.pagefinish" with closeDialog=true on every tab
            // selection, for any receiver listening for that action.
            mContext.sendBroadcast(intent);// 广播发送


            if (getAdd ==null){
                getAdd = new GetAdd();
            }
            // Only the "文章" and "笑话" tabs call addPicShow, with the fixed arguments "1" and "10".
            if ("文章".equals(tab.getText())||"笑话".equals(tab.getText())){
                getAdd.addPicShow(mContext,"1","10");
            }

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * 接收page变换数据
     * @param id
     */
    @Override
    public void pageChange(String id) {
        // A null or empty id is ignored. Each channel whose id matches is selected, so with
        // duplicate ids the last match ends up shown.
        if (!StrUtil.isEmpty(id)){
            for(int i = 0;i<listTitle.size();i++){
                if (id.equals(listTitle.get(i).getId())){
                    // select() runs tabSelectedListener, which sends the statistics and sets the
                    // page; the setCurrentItem call after it asks for the same page again.
                    tabLayout.getTabAt(i).select();
                    vp.setCurrentItem(i);
                }
            }
        }
    }

    /**
     * 点击统计
     * @param title
     */
    private void clickDaoHangTiao(String title){
        // Maps a tab name to a user-message code and an analytics event; for example "视频" sends
        // code 21 and event 73. Names not listed send nothing.
        switch (title){
            case "视频":
                getAdd.sendUserMessage(getActivity(),"21");
                Net.sendUM(getActivity(),"totle_channel_shipin",73);
                break;
            case "音乐":
                getAdd.sendUserMessage(getActivity(),"22");
                Net.sendUM(getActivity(),"totle_channel_yinyue",75);
                break;
            case "动漫":
                getAdd.sendUserMessage(getActivity(),"23");
                Net.sendUM(getActivity(),"totle_channel_dongman",76);
                break;
            case "游戏":
                getAdd.sendUserMessage(getActivity(),"24");
                Net.sendUM(getActivity(),"totle_channel_youxi",77);
                break;
            case "文章":
                getAdd.sendUserMessage(getActivity(),"25");
                Net.sendUM(getActivity(),"totle_channel_wenzhang",78);
                break;
            case "论坛":
                getAdd.sendUserMessage(getActivity(),"26");
                Net.sendUM(getActivity(),"totle_channel_luntan",74);
                break;
            case "介绍":
                getAdd.sendUserMessage(getActivity(),"27");
                Net.sendUM(getActivity(),"totle_channel_jieshao",79);
                break;
            case "壁纸":
                getAdd.sendUserMessage(getActivity(),"44");
                Net.sendUM(getActivity(),"totle_channel_bizhi",80);
                break;
            case "笑话":
                getAdd.sendUserMessage(getActivity(),"48");
                Net.sendUM(getActivity(),"totle_channel_xiaohua",81);
                break;
            case "漫画":
                getAdd.sendUserMessage(getActivity(),"49");
                Net.sendUM(getActivity(),"totle_channel_manhua",82);
                break;

        }
    }

    /**
     * 广播接收主题变化
     */
    class changeTheme extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every theme broadcast reruns the same choice as isNight, reading the saved settings
            // again instead of taking data from the intent.
            isNight();
        }
    }

    /**
     * 设置主题根据是否夜间
     */
    private void themeChange(String type){
        // Types "1" to "5" each set their own title background, while the tab text and indicator
        // colors are shared. Any other value leaves all colors unchanged.
        switch (type){
            case "1"://红色
                rl_title.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.theme_red_title_background)); //用ContextCompat 更安全
                tabLayout.setTabTextColors(ContextCompat.getColor(getActivity(), R.color.theme_title_nomal), ContextCompat.getColor(getActivity(), R.color.theme_title_select));
                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.theme_title_select));
                break;
            case "2"://直隶gold

                rl_title.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.theme_zl_title_background));
                tabLayout.setTabTextColors(ContextCompat.getColor(getActivity(), R.color.theme_title_nomal), ContextCompat.getColor(getActivity(), R.color.theme_title_select));
                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.theme_title_select));
                break;
            case "3"://蓝色

                rl_title.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.theme_blue_title_background)); //用ContextCompat 更安全
                tabLayout.setTabTextColors(ContextCompat.getColor(getActivity(), R.color.theme_title_nomal), ContextCompat.getColor(getActivity(), R.color.theme_title_select));
                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.theme_title_select));
                break;
            case "4"://棕色

                rl_title.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.theme_brown_title_background)); //用ContextCompat 更安全
                tabLayout.setTabTextColors(ContextCompat.getColor(getActivity(), R.color.theme_title_nomal), ContextCompat.getColor(getActivity(), R.color.theme_title_select));
                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.theme_title_select));
                break;
            case "5"://绿色
                rl_title.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.theme_green_title_background)); //用ContextCompat 更安全
                tabLayout.setTabTextColors(ContextCompat.getColor(getActivity(), R.color.theme_title_nomal), ContextCompat.getColor(getActivity(), R.color.theme_title_select));
                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.theme_title_select));
                break;
        }
    }
    /**
     * 夜间模式
     */
    private void night(){
        // The night palette replaces the title background and the tab colors with the main_title
        // colors, whatever the saved theme type is.
        rl_title.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.main_title));
        tabLayout.setTabTextColors(ContextCompat.getColor(getActivity(), R.color.main_title_nomal), ContextCompat.getColor(getActivity(), R.color.main_title_select));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.main_title_select));
    }

}
