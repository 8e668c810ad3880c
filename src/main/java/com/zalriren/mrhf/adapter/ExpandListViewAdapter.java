/*
 * Binds a two-level list of downloads: group headers come from a list of FriendGroupBean, and the
 * rows under group i come from the i-th inner list of DownloadInfo. Each row shows an icon, name,
 * prompt, progress and size, and gets two click handlers. ClickItem pauses or resumes the
 * download, or installs or opens the app once progress reaches 100. ClickCancle opens a MsgDialog.
 * Pausing and the size limit both cancel the entry's HttpHandler and write its fields back through
 * UnloadDao, while resuming and reinstalling hand the entry to DownService. The adapter keeps the
 * caller's lists and reads them on every call, so changes to them appear once the adapter is
 * notified.
 */
package com.zalriren.mrhf.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalriren.mrhf.R;
import com.zalriren.mrhf.bean.DownloadInfo;
import com.zalriren.mrhf.bean.FriendGroupBean;
import com.zalriren.mrhf.dao.IdDao;
import com.zalriren.mrhf.dao.UnloadDao;
import com.zalriren.mrhf.service.DownService;
import com.zalriren.mrhf.utils.GetAdd;
import com.zalriren.mrhf.utils.MsgDialog;
import com.zalriren.mrhf.utils.Net;
import com.zalriren.mrhf.utils.StrUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

/**
 * 
 *类描述： ListView适配器
 */
public class ExpandListViewAdapter extends BaseExpandableListAdapter {

	/**
	 * Parallel to childList: group i owns childList.get(i), so both lists must have the same
	 * number of entries or getChildrenCount throws an index exception.
	 */
	private List<FriendGroupBean> groupList;
	private List<List<DownloadInfo>> childList;
	private LayoutInflater layoutInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Context context;
	private UnloadDao dao;
	/**
	 * These hold copies of the clicked entry's flags, refilled at the start of every ClickItem
	 * click; all rows share them, so they only reflect the latest click.
	 */
	private boolean isStart;
	private boolean isStop;
	private boolean isFirstload;

	public ExpandListViewAdapter(Context cxt, List<FriendGroupBean> groupList,
			List<List<DownloadInfo>> chilrenList) {
		this.layoutInflater = LayoutInflater.from(cxt);
		this.groupList = groupList;
		this.childList = chilrenList;
		this.context = cxt;
		init(cxt);
	}

	/**
	 * 加载图片的初始化
	 * @param context
	 */
	public void init(Context context) {

		// ImageLoader is a process-wide singleton, so every adapter instance reuses and re-inits
		// the same loader.
		imageLoader = ImageLoader.getInstance();

		imageLoader.init(ImageLoaderConfiguration.createDefault(context));

		// The same placeholder covers loading and failure, images are cached in memory and on
		// disk, and RGB_565 stores 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.icon_broken)
				.showImageOnFail(R.mipmap.icon_broken).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		dao = new UnloadDao(context);

	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		Log.i("--------------", "----------getGroupView");

		GroupHolder groupHolder;
		// Holder pattern: views are looked up once per inflated row and cached in the tag, so
		// recycled rows skip findViewById.
		if (convertView == null) {

			groupHolder = new GroupHolder();
			convertView = layoutInflater.inflate(R.layout.item_fl_group, null);
			groupHolder.iv = (ImageView) convertView.findViewById(R.id.iv_group);
			groupHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_group_name);

			convertView.setTag(groupHolder);

		} else {

			groupHolder = (GroupHolder) convertView.getTag();
		}

		// The header text is whatever the group bean's toString returns.
		groupHolder.tvName.setText(groupList.get(groupPosition).toString());

