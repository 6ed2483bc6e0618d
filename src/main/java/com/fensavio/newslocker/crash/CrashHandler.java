/*
 * Installs a process-wide uncaught-exception handler that writes each crash's device details and
 * stack traces to a log file on external storage and to a preferences string, then kills the
 * process. init must run first: it stores the context that every other method reads and swaps in
 * this handler. It also sends any stack text saved by the previous crash as a crash report, so a
 * crash is reported on the next launch that calls init.
 */
package com.fensavio.newslocker.crash;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.fensavio.newslocker.keyguard.LockScreenController;
import com.fensavio.newslocker.request.CrashReportRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler instance;
    /**
     * Set only by init; saveCrash, getCrash, clearCrash and the crash path all dereference it, so
     * they need init to have run.
     */
    private Context context;
    /**
     * Hyphens separate every part down to the second, so the formatted time has no colons or
     * spaces and can go straight into a file name.
     */
    private DateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) instance = new CrashHandler();
        return instance;
    }

    /**
     * The stored text is cleared before the send, so it is gone whether or not the send succeeds.
     */
    public void init(Context ctx) {
        context = ctx;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        String content = getCrash();
        // getCrash returns an empty string when nothing is stored, so a first launch or a cleared
        // record sends no report.
        if (content.length() != 0) {
            clearCrash();
            CrashReportRequest.forCrash(buildDeviceInfo(ctx), content, null).send();
        }

    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // The log must be fully written before this returns, because nothing runs after
        // killProcess ends the process.
        handleException(e);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
        LockScreenController.setContext(context);
        LockScreenController.getInstance().handleMessage(0, 0, null);
    }

    /**
     * A null throwable is ignored and false returned; otherwise writeCrashLog records it and true
     * is returned.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        buildDeviceInfo(context);
        writeCrashLog(ex);
        return true;
    }

    /**
     * Builds key=value lines: package name, screen density, max heap in MB, version name and code,
     * then every static field of Build read by reflection. Heap example: maxMemory of 268435456
     * bytes / 1024 / 1024 gives "current_heap=256MB". If the package is not found, that first
     * block is left out and only the Build lines remain.
     */
    public String buildDeviceInfo(Context ctx) {
        StringBuffer sb = new StringBuffer();
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A null versionName is written as the literal text "null".
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                sb.append("packageName=" + ctx.getPackageName() + "\n");
                sb.append("density=" + String.valueOf(ctx.getResources().getDisplayMetrics().density)+"\n");
                sb.append("current_heap="+Integer.toString((int)(Runtime.getRuntime().maxMemory() / 1024 / 1024))+"MB\n");
                sb.append("versionName=" + versionName + "\n");
                sb.append("versionCode=" + versionCode + "\n");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // 使用反射来收集设备信息.在Build类中包含各种设备信息,
        // 例如: 系统版本号,设备生产商 等帮助调试程序的有用信息
        // 返回 Field 对象的一个数组，这些对象反映此 Class 对象所表示的类或接口所声明的所有字段
        Field[] fields = Build.class.getDeclaredFields();
        // field.get(null) throws for instance fields and toString throws on a null value; the
        // empty catch skips either field, so only readable, non-null static fields appear.
        for (Field field : fields) {
            try {
                // 设定指示此 Field 对象表示的字段了,这样 Field 对象的在操作时会取消 Java 语言访问检查
                // 暴力反射 ,获取私有的信息
                field.setAccessible(true);
                // 获取字段
                sb.append(field.getName()+ "=" +  field.get(null).toString()+ "\n");
            } catch (Exception e) { }
        }
        return sb.toString();
    }

    /**
     * Returns the log file name, or null if the file could not be written. The preferences copy
     * holds only the stack text, while the file gets the device info in front of it.
     */
    private String writeCrashLog(Throwable throwable) {
        StringBuffer sb = new StringBuffer();
        String result = null;
        sb.append(buildDeviceInfo(context));
        // 使用Writer来获取一个String类型的错误信息
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        // 将异常及其所有cause的堆栈信息写入PrintWriter
        throwable.printStackTrace(pw);
        // Walks getCause to the end of the chain, printing each cause's trace after the top-level
        // one.
        Throwable ex = throwable.getCause();
        while (ex != null) {
            ex.printStackTrace(pw);
            ex = ex.getCause();
        }
        pw.close();
        result = writer.toString();// 将堆栈信息,错误信息装载到String 类型,
        sb.append(result);
        Log.e("error",result);
        // Saved before the file write, so the next launch still gets the stack text when external
        // storage cannot be written.
        saveCrash(result); //保存崩溃信息,下次启动时提交

        // 保存日志文件
        try {
            long timestamp = System.currentTimeMillis();
            String time = dateFormat.format(new Date());
            // Both the formatted time and the epoch milliseconds go into the name, so two crashes
            // within the same second still get different files.
            String fileName = "crash-" + time + "-" + timestamp + ".log";
            String path = Environment.getExternalStorageDirectory() + "/newsLocker_crash/";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(path + fileName);
            fos.write(sb.toString().getBytes());
            fos.close();
            result = fileName;
        } catch (Exception e) {
            Log.e("CrashHandler", "an error occured while writing file...", e);
            result = null;
        }
        return result;
    }
    /**存储崩溃的信息*/
    public void saveCrash(String value){
        SharedPreferences sharedPreferences = context.getSharedPreferences("CrashLog", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("crash", value);
        editor.commit();
    }
    /**清空存储的崩溃的信息*/
    public void clearCrash(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("CrashLog", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("crash", "");
        editor.commit();
    }
    /**获取存储的崩溃的信息*/
    public String getCrash(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("CrashLog", Context.MODE_PRIVATE);
        return sharedPreferences.getString("crash","");
    }
}
