/*
 * Downloads an Android package file in a background task, resumes a partial file with an HTTP
 * Range request, and reports progress and the outcome to a Lua callback as JSON. doInBackground
 * first probes the URL to get the status and full length. If a file of that length already exists,
 * it stops there. Otherwise it downloads into downloadDir plus the URL's file name and sends
 * percent, size and speed roughly every 300 ms. onPostExecute counts the download as good only
 * when the file length equals the probed length. In that case it sends a final 100 percent message
 * and opens the install screen; otherwise it sends status "fail". Every message goes through
 * onResult to AppActivity's apkfunc on the GL thread.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class BigUpdate extends AsyncTask<Void, Void, Boolean>{
    private String downUrl;

    private String dirPath;

    /**
     * Joined to the file name by plain concatenation, so it must end with a path separator.
     */
    private String downloadDir;

    /**
     * Full length taken from the probe request. It is -1 when the server sends no length and 0
     * when the probe never completes, and both make onPostExecute report failure.
     */
    int totalLen = 0;
    /**
     * Set on the background thread and read in onPostExecute, which runs after doInBackground
     * returns.
     */
    File file;
    public BigUpdate(String url, String path) {
        downUrl = url;
        downloadDir = path;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Success is decided from the file on disk, not from the task's result. This covers both a
        // fresh download and an already complete file found at the start.
        if(file != null && file.exists() && totalLen > 0 && totalLen == file.length()){
            final JSONObject inf = new JSONObject();
            try{
                inf.put("percent",100);
                inf.put("apkSize",totalLen);
                inf.put("speed","0 B/s");
                inf.put("status","success");
            }catch(org.json.JSONException e){
                e.printStackTrace();
            }
            onResult(inf.toString());
            openFile(file);
        }else{
            Log.e("xyz","xyz 下载失败啦，请重试");
            final JSONObject inf = new JSONObject();
            try{
                inf.put("status","fail");
            }catch(org.json.JSONException e){
                e.printStackTrace();
            }
            onResult(inf.toString());
        }
    }

    private void openFile(File file) {
        if(file != null){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            AppActivity.getInstance().startActivity(intent);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // mkdir creates only the last directory level, so the parent directories must already
        // exist.
        File dirFile = new File(downloadDir);
        if(!dirFile.exists()){
            dirFile.mkdir();
        }
        // Any exception ends the attempt and is reported as a failure; a partial file is resumed
        // by the next one
        while (true) {
            try {
                if (downUrl != null) {
                    URL url = new URL(downUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Both the connect and read timeouts are 5000 ms. A stalled read throws and
                    // ends the attempt.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    // An empty Accept-Encoding keeps the body uncompressed, so the content length
                    // counts the same bytes that are written to disk.
                    connection.setRequestProperty("Accept-Encoding", "");
                    connection.connect();
                    int status = connection.getResponseCode();
                    totalLen = connection.getContentLength();
                    if (status != HttpURLConnection.HTTP_OK) {
                        Log.e("xyz","xyz download status1="+status);
                        break;
                    }
                    // The name is the last segment of the URL's file part, query included. For
                    // example, "/apk/game.apk" gives "game.apk".
                    File urlFile = new File(url.getFile());
                    String fileName = urlFile.getName();
                    int len = connection.getContentLength();
                    // The probe is closed and a second connection opened, because a Range header
                    // has to be set before connecting.
                    connection.disconnect();



                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestProperty("Accept-Encoding", "");
                    long readIndex = 0;

                    file = new File(downloadDir+fileName);
                    if(file.exists()){
                        // A file with the full length is already there, so nothing is downloaded
                        // and onPostExecute goes straight to opening it.
                        if(len == file.length()){
                            Log.e("zip", "安装包存在----- xyz");
                            break;
                        }else{
                            // Resume from the end of the partial file
                            readIndex = file.length();
                            // For example, a 4,000,000-byte package with 1,500,000 bytes on disk
                            // sends "bytes=1500000-".
                            connection.setRequestProperty("Range", "bytes=" + file.length() + "-");
                        }
                    }

                    connection.connect();
                    status = connection.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_PARTIAL) {
                        if (status == HttpURLConnection.HTTP_OK) {
                            // The server ignored the range and sends the whole file: write it anew
                            readIndex = 0;
                        }
                        // With a 206 reply this counts only the remaining bytes, so readIndex is
                        // added to get the full size. For example, 2,500,000 plus 1,500,000 gives
                        // 4,000,000. With 200, readIndex is 0.
                        int availableLength = connection.getContentLength();
                        Log.e("xyz","xyz availableLength="+availableLength);
                        availableLength += readIndex;
                        InputStream is = connection.getInputStream();
                        Log.e("zip", "开始下载！！！ xyz");

                        file.setReadable(true);
                        file.setWritable(true);
                        file.setExecutable(true);

                        // Appends when resuming and truncates when starting from zero.
                        FileOutputStream os = new FileOutputStream(file, readIndex > 0);
                        byte[] buff = new byte[1024 * 100];
                        int readLen = 0;
                        // Byte count at the last progress report, used to measure the speed of
                        // each interval.
                        long downsize = readIndex;
                        long lasttime = System.currentTimeMillis();
                        while ((readLen = is.read(buff)) != -1) {
                            os.write(buff, 0, readLen);
                            readIndex += readLen;
                            long totaltime = System.currentTimeMillis() - lasttime;
                            // Reports are throttled to intervals longer than 300 ms, so there is
                            // at most about three per second.
                            if (totaltime > 300) {
                                lasttime = System.currentTimeMillis();
                                // Float percentage truncated to int. For example, 2,000,000 of
                                // 4,000,000 gives 50.
                                int percent = (int)(readIndex * 100.0f / availableLength);
                                Log.e("zip", "progress:  " + readIndex + "/" + availableLength + " percent= " + percent);


                                long progress = readIndex - downsize;
                                downsize = readIndex;
                                // Bytes per second for the interval. For example, 153,600 bytes in
                                // 300 ms gives 512,000 B/s, which prints as "500 KB/s". Integer
                                // division drops fractions in every unit.
                                long speed = 1000 * progress / totaltime;
                                String speedStr = "";
                                if (speed < 1024) {
                                    speedStr = speed + " B/s";
                                }
                                else if (speed < 1024 * 1024) {
                                    speedStr = speed / 1024 + " KB/s";
                                }
                                else {
                                    speedStr = (speed / 1024) / 1024 + " MB/s";
                                }
                                final JSONObject inf = new JSONObject();
                                try {
                                    inf.put("percent", percent);
                                    inf.put("apkSize", totalLen);
                                    inf.put("speed", speedStr);
                                    inf.put("status", "success");
                                } catch (org.json.JSONException e) {
                                    e.printStackTrace();
                                }
                                onResult(inf.toString());
                            }
                        }
                        is.close();
                        os.flush();
                        os.close();
                        connection.disconnect();

                        // A short file is deleted, so onPostExecute finds no file and reports
                        // failure, and the next attempt starts from zero.
                        if (availableLength == file.length()) {
                            Log.e("zip", "下载完成----- xyz");
                        } else {
                            file.delete();
                        }
                    } else {
                        Log.e("xyz","xyz download status2="+status);
                        break;
                    }
                }
                // Every path leaves after one pass, so the loop never repeats.
                break;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An exception is only logged before leaving. Whatever part of the file was written
            // stays on disk.
            break;
        }
        // The returned value is ignored, because onPostExecute checks the file instead.
        return null;
    }

    /**
     * Deletes a file, or a directory after recursively deleting what it contains. A path that does
     * not exist is left alone.
     */
    public void deleteDir(final File dir) {
        if (dir.exists()) {
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files == null || files.length == 0)
                    dir.delete();
                for (int i = 0; i < files.length; i++) {
                    deleteDir(files[i]);
                }
            }
            dir.delete();
        }
    }

    /**
     * Splits absFileName on "/" and rebuilds the path under baseDir, creating the parent
     * directories. Each segment is re-decoded by taking its ISO-8859-1 bytes as GB2312. For
     * example, "a/b.txt" under "/x" gives /x/a/b.txt and creates /x/a.
     */
    public File getRealFileName(String baseDir, String absFileName) {
        String[] dirs = absFileName.split("/");
        File ret = new File(baseDir);
        String substr = null;
        if (dirs.length > 1) {
            for (int i = 0; i < dirs.length - 1; i++) {
                substr = dirs[i];
                try {
                    substr = new String(substr.getBytes("8859_1"), "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                ret = new File(ret, substr);
            }
            if (!ret.exists())
                ret.mkdirs();
            substr = dirs[dirs.length - 1];
            try {
                substr = new String(substr.getBytes("8859_1"), "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ret = new File(ret, substr);
            return ret;
        }
        return ret;
    }

    /**
     * Drops everything from the last dot on. For example, "game.v2.apk" gives "game.v2". A name
     * with no dot, an empty string or null comes back unchanged.
     */
    public String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length())))
                return filename.substring(0, dot);
        }
        return filename;
    }


    /**
     * Posts the message to the GL thread for AppActivity's apkfunc. Unlike the location callback,
     * the handle is not released, so progress messages and the final message all reuse it.
     */
    private void onResult(final String event) {
        AppActivity.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(AppActivity.getInstance().apkfunc, event);
            }
        });
    }

}
