/*
 * Manages firmware files on the device: it picks a per-app firmware directory, deletes files and
 * directory trees, and extracts zip archives from the app's assets or from a file on disk.
 * extractFirmwareZip finds a zip in an asset folder and passes it to unzipAsset, which clears the
 * destination with deleteDirectory before writing each entry. Both unzip methods resolve every
 * entry name through entryTarget, which throws when the resolved path falls outside the
 * destination.
 */
package com.newland.me;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FileUtils {

	/**
	 * 获取文件下载路径
	 * @return String result
	 */
	public static String getFirmwareDir(Context context){
		String firmwareDir = "";
		// When external storage is mounted, the app-specific external files directory is used;
		// otherwise the internal files directory is used. Either way the result ends in
		// "/NLFirmware/".
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			firmwareDir = context.getExternalFilesDir("").getAbsolutePath() + "/NLFirmware/";
		} else {
			firmwareDir = context.getFilesDir() + File.separator + "/NLFirmware/";
		}
		return firmwareDir;
	}
	/***
	 * 删除本地文件
	 *
	 * @param path String
	 * @return boolean
	 */
	public static boolean deleteFile(String path) {
		boolean flag = false;
		File file = new File(path);
		// 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
		if (file.exists() && file.isFile()) {
			// Returns false when the path is missing, is a directory, or cannot be removed.
			if (file.delete()) {
				flag = true;
			}
		}
		return flag;
	}

	/****
	 *  删除目录（文件夹）以及目录下的文件
	 *
	 * @param sPath String 被删除目录的文件路径
	 * @return boolean 目录删除成功返回true，否则返回false
	 */
	public static boolean deleteDirectory(String sPath) {
		if (sPath == null) {
			return false;
		}
		//如果sPath不以文件分隔符结尾，自动添加文件分隔符
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		//判断是否为文件目录
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		boolean flag = true;
		File[] files = dirFile.listFiles();
		// The loop stops at the first child that fails to delete, so the parent is then left in
		// place and false is returned.
		for (int i = 0; i < files.length; i++) {
			//判断是否为文件,是就删除
			if (files[i].isFile()) {
				//删除子文件
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag) {
					break;
				}
			}
			//如果是子目录就递归调用
			else if (files[i].isDirectory()) {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag) {
					break;
				}
			}
		}
		if (!flag) {
			return false;
		}
		//删除最外层父目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 解压文件
	 *
	 * @param context     Context
	 * @param zipAssetPath zip固件包路径 String
	 * @param destDirPath 解压缩的目标目录 String
	 */
	public static void unzipAsset(Context context, String zipAssetPath, String destDirPath) throws IOException {
		ZipInputStream zipInputStream = null;
		try {

			// Clears any earlier extraction so stale files do not survive. A missing directory
			// just returns false, which is ignored here.
			FileUtils.deleteDirectory(destDirPath);
			File firmwareDir = new File(destDirPath);
			if (!firmwareDir.exists()) {
				firmwareDir.mkdirs();
			}

			InputStream inputStream = null;
			// zip格式
			inputStream = context.getAssets().open(zipAssetPath);
			zipInputStream = new ZipInputStream(inputStream);
			// ZipInputStream is sequential: each getNextEntry call positions the stream at that
			// entry's data, and read then returns bytes only until that entry ends.
			ZipEntry zipEntry = zipInputStream.getNextEntry();
			byte data[] = new byte[1024 * 1024];
			while (zipEntry != null) {
				if (zipEntry.isDirectory()) {
					File dirF = entryTarget(destDirPath, File.separator, zipEntry.getName());
					dirF.mkdirs();
				} else {
					File file = entryTarget(destDirPath, File.separator, zipEntry.getName());
					// Parent directories are created here because a file entry can come before, or
					// without, an entry for its directory.
					file.getParentFile().mkdirs();
					file.createNewFile();
					try (FileOutputStream fos = new FileOutputStream(file)) {
						int count = 0;
						while ((count = zipInputStream.read(data)) > 0) {
							fos.write(data, 0, count);
						}
					}
				}
				zipEntry = zipInputStream.getNextEntry();
			}

		} finally {
			if (zipInputStream != null) {
				zipInputStream.close();
			}
		}
	}

	public static String extractFirmwareZip(Context context, String appPath) {
		String fileNames[] = null;
		try {
			fileNames = context.getAssets().list(appPath);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only the first name containing ".zip" is extracted; an unzip error is thrown, so the
		// directory is returned only when extraction succeeded.
		for (int i = 0; i < fileNames.length; i++) {
			String fileName = fileNames[i];
			if (fileName.contains(".zip")) {
				String zipPath;
				// An empty appPath means the assets root, where the bare name is the asset path.
				if ("".equals(appPath)) {

					zipPath = fileName;
				} else {
					zipPath = appPath + "/" + fileName;
				}
				String firmwareDir = FileUtils.getFirmwareDir(context);
				try {
					FileUtils.unzipAsset(context, zipPath, firmwareDir);
				} catch (Exception e) {
					throw new RuntimeException("unzip error from ZipUtils", e);
				}
				return firmwareDir;
			}
		}
		return null;
	}

	private static final int BUFFER_SIZE = 2048;

	private static File entryTarget(String destDir, String separator, String entryName) throws IOException {
		// Canonical paths resolve ".." segments. For example, destDir "/data/fw" with entry
		// "../x.bin" resolves to "/data/x.bin", which lacks the "/data/fw/" prefix and is
		// rejected.
		String basePath = new File(destDir + separator).getCanonicalPath();
		File target = new File(destDir + separator + entryName);
		String targetPath = target.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/data/fw2/a" from matching "/data/fw".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target directory: " + entryName);
		}
		return target;
	}

	/**
	 * 解压缩zip包
	 * @param file File 待解压缩的zip文件
	 * @param descDir 解压缩的目标目录
	 */
	public static void unzipFile(File file, String descDir) throws RuntimeException {
		long startTime = System.currentTimeMillis();

		if (!file.exists()) {
			throw new RuntimeException(file.getPath() + "The file does not exist");
		}
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(file);
			// ZipFile reads the archive's central directory, so each entry gets its own stream,
			// closed by the try-with-resources below.
			for (Enumeration<?> entries = zipFile.entries(); entries.hasMoreElements(); ) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				if (entry.isDirectory()) {
					File dir = entryTarget(descDir, "/", entry.getName());
					dir.mkdirs();
				} else {
					File targetFile = entryTarget(descDir, "/", entry.getName());
					if (!targetFile.getParentFile().exists()) {
						targetFile.getParentFile().mkdirs();
					}
					targetFile.createNewFile();
					try (InputStream is = zipFile.getInputStream(entry);
							FileOutputStream fos = new FileOutputStream(targetFile)) {
						int len;
						byte[] buf = new byte[BUFFER_SIZE];
						while ((len = is.read(buf)) != -1) {
							fos.write(buf, 0, len);
						}
					}
				}
			}
			long endTime = System.currentTimeMillis();
			System.out.println("解压完成，耗时：" + (endTime - startTime) + " ms");
		} catch (Exception e) {
			// Any failure, including entryTarget's IOException, is rethrown unchecked. Files
			// written before the failure stay on disk.
			throw new RuntimeException("unzip error from ZipUtils", e);
		} finally {
			if (zipFile != null) {
				try {
					// A failure while closing is only printed, so it never hides the result of the
					// extraction.
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}
}
