/*
 * Queues locally saved event posts, uploads their media files, and submits each post to the server
 * once all of its items are done. Each UploadTask pass runs these steps in order: drop posts
 * flagged for deletion, load pending posts from EventPostDao, start watermark source downloads,
 * copy photos, hand item files to a FileUploaderPost, and submit ready posts. Upload results come
 * back through the FileUploadListener callbacks, which update item states and schedule another
 * pass. The posts list is shared by the task thread, the uploader callbacks and the main thread,
 * and every change to it is made under lock. Progress is stored as integer local codes on posts
 * and items, persisted through the DAO and reported through the engine's message looper.
 */
package com.dw.btime.engine;

import com.dw.btime.core.OutOfMemoryException;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.dto.event.EventPost;
import com.dw.btime.dto.event.EventPostItem;
import com.bravero.webser.event.api.EventTopic;
import com.dw.btime.dto.event.NewEventPostRes;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.engine.dao.BlockUploadDBAdapter;
import com.dw.btime.engine.dao.EventPostDao;
import com.dw.btime.engine.dao.EventTopicDao;
import com.dw.btime.util.AppUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.util.ScreenService;
import com.dw.btime.util.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventUploader implements FileUploadListener {

	/**
	 * Message names sent through the engine's message looper; MSG_EVENT_UPLOAD carries the topic
	 * id, post id and status in its bundle.
	 */
	public static final String MSG_EVENT_UPLOAD = "MSG.EVENT.UPLOAD";
	public static final String MSG_EVENT_UPLOAD_PROGRESS = "MSG.EVENT.UPLOAD.PROGRESS";
	public static final String MSG_EVENT_UPLOAD_CREATE_TEMP_FAIL = "MSG.EVENT.UPLOAD.CREATE.TEMP.FAIL";
	public static final String MSG_EVENT_UPLOAD_FILE_NOT_EXIST = "MSG.EVENT.UPLOAD.FILE.NOT.EXIST";
	
	/**
	 * In-memory queue of posts being processed. It is null until the first load and set back to
	 * null after a stopped pass, so the next start reloads it fully from the DAO.
	 */
	private ArrayList<EventPost> posts;
	private Object lock = null;
	private FileUploaderPost uploader;
	private Context context;
	/**
	 * Set by start() and cleared once loadLocalPosts has queried the DAO. While it is set,
	 * finishUpload chains another pass.
	 */
	private volatile boolean loadPending = false;
	/**
	 * Checked between the steps of runUpload. When it is set, finishUpload discards the queue and
	 * withdraws queued files from the uploader.
	 */
	private volatile boolean stopped = false;

	/**
	 * Bound to the thread that constructs this object. Notifications and restarts are posted here
	 * so running and restartPending are changed from that thread.
	 */
	private Handler handler = new Handler();

	public EventUploader(Context context) {
		this.context = context;
		// The block-upload database adapter singleton is set up with the engine context before any
		// file is queued.
		BlockUploadDBAdapter.Instance(BTEngine.singleton().getContext());
		uploader = new FileUploaderPost();
		lock = new Object();
	}

	/**
	 * A post already in the queue is only flagged with local 4, and the early return skips the
	 * temp-file cleanup. The next pass's removeLocalPosts then withdraws its files. A post not in
	 * the queue has the temp files of its local items deleted at once.
	 */
	public void deletePost(EventPost post) {
		synchronized (lock) {
			if (posts != null) {
				for (EventPost p : posts) {
					if (p != null && p.getPid() != null && p.getPid().longValue() == post.getPid().longValue()) {
						p.setLocal(4);
						return;
					}
				}
			}
		}
		List<EventPostItem> itemList = post.getItemList();
		if (itemList != null && itemList.size() > 0) {
			for (EventPostItem item : itemList) {
				if (item != null && EventMgr.isLocal(item)) {
					LocalFileData d = FileDataUtils.createLocalFileData(item.getData());
					BlockFileUploadBaseRunnable.deleteTempFile(d);
				}
			}
		}
	}

	public void start() {
		// If a pass is already running, startUploadTask returns without doing anything.
		// finishUpload then starts a new pass because loadPending is set.
		loadPending = true;
		stopped = false;
		startUploadTask();
	}

	public void switchNetworkType() {
		uploader.switchNetworkType();
	}

	public void stop() {
		// Only raises the flag. A running pass stops at its next checkpoint in runUpload.
		stopped = true;
	}

	/**
	 * running is true from onPreExecute until finishUpload. restartPending is set by callbacks to
	 * ask for another pass once the current one ends.
	 */
	boolean running = false;
	boolean restartPending = false;
	/**
	 * Try to start upload task.
	 */
	final void startUploadTask() {
		// At most one UploadTask runs at a time. Any Error thrown while starting it is printed and
		// not rethrown.
		if (running)
			return;
		try {
			new UploadTask().execute(0);
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public void resetLastProgressState() {
		if (uploader != null) {
			uploader.resetLastProgressState();
		}
	}

	/**
	 * One upload pass. The pre and post hooks run on the main thread and runUpload runs in the
	 * background.
	 */
	class UploadTask extends AsyncTask {
		@Override
		protected void onPreExecute() {
			running = true;
			restartPending = false;
			// The foreground service stays on while uploads may continue in uploader callbacks. It
			// is stopped in finishUpload or onFileUploadDone once the queue is empty or the
			// network is down.
			BTEngine.singleton().startForegroundService(ScreenService.eventUpload);
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			return runUpload(arg0);
		}

		@Override
		protected void onPostExecute(Object result) {
			finishUpload((Integer) result);
		}

		/**
		 * The order of steps matters. For example, copyPendingPhotos skips photos whose watermark
		 * source has not finished downloading, so downloads must start first. The result is always
		 * 0, and a RuntimeException ends the pass early without propagating.
		 */
		protected Integer runUpload(Object... arg0) {
			try {
				String uploadDir = getUploadTempDir();
				File f = new File(uploadDir);
				if (f.exists()) {
					// A plain file sitting at the directory path is replaced with a directory, so
					// that createTempFile in prepareAndUpload has a folder to write into.
					if (f.isFile()) {
						BTFileUtils.deleteFile(f.getAbsolutePath());
						f.mkdirs();
					}
				} else {
					f.mkdirs();
				}
				removeLocalPosts();
				if (stopped)
					return 0;
				loadLocalPosts();
				if (stopped)
					return 0;
				downloadWatermarkFiles();
				if (stopped)
					return 0;
				copyPendingPhotos();
				if (stopped)
					return 0;
				uploadAllFiles();
				if (stopped)
					return 0;
				submitReadyPosts();
				// The temp folder is deleted only when the queue is empty, so temp files of posts
				// still uploading survive.
				synchronized (lock) {
					if (posts == null || posts.size() <= 0) {
						BTFileUtils.deleteFolder(f);
					}
				}
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}
			
			return 0;
		}

		protected void finishUpload(Integer result) {
			// When stopped, each queued post's in-flight files are removed from the uploader and
			// the queue is dropped.
			if (stopped) {
				synchronized (lock) {
					if (posts != null) {
						for (EventPost post : posts) {
							removePostFiles(post);
						}
						posts.clear();
					}
					posts = null;
				}
			}
			running = false;
			if (posts == null || posts.isEmpty() || !BTNetWorkUtils.networkIsAvailable(context)) {
				BTEngine.singleton().stopForegroundService(ScreenService.eventUpload);
			}
			// Chains a new pass if start() was called during this one (loadPending) or a callback
			// asked for it (restartPending).
			if (!stopped && (loadPending || restartPending)) {
				startUploadTask();
			}
		}
	}

	/**
	 * Searches again after each removal instead of removing while iterating. For example, two
	 * posts flagged with 4 take three searches, the last one returning null.
	 */
	private void removeLocalPosts() {
		synchronized (lock) {
			if (posts == null) return;
			EventPost post = findDeletingPost();
			while (post != null) {
				removePostFiles(post);
				posts.remove(post);
				post = findDeletingPost();
			}
		}
	}

	/**
	 * Only items at local 2, meaning already handed to the uploader, are withdrawn. Each one is
	 * given the same pid and item index that nextUploadData stamped when it was queued.
	 */
	private void removePostFiles(EventPost post) {
		LocalFileData data;
		List<EventPostItem> itemList = post.getItemList();
		if (itemList != null && itemList.size() > 0) {
			for (EventPostItem item : itemList) {
				if (item != null && item.getLocal() != null 
						&& item.getLocal() == 2) {
					data = FileDataUtils.createLocalFileData(item.getData());
					if (data != null) {
						data.setPid(post.getPid());
						data.setItemIndex(itemList.indexOf(item));
						uploader.removeFile(data);
					}
				}
			}
		}
	}

	/**
	 * Returns the first post flagged with local 4. Callers hold lock.
	 */
	private EventPost findDeletingPost() {
		if (posts == null || posts.size() <= 0) return null;
		for (EventPost p : posts) {
			if (p != null && p.getLocal() != null && p.getLocal() == 4) {
				return p;
			}
		}
		return null;
	}

	/**
	 * With an empty queue, the DAO result becomes the queue after filtering. Otherwise, new DAO
	 * posts are merged into the existing queue. Both branches return early when loadPending is
	 * false, so a pass without start() works only from the current queue.
	 */
	private void loadLocalPosts() {
		synchronized (lock) {
			if (posts == null || posts.size() <= 0) {
				if (!loadPending) return;
				posts = EventPostDao.Instance().queryLocalPostList(0);
				if (posts != null && posts.size() > 0) {
					EventPost post;
					List<EventPostItem> itemList;
					// Iterates backwards because posts are removed by index inside the loop.
					for (int i = posts.size() - 1; i >= 0; i--) {
						post = posts.get(i);
						if (post != null && post.getLocal() != null) {
							long pid = post.getPid() != null ? post.getPid() : 0;
							// 解决post 重复上传的问题
							if (post.getLocal() == 3
									|| post.getLocal() == 6 ||
									post.getLocal() == 2) {
								// Posts at 3, 6 or 2 whose pid the uploader still has in progress
								// are dropped, so they are not queued twice. A remaining post at 2
								// goes back to 1 so that nextUploadData handles its items again.
								if (uploader != null && uploader.hasUploadingById(pid)) {
									posts.remove(i);
									continue;
								}
								if (post.getLocal() == 2) {
									post.setLocal(1);
								}
							}
							itemList = post.getItemList();
							if (itemList != null) {
								for (EventPostItem item : itemList) {
									if (item != null) {
										Integer local = item.getLocal();
										// Items at 0 or -3 need no work. Type 6 or 7 items are
										// marked done (0). Any other typed item, including failed
										// or copied ones, is reset to 1 so it goes through copy
										// and upload again.
										if ((local != null && local == 0) ||
												(local != null && local == -3))
											continue;
										if (item.getType() != null) {
											if (item.getType() == 6 ||
												item.getType() == 7) {
												item.setLocal(0);
											} else {
												item.setLocal(1);
											}
										}
									}
								}
							}
						}
					}
				}
				// loadPending is cleared only after the DAO has been queried.
				loadPending = false;
				return;
			}
			if (!loadPending) return;
			
			ArrayList<EventPost> localPosts = EventPostDao.Instance().queryLocalPostList(0);
			if (localPosts != null) {
				EventPost post;
				EventPost p;
				List<EventPostItem> itemList;
				for (int i = localPosts.size() - 1; i >= 0; i--) {
					post = localPosts.get(i);
					if (post != null && post.getLocal() != null) {
						// In the merge branch, DAO posts at 2, 3 or 6 are skipped and posts
						// already queued by pid are kept as they are.
						if (post.getLocal() == 2) continue;
						if (post.getLocal() == 3 ||
								post.getLocal() == 6) continue;
						p = getPost(post.getPid());
						if (p != null) continue;
						itemList = post.getItemList();
						if (itemList != null) {
							for (EventPostItem item : itemList) {
								if (item != null) {
									Integer local = item.getLocal();
									if ((local != null && local == 0) ||
											(local != null && local == -3))
										continue;
									if (item.getType() != null) {
										if (item.getType() == 6 ||
											item.getType() == 7) {
											item.setLocal(0);
										} else {
											item.setLocal(1);
										}
									} else {
										continue;
									}
								}
							}
						}
						// Walking the DAO list backwards and inserting at index 0 keeps DAO order.
						// For example, DAO [A,B] with queue [X] gives [B,X], then [A,B,X].
						posts.add(0, post);
					}
				}
			}
			loadPending = false;
			return;
		}
	}

	private boolean isPhotoItem(EventPostItem item) {
		// Type 0 is the type that copyItemFile and copyPendingPhotos treat as a photo.
		return item != null && item.getType() != null && 
				item.getType() == 0;
	}

	/**
	 * For posts at local 1 or 2, photo items at 1 that need a watermark must have their cloud
	 * source downloaded first. Load state 1 means in progress, 2 means done and 3 means failed, as
	 * set here and in onDownloadDone.
	 */
	private void downloadWatermarkFiles() {
		synchronized (lock) {
			for (EventPost post : posts) {
				if (post == null) continue;
				List<EventPostItem> itemList = post.getItemList();
				if (itemList == null) continue;
				long pid = post.getPid() != null ? post.getPid() : 0;
				long tid = post.getTid() != null ? post.getTid() : 0;
				Gson gson = GsonUtil.createGson();
				if (post.getLocal() != null && 
						(post.getLocal() == 1 ||
						post.getLocal() == 2)) {
					for (int i = 0; i < itemList.size(); i++) {
						final EventPostItem item = itemList.get(i);
						if (item == null) continue;
						if (!isPhotoItem(item)) continue;
						final int index = i;
						if (TextUtils.isEmpty(item.getData())) continue;
						if (item.getLocal() == null || 
								item.getLocal() != 1) {
							continue;
						}
						LocalFileData data = FileDataUtils.createLocalFileData(item.getData());
						if (data == null) continue;
						int state = data.getLoadState() != null ? 
								data.getLoadState() : 0;
						if (data.getNeedwatermark() != null && data.getNeedwatermark()) {
							int cnt = data.getDownTryCount() != null ? data.getDownTryCount() : 0;
							// After three counted attempts without success, the item falls back to
							// its original file data and is marked done (0). For example, three
							// failed downloads give cnt 3 and state 3, so the fallback applies.
							if (cnt >= 3 && state != 2) {
								item.setData(data.getOriFiledata());
								item.setLocal(0);
								int key = EventMgr.createPostKey("latest", tid);
								EventPostDao.Instance().updatePost(key, post);
								restartPending = true;
								continue;
							}
							// The post id and item position are captured so onDownloadDone can
							// find the item again by index.
							final long postId = pid;
							// While a download is in flight, restartPending keeps passes coming to
							// check it again.
							if (state == 1) {
								restartPending = true;
								continue;
							}
							if (!TextUtils.isEmpty(data.getCloudUrl()) && 
								(state == 0 ||
									state == 3)) {
								DownloadFileThread.OnDownloadListener listener = new DownloadFileThread.OnDownloadListener() {
									@Override
									public void onDownload(int retCode, Bitmap bmp, String url, 
											String filePath) {
										onDownloadDone(postId, index, retCode);
									}
									@Override
									public void onProgress(String url, String filePath, int totalLength, int hasReceived) {
										
									}
								};
								DownloadFileThread downloadThread = new DownloadFileThread(data.getCloudUrl(),
										data.getSrcFilePath(), false, listener);
								downloadThread.start();
								restartPending = true;
								// The in-progress state is written into the item JSON so later
								// passes do not start a second download. This step does not
								// persist it to the DAO.
								data.setLoadState(1);
								item.setData(gson.toJson(data));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Runs on the download thread. Each completion increments the try count. Success sets state 2
	 * and leaves the item at local 1 for copyPendingPhotos. Failure sets state 3 so the next pass
	 * retries. Either way the post is saved and another pass is requested.
	 */
	private void onDownloadDone(long postId, int itemIndex, int retCode) {
		synchronized (lock) {
			if (posts == null) return;
			EventPost post = getPost(postId);
			if (post == null) return;
			long tid = post.getTid() != null ? post.getTid() : 0;
			List<EventPostItem> itemList = post.getItemList();
			if (itemList == null || itemList.isEmpty()) return;
			if (itemIndex >= 0 && itemIndex < itemList.size()) {
				EventPostItem item = itemList.get(itemIndex);
				if (item == null) return;
				if (TextUtils.isEmpty(item.getData())) return;
				Gson gson = GsonUtil.createGson();
				LocalFileData data = FileDataUtils.createLocalFileData(item.getData());
				if (data == null) return;
				int cnt = data.getDownTryCount() != null ? data.getDownTryCount() : 0;
				cnt++;
				data.setDownTryCount(cnt);
				if (ErrorCode.isOK(retCode)) {
					if (item.getLocal() != null && 
							item.getLocal() == 1) {
						data.setLoadState(2);
						item.setData(gson.toJson(data));
						item.setLocal(1);
					}
				} else {
					data.setLoadState(3);
					item.setData(gson.toJson(data));
				}
				
				restartPending = true;
				int key = EventMgr.createPostKey("latest", tid);
				EventPostDao.Instance().updatePost(key, post);
			}
		}
	}

	/**
	 * Photo items at local 1 are copied and moved to 7, the state nextUploadData waits for with
	 * photos. An item that has a cloud URL and a non-null load state other than 2 is skipped. For
	 * example, state 3 is skipped and state 2 is copied.
	 */
	private void copyPendingPhotos() {
		synchronized (lock) {
			for (EventPost post : posts) {
				if (post == null) continue;
				List<EventPostItem> itemList = post.getItemList();
				if (itemList == null) continue;
				for (EventPostItem item : itemList) {
					if (item == null) continue;
					Integer local = item.getLocal();
					if (local != null && local == 1) {
						if (item.getType() != null && item.getType() == 0) {
							LocalFileData data = FileDataUtils.createLocalFileData(item.getData());
							if (data != null && 
									!TextUtils.isEmpty(data.getCloudUrl()) && 
									data.getLoadState() != null && data.getLoadState() != 2) {
								continue;
							}
							item.setLocal(7);
							copyItemFile(item);
						}
					}
				}
			}
		}
	}

	private void copyItemFile(EventPostItem item) {
		// Only photos that EventMgr.isLocal accepts are copied.
		if (item == null || item.getType() == null || 
				item.getType() != 0) return;
		if (!EventMgr.isLocal(item)) return;
		LocalFileData data = FileDataUtils.createLocalFileData(item.getData());
		BTFileUtils.copyFile(data);
	}
	
	/**
	 * Applies the same photo copy directly to the DAO records on a new thread, without touching
	 * the queue or lock. Each changed post is saved under the "latest" key of its topic id, or 0
	 * when the topic id is null.
	 */
	public void copyPhotoIfNeed() {
		new Thread() {
			@Override
			public void run() {
				ArrayList<EventPost> localPosts = EventPostDao.Instance().queryLocalPostList(0);
				if (localPosts == null) return;
				for (int j = 0; j < localPosts.size(); j++) {
					EventPost lp = localPosts.get(j);
					if (lp == null) continue;
					int key = EventMgr.createPostKey("latest", lp.getTid() != null ? lp.getTid() : 0);
					List<EventPostItem> itemList = lp.getItemList();
					if (itemList == null) continue;
					boolean needUpdate = false;
					for (EventPostItem item : itemList) {
						if (item == null) continue;
						Integer local = item.getLocal();
						if (local != null && local == 1
								&& item.getType() != null && item.getType() == 0) {
							item.setLocal(7);
							copyItemFile(item);
							needUpdate = true;
						}
					}
					if (needUpdate) {
						EventPostDao.Instance().updatePost(key, lp);
					}
				}
			}
		}.start();
	}

	/**
	 * Pulls one item at a time and stops as soon as the uploader reports it is full. Items left
	 * over are picked up in passes triggered by upload callbacks.
	 */
	private void uploadAllFiles() {
		LocalFileData d = nextUploadData();
		while (d != null) {
			prepareAndUpload(d);
			if (uploader.isTaskFull(d))
				break;
			d = nextUploadData();
		}
	}

	/**
	 * Makes a temp copy in the upload directory and hands it to the uploader. A missing source
	 * only marks the item -3, which is dropped before submit. A failure to create or fill the temp
	 * file fails the whole post and tells the user.
	 */
	private void prepareAndUpload(LocalFileData d) {
		String path = d.getExistFilePath();
		if (path == null || path.equals("")) {
			markItemFailed(d);
			return;
		}
		File f = new File(path);
		boolean exist = f.exists();
		if (!exist) {
			markItemFailed(d);
			return;
		}
		String dir = getUploadTempDir();
		boolean needVideoSplit = BlockFileUploadBaseRunnable.needVideoSplitter(d);
		String ext = BTFileUtils.getFileType(path);
		if (needVideoSplit) {
			// Videos that need splitting get an extension converted by Utils.transferExtForFFmpeg,
			// and clipVideo then writes the clip.
			ext = Utils.transferExtForFFmpeg(ext);
		}
		File tmp = null;
		try {
            tmp = File.createTempFile("tmp", ext, new File(dir));
        } catch (IOException e) {
            e.printStackTrace();
        }
		if (tmp == null) {
			EventPost post;
			synchronized (lock) {
				post = getPost(d.getPid());
			}
			if (post != null) {
				markPostFailed(d);
				notifyPostStatus(post);
				notifyTempFileFail(post);
			}
			return;
		}
		// createTempFile reserves a unique name by creating an empty file. That file is deleted
		// before the copy writes to the same path.
		if (tmp.exists())
			tmp.delete();
		// Media type 1 images other than GIFs are re-encoded through copyPhoto with a 1280 by 1280
		// bound, quality 85 and the item's watermark settings. An OutOfMemoryException leaves r
		// false and fails the post.
		if (BTFileUtils.getMediaType(path) == 1 && !FileDataUtils.isGIF(path)) {
			boolean r = false;
			try {
				boolean watermark = false;
				if (d.getNeedwatermark() != null) {
					watermark = d.getNeedwatermark();
				}
				r = BTBitmapUtils.copyPhoto(context, path, 
						tmp.getAbsolutePath(), 1280, 1280, 85, watermark, 0, 0, d.getAdWaterMark());
			} catch (com.dw.btime.core.OutOfMemoryException e) {
				e.printStackTrace();
			}
			if (!r) {
				EventPost post;
				synchronized (lock) {
					post = getPost(d.getPid());
				}
				if (post != null) {
					markPostFailed(d);
					notifyPostStatus(post);
					notifyTempFileFail(post);
				}
				return;
			}
		} else {
			boolean r;
			if (needVideoSplit) {
				r = FileDataUtils.clipVideo(d, tmp.getAbsolutePath());
			} else {
				r = BTFileUtils.copyFile(new File(path), tmp);
			}
			if (!r) {
				EventPost post;
				synchronized (lock) {
					post = getPost(d.getPid());
				}
				if (post != null) {
					markPostFailed(d);
					notifyPostStatus(post);
					notifyTempFileFail(post);
				}
				return;
			}
		}
		// An empty temp file also counts as a failure.
		if (tmp.length() <= 0) {
			EventPost post;
			synchronized (lock) {
				post = getPost(d.getPid());
			}
			if (post != null) {
				markPostFailed(d);
				notifyPostStatus(post);
				notifyTempFileFail(post);
			}
			return;
		}
		d.setUploadTempPath(tmp.getAbsolutePath());
		// The uploader gets the temp size, this object as listener and the post id that callbacks
		// use to find the post.
		uploader.addFile(context, d, tmp.length(), this, d.getPid(), 0, 1, false);
	}

	/**
	 * Looks only at the first item waiting for upload (7 for photos, 1 for others) and returns the
	 * uploader's verdict for it. nextUploadData skips posts for which it returns true.
	 */
	private boolean isPostTaskFull(EventPost post) {
		if (post != null) {
			List<EventPostItem> itemList = post.getItemList();
			if (itemList != null) {
				for (EventPostItem item : itemList) {
					if (item == null) continue;
					int targetLocal = item.getType() != null && item.getType() == 0 ? 
							7 : 1;
					if (item.getLocal() != null && item.getLocal() == targetLocal) {
						LocalFileData d = FileDataUtils.createLocalFileData(item.getData());
						return uploader.isTaskFull(d);
					}
				}
			}
		}
		return false;
	}

	/**
	 * Besides picking the next item, this advances post states. A text-only post (null item list)
	 * goes straight from 1 to 2 so that submitReadyPosts can send it.
	 */
	private LocalFileData nextUploadData() {
		synchronized (lock) {
			for (EventPost post : posts) {
				if (post == null) continue;
				if (isPostTaskFull(post))
					continue;
				long tid = post.getTid() != null ? post.getTid() : 0;
				int key = EventMgr.createPostKey("latest", tid);
				List<EventPostItem> itemList = post.getItemList();
				// 只有文本帖子，直接插入服务端即可
				if (itemList == null) {
					if (post.getLocal() == 1) {
						post.setLocal(2);
						EventPostDao.Instance().updatePost(key, post);
						notifyPostStatus(post);
					}
					
					if (post.getLocal() == 5) {
						notifyPostStatus(post);
					}
					continue;
				}
				
				// A post at 1 whose items are all 0 or -3 is promoted to 2 without any upload.
				if (post.getLocal() == 1 && allItemsReady(post)) {
					post.setLocal(2);
					EventPostDao.Instance().updatePost(key, post);
					notifyPostStatus(post);
				}
				
				if (post.getLocal() == 5) {
					notifyPostStatus(post);
				}
				
				for (EventPostItem item : itemList) {
					if (item == null) continue;
					Integer local = item.getLocal();
					// photos wait in state 7 after being copied, other items in state 1
					int targetLocal = item.getType() != null && item.getType() == 0 ? 
							7 : 1;
					if (local != null && local == targetLocal) {
						LocalFileData d = FileDataUtils.createLocalFileData(item.getData());
						if (d == null) continue;
						// An item with a cloud URL whose watermark source is not loaded yet
						// (non-null state other than 2) waits.
						if (!TextUtils.isEmpty(d.getCloudUrl()) && 
								(d.getLoadState() != null && d.getLoadState() != 2))
							continue;
						// Item 2 marks it as handed to the uploader, and its post moves to 2 with
						// the first such item. The pid, index and status are stamped on the parsed
						// LocalFileData, which is a fresh object read from the item JSON.
						item.setLocal(2);
						if (post.getLocal() == 1) {
							post.setLocal(2);
							EventPostDao.Instance().updatePost(key, post);
							notifyPostStatus(post);
						}
						d.setPid(post.getPid());
						d.setItemIndex(itemList.indexOf(item));
						d.setStatus(0);
						return d;
					}
				}
			}
			return null;
		}
	}

	/**
	 * True while any item is still at 2 with the uploader. Failure handlers remove a post from the
	 * queue only once this is false.
	 */
	private boolean hasLocalItem(EventPost post) {
		List<EventPostItem> itemList = post.getItemList();
		if (itemList == null)
			return false;
		for (EventPostItem item : itemList) {
			if (item != null && item.getLocal() != null
					&& item.getLocal() == 2) {
				return true;
			}
		}
		return false;
	}


	/**
	 * A null item list, null items and null local codes all count as ready. Only codes other than
	 * 0 and -3 block submission.
	 */
	private boolean allItemsReady(EventPost post) {
		List<EventPostItem> itemList = post.getItemList();
		if (itemList == null)
			return true;
		for (EventPostItem item : itemList) {
			if (item != null && item.getLocal() != null
					&& item.getLocal() != 0
					&& item.getLocal() != -3) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the first post at 2 or 5 whose items are all ready, with items marked -3 stripped.
	 * Callers need not hold lock.
	 */
	private EventPost nextReadyPost() {
		synchronized (lock) {
			EventPost post;
			for (int i = 0; i < posts.size(); i++) {
				post = posts.get(i);
				if (post == null) continue;
				if ((post.getLocal() == 2 || 
						post.getLocal() == 5) 
						&& allItemsReady(post)) {
					return removeDeletedItems(post);
				}
			}
			return null;
		}
	}

	private EventPost removeDeletedItems(EventPost post) {
		if (post != null) {
			List<EventPostItem> itemList = post.getItemList();
			if (itemList != null) {
				EventPostItem item;
				// Iterates backwards so that index removal does not skip entries. The post is then
				// submitted without items whose source file was missing.
				for (int i = itemList.size() - 1; i >= 0; i--) {
					item = itemList.get(i);
					if (item != null && item.getLocal() != null && item.getLocal() == -3) {
						itemList.remove(i);
					}
				}
			}
		}
		return post;
	}

	private void submitReadyPosts() {
		// The loop ends because submitPost removes each post from the queue before sending it.
		EventPost post = nextReadyPost();
		while (post != null) {
			submitPost(post);
			post = nextReadyPost();
		}
	}

	private void submitPost(final EventPost post) {
		synchronized (lock) {
			// The post leaves the queue first, so neither a later pass nor an upload callback sees
			// it again.
			posts.remove(post);
		}
		CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
			@Override
			public void onResponse(int requestId, int code, Object data) {
				synchronized (lock) {
					NewEventPostRes res = (NewEventPostRes) data;
					if (code == 0) {
						if (res != null && res.getPost() != null) {
							res.getPost().setLocal(0);
							int key = EventMgr.createPostKey("latest", post.getTid());
							EventPostDao.Instance().insertPost(key, res.getPost());
							EventPostDao.Instance().deleteAt(post);
						}
						long tid = post.getTid() != null ? post.getTid() : 0;
						EventTopic topic = EventTopicDao.Instance().queryTopic(tid, "all");
						if (topic == null) {
							topic = EventTopicDao.Instance().queryTopic(tid, "owned");
						}
						if (topic != null) {
							topic.setHasJoin(true);
							EventTopicDao.Instance().updateAllTopic(topic);
						}
					} else {
						if (post != null) {
							post.setLocal(3);
							int key = EventMgr.createPostKey("latest", post.getTid());
							EventPostDao.Instance().updatePost(key, post);
						}
					}
				}
			}
			@Override
			public void afterResponse(int requestId, int code, Object data, Bundle b) {
				synchronized (lock) {
					NewEventPostRes res = (NewEventPostRes) data;
					EventMgr eventMgr = BTEngine.singleton().getEventMgr();
					EventPost rp = null;
					if (code == 0) {
						rp = res.getPost();
						eventMgr.updateEventPost("latest", post, rp);
						long tid = post.getTid() != null ? post.getTid() : 0;
						EventTopic topic = eventMgr.getEventTopicFromCache(tid);
						if (topic == null) {
							topic = eventMgr.getSkipEventTopic(tid);
						}
						if (topic != null) {
							topic.setHasJoin(true);
							int num = topic.getPostNum() != null ? topic.getPostNum() : 0;
							num++;
							topic.setPostNum(num);
							eventMgr.updateTopicInCache(topic);
							eventMgr.updateEventTopicInSkipCache(topic);
						}
					} else {
						if (post != null) {
							post.setLocal(3);
							eventMgr.updateEventPost("latest", post, post);
							notifyPostStatus(post);
						}
					}
					// Receivers always get the local post id, and on success also the server post
					// and topic ids so they can match the two.
					if (post != null) {
						b.putLong("local_event_post_id", post.getPid());
					}
					
					if (rp != null) {
						b.putLong("event_post_id", rp.getPid());
						b.putLong("event_topic_id", rp.getTid());
					}
				}
			}
		};
		// Without a network, no request is sent. The post is marked 3 in the DAO and cache and the
		// UI is notified, though it has already left the queue.
		if (!BTNetWorkUtils.networkIsAvailable(context)) {
			if (post != null) {
				post.setLocal(3);
				int key = EventMgr.createPostKey(
						"latest",
						post.getTid());
				EventPostDao.Instance().updatePost(key, post);
				BTEngine.singleton().getEventMgr().updateEventPost("latest", post, post);
				notifyPostStatus(post);
			}
			return;
		}
		
		BTEngine.singleton().getCloudCommand()
				.runPostHttps("/event/post/new", null, post, 
						NewEventPostRes.class, listener);
		
	}

	private void notifyPostStatus(EventPost post) {
		if (post == null) return;
		// Values are read now, so changes made to the post before the runnable runs do not affect
		// the message.
		final long topicId = post.getTid();
		final long postId = post.getPid();
		final int local = post.getLocal();
		handler.post(new Runnable() {
			@Override
			public void run() {
				BTEngine.singleton().getEventMgr().updateEventPostStatus("latest", 
						topicId, postId, local);
				Message msg = Message.obtain();
				msg.arg1 = 0;
				Bundle b = msg.getData();
				b.putLong("event_topic_id", topicId);
				b.putLong("event_post_id", postId);
				b.putInt("status", local);
				BTEngine.singleton().getMessageLooper().sendMessage(MSG_EVENT_UPLOAD, msg);
			}
		});
		
	}
	
	private void notifyTempFileFail(final EventPost post) {
		// Shows an in-app message if the app is resumed, and a system upload-failure notification
		// otherwise.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.arg1 = 0;
				if (AppUtils.isAppResume(context)) {
					BTEngine.singleton().getMessageLooper().sendMessage(MSG_EVENT_UPLOAD_CREATE_TEMP_FAIL, msg);
				} else {
					String str = context.getResources().getString(R.string.str_act_create_temp_file_fail);
					BTEngine.singleton().getNotifyMgr().showUploadFailNotification(context, 1000,
							str, 0, false);
				}
			}
		});
	}

	/**
	 * Linear search by pid. Callers in this class call it while holding lock.
	 */
	public EventPost getPost(long postId) {
			for (EventPost p : posts) {
				if (p != null && p.getPid() != null && p.getPid() == postId) {
					return p;
				}
			}
		return null;
	}

	private EventPostItem getPostItem(EventPost post, int index) {
		// The index is the one nextUploadData stamped on the LocalFileData.
		return post.getItemList().get(index);
	}

	/**
	 * Callback called when a file is uploaded.
	 */
	@Override
	public void onFileUploadDone(LocalFileData data, FileDataRes res, String filePath) {
		// Success stores the server file data on the item, marks it 0 and saves the post. Failure
		// marks the item 3 and the post 3 unless the post is at 5.
		Gson gson = GsonUtil.createGson();
		if (posts == null || posts.isEmpty() || !BTNetWorkUtils.networkIsAvailable(context)) {
			BTEngine.singleton().stopForegroundService(ScreenService.eventUpload);
		}
		synchronized (lock) {
			EventPost post = getPost(data.getPid());
			if (post != null) {
				EventPostItem item = getPostItem(post, data.getItemIndex());
				if (res != null && res.getRc() == 6001) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("From", "new post");
					Flurry.logEvent("Error File Upload Fail", map);
				}
				// The temp file is renamed into the file cache at url[1] and registered there. For
				// non-GIF images and GIFs, the prepared file at getFilePath is deleted. For
				// videos, a source inside the capture temp path is deleted.
				if (res != null && res.getRc() == 0) {
					String fileDataJson = gson.toJson(res.getFileData());
					String url[] = null;
					if (BTFileUtils.getMediaType(data.getUploadTempPath()) == 1 && 
							!(FileDataUtils.isGIF(data.getUploadTempPath()))) {
						url = ImageUrlUtil.getLargeImageUrl(res.getFileData());
						BTFileUtils.deleteFile(data.getFilePath());
					} else {
						url = ImageUrlUtil.getFileUrl(res.getFileData());
						if (BTFileUtils.getMediaType(data.getUploadTempPath()) == 3) {
							HashMap<String,String> map = new HashMap<String, String>();
							map.put("Result", "successful");
							Flurry.logEvent("Video Uploader End", map);
							String path = data.getSrcFilePath();
							if (!TextUtils.isEmpty(path)) {
								if (path.startsWith(Config.getCaptureTempPath())) {
									File capFile = new File(path);
									capFile.delete();
								}
							}
						} else if (FileDataUtils.isGIF(data.getUploadTempPath())) {
							BTFileUtils.deleteFile(data.getFilePath());
						}
					}
					if (url != null) {
						File tmpFile;
						if (!TextUtils.isEmpty(filePath)) {
							tmpFile = new File(filePath);
						} else {
							tmpFile = new File(data.getUploadTempPath());
						}
						File cacheFile = new File(url[1]);
						tmpFile.renameTo(cacheFile);
						
						FileCacheMgr.Instance().addFile(url[1]);
					}
					item.setData(fileDataJson);
					item.setLocal(0);
					long tid = post.getTid() != null ? post.getTid() : 0;
					EventPostDao.Instance().updatePost(EventMgr.createPostKey("latest", tid), post);
					// A post that has already failed leaves the queue once no item is still with
					// the uploader, so it is never submitted.
					if (post.getLocal() == 3) {
						if (!hasLocalItem(post)) {
							posts.remove(post);
							notifyPostStatus(post);
						}
					}
				} else {
					long tid = post.getTid() != null ? post.getTid() : 0;
					item.setLocal(3);
					try {
						item.setData(gson.toJson(data));
					} catch (Exception ex) {
					    ex.printStackTrace();
					}
					if (post.getLocal() == null || post.getLocal() != 5) {
						post.setLocal(3);
						EventPostDao.Instance().updatePost(EventMgr.createPostKey("latest", tid), post);
					}

					// After a failure the temp file is deleted, and the post leaves the queue once
					// no item is still at 2.
					BTFileUtils.deleteFile(data.getUploadTempPath());
					if (!hasLocalItem(post)) {
						posts.remove(post);
						if (post.getLocal() != null && post.getLocal() == 5) {
							notifyPostStatus(post);
						} else {
							notifyPostStatus(post);
						}
					}
				}
			} else {
				BTFileUtils.deleteFile(data.getUploadTempPath());
			}
		}
		// Always schedules follow-up work on the handler thread. A new pass starts now if none is
		// running, otherwise restartPending makes finishUpload chain one.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!running)
					startUploadTask();
				else
					restartPending = true;
			}
		});
	}

    /**
     * Forwards the value received as totalSize in onNewProgress as upload_progress, together with
     * the post id and the LocalFileData as the message object.
     */
    private void notifyUploadProgress(final LocalFileData data, final int percent, final long pid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.obj = data;
                Bundle b = msg.getData();
                b.putInt("upload_progress", percent);
                b.putLong("event_post_id", pid);
                BTEngine.singleton().getMessageLooper()
                        .sendMessage(MSG_EVENT_UPLOAD_PROGRESS, msg);
            }
        });
    }

	@Override
	public void onFileUploadDone(LocalFileData data, int count) {
	}

	@Override
	public void onNewProgress(LocalFileData data, int totalSize, long pid) {
        // Only progress for this uploader is forwarded. The other two listener callbacks do
        // nothing.
        notifyUploadProgress(data, totalSize, pid);
	}

	@Override
	public void onNewActProgress(LocalFileData lfData, int totalSize, long id) {
	}
	
	/**
	 * Used when a temp copy cannot be made. The item is set to 3, and the post to 3 unless it is
	 * at 5, then saved. The post leaves the queue with a status notice once no other item is still
	 * at 2.
	 */
	private void markPostFailed(LocalFileData d) {
		synchronized (lock) {
			EventPost post = getPost(d.getPid());
			if (post != null) {
				long tid = post.getTid() != null ? post.getTid() : 0;
				EventPostItem item = getPostItem(post, d.getItemIndex());
				if (item == null) {
					return;
				}
				item.setLocal(3);
				if (post.getLocal() == null || post.getLocal() != 5) {
					post.setLocal(3);
					EventPostDao.Instance().updatePost(EventMgr.createPostKey("latest", tid), post);
				}
				if (!hasLocalItem(post)) {
					posts.remove(post);
					if (post.getLocal() != null && post.getLocal() == 5) {
						notifyPostStatus(post);
					} else {
						notifyPostStatus(post);
					}
				}
			}
		}
	}

	/**
	 * Sets -3 only in memory. allItemsReady treats it as done and removeDeletedItems drops the
	 * item before submit.
	 */
	private void markItemFailed(LocalFileData d) {
		synchronized (lock) {
			EventPost post = getPost(d.getPid());
			if (post != null) {
				EventPostItem item = getPostItem(post, d.getItemIndex());
				if (item != null) {
					item.setLocal(-3);
				}
			}
		}
	}

	private String getUploadTempDir() {
		// All temp copies live in the tmp_event_upload folder under the configured upload temp
		// directory, which runUpload creates and deletes.
		File dir = new File(Config.getUploadTmpFileDir(), "tmp_event_upload");
		return dir.getAbsolutePath();
	}

}
