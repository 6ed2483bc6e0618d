/*
 * Static helpers for writing text files, moving files, reading length-prefixed binary data from a
 * DataInputStream, saving bitmaps and assets to disk, and locating a folder on external storage.
 * writeText and renameFile first call createParentDirs, which uses getParentPath to strip the last
 * path segment unless the path already names an existing directory, so the target's folder exists
 * before the file is opened or renamed. readByteArray reads an int length and then fills the array
 * through readFully. The file-writing methods catch I/O failures and print the stack trace; those
 * that return a value report failure as false instead of throwing.
 */
package com.fensavio.newslocker.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.image.ImageStorage;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils
{

	
	/**
	 * Returns false only when opening or writing the file throws; a false result from
	 * createParentDirs is not checked here and instead shows up as a FileWriter exception. With
	 * append true the text goes after the existing content, otherwise the file is replaced.
	 */
	public static boolean writeText(String path,String text,boolean append){
		FileWriter fileWriter =null;
		boolean sucess=true;
		try {
			createParentDirs(path);
			fileWriter = new FileWriter(path, append);
			fileWriter.write(text);
		}
		catch (IOException e) {
			sucess =false;
			e.printStackTrace();
		}finally{
			// Closing in finally releases the handle even after a write error; a failure on close
			// is printed but does not change the returned result.
			if(fileWriter!=null){
				try {
					fileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sucess;
	}
	
	/**
	 * Returns the path itself when it names an existing directory, otherwise everything before the
	 * last separator: "/a/b/c.txt" gives "/a/b", "c.txt" gives "", and "/x.txt" also gives ""
	 * because the separator sits at index 0; null or empty input is returned unchanged.
	 */
	public static String getParentPath(String pathname) {
		String result = pathname;
		if (!TextUtils.isEmpty(pathname)) {
			boolean isDirectory = false;
			File file = new File(pathname);
			if (file != null) {
				if (file.exists() && file.isDirectory()) {
					isDirectory = true;
				}
			}
			if (isDirectory) {
				result = pathname;
			} else {
				int separator = pathname.lastIndexOf(File.separator);
				if (separator == -1) {
					result = "";
				} else {
					result = pathname.substring(0, separator);
				}
			}
		}
		return result;
	}


	/**
	 * Returns true when the parent directory already exists or mkdirs creates it along with any
	 * missing ancestors, and false when getParentPath yields an empty string, such as for a bare
	 * file name, or when creation fails.
	 */
	public static boolean createParentDirs(String pathname) {
		boolean result = false;
		String parentPath = getParentPath(pathname);
		if (TextUtils.isEmpty(parentPath)) {
			result = false;
		} else {
			File file = new File(parentPath);
			if (file.exists() && file.isDirectory()) {
				result = true;
			} else {
				result = file.mkdirs();
			}
		}
		return result;
	}
	
	/**
	 * Returns false when the source does not exist, when the destination's folders cannot be made,
	 * or when renameTo fails; exceptions are printed and also give false.
	 */
	public static boolean renameFile(String oldPathname,String newPathname) {
		boolean result=false;
		try {
			File oldfile =new File(oldPathname); 
			if(oldfile.exists()){
				File newfile = new File(newPathname);
				if(newfile.exists()) {
					newfile.delete();//如果新的文件已存在，删除它，使rename操作不会失败
				}
				if(createParentDirs(newPathname)) {
					result = oldfile.renameTo(newfile);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Treats the end of the stream before a string as a null value, so a caller can read an
	 * optional trailing field; other I/O errors and malformed UTF data still throw.
	 */
	public static String readNullableUtf(DataInputStream in) throws IOException {
        try {
            return in.readUTF();
        } catch (EOFException e) {
            return null;
        }
    }

    /**
     * Loops because one read may return fewer bytes than asked. If the stream ends early it
     * returns without error and leaves the rest of the buffer unchanged: with a 10-byte buffer and
     * 4 bytes left, only indexes 0 to 3 are filled.
     */
    public static void readFully(InputStream in, byte[] buffer) throws IOException {
        int toRead = buffer.length;
        int off = 0;
        int read;
        do {
            read = in.read(buffer, off, toRead);
            if (read == -1) {
                return;
            }

            off += read;
            toRead -= read;
        } while (toRead != 0);
    }

    public static byte[] readByteArray(DataInputStream in) throws IOException {
        byte[] buf = null;
        int size = in.readInt();
        // A size of -1 marks a null array. Sizes above 1 MiB (1048576 bytes) are also returned as
        // null and their bytes are skipped, which leaves the stream positioned after the
        // payload.
        if (size != -1 && size <= 1024 * 1024) {
            // A negative size other than -1 also reaches this branch, and new byte[] then throws
            // NegativeArraySizeException.
            buf = new byte[size];
            readFully(in, buf);
        } else if (size > 1024 * 1024) {
            int remaining = size;
            int skipped;
            // The loop also stops when skipBytes returns 0, for example at the end of the stream,
            // so a truncated payload ends the skip instead of looping forever.
            while (remaining > 0 && (skipped = in.skipBytes(remaining)) > 0) {
                remaining -= skipped;
            }
        }
        return buf;
    }
    
    /**
     * Writes the bitmap as PNG into the "pic" cache directory under a name made from the URL's
     * hashCode, so a URL hashing to -42 becomes "-42.png" and two URLs with equal hashes share one
     * file. A null bitmap does nothing, and the quality value 90 has no effect because PNG is
     * lossless.
     */
    public static void saveBitmap(Context context,String url,Bitmap bitmap) {
		if (bitmap != null) {
			File dir = ImageStorage.getCacheDirectory(context,"pic");
			if(!dir.exists()) {
				// mkdir creates only the last level, so this succeeds only if the parent of the
				// cache directory already exists.
				dir.mkdir();
			}

			File imgFile = new File(dir.getPath(), url.hashCode() + ".png");
			if (imgFile.exists()) {
				imgFile.delete();
			}

			FileOutputStream fos;
			try {
				fos = new FileOutputStream(imgFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Copies the named asset from the application's AssetManager to out in 1 KiB chunks; any
     * exception, such as a missing asset, is printed, and out may then be left partly written.
     */
    public static void copyAsset(String name,File out) {
		try {
			InputStream inputStream=NewsLockerApplication.getInstance().getAssets().open(name,AssetManager.ACCESS_BUFFER);
			OutputStream outputStream = new FileOutputStream(out);
			byte[] buff = new byte[1024];  
            int curRead = inputStream.read(buff);  
            // read returns -1 at the end of the asset, which ends the loop.
            while(curRead > 0){  
            	outputStream.write(buff, 0, curRead);  
                curRead = inputStream.read(buff);  
            }  
            outputStream.flush();
			inputStream.close();
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the app folder path under the external storage root, or null when external storage
	 * is not mounted.
	 */
	public final static String getAppDirectory() {
		String result = null;
		if (isExternalStorageMounted()) {
			result = getExternalStorageRoot() + File.separator + "FlyNews";
			createParentDirs(result);
		}
		return result;
	}
    
    /**
     * True only for the MEDIA_MOUNTED state, so storage mounted read-only counts as not mounted.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns null when storage is not mounted, matching the check in getAppDirectory.
     */
    public static String getExternalStorageRoot() {
        String result = null;
        if (isExternalStorageMounted()) {
            result = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return result;
    }

}
