/*
 * Backs a download list that the constructor copies and init sorts by item state into running,
 * awaiting-install and installed groups. getView lays those groups out in one list, with a title
 * row for each group and a countdown row after the second title. Each item row shows a record's
 * icon, name, size and progress, and wires a toggle button and a delete button. The toggle pauses
 * or resumes through the record's HttpHandler and DownService, saving through UnloadDao, or
 * installs or opens the app once progress reaches 100. Rows are rebuilt on every getView call, and
 * the view, holder and info fields are overwritten by whichever row was bound last.
 */
package com.zalriren.mrhf.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.zalriren.mrhf.dao.IdDao;
import com.zalriren.mrhf.dao.UnloadDao;
import com.zalriren.mrhf.service.DownService;
import com.zalriren.mrhf.utils.DaojishiClock;
import com.zalriren.mrhf.utils.GetAdd;
import com.zalriren.mrhf.utils.Net;
import com.zalriren.mrhf.utils.StrUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends BaseAdapter {
	private static final String TAG = DownloadAdapter.class.getSimpleName();
	/**
	 * Type codes passed to getTitleView: TITLE marks the running header and ITEM the
	 * awaiting-install header; the installed header passes the literal 3, which matches neither.
	 */
	private static final int ITEM = 2;
	private static final int TITLE = 1;
	private Context context;
	/**
	 * Full copy of the constructor's records; the rows shown come from the three group lists
	 * below, and only showAlert reads this list after classify.
	 */
	private List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
	/**
	 * Groups filled by classify from item state "1", "2" and "3"; their sizes drive every position
	 * calculation in getView and showAlert1.
	 */
	private List<DownloadInfo> runList = new ArrayList<DownloadInfo>();
	private List<DownloadInfo> waitInstallList = new ArrayList<DownloadInfo>();
	private List<DownloadInfo> installList = new ArrayList<DownloadInfo>();
	private GetAdd getAdd = new GetAdd();
	/**
	 * Reassigned by classify and by every item bind, so click handlers use the captured rowInfo
	 * instead of this field.
	 */
	private DownloadInfo info = new DownloadInfo();
	private View view;
	private boolean isStart;
	private boolean isStop;
	private boolean isFirstload;
	private UnloadDao dao;
	private AlertDialog dialog;
	private ImageLoader imageLoader;
	private DaojishiClock timeClock;
	/**
	 * Holder of the most recently bound item row; mobileXianZhi reads it, so it must be called
	 * right after getView fills it.
	 */
	private ViewHolder holder;
	DisplayImageOptions options;

	/**
	 * Copies the given records and calls init at once, so the adapter is ready to bind rows.
	 */
	public DownloadAdapter(Context context,
			List<DownloadInfo> downloadInfo) {
		this.context = context;
		this.downloadInfoList.addAll(downloadInfo);
		init();
	}

	/**
	 * Leaves imageLoader, options and dao unset and the groups empty; init must run before any
	 * item row is bound or deleted.
	 */
	public DownloadAdapter(Context context) {
		this.context = context;
	}
	

	public void init() {// 数据初始化
		Log.d(TAG, "downloadInfoList:" + downloadInfoList.size() + "----"
				+ downloadInfoList);
		imageLoader = ImageLoader.getInstance();
		// Initialises the shared ImageLoader singleton with default settings before options are
		// built.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.icon_broken) // 设置图片下载期间显示的图片
				.showImageOnFail(R.mipmap.icon_broken) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build(); // 构建完成
		dao = new UnloadDao(context);
		classify();
	}

	/**
	 * Appends each record to the group matching its item state; records with any other state,
	 * including null, join no group and are never shown. The groups are not cleared first, so a
	 * second call would add duplicates.
	 */
	private void classify() {
		for (DownloadInfo info : downloadInfoList) {
			if ("1".equals(info.getItemState())) {
				runList.add(info);
				this.info = info;
				Log.d(TAG, "runList:" + runList.size() + info);
			} else if ("2".equals(info.getItemState())) {
				waitInstallList.add(info);
				this.info = info;
				Log.d(TAG, "waitInstallList:" + waitInstallList.size() + info);
			} else if ("3".equals(info.getItemState())) {
				installList.add(info);
				this.info = info;
				Log.d(TAG, "installList:" + installList.size() + info);
			}
		}
	}

	@Override
	public int getCount() { // 列表总数：三个标题行加一个倒计时行
		// Example: 2 running, 1 awaiting and 0 installed gives 2+1+0+3+1 = 7 rows. Titles and the
		// countdown row are always counted, and getView hides them with GONE when their group is
		// empty.
		return runList.size() + waitInstallList.size() + installList.size() + 3
				+ 1;
	}

	@Override
	public Object getItem(int index) {
		// Returns 0 for every position, so records cannot be looked up through the adapter.
		return 0;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(final int po, View convertView, ViewGroup parent) {
		// Layout with r running, w awaiting and i installed records: 0 is the running title, 1..r
		// running items, r+1 the awaiting title, r+2 the countdown row, r+3..r+w+2 awaiting items,
		// r+w+3 the installed title, and r+w+4 onward installed items. convertView is ignored, so
		// every call inflates a fresh row.
		if (po == 0) {
			view = getTitleView(runList, TITLE);
			if (runList.size() == 0) {
				view.setVisibility(View.GONE);
			}
			return view;
		} else if (po == runList.size() + 1) {
			view = getTitleView(waitInstallList, ITEM);
			if (waitInstallList.size() == 0) {
				view.setVisibility(View.GONE);
			}
			return view;
		} else if (po == runList.size() + 1 + 1) {
			view = View.inflate(context, R.layout.download_daojishi, null);
			if (waitInstallList.size() == 0) {
				view.setVisibility(View.GONE);
			} else {
				timeClock = (DaojishiClock) view.findViewById(R.id.time);
				// Restarts the countdown at now plus 1000*60*30 = 1,800,000 ms (30 minutes) each
				// time this row is bound, because the row is re-inflated on every call.
				timeClock.setEndTime(System.currentTimeMillis() + 1000 * 60
						* 30);
				timeClock.setClockListener(new DaojishiClock.ClockListener() {

					@Override
					public void remainFiveMinutes() {
						Toast.makeText(context, "还剩5分钟，请尽快安装待安装的应用",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void timeEnd() {
					}
				});
			}
			return view;
		} else if (po == runList.size() + waitInstallList.size() + 1 + 1 + 1) {
			view = getTitleView(installList, 3);
			if (installList.size() == 0) {
				view.setVisibility(View.GONE);
			}
			return view;
		} else {
			// Maps the position to a group index. Example with r=2, w=1: position 5 is the first
			// awaiting item (5-1-2-1-1 = 0) and position 7 is the first installed item
			// (7-1-1-1-2-1-1 = 0).
			if (po <= runList.size()) {
				info = runList.get(po - 1);
			} else if (po > runList.size() + 1
					&& po <= runList.size() + waitInstallList.size() + 1 + 1) {
				info = waitInstallList.get(po - 1 - runList.size() - 1 - 1);

			} else {
				info = installList.get(po - 1 - waitInstallList.size() - 1
						- runList.size() - 1 - 1);
			}
			view = View.inflate(context, R.layout.down_item, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) view.findViewById(R.id.down_iv); // 下载图标
			holder.tv1 = (TextView) view.findViewById(R.id.tv_downname); // 下载名称
			holder.tv_state = (TextView) view.findViewById(R.id.tv_state);
			holder.tv_state2 = (TextView) view.findViewById(R.id.tv_state2);
			holder.tv_stop = (ImageView) view.findViewById(R.id.tv_stop);
			holder.tv_cancel = (ImageView) view.findViewById(R.id.tv_cancel);
			holder.pb = (ProgressBar) view.findViewById(R.id.progressBar);
			holder.tv_index = (TextView) view.findViewById(R.id.tv_index);
			holder.tv_context = (TextView) view.findViewById(R.id.tv_context);
			holder.iv_prompturl = (ImageView) view
					.findViewById(R.id.iv_prompturl);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			// 图标
			if (info.getPicUrl() != null && !"".equals(info.getPicUrl())) {
				if (info.getPicUrl().startsWith("http")) {
					imageLoader.displayImage(info.getPicUrl(), holder.iv,
							options);
				} else {
					imageLoader.displayImage("drawable://" + info.getPicUrl(),
							holder.iv, options);
				}
			}
			holder.tv1.setText(info.getFileName()); // 名称
			if (StrUtil.isEmpty(info.getPrompt())) {
				holder.tv_context.setText("安装有惊喜");
			} else {
				holder.tv_context.setText(info.getPrompt());
			}
			holder.pb.setMax(100);
			holder.pb.setProgress((int) info.getProgress());// 进度
			// Bytes are converted to megabytes and rounded half-up to one decimal. Example:
			// 5,505,024 bytes is 5.25 MB and shows as 5.3, and 15,728,640 bytes shows as 15.0.
			// total also feeds the 10.0 MB checks below.
			double current = new BigDecimal(info.getCurrent() / 1024.0 / 1024.0)
					.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			double total = new BigDecimal(info.getTotal() / 1024.0 / 1024.0)
					.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			holder.tv_index.setText(current + "/" + total + "MB");

			holder.tv_index.setVisibility(View.VISIBLE);
			holder.tv_time.setVisibility(View.GONE);

			Log.i(TAG, "进度:" + info.isStop() + "---" + info.getProgress() + "--"
					+ current + "--" + total + "--" + (current + "/" + total)
					+ "MB");
			// When isStop() is true, the row shows the percentage with the stop_stop icon; when
			// false, it shows the "已暂停" text with stop_continue. The click handler follows the
			// same meaning.
			if (info.isStop()) {
				holder.tv_state.setVisibility(View.VISIBLE);
				holder.tv_state2.setVisibility(View.GONE);
				holder.tv_stop.setImageResource(R.mipmap.stop_stop);
				holder.tv_state.setText(info.getProgress() + "%");
			} else {
				holder.tv_state.setVisibility(View.VISIBLE);
				holder.tv_state2.setVisibility(View.GONE);
				holder.tv_stop.setImageResource(R.mipmap.stop_continue);
				holder.tv_state.setText("已暂停");
				holder.tv_index.setText(current + "/" + total + "MB");
			}

			// 下载完成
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
			// Must follow the holder assignment above because mobileXianZhi reads the holder
			// field; it can override the state text and icon just set.
			mobileXianZhi(info, total);
			// 记住本行的数据和控件，点击时不受之后绑定的行影响
			final DownloadInfo rowInfo = info;
			final ViewHolder rowHolder = holder;
			holder.tv_stop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DownloadInfo info = rowInfo;
					ViewHolder holder = rowHolder;
					// Copies the record's flags into the adapter fields; isFirstload decides below
					// whether resumeDownload is called.
					isStart = info.isStart();
					isStop = info.isStop();
					isFirstload = info.isFirstload();
					Log.i("TAG", "isFirstload:" + isFirstload + "isStop:"
							+ isStop);
					if (info.getProgress() < 100) {
						if (!isStop) {
							int networkState = Net.getNetworkType(context);
							// Resumes only when the network type is neither 2 nor 3, or the file
							// is under 10.0 MB. Example: total 15.0 on type 2 falls to the else-if
							// branch and stays paused, while 8.0 on type 2 resumes.
							if ((networkState != 2 && networkState != 3) || total < 10.0) {
								getAdd.sendUserMessage(context, "6");
								Net.sendUM(context, "tv_stop", 23);
								holder.tv_stop.setImageResource(R.mipmap.stop_stop);
								holder.tv_state.setText(info.getProgress()
										+ "%");
								info.setStop(true);
								// Saves the row as running, passing false for the boolean
								// argument; the paused saves in this class pass true.
								dao.update(info.getAdvId(), info.getFileName(),
										info.getProgress(),
										info.getFileSavePath(),
										false,
										info.getId(),
										info.getPicUrl(),
										info.getPrompt(),
										info.getDownloadUrl(),
										info.getPrompturl(),
										info.getItemState(),
										info.getCurrent(),
										info.getTotal());
								Log.i("TAG", "isStop11:" + info.isStop());
								// Only a record that is not first-loaded gets its download
								// restarted through a new DownService; otherwise only the flags
								// and saved row change here.
								if (!isFirstload) {
									DownService service = new DownService(
											context);
									service.resumeDownload(info);
								}
							} else if (total >= 10.0) {
								Toast.makeText(context, "文件过大，请在wifi环境下载",
										Toast.LENGTH_SHORT).show();
								holder.tv_state.setText("已暂停");
								holder.tv_stop.setImageResource(R.mipmap.stop_continue);

								// Cancels any live transfer, then marks the record CANCELLED and
								// clears the stop and first-load flags. The next tap therefore
								// takes the resume path and calls resumeDownload.
								HttpHandler<File> h = info.getHandler();
								if (h != null) {
									h.cancel();
								}

								info.setState(HttpHandler.State.CANCELLED);
								info.setFirstload(false);
								info.setStop(false);
								dao.update(info.getAdvId(), info.getFileName(),
										info.getProgress(),
										info.getFileSavePath(),
										true,
										info.getId(),
										info.getPicUrl(),
										info.getPrompt(),
										info.getDownloadUrl(),
										info.getPrompturl(),
										info.getItemState(),
										info.getCurrent(),
										info.getTotal());
							}
						} else {
							// Pausing a running download uses the same cancel, flag and save steps
							// as the size-limited pause above.
							getAdd.sendUserMessage(context, "5");
							Net.sendUM(context, "tv_stop_stop", 24);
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
							Log.i("TAG", "isStop22:" + info.isStop());
						}
					} else {
						// At 100 percent, state "3" opens the app, using the package name that
						// IdDao finds by file name. Other states install fileName.apk from the
						// external storage root, or download it again through firstDownLoad if
						// that file is missing.
						holder.tv_index.setVisibility(View.GONE);
						if ("3".equals(info.getItemState())) {
							IdDao idao = new IdDao(context);
							String packname = idao
									.find(info.getFileName(), 0);
							Log.i("TAG", "packname  :" + packname);
							startAPP(packname);
						} else {
							DownService service = new DownService(context);
							File sdDir = Environment
									.getExternalStorageDirectory();
							File file = new File(sdDir, info.getFileName()
									+ ".apk");
							if (file.exists()) {
								service.installApk(file, context);
							} else {
								service.firstDownLoad(info);
							}
						}
					}
				}
			});
			holder.tv_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the bind-time position, which showAlert1 maps back to the record's
					// group when the user confirms.
					showDeleteDialog(rowInfo, po);
				}
			});
		}
		return view;
	}

	
	// 流量限制
	private void mobileXianZhi(DownloadInfo info, double total) {
		// When the network type is 2 or 3 and the file is at least 10.0 MB, cancels the transfer
		// and saves the row as paused, as the toggle does; this runs on every bind. Otherwise
		// nothing changes.
		int networkState = Net.getNetworkType(context);
		if ((networkState == 2 || networkState == 3) && total >= 10.0) {
			holder.tv_state.setText("已暂停");
			holder.tv_stop.setImageResource(R.mipmap.stop_continue);
			HttpHandler<File> hh = info.getHandler();
			if (hh != null) {
				hh.cancel();
			}
			info.setState(HttpHandler.State.CANCELLED);
			info.setFirstload(false);
			info.setStop(false);
			dao.update(info.getAdvId(), info.getFileName(), info.getProgress(),
					info.getFileSavePath(), true, info.getId(),
					info.getPicUrl(), info.getPrompt(), info.getDownloadUrl(),
					info.getPrompturl(), info.getItemState(),
					info.getCurrent(), info.getTotal());
		}
	}

	/**
	 * Inflates a group header showing the group size and a bulk button. The button acts only for
	 * TITLE and ITEM, so the installed header (type 3) gets empty text and a listener that does
	 * nothing.
	 */
	private View getTitleView(final List<DownloadInfo> list, final int type) {
		view = View.inflate(context, R.layout.down_item_tv, null); // 正在下载。。。。全部一键下载
		TextView tv = (TextView) view.findViewById(R.id.tv_running);
		TextView tv_downall = (TextView) view.findViewById(R.id.tv_downall);
		tv_downall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == TITLE) { // 一键重新下载
					// Restarts every running record by cancelling its handler, setting stop to
					// true and calling resumeDownload, without saving through the dao.
					for (DownloadInfo info : list) {
						HttpHandler<File> h = info.getHandler();
						if (h != null) {
							h.cancel();
						}
						info.setStop(true);
						DownService service = new DownService(context);
						service.resumeDownload(info);
					}
				} else if (type == ITEM) {
					DownService service = new DownService(context);
					File sdDir = Environment.getExternalStorageDirectory();
					// Installs each awaiting APK found as fileName.apk under external storage, or
					// downloads it afresh when the file is missing.
					for (DownloadInfo info : list) {
						File file = new File(sdDir, info.getFileName() + ".apk");
						if (file.exists()) {
							service.installApk(file, context);
						} else {
							service.firstDownLoad(info);
						}
					}
				}
			}
		});
		if (type == TITLE) {
			tv.setText("进行中（" + list.size() + "）");
			tv_downall.setText("一键下载");
		} else if (ITEM == type) {
			tv.setText("待安装（" + list.size() + "）");
			tv_downall.setText("一键安装");
		} else {
			tv.setText("已完成（" + list.size() + "）");
			tv_downall.setText("");
		}
		return view;
	}

	/**
	 * Launches the package's default activity; any exception thrown while looking it up or
	 * starting it is caught and ignored, so a failed launch shows nothing.
	 */
	private void startAPP(String packname) {
		Intent intent;
		try {
			intent = context.getPackageManager()
					.getLaunchIntentForPackage(packname);
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	protected void showDeleteDialog(final DownloadInfo info, final int po) {
		showAlert1(info, po);
	}

	/**
	 * Builds the custom confirm dialog. The dialog field is assigned when builder.show() returns,
	 * and both buttons dismiss through that field.
	 */
	private void showAlert1(final DownloadInfo info, final int po) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = View.inflate(context, R.layout.delete_dialog, null);
		builder.setView(view);
		ImageView diolag_cancle = (ImageView) view
				.findViewById(R.id.diolag_cancle);
		ImageView diolag_comfirm = (ImageView) view
				.findViewById(R.id.diolag_comfirm);
		diolag_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		diolag_comfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HttpHandler<File> h = info.getHandler();
				if (h != null) {
					h.cancel();
				}

				// Removes the saved row by file name, then deletes the downloaded file if it
				// exists and is not a directory.
				dao.delete(info.getFileName());
				String path = info.getFileSavePath();
				if (path != null) {
					File file = new File(path);
					if (file != null && file.exists() && !file.isDirectory()) {
						file.delete();
					}
				}
				// Skips the running and installed title positions. For other positions it applies
				// the same range arithmetic as getView to remove the record from its group, so
				// getCount shrinks after notifyDataSetChanged.
				if (po != 0
						&& po != runList.size() + 1
						&& po != runList.size() + waitInstallList.size() + 1
								+ 1 + 1) {
					if (po <= runList.size()) {
						runList.remove(po - 1);
					} else if (po > runList.size() + 1 + 1
							&& po <= runList.size() + waitInstallList.size()
									+ 1 + 1) {
						waitInstallList.remove(po - 1 - runList.size() - 1 - 1);
					} else {
						installList.remove(po - 1 - waitInstallList.size() - 1
								- runList.size() - 1 - 1);
					}
				}
				dialog.dismiss();
				DownloadAdapter.this.notifyDataSetChanged();
			}
		});
		dialog = builder.show();

	}

	/**
	 * Confirms, then cancels, deletes and removes by indexing downloadInfoList directly with the
	 * position. The three display groups are not touched.
	 */
	private void showAlert(final int position) {
		new AlertDialog.Builder(context)
				.setMessage("您确定要取消下载吗")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						HttpHandler<File> h = downloadInfoList.get(position)
								.getHandler();
						if (h != null) {
							h.cancel();
						}

						dao.delete(downloadInfoList.get(position).getFileName());
						String path = downloadInfoList.get(position)
								.getFileSavePath();
						if (path != null) {
							File file = new File(path);
							if (file != null && file.exists()
									&& !file.isDirectory()) {
								file.delete();
							}
						}
						downloadInfoList.remove(position);
						DownloadAdapter.this.notifyDataSetChanged();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * Widgets of one item row; getView creates a new holder for each bind instead of caching it on
	 * the view.
	 */
	static class ViewHolder {
		ImageView iv;
		TextView tv1;
		TextView tv_state;
		TextView tv_state2;
		ImageView tv_stop;
		ImageView tv_cancel;
		ProgressBar pb;
		TextView tv_context;
		TextView tv_index;
		ImageView iv_prompturl;
		TextView tv_time;
	}

}