		if (isExpanded) {
			groupHolder.iv.setImageResource(R.drawable.iconfont_triangle_expand);
		} else {
			groupHolder.iv.setImageResource(R.drawable.iconfont_triangle_normal);
		}

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Log.i("--------------", "----------getChildView" + groupPosition
				+ "---" + childPosition);
		final ChildHolder holder;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = layoutInflater.inflate(R.layout.down_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.down_iv);
			holder.tv1 = (TextView) convertView.findViewById(R.id.tv_downname);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.tv_state2 = (TextView) convertView
					.findViewById(R.id.tv_state2);
			holder.tv_stop = (ImageView) convertView.findViewById(R.id.tv_stop);
			holder.tv_cancel = (ImageView) convertView
					.findViewById(R.id.tv_cancel);
			holder.pb = (ProgressBar) convertView
					.findViewById(R.id.progressBar);
			holder.tv_index = (TextView) convertView.findViewById(R.id.tv_index);
			holder.tv_context = (TextView) convertView
					.findViewById(R.id.tv_context);
			holder.iv_prompturl = (ImageView) convertView
					.findViewById(R.id.iv_prompturl);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		final DownloadInfo info = childList.get(groupPosition)
				.get(childPosition);
		if (info.getPicUrl() == null || "".equals(info.getPicUrl())) {

			imageLoader.displayImage("drawable://" + R.drawable.down_default,
					holder.iv, options);
		} else if (info.getPicUrl().startsWith("http")) {

			imageLoader.displayImage(info.getPicUrl(), holder.iv, options);
		} else {
			imageLoader.displayImage("drawable://" + info.getPicUrl(),
					holder.iv, options);
		}
		holder.tv1.setText(info.getFileName());
		if (StrUtil.isEmpty(info.getPrompt())) {
			holder.tv_context.setText("安装有惊喜");
		} else {
			holder.tv_context.setText(info.getPrompt());
		}
		holder.pb.setMax(100);
		holder.pb.setProgress((int) info.getProgress());
		double current = info.getCurrent();
		double total = info.getTotal();
		// Bytes become megabytes rounded half-up to one decimal, e.g. 1,600,000 bytes / 1024 /
		// 1024 = 1.5259, which shows as 1.5.
		double currentMb = new BigDecimal(current / 1024 / 1024).setScale(1,
				BigDecimal.ROUND_HALF_UP).doubleValue();
		double totalMb = new BigDecimal(total / 1024 / 1024).setScale(1,
				BigDecimal.ROUND_HALF_UP).doubleValue();
		holder.tv_index.setText(currentMb + "/" + totalMb + "MB");
		holder.tv_index.setVisibility(View.VISIBLE);
		holder.tv_time.setVisibility(View.GONE);
		// isStop() true is drawn as the active state (percentage text and the stop_stop icon);
		// false is drawn as the paused label with the continue icon.
		if(info.isStop()){
			
			holder.tv_state.setVisibility(View.VISIBLE);
			holder.tv_state2.setVisibility(View.GONE);
			holder.tv_stop.setImageResource(R.mipmap.stop_stop);
			holder.tv_state.setText(info.getProgress() + "%");
		}else{
			
			holder.tv_state.setVisibility(View.VISIBLE);
			holder.tv_state2.setVisibility(View.GONE);
			holder.tv_stop.setImageResource(R.mipmap.stop_continue);
			holder.tv_state.setText("已暂停");
			holder.tv_index.setText(currentMb + "/" + totalMb + "MB");
		}
		// A finished entry overrides the state drawn above: it hides size and percentage, shows
		// the time and a fixed label, and clears the start flag. Item state "3" selects the open
		// icon.
		if (100 == (int) info.getProgress()) {

			holder.tv_index.setVisibility(View.GONE);
			holder.tv_state2.setVisibility(View.VISIBLE);
			holder.tv_state.setVisibility(View.GONE);
			holder.tv_time.setText(info.getTime());
			holder.tv_time.setVisibility(View.VISIBLE);
			holder.tv_state2.setText("应用");

			if ("3".equals(info.getItemState())) {
				holder.tv_stop.setImageResource(R.mipmap.open);
				info.setStart(false);
			} else {
				holder.tv_stop.setImageResource(R.mipmap.stop_install);
				info.setStart(false);
			}

		}
		// This runs after the state branches, so when it applies, its paused text and icon replace
		// theirs.
		mobileXianZhi(holder, info, totalMb);
		// Listeners are rebuilt on every bind so a recycled row acts on the entry it now shows,
		// not the one it was inflated for.
		holder.tv_stop.setOnClickListener(new ClickItem(info, holder));
		holder.tv_cancel.setOnClickListener(new ClickCancle(info, groupPosition, childPosition, childList));
		return convertView;
	}

	/**
	 * 移动网络下限制文件下载：只允许10M以下的文件下载
	 * @param holder 
	 * @param info
	 * @param totalMb
	 * 
	 */
	private void mobileXianZhi(final ChildHolder holder, DownloadInfo info,
			double totalMb) {
		// Network types 2 and 3 are the restricted case described above. Any other type skips the
		// check.
		int networktype = Net.getNetworkType(context);
		if (networktype == 2 || networktype == 3) {

			// This compares the rounded size, so a total of 9.95 MB shows as 10.0 and is stopped
			// here.
			if (totalMb >= 10) {

				holder.tv_state.setText("已暂停");
				holder.tv_stop.setImageResource(R.mipmap.stop_continue);

				// The handler may be null before a download has started, hence the check before
				// cancelling.
				HttpHandler<File> hh = info.getHandler();
				if (hh != null) {
					hh.cancel();
				}
				info.setState(HttpHandler.State.CANCELLED);
				info.setFirstload(false);
				info.setStop(false);
				// Persists the paused entry, with true as the fifth argument; the resume path
				// passes false.
				dao.update(info.getAdvId(), info.getFileName(),
						info.getProgress(), info.getFileSavePath(), true,
						info.getId(), info.getPicUrl(), info.getPrompt(),
						info.getDownloadUrl(), info.getPrompturl(),
						info.getItemState(), info.getCurrent(),
						info.getTotal());

			}
		}
	}

	/**
	 * 
	 * 取消
	 * 
	 */
	class ClickCancle implements View.OnClickListener {
		private DownloadInfo info;
		private int group;
		private int child;
		private List<List<DownloadInfo>> ll;

		/**
		 * Group and child indices are captured at bind time and passed with the whole list to the
		 * dialog.
		 */
		public ClickCancle(DownloadInfo info, int group, int child,
				List<List<DownloadInfo>> ll) {
			this.info = info;
			this.group = group;
			this.child = child;
			this.ll = ll;
		}

		@Override
		public void onClick(View v) {
			showDeleteDialog(info, group, child, ll);
		}
	}

	/**
	 * 
	 * 暂停，开始
	 * 
	 */
	class ClickItem implements View.OnClickListener {

		private DownloadInfo info;
		private ChildHolder holder;

		public ClickItem(DownloadInfo info, ChildHolder holder) {
			this.info = info;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// isStart is copied but not read in this method; isStop and isFirstload choose the
			// branch below.
			isStart = info.isStart();
			isStop = info.isStop();
			isFirstload=info.isFirstload();
			Log.i("TAG", "isFirstload:"+isFirstload+"isStop:"+isStop );
			if (info.getProgress() < 100) {

				// Not stopped means the row currently shows paused, so this branch resumes.
				if (!isStop) {
					int networktype = Net.getNetworkType(context);
					// This check uses raw bytes: 10 * 1024 * 1024 = 10,485,760, so 9.95 MB (about
					// 10,433,331 bytes) passes here even though the row view pauses it.
					if ((networktype == 2 || networktype == 3)
							&& info.getTotal() >= 10 * 1024 * 1024) {
						Toast.makeText(context, "文件过大，请在wifi环境下载",
								Toast.LENGTH_SHORT).show();
						// 取消(暂停)正在下载的操作
						holder.tv_state.setText("已暂停");
						holder.tv_stop.setImageResource(R.mipmap.stop_continue);
						HttpHandler<File> h = info.getHandler();
						if (h != null) {
							h.cancel();
						}
						info.setState(HttpHandler.State.CANCELLED);
						info.setFirstload(false);
						info.setStop(false);
						dao.update(info.getAdvId(), info.getFileName(),
								info.getProgress(), info.getFileSavePath(),
								true, info.getId(), info.getPicUrl(),
								info.getPrompt(), info.getDownloadUrl(),
								info.getPrompturl(), info.getItemState(),
								info.getCurrent(), info.getTotal());
					} else {
						// Reports the resume through GetAdd and Net before the state change; the
						// codes are passed through unchanged.
						getAdd.sendUserMessage(context, "6");
						Net.sendUM(context, "tv_stop", 23);
						holder.tv_stop.setImageResource(R.mipmap.stop_stop);
						holder.tv_state.setText(info.getProgress() + "%");
						info.setStop(true);
						dao.update(info.getAdvId(), info.getFileName(),
								info.getProgress(), info.getFileSavePath(),
								false, info.getId(), info.getPicUrl(),
								info.getPrompt(), info.getDownloadUrl(),
								info.getPrompturl(), info.getItemState(),
								info.getCurrent(), info.getTotal());
						Log.i("TAG", "isStop11:"+info.isStop());
						// An entry still marked first-load is not resumed here; the service is
						// asked to resume only after a pause has cleared that flag.
						if (!isFirstload) {

							DownService service = new DownService(context);
							service.resumeDownload(info);
						}

					}
					
				} else {

					// The row is active, so this branch pauses. It mirrors the size-limit pause:
					// cancel the handler, mark the state CANCELLED, clear first-load and stop, and
					// persist.
					getAdd.sendUserMessage(context, "5");
					Net.sendUM(context, "tv_stop_stop", 24);
					// 取消(暂停)正在下载的操作
					holder.tv_state.setText("已暂停");
					holder.tv_stop.setImageResource(R.mipmap.stop_continue);
					HttpHandler<File> h = info.getHandler();
					if (h != null) {
						h.cancel();
					}
					info.setState(HttpHandler.State.CANCELLED);
					info.setFirstload(false);
					info.setStop(false);
					dao.update(info.getAdvId(), info.getFileName(),
							info.getProgress(), info.getFileSavePath(), true,
							info.getId(), info.getPicUrl(), info.getPrompt(),
							info.getDownloadUrl(), info.getPrompturl(),
							info.getItemState(), info.getCurrent(),
							info.getTotal());
					Log.i("TAG", "isStop22:"+info.isStop());
				}

			} else { // 进度条满了之后
				// Progress is 100 or more, so the button installs or opens instead of toggling.
				holder.tv_index.setVisibility(View.GONE);
				if ("3".equals(info.getItemState())) {
					holder.tv_stop.setImageResource(R.mipmap.open);
					IdDao idao = new IdDao(context);
					// The package name is looked up by file name in IdDao, then launched.
					String packname = idao.find(info.getFileName(), 0);
					Log.i("TAG", "packname  :" + packname);
					startAPP(packname);
				} else {

					DownService service = new DownService(context);
					// The installer file is expected at the external storage root as the file name
					// plus ".apk". If it is absent, the download starts again from scratch.
					File sdDir = Environment.getExternalStorageDirectory();
					File file = new File(sdDir, info.getFileName() + ".apk");
					if (file.exists()) {
						service.installApk(file, context);
					} else {
						service.firstDownLoad(info);
					}
					
				}
			}

		}

	}

	/**
	 * 点击取消后的操作
	 */
	protected void showDeleteDialog(DownloadInfo info, int group, int child, List<List<DownloadInfo>> ll) {
		MsgDialog md=new MsgDialog(context, info, group, child, ll);
		md.show();
	}

	private void startAPP(String packname) {

		try {
			// getLaunchIntentForPackage returns null when the package has no launch activity. Any
			// exception from the lookup or launch is caught and ignored, so a failure leaves the
			// screen unchanged.
			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(packname);
			context.startActivity(intent);
		} catch (Exception e) {

		}

	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable; all row interaction goes through the stop and cancel buttons.
		return false;
	}

	/**
	 * Caches the views of one child row. Each field is bound in getChildView and read again by
	 * ClickItem to redraw the state after a click.
	 */
	class ChildHolder {
		ImageView iv;
		ImageView iv_prompturl;
		TextView tv_context;
		TextView tv1;
		TextView tv_state;
		TextView tv_index;
		TextView tv_time;
		ImageView tv_stop;
		ImageView tv_cancel;
		TextView tv_state2;
		ProgressBar pb;
	}

	class GroupHolder {
		ImageView iv;
		TextView tvName;
	}

	private boolean isScrolling = false;
	private int expandGroupIndex = -1;
	/**
	 * One GetAdd instance, used by the click handlers to send the pause and resume messages.
	 */
	private GetAdd getAdd = new GetAdd();

}
