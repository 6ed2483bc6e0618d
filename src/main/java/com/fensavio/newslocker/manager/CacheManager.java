/*
 * Static helpers for the app's on-device cache under its internal files folder: image cache,
 * blurred-wallpaper and wallpaper folders, plus language and classify list files. The load and
 * save methods for news, categories and languages hand their work to task objects on
 * ThreadPool.executor and return at once, so results arrive through the ResponseCallback; image
 * preloading goes through NewsLockerApplication.post instead. The rest are synchronous file
 * helpers: reading bundled asset lists and passing them to the JSON parser and the cache tasks,
 * bitmap and wallpaper reads and writes, size reporting and cleanup. ensureDirectories creates the
 * folders that saveBitmap and the image cache writers expect to exist.
 */
package com.fensavio.newslocker.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.bean.Channel;
import com.fensavio.newslocker.bean.NewsCategory;
import com.fensavio.newslocker.bean.NewsItem2;
import com.fensavio.newslocker.bean.NewsResult;
import com.fensavio.newslocker.util.BitmapUtils;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.PrefsManager;
import com.fensavio.newslocker.util.ThreadPool;
import com.fensavio.newslocker.image.ImageStorage;
import com.fensavio.newslocker.request.NewsJsonParser;
import com.fensavio.newslocker.request.ResponseCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

public class CacheManager {

    /**
     * The image cache uses mkdirs because its parent news folder may not exist yet. The blur
     * folder, also under news, uses plain mkdir and relies on that call having created news first;
     * the wallpaper folder sits directly under the files folder.
     */
    public static void ensureDirectories(Context context) {
        File cacheImg = getImageCacheDir(context);
        File blurDir = getWallpaperBlurDir(context);
        File wallpaperDir = getWallpaperDir(context);

        if (!cacheImg.exists()) {
            cacheImg.mkdirs();
        }

        if (!blurDir.exists()) {
            blurDir.mkdir();
        }

        if (!wallpaperDir.exists()) {
            wallpaperDir.mkdir();
        }
    }

    /**
     * Returns immediately; the task runs on the shared pool and reports through mCall.
     */
    public static void loadRecommendList(final Context context, final String classfyType, final ResponseCallback mCall, final boolean forceFinish) {
        ThreadPool.executor.execute(new LoadRecommendListTask(classfyType, mCall, forceFinish));
    }

    public static void loadAlbumList(final Context context, final String classfyType, final ResponseCallback mCall, final boolean forceFinish) {
        ThreadPool.executor.execute(new LoadAlbumListTask(classfyType, mCall, forceFinish));
    }

    public static void loadCategoryNews(final Context context, final String classfyType, final ResponseCallback mCall, final boolean forceFinish) {
        ThreadPool.executor.execute(new LoadCategoryNewsTask(classfyType, mCall, forceFinish));
    }

    public static void loadNewsDetail(final Context context, final String newsId, final ResponseCallback mCall) {
        ThreadPool.executor.execute(new LoadNewsDetailTask(newsId, mCall, newsId));
    }

    public static void loadCategories(final Context context, final String code, final ResponseCallback callback) {
        ThreadPool.executor.execute(new LoadCategoriesTask(callback, code));
    }

    public static void loadLanguages(final Context context, final ResponseCallback callback) {
        ThreadPool.executor.execute(new LoadLanguagesTask(callback));
    }

    public static void saveNewsPage(final Context context, final NewsResult newsResult, final String code) {
        ThreadPool.executor.execute(new SaveNewsPageTask(newsResult, code));
    }

    public static void saveText(final Context context, final String text, final String code) {
        ThreadPool.executor.execute(new SaveDetailTextTask(code, text));
    }

    /**
     * A null channel or one without items is dropped before any task is queued.
     */
    public static void cacheChannel(final Context context, final Channel channel) {
        if (channel != null && channel.items != null) {
            ThreadPool.executor.execute(new SaveLanguagesTask(channel));
        }
    }

    /**
     * Same guard as cacheChannel: nothing is queued for a null category or one without items.
     */
    public static void cacheCategory(final NewsCategory category) {
        if (category != null && category.items != null) {
            ThreadPool.executor.execute(new SaveCategoriesTask(category));
        }
    }

