/*
 * Stores and loads single Serializable objects as files in the app's private internal storage, one
 * object per file name. saveObject writes with Java serialization. readObject checks that the file
 * exists first and returns null when it is absent or can't be read. The delete helpers remove one
 * named file or every file in the files directory.
 */
package com.selbetor.chatui.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 数据缓存管理类
 * 
 */
public class CacheManager {

	/**
	 * 保存对象
	 */
	public static boolean saveObject(Context context, Serializable ser,
			String file) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE overwrites any existing file of this name, so each save replaces the
			// previous object.
			fos = context.openFileOutput(file, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Each stream is closed in its own try with errors swallowed, so a failure closing one
			// still lets the other close.
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 读取对象
	 */
	public static Serializable readObject(Context context, String file) {
		if (!isExistDataCache(context, file))
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(file);
			ois = new ObjectInputStream(fis);
			return (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// 反序列化失败 - 删除缓存文件
			if (e instanceof InvalidClassException) {
				File data = context.getFileStreamPath(file);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	public static boolean isExistDataCache(Context context, String cachefile) {
		boolean exist = false;
		if(context==null){
			return false;
		}
		File data = context.getFileStreamPath(cachefile);
		if (data.exists()){
			exist = true;
		System.out.println("缓存头像是否存在"+exist);}
		return exist;
	}

	public static void deleteAllFailureCache(Context context) {
		// Clears every file in the internal files directory, not only the ones written by
		// saveObject.
		File file = context.getFilesDir();
			if (file != null && file.exists()
					&& file.isDirectory()) {
				for (File item : file.listFiles()) {
					item.delete();
				}
			}

	}

	public static void deleteCache(Context context, String cacheFile) {
		if (isExistDataCache(context, cacheFile)) {
			File data = context.getFileStreamPath(cacheFile);
			data.delete();
		}
		
	}
}
