/*
 * Checks a content server for newer map packs and extra data, downloads them in the background
 * with a progress notification, and manages the local pack archives. trydownload starts
 * TryDownloadTask, which asks the server what is newer and answers through the IDownloadPackDialog
 * callbacks; the caller then uses downloadpack, which runs DownloadMapTask to fetch the main
 * archive and each extra item. Two static flags let one check and one download run at a time, each
 * cleared in its task's onPostExecute. Local freshness comes from a TIMER file in the unpacked map
 * and from the archive's modification time.
 */
package com.symetix.neoapplib.data;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.symetix.neoapplib.utils.AppUtils;
import com.symetix.neoapplib.utils.HttpGetter;
import com.symetix.neoapplib.utils.HttpReqType;
import com.symetix.neoapplib.utils.JSONGetter;
import com.symetix.neoapplib.utils.Pair;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jnitest.symetix.com.jniziplib.ZipJNILib;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class PackUtils {

    private static PackUtils instance = null;

    /**
     * Lazily creates the single instance, which exists only so the inner non-static task classes
     * can be built; the caller argument is never read.
     */
    public static PackUtils getInstance(IDownloadPackDialog caller) {
        if (instance != null)
            return instance;
        else
            instance = new PackUtils();
        return instance;
    }

    /**
     * Set by trydownload and cleared in TryDownloadTask.onPostExecute, so a second check is
     * refused while one is running.
     */
    private static AtomicBoolean isChecking = new AtomicBoolean(false);
    /**
     * Set by downloadpack and cleared in DownloadMapTask.onPostExecute once no recache restart
     * follows, so it stays set across a chain of recaching tasks.
     */
    private static AtomicBoolean isDownloading = new AtomicBoolean(false);


    /**
     * Returns the newer of two local markers: the number on the first line of bin/TIMER inside the
     * map directory, and the modification time of the not yet unpacked archive. Example: TIMER
     * holds 1500 and the archive's lastModified is 2000, so 2000 is returned.
     */
    public static long getcurrenttimestamp(String mapname)
    {
        final String directory = DataSettings.getLocationsPath();
        BufferedReader bin=null;
        String s="";
        try {
            // A missing TIMER file is silent and leaves s empty, so the parse below fails and the
            // stored value counts as 0.
            FileInputStream fin = new FileInputStream(directory+mapname+"/bin/TIMER");
            bin = new BufferedReader(new InputStreamReader(fin));
            s = bin.readLine();
        } catch (FileNotFoundException e) {

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if(bin!=null)
            try {
                bin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        long long_s = 0;
        // An empty string or a null from an empty file both throw here, leaving long_s at 0.
        try{
            long_s = Long.parseLong(s);
        }
        catch(Exception e){}
        // getZipTimestamp gives -1 when no archive exists, so then the TIMER value always wins.
        long zip_t = getZipTimestamp(mapname);

        Log.d("MY", "GET ZIP TIMESTAMP: "+long_s+" "+zip_t);
        if(zip_t>long_s)
            long_s = zip_t;
        return long_s;
    }

    /**
     * Compares the server's timestamp with the local one: 0 when equal, 1 when the server is
     * newer, -1 when it is older. Example: local 100 and server "120" give 1. A server value that
     * is not a number throws, is swallowed, and leaves the result at 2.
     */
    public static int checktimestamp(String  mapname, String servertimestamp) {
            int res=2;
        try {
            final long long_s = getcurrenttimestamp(mapname);

            final long long_servertimestamp = Long.parseLong(servertimestamp);


            res = long_servertimestamp == long_s ? 0 : (long_servertimestamp > long_s ? 1 : -1);


        } catch (Exception e) {

        }
        return res;
        }


    /**
     * Seeds a pack from the APK assets: the asset named from the uid, map format version and
     * MAPMODE is copied to the locations directory as uid.mp3, the same path checkZipExists and
     * unzippackByUID look at. Copy errors are only printed.
     */
    public static void copyFromAssets(AssetManager assets, String loc_uid) {

        try {
            Log.d("MY", "COPY FROM ASSETS");

            final String zipname = loc_uid+"-android-"+DataSettings.getMapFormatVersion()+"-"+DataSettings.MAPMODE+".mp3";
            Log.d("MY", zipname);
            final InputStream assetsInput = assets.open(zipname);

            // Creates the locations directory first so the output file can be opened in it.
            new File(DataSettings.getLocationsPath()).mkdirs();

            File zip_f = new File(DataSettings.getLocationsPath()+loc_uid+".mp3");
            Log.d("MY",  zip_f.getAbsolutePath());
            if(!zip_f.exists())
                zip_f.createNewFile();

            OutputStream os = new FileOutputStream(zip_f);

            IOUtils.copy(assetsInput, os);

            assetsInput.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public static boolean checkZipExists(String loc_uid)
    {
        Log.d("MY", "CHECK ZIP FILE EXIST");
        final String zipname = DataSettings.getLocationsPath()+loc_uid+".mp3";
        final File zipfile = new File(zipname);
        Log.d("MY", "CHECK ZIP FILE EXIST: "+zipname+" : "+zipfile.exists());
        return zipfile.exists();
    }

    /**
     * Extracts locations/uid.mp3 into locations/uid/ with the native zip library and then deletes
     * the archive; returns false without touching anything when no archive is there.
     */
    public static boolean unzippackByUID(String loc_uid)
    {
        final String zipname = DataSettings.getLocationsPath()+loc_uid+".mp3";
        final File zipfile = new File(zipname);
        if(zipfile.exists()) {
            Log.d("MY", "Really unzip: " + DataSettings.getLocationsPath() + loc_uid + "/   " + loc_uid);

            ZipJNILib.unzip(zipname, DataSettings.getLocationsPath() + loc_uid + "/");

            // Removing the archive makes getZipTimestamp return -1 afterwards, so later timestamp
            // checks rest on the unpacked TIMER file.
            zipfile.delete();
            return true;
        }
        return false;
    }


    /**
     * Returns the archive's lastModified in milliseconds, or -1 when it does not exist.
     */
    public static long getZipTimestamp(String loc_uid)
    {
        final String zipname = DataSettings.getLocationsPath()+loc_uid+".mp3";
        final File zipfile = new File(zipname);
        return zipfile.exists()?zipfile.lastModified():-1;
    }


    /**
     * Starts a background check when none is running and returns true; returns false and does
     * nothing while isChecking is set. ps is either null for a plain update check or a query
     * string of key=value pairs for a check of several data items.
     */
    public static boolean trydownload(String uid,String ps, IDownloadPackDialog caller) {
        Log.d("PACKUTILS", "TRY CHECK");
        if (!isChecking.get()) {
            Log.d("PACKUTILS", "TRY CHECK IS ON");
            isChecking.set(true);
            TryDownloadTask checkTask = PackUtils.getInstance(null).new TryDownloadTask();
            checkTask.caller = caller;
            AppUtils.execute(checkTask, new String[]{uid, ps});
            return true;
        }
        return false;
    }

        /**
         * Starts the download task when none is running; the uid is passed as the task parameter
         * while localed_loc_id becomes the map directory. total is the byte count of the extra
         * items from the check and is narrowed to int for progress math. Returns false if a
         * download is already in progress.
         */
        public static boolean downloadpack(String uid, String localed_loc_id, NotificationProgress progr, long total, List<Pair<String, Long>> download_list, String density, String customsDir, int rv, IDownloadPackDialog caller
                                        ) {
            Log.d("PACKUTILS", "TRY START DOWNLOAD");
            if (isDownloading.get())
                return false;
            else {
                Log.d("PACKUTILS", "START DOWNLOADING: " + total);
                isDownloading.set(true);
                DownloadMapTask downloadTask = PackUtils.getInstance(null).new DownloadMapTask();
                downloadTask.mapname = localed_loc_id;
                downloadTask.ctx = caller.getCtx();
                downloadTask.notify_progress = progr;
                downloadTask.notificationManager = caller.getNotificationManager();
                downloadTask.total = (int) total;
                downloadTask.density = density;
                downloadTask.customsDir = customsDir;
                downloadTask.download_list = download_list;
                downloadTask.rv = rv;
                downloadTask.caller = caller;
                AppUtils.execute(downloadTask, new String[]{uid});
                return true;
            }
    }

   /**
    * Downloads, in order, a forced splash item, the main archive and then the remaining extra
    * items, updating one notification with percent progress over all of them. Fields are set by
    * the creator before execute; recaching makes onPostExecute start a fresh copy of the task
    * after the server says the pack is being rebuilt.
    */
   private  class DownloadMapTask extends AsyncTask<String, Integer, Integer> {

        String uid = "";
        String zipname;
        String mapname;
        Context ctx;
        int total = 0;
        String density = null;
        /**
         * Pairs of item key and the value the client sent in the check; entries are removed here
         * as they are downloaded, so the list shared with a restarted task shrinks.
         */
        List<Pair<String, Long>> download_list = null;
        boolean recaching = false;
        Notification notification = null;

        NotificationProgress notify_progress;
        NotificationManager notificationManager;
        String customsDir;
        boolean canceled = false;
        int rv;
        boolean package_loaded = false;

        IDownloadPackDialog caller;

        @Override
        protected void onPreExecute() {
            Log.d("ASYNC", "DownloadMapTask onprexec");

        }

        @Override
        protected void onPostExecute(Integer result)
        {
            // A recache restart copies all settings, including the existing notification, into a
            // new task, because an AsyncTask can run only once; isDownloading stays set and the
            // caller is not told until the final run.
            if(recaching) {
                DownloadMapTask downloadTask = PackUtils.getInstance(null).new DownloadMapTask();
                downloadTask.mapname = mapname;
                downloadTask.ctx = ctx;
                downloadTask.customsDir = customsDir;
                downloadTask.total = total;
                downloadTask.density = density;
                downloadTask.download_list = download_list;
                downloadTask.notify_progress = notify_progress;
                downloadTask.notificationManager = notificationManager;
                downloadTask.notification = notification;
                downloadTask.rv = rv;
                downloadTask.caller = caller;
                downloadTask.execute(uid);
            }
            else
            {
                 // Reports the result and frees the download slot; package_loaded is true only
                 // when a main archive was written.
                 caller.post_download_pack(uid, package_loaded, rv);
                 isDownloading.set(false);

            }
        }

        @Override
        protected void onCancelled() {
            Log.d("ASYNC", "DownloadMapTask onpcancelled");
        }



        @Override
        protected Integer doInBackground(String... params) {

            uid = params[0].toString();
            final String language = DataSettings.getSelectedLanguage();
            // The archive name joins uid and the selected language, so the file lands where
            // checkZipExists, getZipTimestamp and unzippackByUID look when given uid plus
            // language.
            zipname = uid+language+".mp3";
            canceled = false;

            Log.d("ASYNC", "DownloadMapTask doninback");
            try
            {
                if (notification == null) {
                    notification = notify_progress.initProgress(ctx, notificationManager);
                }
                boolean download_main = true;
                boolean forceSplash = false;
                // With no list the main archive is always fetched; with a list it is fetched only
                // when an app_data entry is present. A splash entry whose value is below 1 is
                // loaded first, before the main archive.
                if (download_list != null) {
                    download_main = false;
                    for(Pair<String,Long> d_item:download_list) {
                        if (d_item.key.equals("app_data"))
                            download_main = true;
                        if(d_item.key.equals("splash") && d_item.value<1L)
                            forceSplash = true;
                    }
                }

                int contentlength = total;
                int totalLoaded = 0;

                if(forceSplash)
                {
                   final String query = DataSettings.getServerUpdate()+"/"+uid+"/"+DataSettings.getContentIdentifier()+"/getdata?density="+density+"&data=splash";

                    // externalTotal 0 puts the splash bytes into the overall progress instead of a
                    // separate bar.
                    Pair<Boolean, Integer> res = loadData(query, "splash", 0, contentlength);

                    totalLoaded+=res.value;
                    // A failed splash sets canceled, which skips the main archive below.
                    if(!res.key) {
                        notificationManager.cancelAll();
                        canceled = true;
                    }
                    else
                        caller.splashLoaded();

                    // Drops the splash entry so the extras loop does not load it again; i equals
                    // the list size when no entry matched, and nothing is removed then.
                    if (download_list != null) {
                        int i = 0;
                        for(Pair<String,Long> dl:download_list) {
                            if("splash".equals(dl.key))
                                break;
                            i++;
                        }
                        if(i!=download_list.size())
                            download_list.remove(i);
                    }
                }

                if (!canceled && download_main) {

                    final String adres = DataSettings.getServerUpdate()+"/";
                    final String param1 = uid+"/";
                    final String param2 = DataSettings.getContentIdentifier();
                    final String query = adres+param1+param2;
                    Log.d("REQ",query);

                    Pair<InputStream, HttpURLConnection> stream = HttpGetter.getStream(query, HttpReqType.GET, null, -1, -1, true);
                    // An error answer is no pack and no recache notice.
                    if (stream.value.getResponseCode() != HttpURLConnection.HTTP_OK)
                        throw new IOException("Invalid code: " + stream.value.getResponseCode() + "\nfor " + query);
                    Log.d("MY", "CONTENT_T: " + stream.value.getContentType());
                    // A text/plain answer carries a JSON status instead of an archive; any other
                    // type is treated as the archive data.
                    if (!stream.value.getContentType().startsWith("text/plain")) {

                        InputStream is = stream.key;

                        (new File(DataSettings.getLocationsPath() + mapname + "/")).mkdirs();

                        // The bar's total is this archive's length plus the extra items' bytes
                        // from the check, so the percent covers the whole job. If the server sends
                        // no length, getContentLength returns -1 and the total shrinks by one.
                        contentlength = stream.value.getContentLength() + total;

                        Log.d("PACKUTILS", "START DOWNLOADING CONTENT: " + contentlength + " " + stream.value.getContentLength() + " " + total);

                        final BufferedInputStream bis = new BufferedInputStream(is);

                        Log.d("MY", DataSettings.getLocationsPath() + zipname);
                        final FileOutputStream fos = new FileOutputStream(DataSettings.getLocationsPath() + zipname);

                        notify_progress.updateProgress(notification, ctx, contentlength, 0, 0, notificationManager);

                        byte[] buffer = new byte[1024];
                        int n = 0;
                        int oldvalue = 0;
                        while (-1 != (n = bis.read(buffer))) {
                            fos.write(buffer, 0, n);
                            totalLoaded += n;
                            // The long multiply keeps totalLoaded times 100 from overflowing int.
                            // A new value is shown only when it beats the last shown one by more
                            // than 2. Example: contentlength 1,000,000 and totalLoaded 35,000 give
                            // 3, shown since 0+2<3; the next update then needs 6.
                            final int newvalue = (int) (totalLoaded * 100L / contentlength);
                            if (oldvalue + 2 < newvalue) {
                                oldvalue = newvalue;
                                notify_progress.updateProgress(notification, ctx, contentlength, totalLoaded, newvalue, notificationManager);
                                notificationManager.notify(1, notification);
                            }

                        }
                        notificationManager.notify(1, notification);
                        bis.close();
                        fos.close();

                        final File f = new File(DataSettings.getLocationsPath() + zipname);
                        Log.d("DOWNLOAD", "MY " + f.getAbsolutePath());

                        (new FileOutputStream(DataSettings.getLocationsPath() + mapname + "/.nomedia")).close();

                        if (DataSettings.DEBUGMODE)
                            (new File(DataSettings.getLocationsPath() + mapname + "/changes/")).mkdirs();

                        package_loaded = true;

                        // Removes the app_data entry once the archive is stored; the same index
                        // search as for splash, with no removal when it is absent.
                        if (download_list != null) {
                            int i = 0;
                            for(Pair<String,Long> dl:download_list) {
                                if("app_data".equals(dl.key))
                                    break;
                                i++;
                            }
                            if(i!=download_list.size())
                                download_list.remove(i);
                        }
                    }
                    //recache
                    else {
                        final JSONObject json = JSONGetter.getJSON(stream.key);
                        Log.d("MY", json.toString());
                        // When the server reports recaching, a ten-second countdown is shown and
                        // onPostExecute restarts the download.
                        if (!json.isNull("res") && json.getJSONObject("res").getBoolean("recaching")) {
                            for (int i = 10; i > 0; i--) {
                                notify_progress.updateRecaching(notification, ctx, i, notificationManager);
                                Thread.sleep(1000);
                            }
                            recaching = true;
                        } else if (download_list != null) {
                            for (Pair<String, Long> p : download_list) {
                                if ("app_data".equals(p.key) && p.value == 0) {
                                    canceled = true;
                                    notificationManager.cancelAll();
                                    break;
                                }
                            }
                        }
                    }
                }
                // Fetches every remaining item other than app_data through the getdata endpoint,
                // skipping a splash that was already forced, with progress continuing from
                // totalLoaded.
                if (download_list != null) {
                    for(Pair<String,Long> d_item:download_list) {
                        if(  !(d_item.key.equals("app_data") )) {
                            if(  (d_item.key.equals("splash") && forceSplash))
                                continue;
                            final String query = DataSettings.getServerUpdate() + "/" + uid + "/" + DataSettings.getContentIdentifier() + "/getdata?density=" + density + "&data=" + d_item.key;
                            Pair<Boolean, Integer> res = loadData(query, d_item.key, totalLoaded, contentlength);
                            totalLoaded += res.value;
                        }
                    }
                }

                // Clears the progress notification at the end of the run; the exception path below
                // does the same.
                notificationManager.cancelAll();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if ( notificationManager!=null)
                    notificationManager.cancelAll();
            }


            // The result is always 0 and onPostExecute does not use it; the outcome is reported
            // through package_loaded and recaching.
            return 0;
        }



    /**
     * Downloads one extra item into customsDir as given_fname plus the server's file extension. A
     * non-200 status throws; a type other than exactly application/zip, or a missing or unusable
     * extension, returns false without writing. The second value is the response's Content-Length,
     * not the bytes counted, and is 0 when nothing is written; the caller adds it to its running
     * total.
     */
    private Pair<Boolean, Integer> loadData(String query, String given_fname, int externalTotal, int externalContentLength) throws IOException {
        Pair<InputStream, HttpURLConnection> stream = HttpGetter.getStream(query, HttpReqType.GET, null, -1, -1, true);
        if (stream.value.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new IOException("Invalid code: " + stream.value.getResponseCode() + "\nfor " + query);
        boolean result = true;
        int contentlength = 0;
        if(!stream.value.getContentType().equals("application/zip")) {
            result = false;
        }
        else
        {
            String fname = stream.value.getHeaderField("Content-Disposition");
            String extention = null;
            if(fname!=null) {
                // Takes the name from the Content-Disposition header by dropping everything up to
                // filename=" and the final character, then splits at the last dot. Example:
                // attachment; filename="splash.png" gives name splash and extension png. The
                // server's name is only logged; the file is saved under given_fname.
                int li = fname.lastIndexOf("filename=\"");
                if(li>-1) {
                    fname = fname.substring(li + 10, fname.length() - 1);
                    li = fname.lastIndexOf(".");
                    if(li>-1) {
                        extention = fname.substring(li + 1);
                        fname = fname.substring(0, li);
                    }
                }
            }

            Log.d("HEADER", "HEADER "+fname+" : "+extention);


            if(given_fname!=null && extention!=null && isPlainExtension(extention))
            {
                InputStream is = stream.key;
                contentlength=stream.value.getContentLength();

                final BufferedInputStream bis = new BufferedInputStream(is);
                int totalLoaded =0;

                final FileOutputStream fos = new FileOutputStream(customsDir+given_fname+"."+extention);

                // A negative externalTotal means standalone progress, so the bar is reset to zero
                // here; no caller in this class passes a negative value.
                if(externalTotal<0)
                    notify_progress.updateProgress(notification, ctx, contentlength, 0, 0, notificationManager);

                byte[] buffer = new byte[1024];
                int n = 0;
                int oldvalue = 0;
                while (-1 != (n = bis.read(buffer))) {
                    fos.write(buffer, 0, n);
                    totalLoaded+=n;
                    if(externalTotal>-1)
                        externalTotal+=n;
                    // With an external total and length the percent is taken across the whole job.
                    // Example: externalTotal 500,000 plus a 1024-byte read over 2,000,000 gives
                    // 25.
                    int newvalue = (int) (totalLoaded*100L/contentlength);
                    if(externalTotal>-1&&externalContentLength>-1)
                        newvalue = (int) (externalTotal *100L/externalContentLength);
                    if(oldvalue+2<newvalue) {
                        oldvalue = newvalue;
                        if(externalTotal>-1&& externalContentLength >-1)
                            notify_progress.updateProgress(notification, ctx, externalContentLength, externalTotal, newvalue, notificationManager);
                        else
                            notify_progress.updateProgress(notification, ctx, contentlength, total, newvalue, notificationManager);
                        notificationManager.notify(1, notification);
                    }

                }
                notificationManager.notify(1, notification);
                bis.close();
                fos.close();
            } else result = false;
        }
        return new Pair<>(result, contentlength);
    }

    /**
     * True only when the extension holds no '/', no '\', no platform separator and no NUL
     * character, so the written file cannot leave customsDir.
     */
    private boolean isPlainExtension(String ext) {
        return ext.indexOf('/') < 0 && ext.indexOf('\\') < 0
                && ext.indexOf(File.separatorChar) < 0 && ext.indexOf('\0') < 0;
    }
    }



    /**
     * Asks the server whether new data exists and reports back on the UI thread; any exception
     * during the check counts as nothing to download.
     */
    private class TryDownloadTask extends AsyncTask<String, Integer, Integer> {
        boolean isDownload = false;
        String uid = "";
        String ps ="";
        long total = 0;
        /**
         * Filled only in the ps mode with the items worth fetching, each keeping the value the
         * client sent; total sums their sizes.
         */
        List<Pair<String,Long>> download_list=new ArrayList<>();
        IDownloadPackDialog caller;
        @Override
        protected void onPreExecute() {


        }


        @Override
        protected void onPostExecute(Integer result) {
            // A plain check asks about the whole pack, while a multi-item check hands over the
            // collected list and total size; either way isChecking is cleared afterwards.
            if (isDownload) {
                if(ps==null)
                    caller.ask_download_pack(uid);
                else
                    caller.ask_download_all_data(uid, total, download_list);
            } else {
                caller.skip_download_pack(uid, 0);
            }
            PackUtils.isChecking.set(false);
            super.onPostExecute(result);


        }


        @Override
        protected void onProgressUpdate(Integer... progress) {

        }


        @Override
        protected Integer doInBackground(String... params) {

            uid = params[0];
            ps = params[1];
            try {
                    if (ps == null) {
                        final String adres = DataSettings.getServerUpdate()+"/";
                        final String param1 = uid+"/";
                        final String param2 = DataSettings.getContentIdentifier();
                        // The local timestamp is read for uid plus the selected language, matching
                        // the archive name DownloadMapTask writes.
                        final String param3 = "/"+PackUtils.getcurrenttimestamp(uid+DataSettings.getSelectedLanguage());
                        final String query = adres+param1+param2+param3+"/check";
                        Pair<JSONObject,String> obj = (Pair<JSONObject,String>) JSONGetter.getJSON(query, HttpReqType.GET, null, -1, -1, true);
                        String str = "";
                        // Only an update field whose string form is "true", in any case, triggers
                        // a download; an absent field leaves str empty.
                        if(!obj.key.isNull("update"))
                            str = obj.key.getString("update");

                        if (str.equalsIgnoreCase("true"))
                            isDownload = true;
                    }
                    else {
                        Log.d("PACK UTILS", "CHECK WITH PARAMS: " + ps);
                        // ps is sent unchanged to alldatacheck and then split locally on '&' and
                        // '='; a pair without '=' throws on splits[1] and ends the check with no
                        // download.
                        final String query = DataSettings.getServerUpdate()+"/"+uid+"/"+DataSettings.getContentIdentifier()+"/alldatacheck?"+ps;
                        Pair<JSONObject,String> obj = (Pair<JSONObject,String>) JSONGetter.getJSON(query, HttpReqType.GET, null, -1, -1, true);
                        isDownload = true;
                        for(String s:ps.split("\\&"))
                        {
                            String[] splits = s.split("\\=");
                            boolean isNull = obj.key.isNull(splits[0]);
                            Log.d("PACK UTILS", "CHECK FOR SPLIT: "+splits[0]+" "+splits[1]+" "+isNull);
                            // isDownload starts true and turns false when a pair sent with value 0
                            // gets no answer from the server, except for the res key.
                            if(splits[1].equals("0")&&isNull&&!splits[0].equals("res"))
                                isDownload = false;
                            if(!isNull) {
                                if (splits[0].equals("app_data")) {

                                    // app_data is kept when the server answers true; other keys
                                    // are kept when their object's l size is above 0, which is
                                    // also added to total. Example: ps "app_data=0&splash=123"
                                    // with answer app_data true and splash l 4096 gives both
                                    // entries and total 4096.
                                    if (obj.key.getBoolean(splits[0]))
                                        download_list.add(new Pair<String, Long>(splits[0], Long.parseLong(splits[1])));
                                }
                                else {
                                    final long l = obj.key.getJSONObject(splits[0]).getLong("l");
                                    if(l>0) {
                                        total += l;
                                        download_list.add(new Pair<String, Long>(splits[0], Long.parseLong(splits[1])));
                                    }
                                }
                            }
                        }

                    }

            } catch (Exception e) {
                isDownload = false;
                e.printStackTrace();
            }
            return 0;


        }
    }



}