    /**
     * The language string is the cache key of the lists SavePushNewsTask stores.
     */
    public static void cacheNews(final NewsResult category, final String language) {
        if (category != null) {
            ThreadPool.executor.execute(new SavePushNewsTask(category, language));
        }
    }

    /**
     * Posted through the application rather than the thread pool used by the other load and save
     * helpers.
     */
    public static void preloadImages(final Context context, final List list) {
        NewsLockerApplication.post(new PreloadImagesTask(list, context));

    }

    /**从缓存读取三类新闻列表并组装结果*/
    public static NewsResult loadHomeNews() {
        try {
            List headers;//heads集合
            List contents;//contents集合
            List hots;//hots集合
            headers = NewsCache.getInstance().getNewsList("", 0, 1, LanguageManager.getInstance().getSelectLanguage());
            contents = NewsCache.getInstance().getNewsList("", 1, 1, LanguageManager.getInstance().getSelectLanguage());
            hots = NewsCache.getInstance().getNewsList("", 2, 1, LanguageManager.getInstance().getSelectLanguage());
            if (headers != null && headers.size() > 0) {
                NewsResult result = new NewsResult();
                NewsItem2 news = (NewsItem2) headers.get(0);
                result.description = news.description;
                result.title = news.title;
                result.total = headers.size() + (contents != null ? contents.size() : 0) + (hots != null ? hots.size() : 0);
                result.list = headers;
                result.hotList = hots;
                // The list read from slot 1 is stored as adList, and the slot 2 list as hotList.
                result.adList = contents;

                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取图片缓存路径
     *
     * @param filename 地址
     */
    public static String getImagePath(Context context, String filename) {
        filename = sanitizeName(filename);
        return getImageCacheDir(context).getAbsoluteFile() + "/" + filename;
    }

    /**加载位图*/
    public static Bitmap loadBitmap(Context context, String filename) {
        Bitmap b = null;
        String path = getImagePath(context, filename);
        File f = new File(path);
        if (f.exists()) {
            try {
                b = BitmapUtils.decodeSampledStream(new FileInputStream(f), (int) (context.getResources().getDisplayMetrics().widthPixels * 1.2), (int) (context.getResources().getDisplayMetrics().heightPixels * 1.2));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
            }
        }
        return b;
    }

    /**
     * 保存位图到模糊壁纸目录
     *
     * @param context  上下文
     * @param filename 文件名
     * @param bitmap   位图
     */
    public static void saveBitmap(Context context, String filename, Bitmap bitmap) {
        try {
            FileOutputStream fos = new FileOutputStream(getWallpaperBlurDir(context).getAbsoluteFile() + "/" + filename);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载位图
     *
     * @param context  上下文
     * @param filename 文件名
     */
    public static Bitmap loadWallpaperBitmap(Context context, String filename) {
        Bitmap b = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(getWallpaperBlurDir(context).getAbsoluteFile() + "/" + filename);
            b = BitmapFactory.decodeStream(fis);
            fis.close();
            return b;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    private static File getNewsDir(Context context) {
        return new File(context.getFilesDir() + "/news");
    }

    public static File getImageCacheDir(Context context) {
        return new File(context.getFilesDir() + "/news/imageCahe");
    }

    public static File getWallpaperBlurDir(Context context) {
        return new File(context.getFilesDir() + "/news/wallpaper_guass");
    }

    /**
     * 转换文件名
     *
     * @param filename 文件名
     */
    public static String sanitizeName(String filename) {
        return filename != null ? filename.replaceAll("/", "").replaceAll("\\.", "").replaceAll(":", "") : "";
    }

    /**
     * 清除缓存
     */
    public static long clearImageCache(Context context) {
        long size = getDirSize(ImageStorage.getCacheDir(context,"image")) + getDirSize(CacheManager.getImageCacheDir(context));

        File dir = ImageStorage.getCacheDir(context,"image");
        File[] files;
        if (dir != null) {
            files = dir.listFiles();
            for (File f : files) {
                f.delete();
            }
        }

        dir = CacheManager.getImageCacheDir(context);
        if (dir != null) {
            files = dir.listFiles();
            for (File f : files != null ? files : new File[0]) {
                f.delete();
            }
        }
        return size;
    }

    /**
     * Nothing happens if the folder does not exist; only its direct entries are deleted.
     */
    public static void clearWallpaperBlur(Context context) {
        if (getWallpaperBlurDir(context).exists()) {
            File[] files = getWallpaperBlurDir(context).listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static void clearWallpaperCache(Context context) {
        if (getWallpaperDir(context).exists()) {
            File[] files = getWallpaperDir(context).listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * 获取缓存大小
     */
    public static long getCacheSize(Context context) {
        long size = 0;
        try {
            size = getDirSize(ImageStorage.getCacheDir(context,"image")) + getDirSize(CacheManager.getImageCacheDir(context));
        } catch (IllegalArgumentException e) {
        }
        return size;
    }

    /**
     * 取得文件（夹）大小
     *
     * @param dir 文件（夹）
     * @return 文件（夹）大小
     */
    public static long getDirSize(File dir) {
        long dirSize = 0;
        File files[] = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    dirSize += getDirSize(files[i]);
                } else {
                    dirSize += files[i].length();
                }
            }
        }

        return dirSize;
    }

    /**
     * 格式化文件大小
     *
     * @param filelength 长度
     */
    public static String formatSize(long filelength) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        String fileSize;
        double fileLengthLong = 0;
        if (filelength / (1024 * 1024 * 1024) >= 1) {
            fileLengthLong = (double) filelength / (1024 * 1024 * 1024);
            fileSize = "GB";//注意单位转换
        } else if (filelength / (1024 * 1024) >= 1) {
            fileLengthLong = (double) filelength / (1024 * 1024);
            fileSize = "MB";
        } else {
            fileLengthLong = (double) filelength / 1024;
            fileSize = "KB";
        }
        numberFormat.setMaximumFractionDigits(1);
        String sizeText = numberFormat.format(fileLengthLong);
        return sizeText + fileSize;
    }

    /**
     * 保存壁纸文件
     *
     * @param context  当前上下文
     * @param fileName 文件名
     * @param photo    壁纸的字节数组
     */
    public synchronized static void saveWallpaper(Context context, String fileName, byte[] photo) {
        try {
            String saveName = PrefsManager.getInstance().getString("WALLPAPER_DOWNLOAD_NAME", "");
            boolean listed = Arrays.asList(saveName.split(",")).contains(fileName);
            if (!listed || !hasWallpaper(context, fileName)) {
                File m = getWallpaperDir(context);
                if (!m.exists()) {
                    m.mkdir();
                }
                File file = new File(m, fileName);
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(photo, 0, photo.length);
                fos.close();
                
                if (!TextUtils.isEmpty(saveName)) {
                    // From here fileName holds the new list text, not the file's name.
                    fileName = saveName + "," + fileName;
                }
                if (!listed) {
                    PrefsManager.getInstance().putString("WALLPAPER_DOWNLOAD_NAME",fileName);
                }
                Logger.warn("ZSR","wallpaper save success");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查壁纸文件是否存在
     *
     * @return boolean 是否
     */
    public static boolean hasWallpaper(Context context, String fileName) {
        File m = getWallpaperDir(context);
        File file = new File(m, fileName);
        return file.isFile() && file.exists();
    }

    /**
     * 删除壁纸文件
     */
    public static void deleteWallpaper(Context context, String fileName) {
        File m = getWallpaperDir(context);
        File file = new File(m, fileName);
        if (file.isFile() && file.exists()) {
            file.delete();
        }
    }

    /**
     * 获取壁纸文件
     */
    public static File getWallpaperFile(Context context, String fileName) {
        return new File(getWallpaperDir(context), fileName);
    }

    public static File getWallpaperDir(Context context) {
        return new File(context.getFilesDir() + "/wallpaper");
    }

    /**
     * 读取assets目录下的语言列表
     */
    public static void loadLanguageAssets(final Context context) {
        try {
            InputStream is = context.getAssets().open("news/languageList");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String s = br.readLine();
            StringBuilder sb = new StringBuilder();
            while (s != null) {
                String t = s.trim();
                sb.append(t);
                s = br.readLine();
            }
            br.close();
            is.close();
            String r = sb.toString();
            if (!TextUtils.isEmpty(r)) {
                Channel l = NewsJsonParser.parseKeywords(r);
                CacheManager.cacheChannel(context, l);
                LanguageManager.getInstance().applyDetectedLanguage();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The asset name is "news/classfyList" followed by code, e.g. code "X" reads
     * "news/classfyListX". The parsed category is handed to cacheCategory, which queues it only if
     * it has items.
     */
    public static void loadClassifyAssets(final Context context, final String code) {
        try {
            InputStream is = context.getAssets().open("news/classfyList" + code);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String s = br.readLine();
            StringBuilder sb = new StringBuilder();
            while (s != null) {
                String t = s.trim();
                sb.append(t);
                s = br.readLine();
            }
            br.close();
            is.close();
            String r = sb.toString();
            if (!TextUtils.isEmpty(r)) {
                NewsCategory cf = NewsJsonParser.parseConfig(r);
                cacheCategory(cf);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same read as loadClassifyAssets, but returns the parsed category instead of caching it; null
     * for a missing asset, an empty file or a parse failure.
     */
    public static NewsCategory loadClassifyFromAssets(final Context context, final String code) {
        try {
            InputStream is = context.getAssets().open("news/classfyList" + code);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String s = br.readLine();
            StringBuilder sb = new StringBuilder();
            while (s != null) {
                String t = s.trim();
                sb.append(t);
                s = br.readLine();
            }
            br.close();
            is.close();
            String r = sb.toString();
            if (!TextUtils.isEmpty(r)) {
                return NewsJsonParser.parseConfig(r);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only when files/language/languageList exists and is a regular file.
     */
    public static boolean hasLanguageList(Context context) {
        File dir = getLanguageDir(context);
        if (dir.exists()) {
            File file = new File(dir, "languageList");
            if (file.isFile() && file.exists()) {
                return true;
            }
        }
        return false;
    }

    private static File getLanguageDir(Context context) {
        return new File(context.getFilesDir() + "/language");

    }

    /**
     * Lines are joined without newlines; returns "" when the file is missing or reading fails.
     */
    public static String readLanguageList(Context context) {
        StringBuffer sb = new StringBuffer();
        try {
            File f = new File(getLanguageDir(context), "languageList");
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                fis.close();
            }
            return sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads files/news/classfyList followed by language, joining lines without newlines; a missing
     * file gives "".
     */
    public static String readClassifyList(Context context, String language) {
        StringBuffer sb = new StringBuffer();
        try {
            File f = new File(getNewsDir(context), "classfyList" + language);
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                fis.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 任何异常下都返回已读取的内容
            return sb.toString();
        }
    }

    /**
     * ".jpg" is appended to fileName and the folder must already exist. Returns true only when
     * compress, write and close all finish without an exception.
     */
    public static boolean saveJpeg(Context context, Bitmap bitmap, final String filePath, final String fileName) {
        boolean flag = false;
        try {
            FileOutputStream fos = new FileOutputStream(filePath + "/" + fileName + ".jpg");
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 复制文件到指定路径
     *
     * @param oldPath，文件绝对路径
     * @param newPath，文件新的保存地址
     */
    public static boolean copyFile(Context context, String oldPath, String newPath) {
        boolean status = false;
        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1024];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }

                inStream.close();
                fs.flush();
                fs.close();
                status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Queues the list for background saving under the given language and returns at once.
     */
    public static void saveList(final Context context, final List keyList, final String language) {
        ThreadPool.executor.execute(new SaveAlbumListTask(keyList, language));
    }

    /**
     * Like loadNewsDetail: runs on the pool and reports through mCall.
     */
    public static void loadAlbumDetail(final Context context, final String newsId, final ResponseCallback mCall) {
        ThreadPool.executor.execute(new LoadAlbumDetailTask(newsId, mCall, newsId));
    }

    /**
     * 图片缓存目录中文件超过100个时，删除48小时以前修改的文件
     */
    public static synchronized void trimOldCache() {
        File f = CacheManager.getImageCacheDir(NewsLockerApplication.getInstance());
        if (f.exists() && f.getTotalSpace() > 1024 * 1024 * 20) {

            File[] files = f.listFiles();
            if (files != null && files.length > 100) {
                long now = System.currentTimeMillis();
                long criticalModifyTime = now - 172800000;
                for (File file : files) {
                    if (file != null && file.exists() && file.lastModified() < criticalModifyTime) {
                        file.delete();
                    }
                }
            }
        }
    }

}
