/*
 * Packs and unpacks zip archives: unZipFolder and the asset path extract entries into a folder,
 * zipFolder writes a file or folder tree into a new archive, upZip streams one entry, and
 * getFileList lists entry names without extracting. Both extraction paths pass each target through
 * checkInsideDir, which throws IOException for any canonical path outside the destination.
 * unZipFolder also re-reads entry names from ISO-8859-1 bytes as GB2312 before creating files.
 */
package com.dw.btime.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
	
	@TargetApi(Build.VERSION_CODES.N)
	public static int unZipFolder(File zipFile, String folderPath) throws IOException {
		// An empty destination does nothing and returns 0; otherwise the result is also 0 and
		// failures surface as IOException.
		if (TextUtils.isEmpty(folderPath)) {
			return 0;
		}
		File folderFile = new File(folderPath);
		if (!folderFile.exists()) {
			folderFile.mkdirs();
		}
		// The trailing separator lets entry names be appended by plain string concatenation.
		folderPath = folderFile.getAbsolutePath() + File.separator;

		ZipFile file = new ZipFile(zipFile);
		try {

		Enumeration<? extends ZipEntry> entries = file.entries();

		ZipEntry entry = null;
		byte zipBuffer[] = new byte[1024];
		while (entries.hasMoreElements()) {
			try {
				entry = entries.nextElement();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (entry != null) {
				if (entry.isDirectory()) {
					// 如是文件夹先创建
					String folderName = folderPath + entry.getName();
					// Folder names are re-decoded as getRealFileName does for files, and a single
					// mkdir is used, so only the last level is made here.
					folderName = new String (folderName.getBytes("8859_1"), "GB2312");
					File fol = checkInsideDir(folderPath, new File(folderName));
					fol.mkdir();
					continue;
				}

				// The raw entry name is checked first, then the re-decoded path that is actually
				// written.
				checkInsideDir(folderPath, new File(folderPath, entry.getName()));
				File outFile = checkInsideDir(folderPath, getRealFileName(folderPath,
						entry.getName()));
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(outFile));
				try {
					InputStream is = new BufferedInputStream(file.getInputStream(entry));
					try {
						int readLen = 0;
						while ((readLen = is.read(zipBuffer, 0, 1024)) != -1) {
							bos.write(zipBuffer, 0, readLen);
						}
					} finally {
						// Both streams close in nested finally blocks even when a copy fails; the
						// ZipFile closes in the outer one.
						is.close();
					}
				} finally {
					bos.close();
				}
			}
		}
		} finally {
			file.close();
		}

		return 0;
	}

	private static File checkInsideDir(String baseDir, File target) throws IOException {
		String basePath = new File(baseDir).getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The added separator keeps /sdcard/outside from passing as inside /sdcard/out; entry
		// "../x" under /sdcard/out resolves to /sdcard/x and is rejected, while the base itself is
		// accepted.
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Zip entry is outside of target directory: " + target.getPath());
		}
		return target;
	}
	
	public static File getRealFileName(String baseDir, String absFileName){
	    // Splits on "/", re-decodes each segment and makes the middle folders, e.g. "a/b/c.txt"
	    // creates base/a/b and returns base/a/b/c.txt; a name with no "/" is joined to baseDir
	    // unchanged.
	    String[] dirs = absFileName.split("/");
	    File ret = new File(baseDir);
	    if(dirs.length>1){
	        for (int i = 0; i < dirs.length-1;i++){
	        	String str = dirs[i];
	        	try {
					str = new String(str.getBytes("8859_1"), "GB2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	            ret = new File(ret, str);
	        }
	        if(!ret.exists())
	        	ret.mkdirs();
	        String str = dirs[dirs.length-1];
        	try {
				str = new String(str.getBytes("8859_1"), "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	        ret = new File(ret,str);
	    }else{
	        ret = new File(baseDir, absFileName);
	    }
	    return ret;
	}
	
	public static void zipFolder(String srcFileString, String zipFileString)
		throws Exception {
		ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFileString));
		try {
		File file = new File(srcFileString);
		// Entry names are relative to the source's parent, so the archive's top level is the
		// source's own name, e.g. /sdcard/logs gives entries like logs/a.txt.
		zipEntryRecursive(file.getParent() + File.separator, file.getName(), outZip);
		outZip.finish();
		} finally {
			outZip.close();
		}
	}
	
	private static void zipEntryRecursive(String dirFolder, String fileName, ZipOutputStream outZip) throws Exception {
		if (outZip == null) {
			return;
		}
		File f = new File(dirFolder + fileName);
		// Files become entries named by their relative path; a folder gets its own entry, ending
		// in a separator, only when empty, since other folders are implied by their files' paths.
		if (f.isFile()) {
			// 如果是文件,先分配一个ZipEntry
			ZipEntry zipEntry = new ZipEntry(fileName);
			FileInputStream inputStream = new FileInputStream(f);
			try {
				outZip.putNextEntry(zipEntry);
				int len = 0;
				byte[] buffer = new byte[4096];
				while (( len = inputStream.read(buffer)) != -1) {
					outZip.write(buffer, 0, len);
				}
			} finally {
				inputStream.close();
			}
			outZip.closeEntry();
		} else {
			String fileList[] = f.list();
			// 如果是目录,先分配一个ZipEntry,然后把目录下的文件全部将文件添加至ZipEntry
			if (fileList.length <= 0) {
				ZipEntry dirEntry = new ZipEntry(fileName + File.separator);
				outZip.putNextEntry(dirEntry);
				outZip.closeEntry();
			}
			// 添加目录下的子文件
			for (int index = 0; index < fileList.length; ++ index) {
				zipEntryRecursive(dirFolder, fileName + File.separator + fileList[index], outZip);
			}
		}

	}

	public static InputStream upZip(String zipFile, String filename) throws Exception {
		final ZipFile file = new ZipFile(zipFile);
		ZipEntry ze = file.getEntry(filename);
		// The ZipFile stays open until the returned stream is closed; the close override shuts the
		// entry stream and then the ZipFile.
		InputStream is = file.getInputStream(ze);
		return new FilterInputStream(is) {
			@Override
			public void close() throws IOException {
				try {
					super.close();
				} finally {
					file.close();
				}
			}
		};
	}

	/**
	 * 获取压缩包中的所有文件
	 * 
	 * @param fileName
	 *            压缩包的完整路径
	 * @param dir
	 *            是否包含文件夹
	 * @param file
	 *            是否包含文件
	 * @return
	 * @throws Exception
	 */
	public static List<File> getFileList(String fileName, boolean dir,
			boolean file) throws Exception {
		List<File> listFile = new ArrayList<File>();
		ZipInputStream zIn = new ZipInputStream(new FileInputStream(fileName));
		ZipEntry zipEntry = null;
		try {
		while ((zipEntry = zIn.getNextEntry()) != null) {
			String zipEntryName = zipEntry.getName();
			if (zipEntry.isDirectory()) {
				// The returned Files hold archive-relative names only and are not created on disk;
				// dir and file choose which kinds are kept.
				zipEntryName = zipEntryName.substring(0,
						zipEntryName.length() - 1); // 去掉最后一个"/"
				File dirFile = new File(zipEntryName);
				if (dir)
					listFile.add(dirFile);
			} else {
				File dirFile = new File(zipEntryName);
				if (file)
					listFile.add(dirFile);
			}
		}
		} finally {
			zIn.close();
		}

		return listFile;
	}

	public static void unZipFromAssets(Context context, String fileName, String outdir) throws IOException {
		File file = new File(outdir);
		if(!file.exists()) {
			file.mkdirs();
		}
		InputStream is = context.getAssets().open(fileName);
		ZipInputStream zis = new ZipInputStream(is);
		// The asset stream is closed by unZipFromZipInputStream's finally block.
		unZipFromZipInputStream(outdir, zis);
	}

	private static void unZipFromZipInputStream(String targetPath, ZipInputStream zis) throws IOException {
		try {
		ZipEntry ze = zis.getNextEntry();
		int i = 0;
		byte[] buffer = new byte[1024 * 1024];
		while (ze != null) {
			if (!ze.isDirectory()) {
				FileOutputStream fos = null;
				File f = checkInsideDir(targetPath, new File(targetPath + File.separator + ze.getName()));
				try {
					// createNewFile throws when the parent folder is missing, so the folders are
					// made and the create retried.
					f.createNewFile();
				} catch (IOException e) {
					File dir = new File(f.getParent());
					dir.mkdirs();
					f.createNewFile();
				}
				fos = new FileOutputStream(f);
				try {
					// read returns data only from the current entry, so the loop stops at that
					// entry's end; the 1 MB buffer is reused for each entry.
					while ((i = zis.read(buffer)) > 0) {
						fos.write(buffer, 0, i);
					}
				} finally {
					fos.close();
				}
			} else {
				File d = checkInsideDir(targetPath, new File(targetPath + File.separator + ze.getName()));
				d.mkdir();
			}
			ze = zis.getNextEntry();
		}
		} finally {
			zis.close();
		}
	}
}
