/*
 * Fetches a zip in the background, trying the second address only when the first fails, and
 * unpacks it into the target folder before deleting the zip. The task counts as a success only
 * when folder/name exists as a directory afterwards. onPostExecute then runs on the UI thread and
 * passes that path to the face screen if one is still showing; otherwise it logs the failure.
 */
package org.cocos2dx.lua;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a pet zip (from the second address when the first fails), unpacks it into the given
 * folder and hands the pet's folder (folder/name) to the running face screen.
 */
public class DownLoadAndUnzip extends AsyncTask<Void, Void, Boolean> {
    private String downUrl;

    private String downUrl2;

    /**
     * The target folder holds both the downloaded zip and its unpacked contents.
     */
    private String decZipToFile;

    /**
     * Names both the zip file (name.zip) and the folder the archive is expected to contain.
     */
    private String folderName;

    public DownLoadAndUnzip(String url, String url2, String path, String name) {
        downUrl = url;
        downUrl2 = url2;
        decZipToFile = path;
        folderName = name;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File dirFile = new File(decZipToFile);
        if (!dirFile.exists()) {
            // The mkdirs result isn't checked; if the folder can't be made, the FileOutputStream
            // in download throws and that address fails.
            dirFile.mkdirs();
        }
        File zip = new File(dirFile, folderName + ".zip");
        // Both addresses write the same file, and FileOutputStream truncates it, so a partial
        // first download is overwritten by the second.
        if (!download(downUrl, zip) && !download(downUrl2, zip)) {
            return false;
        }
        try {
            unzip(zip, dirFile);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            zip.delete();
        }
        // Example: path "/x/pets" and name "cat" succeed only if the archive produced /x/pets/cat.
        return new File(dirFile, folderName).isDirectory();
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        super.onPostExecute(ok);
        ScanFaceActivity activity = ScanFaceActivity.s_instance;
        // ok is boxed and is null-checked before unboxing; the face screen may have closed while
        // downloading.
        if (ok != null && ok && activity != null) {
            activity.onGetModelRes(decZipToFile + File.separator + folderName);
        } else {
            Log.e("zip", "pet download failed " + downUrl);
        }
    }

    private boolean download(String address, File file) {
        if (address == null) return false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            // A connect or read that stalls over 5 seconds throws SocketTimeoutException, an
            // IOException, so this address returns false.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("Accept-Encoding", "");
            connection.connect();
            int status = connection.getResponseCode();
            // Any status other than 200 fails this address, which lets the caller try the second
            // one.
            if (status != HttpURLConnection.HTTP_OK) {
                Log.e("zip", "download status=" + status + " " + address);
                return false;
            }
            InputStream is = connection.getInputStream();
            FileOutputStream os = new FileOutputStream(file);
            byte[] buff = new byte[1024 * 100];
            int len;
            while ((len = is.read(buff)) != -1) {
                os.write(buff, 0, len);
            }
            is.close();
            os.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void unzip(File zip, File dir) throws IOException {
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            byte[] buff = new byte[1024 * 100];
            while ((entry = zis.getNextEntry()) != null) {
                // Each entry name is resolved under dir, so folders inside the archive are
                // recreated below it.
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // The parent is created because an archive may list a file before its folder
                // entry, or have no folder entries at all.
                out.getParentFile().mkdirs();
                FileOutputStream os = new FileOutputStream(out);
                int len;
                // read returns -1 at the end of the current entry, not of the archive, so this
                // loop copies exactly one file.
                while ((len = zis.read(buff)) != -1) {
                    os.write(buff, 0, len);
                }
                os.close();
            }
        } finally {
            zis.close();
        }
    }
}
