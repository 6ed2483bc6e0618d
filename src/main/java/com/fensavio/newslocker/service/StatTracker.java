/*
 * Collects analytics records in memory, stores them in length-prefixed files in app storage, and
 * uploads them from one background loop. Callers send raw strings through logData, or JSON records
 * through the track methods, which add a timestamp and memory figures; the two paths fill two
 * separate queues. Every 5 seconds run appends each non-empty queue to its file. When no upload is
 * pending and the network is up, run renames a file to its .sdi backup and posts the backup on
 * ThreadPool.executor. The response callbacks delete a backup only on an accepted result code, so
 * a rejected or failed post is retried from the same backup.
 */
package com.fensavio.newslocker.service;

import android.content.Context;
import android.os.Process;

import com.android.volley.VolleyError;
import com.fensavio.newslocker.NewsLockerApplication;
import com.fensavio.newslocker.util.AppConfig;
import com.fensavio.newslocker.util.DeviceUtils;
import com.fensavio.newslocker.util.FileUtils;
import com.fensavio.newslocker.util.Logger;
import com.fensavio.newslocker.util.NetworkUtils;
import com.fensavio.newslocker.util.ThreadPool;
import com.fensavio.newslocker.request.TrackingRequest;
import com.fensavio.newslocker.request.ResponseCallback;
import com.fensavio.newslocker.request.LongTextRequest;
import com.fensavio.newslocker.stats.model.TrackEvent;
import com.fensavio.newslocker.stats.model.TrackEventBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs as its own thread, started by the constructor, and receives the results of both request
 * types it sends through the ResponseCallback methods.
 */
public class StatTracker extends Thread implements ResponseCallback {

    /**
     * 事件类型
     */
    public static String EVENT_TYPE = "event";
    /**
     * 界面流转
     */
    public static String SCREEN_TYPE = "screen";
    /**
     * 静态页面数据
     */
    public static String STATIC_TYPE = "static";
    /**
     * 实况
     */
    public static String LIVE_TYPE = "live";

    //event
    public static String paramKey1 = "param1";
    public static String paramKey2 = "param2";
    public static String paramKey3 = "param3";
    public static String paramKey4 = "param4";

    /**
     * The value under this key picks the group in uploadStoredBatch, which removes it from each
     * record before upload.
     */
    public static String typeKey = "type";//上报数据类型
    public static String dataKey = "data";
    public static String createdKey = "created";
    public static String extraKey = "extra";//扩展字段

    public static String dimensionKey1 = "dimension1";//positionType
    public static String dimensionKey2 = "dimension2";
    public static String dimensionKey3 = "dimension3";
    public static String dimensionKey4 = "dimension4";
    public static String dimensionKey5 = "dimension5";//max memory
    public static String dimensionKey6 = "dimension6";//current memory

    /**
     * Set before the constructor body runs, so the file paths built there can call getFilesDir
     * before configure replaces this context.
     */
    private Context context = NewsLockerApplication.getInstance();
    /**
     * Static, so only the first StatTracker whose run executes enters the loop; run on any other
     * instance returns at once.
     */
    private static boolean started = false;
    private static StatTracker instance;
    /**
     * 记录screen展示时间
     */
    private TrackEvent pageSession;

    private static String TRACK_EVENT_TAG = "Track_Event";
    private static String TRACK_SCREEN_TAG = "Track_Screen";

    private TrackEventBuilder statConfig;

    /**
     * Reused scratch buffer: flushEventQueue resets it and writes each queued string into it with
     * writeUTF, then copies it into the file as one block.
     */
    private ByteArrayOutputStream eventBytes = new ByteArrayOutputStream();
    private DataOutputStream eventOut = new DataOutputStream(eventBytes);

    private File eventFile;// 原始事件
    private File eventSdiFile;// 待上报的备份文件

    /**
     * Set when an event upload is handed to the pool, and cleared by a callback, a failure or an
     * empty backup; while it or batchUploading is set, run starts no uploads.
     */
    private boolean eventUploading = false;
    /**
     * Time of the last accepted or empty event upload. At 0 an upload may start on the first
     * eligible tick; otherwise more than 30 s must have passed since this time.
     */
    private long lastEventFlush;
    /**
     * Stays open between flushes and is closed on rotation, so the next flush opens a fresh event
     * file.
     */
    private RandomAccessFile eventRaf;
    private LinkedBlockingQueue eventQueue = new LinkedBlockingQueue();

