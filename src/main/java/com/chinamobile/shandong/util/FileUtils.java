/*
 * Static file helpers: a directory check, a cleanup that deletes files and an input-character
 * filter. The private deleteFile recurses through directories, removing regular files at every
 * depth but keeping every directory. The directory branch returns true without looking at the
 * children's results.
 */
package com.chinamobile.shandong.util;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 文件工具
 */
public class FileUtils {

	/** 输入框中不允许的字符：文件名非法字符、引号和换行制表符 */
	private static final Pattern ILLEGAL_CHARS = Pattern
			.compile("[/\\\\:*?<>|\"'‘’“”\\r\\n\\t]");

	/**
	 * 目录是否存在
	 */
	public static boolean isFolderExist(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		File dir = new File(path);
		return dir.exists() && dir.isDirectory();
	}

	/**
	 * 删除文件；是目录时删除其中的文件，保留目录本身和子目录
	 */
	public static boolean deleteFile(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		return deleteFile(new File(path));
	}

	private static boolean deleteFile(File file) {
		if (!file.exists()) {
			// A missing path counts as success, so a repeated delete is harmless.
			return true;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
			return true;
		}
		return file.delete();
	}

	/**
	 * 去掉输入中不允许的字符；只删不增，字母、数字、汉字、@ . _ - 等保留
	 */
	public static String stringFilter(String str) {
		if (str == null) {
			return null;
		}
		// Each match is removed outright; for example, a:b"c becomes abc.
		return ILLEGAL_CHARS.matcher(str).replaceAll("");
	}
}