    private ByteArrayOutputStream batchBytes = new ByteArrayOutputStream();
    private DataOutputStream batchOut = new DataOutputStream(batchBytes);

    private File batchFile;// 原始事件
    private File batchSdiFile;// 待上报的备份文件

    private boolean batchUploading = false;
    private long lastBatchFlush;
    private RandomAccessFile batchRaf;
    private LinkedBlockingQueue batchQueue = new LinkedBlockingQueue();

    /**
     * Double-checked creation under the class lock; building the instance also starts its thread.
     */
    public static StatTracker getInstance() {
        if (instance == null) {
            synchronized (StatTracker.class) {
                if (instance == null) {
                    instance = new StatTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Overwrites the context and the builder's category, time and action; the constructor calls it
     * with 600000 ms as the interval.
     */
    public void configure(Context context, String str, long pagerInterval,
                          String str2) {
        this.context = context;
        this.statConfig.setCategory(str);
        this.statConfig.setTime(pagerInterval);
        this.statConfig.setAction(str2);
    }

    public StatTracker() {
        String configKey = AppConfig.getProcessName(NewsLockerApplication.getInstance());
        String proc = "";
        // A process whose name contains :locker gets a _locker suffix on every file name, so its
        // files are kept apart from those of other processes.
        if (configKey != null && configKey.contains(":locker")) {
            proc = "_locker";
        }
        // The event and batch streams each have a live file that receives appends and an .sdi
        // backup that holds the data being uploaded.
        eventFile = new File(context.getFilesDir(), ".cm_stat5" + proc);
        eventSdiFile = new File(context.getFilesDir(), ".cm_stat5.sdi" + proc);

        batchFile = new File(context.getFilesDir(), ".cm_batch_stat5" + proc);
        batchSdiFile = new File(context.getFilesDir(), ".cm_batch_stat5.sdi" + proc);

        statConfig = new TrackEventBuilder();
        configure(NewsLockerApplication.getInstance(), "FT-00000001-5", 600000L,
                DeviceUtils.getChannel(NewsLockerApplication.getInstance()));
        // The loop starts as soon as the object is built.
        start();
    }

    public TrackEventBuilder getStatConfig() {
        return statConfig;
    }

    /*
     * 将数据加入事件队列
     */
    public void logData(String data) {
        Logger.debug("stat", "data ==" + data);
        enqueueEvent(data, false);
    }

    /**
     * With flush set to true, the 5 s sleep in run is interrupted so the queue is written at once.
     * logData passes false, so its data waits for the next tick.
     */
    protected void enqueueEvent(String data, boolean flush) {
        try {
            eventQueue.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (flush) {
            interrupt();
        }
    }

    /**
     * Builds an event record, turning nulls into empty strings and storing positionType as
     * dimension1, then passes it through enrichAndSend to the batch queue. A JSON error is
     * printed, and whatever was already put is still queued.
     */
    public void trackEvent(int positionType, String catrgory, String action,
                           String eventLabel, String value, String detail) {
        JSONObject eventData = new JSONObject();
        try {
            eventData.put(typeKey, EVENT_TYPE);
            eventData.put(paramKey1, catrgory != null ? catrgory : "");
            eventData.put(paramKey2, action != null ? action : "");
            eventData.put(paramKey3, eventLabel != null ? eventLabel : "");
            eventData.put(paramKey4, value != null ? value : "");
            eventData.put(extraKey, detail != null ? detail : "");
            eventData.put(dimensionKey1, String.valueOf(positionType));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        enrichAndSend(eventData);

        Logger.warn(TRACK_EVENT_TAG,
                "positionType:" + positionType + "---catrgory:" + catrgory + "---action:" + action +
                        "---eventLabel:" + eventLabel + "---value:" + value + "---detail:" + detail);
    }

    /**
     * 记录静态页面数据埋点
     */
    public void trackStatic(String catrgory, String action, String eventLabel, String value) {
        // Same record shape as trackEvent but with no extra or dimension1 field.
        JSONObject eventData = new JSONObject();
        try {
            eventData.put(typeKey, STATIC_TYPE);
            eventData.put(paramKey1, catrgory != null ? catrgory : "");
            eventData.put(paramKey2, action != null ? action : "");
            eventData.put(paramKey3, eventLabel != null ? eventLabel : "");
            eventData.put(paramKey4, value != null ? value : "");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        enrichAndSend(eventData);
    }

    /**
     * 记录livestreaming实况埋点
     */
    public void trackLive(String catrgory, String action, String eventLabel, String value) {
        // Same shape as trackStatic, but typed live so uploadStoredBatch groups it under the live
        // node.
        JSONObject eventData = new JSONObject();
        try {
            eventData.put(typeKey, LIVE_TYPE);
            eventData.put(paramKey1, catrgory != null ? catrgory : "");
            eventData.put(paramKey2, action != null ? action : "");
            eventData.put(paramKey3, eventLabel != null ? eventLabel : "");
            eventData.put(paramKey4, value != null ? value : "");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        enrichAndSend(eventData);
    }

    /**
     * Synchronized with trackScreenEnd because both read and replace the shared pageSession. The
     * new screen becomes the category and the former category moves to action: after a start for
     * home and then one for detail, the record has param1 detail and param2 home.
     */
    public synchronized void trackScreenStart(int positionType, String catrgory, String eventLabel,
                                 String detail) {
        if(pageSession == null) {
            pageSession = new TrackEvent();
        }

        long currentTime = System.currentTimeMillis();
        String previousScreenName = pageSession.getCategory();

        pageSession.setCategory(catrgory);
        pageSession.setAction(previousScreenName == null ? "" : previousScreenName);
        // trackScreenEnd subtracts this start time from its own current time to get the duration.
        pageSession.setTime(currentTime);

        pageSession.setValue(detail);
        pageSession.setLabel(eventLabel);

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(typeKey, SCREEN_TYPE);
            eventData.put(paramKey1, pageSession.getCategory() != null ? pageSession.getCategory() : "");
            eventData.put(paramKey2,
                    pageSession.getAction() != null ? pageSession.getAction() : "");
            eventData.put(paramKey3, eventLabel != null ? eventLabel : "");
            // The start record always carries an empty param4; only the end record carries a
            // duration there.
            eventData.put(paramKey4, "");
            eventData.put(extraKey, detail != null ? detail : "");
            eventData.put(dimensionKey1, String.valueOf(positionType));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        Logger.warn(TRACK_SCREEN_TAG,
                "screenSTARTlog:current:" + pageSession.getCategory() +
                        "||previous:" + pageSession.getAction());

        enrichAndSend(eventData);

    }


    /**
     * Reports the time since the last trackScreenStart: a start at 1000 ms and an end at 4500 ms
     * gives a param4 of 3500. With no earlier start, a blank session is created and the duration
     * is 0.
     */
    public synchronized void trackScreenEnd(int positionType, String catrgory, String eventLabel, String detail) {
        long currentTime = System.currentTimeMillis();
        long duration = 0;
        if(pageSession == null) {
            pageSession = new TrackEvent();
        } else {
            duration = currentTime - pageSession.getTime();
        }
        // param2 takes the session's action, which trackScreenStart filled with the screen before
        // the latest one, not the catrgory passed here.
        String screenName = pageSession.getAction();

        JSONObject eventData = new JSONObject();
        try {
            eventData.put(typeKey, SCREEN_TYPE);
            eventData.put(paramKey1, (catrgory != null ? catrgory : ""));
            eventData.put(paramKey2, (screenName != null ? screenName : ""));
            eventData.put(paramKey3, eventLabel != null ? eventLabel : "");
            eventData.put(paramKey4, String.valueOf(duration));
            eventData.put(extraKey, detail != null ? detail : "");
            eventData.put(dimensionKey1, String.valueOf(positionType));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        Logger.warn(TRACK_SCREEN_TAG,
                "screenENDlog:current:" + catrgory +
                        "||previous:" + screenName +
                        "||usetime:" + String.valueOf(duration));

        enrichAndSend(eventData);
    }


    /**
     * Adds the creation time in whole seconds (12345 ms becomes 12), empty dimension2 and
     * dimension3, and JVM memory in whole MB by integer division: a maxMemory of 268435456 bytes
     * gives 256, stored as 256MB.
     */
    protected void enrichAndSend(JSONObject data) {
        try {
            data.put(createdKey, String.valueOf(System.currentTimeMillis() / 1000));
            data.put(dimensionKey2, "");
            data.put(dimensionKey3, "");

            Runtime info = Runtime.getRuntime();

            long maxMemory = info.maxMemory();//虚拟机能获取的最大内存
            int maxMemoryAsMB = (int) (maxMemory / 1024 / 1024);
            String maxMemStr = Integer.toString(maxMemoryAsMB) +"MB";
            data.put(dimensionKey5, maxMemStr);

            long currentMemory = info.totalMemory();//当前分配的总内存
            int currentMemoryAsMB = (int) (currentMemory / 1024 / 1024);
            String currentMemStr = Integer.toString(currentMemoryAsMB) + "MB";
            data.put(dimensionKey6, currentMemStr);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Every tracked record ends up in the batch queue, not in the event queue that logData
        // fills.
        enqueueBatch(data.toString());
    }

    /*
     * 将数据加入批量上报队列
     */
    public void enqueueBatch(String data) {
        Logger.debug("stat", "data ==" + data);
        enqueueBatchData(data, false);
    }

    protected void enqueueBatchData(String data, boolean flush) {
        try {
            batchQueue.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (flush) {
            interrupt();
        }
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (started) {
            return;
        }

        started = true;
        for (; ; ) {
            try {
                // An interrupt from enqueueEvent or enqueueBatchData ends the sleep early; the
                // exception is swallowed so the loop goes on.
                sleep(5000);
            } catch (InterruptedException e) {

            }
            // Queues are written to disk on every tick, even without a network, before any upload
            // check.
            if (eventQueue.size() > 0) {
                flushEventQueue();
            }

            if (batchQueue.size() > 0) {
                flushBatchQueue();
            }

            // An upload in flight on either stream blocks uploads on both; without a network,
            // records keep being flushed to disk but none are sent.
            if (eventUploading || batchUploading || !NetworkUtils.isNetworkAvailable(context)) {
                continue;
            }

            // After a rejected or failed post lastEventFlush stays unchanged, so the next 5 s tick
            // retries; after an accepted post, the next upload waits more than 30 s.
            if (lastEventFlush == 0
                    || lastEventFlush + 30000L < System.currentTimeMillis()) {
                if (eventFile.length() > 0) {
                    // If a backup still exists, an earlier post was not accepted; that backup is
                    // sent again, and new records keep gathering in eventFile until it is gone.
                    if (!eventSdiFile.exists()) {
                        // 原子操作
                        rotateEventFile();
                    }
                    // 上报
                    uploadEvents();
                }
            }

            if (lastBatchFlush == 0
                    || lastBatchFlush + 30000L < System.currentTimeMillis()) {
                if (batchFile.length() > 0) {
                    if (!batchSdiFile.exists()) {
                        // 原子操作
                        rotateBatchFile();
                    }
                    // 上报
                    uploadBatch();
                }
            }
        }

    }

    /**
     * Renames the live file to the backup and drops the open handle, so the next flushEventQueue
     * creates a new eventFile whose writes start at offset 4.
     */
    private void rotateEventFile() {
        FileUtils.renameFile(this.eventFile.getAbsolutePath(),
                this.eventSdiFile.getAbsolutePath());
        if (this.eventRaf != null) {
            try {
                this.eventRaf.close();
                this.eventRaf = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void uploadEvents() {
        // Set before handing off to the pool so the loop skips further uploads until a response or
        // failure callback, or an upload that sends nothing, clears it.
        eventUploading = true;
        ThreadPool.executor.execute(new Runnable(){

            @Override
            public void run() {
                // Runs on a pool thread, not on this loop, so the post does not hold up later
                // flushes.
                uploadStoredEvents();
            }

        });
    }

    /**
     * Appends all queued strings as one block. The file holds a 4-byte header with the end offset,
     * then blocks, each a 4-byte length followed by writeUTF bytes. On a new file start is 4, so a
     * 100-byte block puts its length at 4 and its data at 8 to 107, and the header becomes 108,
     * where the next block goes.
     */
    private void flushEventQueue() {
        try {
            if (eventRaf == null) {
                eventRaf = new RandomAccessFile(eventFile, "rw");
            }

            // 定位
            int start = 4;
            if (eventRaf.length() > 4) {
                eventRaf.seek(0);
                start = eventRaf.readInt();
            }
            // A file too short to hold a header, or a header of 4 or less, means the block is
            // written just after the header.
            if (start > 4) {
                eventRaf.seek(start);
            } else {
                eventRaf.seek(4);
            }

            // 取出队列文件到目标文件
            eventBytes.reset();
            while (eventQueue.size() > 0) {
                eventOut.writeUTF((String) eventQueue.poll());
            }
            eventOut.flush();

            byte[] buf = eventBytes.toByteArray();

            eventRaf.writeInt(buf.length);
            eventRaf.write(buf);

            // 设置开始位
            eventRaf.seek(0);
            // The header is moved forward only after the block's bytes are written, and the file
            // is then synced to disk.
            eventRaf.writeInt(start + 4 + buf.length);

            // 写磁盘
            eventRaf.getFD().sync();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the backup's header, minus its own 4 bytes, as the count of block bytes to read, and
     * gathers every record as a JSON object into one flat array posted with TrackingRequest.
     */
    final void uploadStoredEvents() {

        /*读取原子文件到内存*/
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(new FileInputStream(eventSdiFile));
            int remaining = dataInputStream.readInt() - 4;
            // A backup holding no blocks, with a header of 4 or less, is deleted without posting,
            // and the wait and the flag are reset.
            if (remaining <= 0) {
                eventSdiFile.delete();
                lastEventFlush = System.currentTimeMillis();
                eventUploading = false;
                return;
            }

            JSONArray array = new JSONArray();
            DataInputStream flushData;
            while (remaining > 0) {
                byte[] buf = FileUtils.readByteArray(dataInputStream);
                // A null block stops reading early; records already gathered are still sent.
                if (buf == null) {
                    break;
                }

                flushData = new DataInputStream(new ByteArrayInputStream(buf, 0,
                        buf.length));
                while (true) {
                    String logStr = FileUtils.readNullableUtf(flushData);
                    if (logStr == null) {
                        break;
                    }

                    // A record that is not valid JSON throws, which ends the upload in the catch
                    // below and leaves the backup in place.
                    JSONObject jsonObject = new JSONObject(logStr);
                    array.put(jsonObject);
                }

                // Each block costs its bytes plus its 4-byte length prefix: with a header of 208,
                // remaining starts at 204, and blocks of 100 and 96 bytes bring it to 100 and then
                // 0.
                remaining -= buf.length + 4;
            }

            /*上传原子文件*/
            if (array.length() > 0) {
                String params = "data=" + array.toString();
                Logger.debug("statistic", "data == " + params);

                TrackingRequest.create(params, this).send();
            } else {
                eventSdiFile.delete();
                lastEventFlush = System.currentTimeMillis();
                eventUploading = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any error clears the flag but keeps the backup and lastEventFlush, so the next tick
            // retries.
            eventUploading = false;
        } finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResponseSuccess(Object resultCode, Object request, boolean isFromCache) {
        // For event posts, result 1 or any of the codes listed below counts as accepted: the
        // backup is deleted and the 30 s wait starts. Any other code only clears the flag, so the
        // same backup is posted again on the next tick.
        if (request instanceof TrackingRequest) {
            int resultCodeInt = ((Integer) resultCode).intValue();
            if (resultCodeInt == 1 || resultCodeInt == 30101
                    || resultCodeInt == 30102 || resultCodeInt == 30103
                    || resultCodeInt == 30109 || resultCodeInt == 30201
                    || resultCodeInt == 30202) {
                eventSdiFile.delete();
                lastEventFlush = System.currentTimeMillis();
            }
            eventUploading = false;
        } else if(request instanceof LongTextRequest) {
            int resultCodeInt = ((Integer) resultCode).intValue();
            // Batch posts are accepted only on result 1.
            if(resultCodeInt == 1) {
                batchSdiFile.delete();
                lastBatchFlush = System.currentTimeMillis();
            }
            batchUploading = false;
        }
    }

    @Override
    public void onResponseFailure(VolleyError error, Object request) {
        error.printStackTrace();
        // A failed post only clears its stream's flag; the backup and the wait time stay, so the
        // next tick retries.
        if(request instanceof TrackingRequest) {
            eventUploading = false;
        } else if(request instanceof LongTextRequest) {
            batchUploading = false;
        }
    }


    /**
     * Same rotation as rotateEventFile, for the batch files.
     */
    private void rotateBatchFile() {
        FileUtils.renameFile(this.batchFile.getAbsolutePath(),
                this.batchSdiFile.getAbsolutePath());
        if (this.batchRaf != null) {
            try {
                this.batchRaf.close();
                this.batchRaf = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void uploadBatch() {
        batchUploading = true;
        ThreadPool.executor.execute(new Runnable(){
            @Override
            public void run() {
                uploadStoredBatch();
            }
        });
    }

    /**
     * Uses the same header-and-block layout as flushEventQueue, which uploadStoredBatch depends
     * on.
     */
    private void flushBatchQueue() {
        try {
            if (batchRaf == null) {
                batchRaf = new RandomAccessFile(batchFile, "rw");
            }

            // 定位
            int start = 4;
            if (batchRaf.length() > 4) {
                batchRaf.seek(0);
                start = batchRaf.readInt();
            }
            if (start > 4) {
                batchRaf.seek(start);
            } else {
                batchRaf.seek(4);
            }

            // 取出队列文件到目标文件
            batchBytes.reset();
            while (batchQueue.size() > 0) {
                batchOut.writeUTF((String) batchQueue.poll());
            }
            batchOut.flush();

            byte[] buf = batchBytes.toByteArray();

            batchRaf.writeInt(buf.length);
            batchRaf.write(buf);

            // 设置开始位
            batchRaf.seek(0);
            batchRaf.writeInt(start + 4 + buf.length);

            // 写磁盘
            batchRaf.getFD().sync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the batch backup the same way as uploadStoredEvents, but sorts records by type into
     * groups and posts them with LongTextRequest.
     */
    final void uploadStoredBatch() {

        /*读取原子文件到内存*/
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(new FileInputStream(batchSdiFile));
            int remaining = dataInputStream.readInt() - 4;
            if (remaining <= 0) {
                batchSdiFile.delete();
                lastBatchFlush = System.currentTimeMillis();
                batchUploading = false;
                return;
            }

            JSONArray eventArray = new JSONArray();
            JSONArray liveArray = new JSONArray();
            JSONArray staticArray = new JSONArray();
            JSONArray screenArray = new JSONArray();

            while (remaining > 0) {
                byte[] buf = FileUtils.readByteArray(dataInputStream);
                if (buf == null) {
                    break;
                }

                DataInputStream flushData = new DataInputStream(new ByteArrayInputStream(buf, 0,
                        buf.length));
                while (true) {
                    String logStr = FileUtils.readNullableUtf(flushData);
                    if (logStr == null) {
                        break;
                    }

                    //每条log对象
                    JSONObject jsonObject = new JSONObject(logStr);
                    // Records with no type, or with a type that matches none of the four constants
                    // ignoring case, are dropped; matched records lose the type key because their
                    // group node carries it.
                    if (!jsonObject.isNull(typeKey)) {
                        String type = jsonObject.optString(typeKey);
                        jsonObject.remove(typeKey);

                        if (EVENT_TYPE.equalsIgnoreCase(type)) {
                            eventArray.put(jsonObject);
                        }
                        else if (LIVE_TYPE.equalsIgnoreCase(type)) {
                            liveArray.put(jsonObject);
                        }
                        else if (STATIC_TYPE.equalsIgnoreCase(type)) {
                            staticArray.put(jsonObject);
                        }
                        else if (SCREEN_TYPE.equalsIgnoreCase(type)) {
                            screenArray.put(jsonObject);
                        }
                    }
                }

                remaining -= buf.length + 4;
            }

            // Builds an array of type and data nodes in the order event, live, static, screen,
            // leaving out empty groups, for example an event node followed by a screen node.
            JSONArray dataArray = new JSONArray();
            if (eventArray.length() > 0) {
                JSONObject eventNode = new JSONObject();
                eventNode.put(typeKey, EVENT_TYPE);
                eventNode.put(dataKey, eventArray);

                dataArray.put(eventNode);
            }

            if (liveArray.length() > 0) {
                JSONObject liveNode = new JSONObject();
                liveNode.put(typeKey, LIVE_TYPE);
                liveNode.put(dataKey, liveArray);

                dataArray.put(liveNode);
            }

            if (staticArray.length() > 0) {
                JSONObject staticNode = new JSONObject();
                staticNode.put(typeKey, STATIC_TYPE);
                staticNode.put(dataKey, staticArray);

                dataArray.put(staticNode);
            }

            if (screenArray.length() > 0) {
                JSONObject staticNode = new JSONObject();
                staticNode.put(typeKey, SCREEN_TYPE);
                staticNode.put(dataKey, screenArray);

                dataArray.put(staticNode);
            }

            /*上传原子文件*/
            if(dataArray.length() > 0) {

                String params = "data=" + dataArray.toString();
                Logger.debug("statistic", "data == " + params);

                LongTextRequest.create(params, this).send();

            } else {
                batchSdiFile.delete();
                lastBatchFlush = System.currentTimeMillis();
                batchUploading = false;
            }

        } catch(OutOfMemoryError error) {
            // On OutOfMemoryError the backup is deleted and its records dropped, so the next tick
            // does not read the same file again, and the upload wait restarts.
            System.gc();
            batchSdiFile.delete();
            lastBatchFlush = System.currentTimeMillis();
            batchUploading = false;
        } catch (Exception e) {
            e.printStackTrace();
            // Other errors clear only the flag and keep the backup for a retry on the next tick.
            batchUploading = false;
        } finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }


}
